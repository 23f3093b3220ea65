/*
 * Maps contacts between three stores: the ActiveAndroid table t_contact, server JSON, and the
 * device address book. Two parse methods each replace one kind of row inside a single SQLite
 * transaction. Kind 0 holds department rows and employee rows; kind 1 holds frequent contacts. The
 * tree builders read those rows back and group them into TreeElement lists. The address-book
 * methods read device contacts into unsaved ContactModel objects and write ContactModel lists out
 * as raw contacts. The phone-type mapping in saveToContact mirrors the one getLocalPerson reads
 * back. The last two helpers turn a phone number, or text that names a carrier, into a string
 * resource.
 */
package cn.com.quarelor.oa.models;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.word.activity.MyApplication;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.activeandroid.query.Sqlable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

@Table(name = "t_contact")
public class ContactModel extends Model implements Serializable{
	/**姓名*/
	@Column(name = "name")
	private String name;
	/**上级部门编号*/
	@Column(name = "pid")
	private String pid;
	/**部门编号*/
	@Column(name = "departId")
	private String departId;
	/**首字母*/
	private String firstLetter;
	/**检验是否选中*/
	private boolean check;
	/**排序索引*/
	@Column(name = "tabIndex")
	private int tabIndex;
	/**全拼*/
	@Column(name = "allLetter")
	private String allLetter;
	/**手机*/
	@Column(name = "mobile")
	private String mobile;
	/**
	 * Holds the short number for mobile. It comes from the part after "-" in employeeMobile, or
	 * from employeeNumberShort, which wins when both are present.
	 */
	@Column(name = "s_mobile")
	private String s_mobile;
	/**手机2*/
	@Column(name = "mobile2")
	private String mobile2;
	/**
	 * Filled from employeeTelecomPhoneShort, but only by parseSelfContact.
	 */
	@Column(name = "s_mobile2")
	private String s_mobile2;
	/**0部门成员，1常用成员*/
	@Column(name = "type")
	private int type;
	/**是否为领导*/
	@Column(name = "isLeader")
	private int isLeader;
	/**办公电话1*/
	@Column(name = "office1")
	private String office1;
	/**办公电话2*/
	@Column(name = "office2")
	private String office2;
	/**家庭电话*/
	@Column(name = "home")
	private String home;
	/**传真*/
	@Column(name = "faxNumber")
	private String faxNumber;
	/**
	 * Only getLocalPerson fills s_office1 and s_office2, using the third and fourth work-mobile
	 * numbers of a device contact.
	 */
	@Column(name = "s_office1")
	private String s_office1;
	@Column(name = "s_office2")
	private String s_office2;
	/**职位*/
	@Column(name = "position")
	private String position;
	
	public String getMobile2() {
		return mobile2;
	}

	public void setMobile2(String mobile2) {
		this.mobile2 = mobile2;
	}

	public String getS_mobile2() {
		return s_mobile2;
	}

	public void setS_mobile2(String s_mobile2) {
		this.s_mobile2 = s_mobile2;
	}

	/**
	 * This selection flag is never stored in the table.
	 */
	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public int getTabIndex() {
		return tabIndex;
	}

	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}

	public String getAllLetter() {
		return allLetter;
	}

	public void setAllLetter(String allLetter) {
		this.allLetter = allLetter;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getS_mobile() {
		return s_mobile;
	}

	public void setS_mobile(String s_mobile) {
		this.s_mobile = s_mobile;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIsLeader() {
		return isLeader;
	}

	public void setIsLeader(int isLeader) {
		this.isLeader = isLeader;
	}

	public String getOffice1() {
		return office1;
	}

	public void setOffice1(String office1) {
		this.office1 = office1;
	}

	public String getS_office1() {
		return s_office1;
	}

	public void setS_office1(String s_office1) {
		this.s_office1 = s_office1;
	}

	public String getOffice2() {
		return office2;
	}

	public void setOffice2(String office2) {
		this.office2 = office2;
	}

	public String getS_office2() {
		return s_office2;
	}

	public void setS_office2(String s_office2) {
		this.s_office2 = s_office2;
	}

	public String getHome() {
		return home;
	}

	public void setHome(String home) {
		this.home = home;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getFaxNumber() {
		return faxNumber;
	}

	public void setFaxNumber(String faxNumber) {
		this.faxNumber = faxNumber;
	}

	/**
	 * Reads every device contact, sorted by its localized sort key. pid is reused to hold the
	 * device contact _ID as a string, and firstLetter is filled in; no other fields are set.
	 */
	public static List<ContactModel> selectLocalContact(Context context){
		List<ContactModel> personList = new ArrayList<ContactModel>();
		Cursor cursor = context
				.getContentResolver()
				.query(Contacts.CONTENT_URI, new String[] { Contacts._ID,
						Contacts.DISPLAY_NAME, Contacts.SORT_KEY_PRIMARY },
						null,
						null,
						Contacts.SORT_KEY_PRIMARY
								+ " COLLATE LOCALIZED asc");
		// A null cursor or an empty result gives an empty list, not null.
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				ContactModel contactModel = new ContactModel();
				contactModel.setPid(String.valueOf(cursor.getInt(0)));
				contactModel.setName(cursor.getString(1));
				// Example: a sort key of "Wang" gives "W". A null or empty sort key keeps "#".
				String firstLetter = "#";
				if(cursor.getString(2) != null && cursor.getString(2).length()>0){
					firstLetter = cursor.getString(2).substring(0, 1);
				}
				contactModel.setFirstLetter(firstLetter);
				personList.add(contactModel);
			}
		}
		if (cursor != null)
			cursor.close();
		return personList;
	}
	
	/**
	 * Runs the same query as selectLocalContact but only counts the rows. The finally block closes
	 * the cursor on both return paths.
	 */
	public static int countLocalContact(Context context){
		Cursor cursor = null;
		try{
			cursor = context
					.getContentResolver()
					.query(Contacts.CONTENT_URI, new String[] { Contacts._ID,
							Contacts.DISPLAY_NAME, Contacts.SORT_KEY_PRIMARY },
							null,
							null,
							Contacts.SORT_KEY_PRIMARY
									+ " COLLATE LOCALIZED asc");
			if (cursor == null)
				return 0;
			return cursor.getCount();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		
	}
	
	/**
	 * @Title：countDepartContact
	 * @Description:取得部门的联系人数
	 * @returns：int
	 */
	public static int countDepartContact(){
		// The anonymous Sqlable swaps ActiveAndroid's default select for "select count(Id)", so
		// countTable returns a row count. Employee rows are stored with departId "" and type 0, so
		// this counts employees and leaves out departments.
		int contacts = new From(ContactModel.class, new Sqlable() {
			public String toSql() {
				return "select count(Id) ";
			}
		}).where("departId = ? and type=?", "", 0).countTable();
		return contacts;
	}
	
	/**
	 * @Title：countSelfContact
	 * @Description:取得常用联系人个数
	 * @returns：int
	 */
	public static int countSelfContact(){
		// Counts all frequent-contact rows, which parseSelfContact stores with type 1.
		int contacts = new From(ContactModel.class, new Sqlable() {
			public String toSql() {
				return "select count(Id) ";
			}
		}).where("type=?", 1).countTable();
		return contacts;
	}
	
	/**
	 * @Title：parseDepartContact
	 * @Description:插入部门联系人
	 * @returns：void
	 */
	public static void parseDepartContact(JSONArray array){
		// Returning before the delete means an empty download leaves the existing kind 0 rows
		// untouched.
		if(array.length() == 0)//如果没有部门人员，不修改表
			return;
		SQLiteDatabase dataBase = Cache.openDatabase();
		dataBase.beginTransaction();
		// The delete runs inside the transaction, so the old rows disappear only if every insert
		// below succeeds.
		new Delete().from(ContactModel.class).where("type=?", 0).execute();
		// One ContentValues object is reused for every row. The clear() after each insert stops
		// keys such as mobile from a person row carrying over into the next department row.
		ContentValues values = new ContentValues();
		try {
			JSONObject itemObj;
			for (int i = 0;i < array.length(); i++) {
				itemObj = array.getJSONObject(i);
				// "y" in isHaveChild marks a department. It gets its own id in departId, while
				// person rows get departId "", which is how getDepartTree and countDepartContact
				// tell the two apart.
				if("y".equals(itemObj.getString("isHaveChild"))){//部门
					values.put("departId", itemObj.getString("id"));
					values.put("pid", itemObj.getString("pid"));
				}else{//人员
					values.put("departId", "");
					String mobile = itemObj.getString("employeeMobile");
					// Example: "12345678901-601" stores mobile "12345678901" and s_mobile "601". A
					// value ending in "-" splits into one element, so mob[1] throws and the catch
					// below abandons the whole sync.
					if(mobile.contains("-")){//如果含有“-”则是长短号格式
						String mob[] = mobile.split("-");
						values.put("mobile", mob[0]);
						values.put("s_mobile", mob[1]);
					}else{
						values.put("mobile", mobile);
					}
					//如果有短号
					if(itemObj.has("employeeNumberShort")){
						values.put("s_mobile", itemObj.getString("employeeNumberShort"));
					}
					values.put("pid", itemObj.getString("pid"));
					values.put("position",itemObj.getString("employeePosition"));
					values.put("home", itemObj.getString("employeeHomePhone"));
					String office = itemObj.getString("employeeOffice");
					values.put("office1", office);
				}
				// tableindex arrives as a string. A value that is not numeric throws
				// NumberFormatException, which also aborts the transaction.
				values.put("tabIndex", Integer.parseInt(itemObj.getString("tableindex")));
				values.put("name", itemObj.getString("name"));
				values.put("type", 0);
				// SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing,
				// so a single rejected row does not stop the loop.
				dataBase.insert("t_contact", null, values);
				values.clear();
			}
		} catch (Exception e) {
			dataBase.endTransaction();
			return;
		}
		// Any exception thrown inside the loop is swallowed and the transaction is ended without
		// success, so the earlier delete of type 0 rows and any rows inserted are rolled back.
		dataBase.setTransactionSuccessful();
		dataBase.endTransaction();
	}
	
	/**
	 * @Title：parseSelfContact
	 * @Description:插入常用联系人
	 * @returns：void
	 */
	public static void parseSelfContact(JSONArray array){
		// The guard, delete, transaction and ContentValues reuse follow the same pattern as
		// parseDepartContact, but only kind 1 rows are touched.
		if(array.length() == 0)//如果没有常用联系人，不修改表
			return;
		SQLiteDatabase dataBase = Cache.openDatabase();
		dataBase.beginTransaction();
		new Delete().from(ContactModel.class).where("type=?", 1).execute();
		ContentValues values = new ContentValues();
		try {
			JSONObject itemObj;
			for (int i = 0;i < array.length(); i++) {
				itemObj = array.getJSONObject(i);
				String mobile = itemObj.getString("employeeMobile");
				if (mobile.contains("-")) {// 如果含有“-”则是长短号格式
					String mob[] = mobile.split("-");
					values.put("mobile", mob[0]);
					values.put("s_mobile", mob[1]);
				} else {
					values.put("mobile", mobile);
				}
				// 如果有短号
				if (itemObj.has("employeeNumberShort")) {
					values.put("s_mobile",
							itemObj.getString("employeeNumberShort"));
				}
				// employeeDepartment becomes pid, and getSelfTree later groups frequent contacts
				// by this value.
				values.put("pid", itemObj.getString("employeeDepartment"));
				values.put("position", itemObj.getString("employeePosition"));
				// Unlike parseDepartContact, the index is read with getInt, so the JSON value may
				// be a number or a numeric string.
				values.put("tabIndex", itemObj.getInt("employeeTabindex"));
				values.put("home", itemObj.getString("employeeHomePhone"));
				String office = itemObj.getString("employeeOffice");
				values.put("office1", office);
				
				values.put("mobile2",itemObj.getString("employeeTelecomPhone"));
				values.put("s_mobile2", itemObj.getString("employeeTelecomPhoneShort"));
				values.put("allLetter", itemObj.getString("employeeSpellL"));
				// Any key missing from the object makes getString or getInt throw, which rolls
				// back the whole batch, including the delete.
				values.put("isLeader", itemObj.getInt("employeeIsleader"));
				values.put("name", itemObj.getString("employeeName"));
				values.put("type", 1);
				dataBase.insert("t_contact", null, values);
				values.clear();
			}
		} catch (Exception e) {
			dataBase.endTransaction();
			return;
		}
		// As in parseDepartContact, an exception ends the loop silently, and the delete of type 1
		// rows plus any rows already inserted are rolled back.
		dataBase.setTransactionSuccessful();
		dataBase.endTransaction();
	}
	
	/**
	 * @Title：getSelfTree
	 * @Description:得到常用联系人的树列表
	 * @returns：List<TreeElement>
	 */
	public static List<TreeElement> getSelfTree(){
		// Returns one group node per distinct pid among frequent contacts, each holding that
		// group's contacts as children.
		List<TreeElement> result = new ArrayList<TreeElement>();
		
		//第一步得到所有的子对象
		List<ContactModel> items = new Select().from(ContactModel.class).where("type = ?",1).orderBy("tabIndex").execute();
		
		//第二步构建对象树的基本信息
		Map<String, List<TreeElement>> map = new HashMap<String, List<TreeElement>>();
		
		// Rows arrive ordered by tabIndex and are appended in that order, so children keep
		// tabIndex order within each group.
		for (ContactModel item : items) {
			TreeElement treeElement = new TreeElement(item.getId(), item.getName(), false, true);
			treeElement.setSubName(item.getPosition());
			if(!map.containsKey(item.getPid())){
				List<TreeElement> list = new ArrayList<TreeElement>();
				map.put(item.getPid(), list);
			}
			map.get(item.getPid()).add(treeElement);
		}
		//第三步设置节点之间的树结构
		int position = 0;
		// HashMap iteration order is unspecified, so the order of the groups does not follow
		// tabIndex. position is simply the index of each group in the result list.
		for(String key : map.keySet()){
			// A group node has id 0L and uses the raw pid string as its label. It takes the same
			// boolean pair as department nodes in getDepartTree, which is the reverse of the pair
			// used for contact leaves.
			TreeElement treeElement = new TreeElement(0L, key, true, false);
			for(TreeElement sub : map.get(key)){
				treeElement.addChild(sub);
			}
			treeElement.setPosition(position);
			position++;
			result.add(treeElement);
		}
		
		return result;
	}
	
	
	/**
	 * @Title：getDepartTree
	 * @Description:取得部门树的结构
	 * @returns：List<TreeElement>
	 */
	public static List<TreeElement> getDepartTree(){
		List<TreeElement> result = new ArrayList<TreeElement>();
		
		// Kind 0 rows with a non-empty departId are departments. The first pass indexes them by
		// departId, and the second pass links each one under its parent.
		List<ContactModel> departs = new Select().from(ContactModel.class).where("type = ? and departId !=? ",0,"").orderBy("tabIndex").execute();
		
		Map<String,TreeElement> map = new HashMap<String, TreeElement>();
		//首先处理部门信息
		for (ContactModel depart : departs) {
			TreeElement treeElement = new TreeElement(depart.getId(),depart.getName(),true,false);
			map.put(depart.getDepartId(), treeElement);
		}
		//像上级部门中添加子部门信息
		for (ContactModel depart : departs) {
			// A department with an empty pid becomes a root, and its position is its index in
			// result. Any other department's pid must equal the departId of a loaded department,
			// because map.get result is used directly.
			if(!TextUtils.isEmpty(depart.getPid())){
				map.get(depart.getPid()).addChild(map.get(depart.getDepartId()));
			}else{
				TreeElement element = map.get(depart.getDepartId());
				element.setPosition(result.size());
				result.add(element);
			}
		}
		
		// Employee rows have departId "". Each is attached under the department whose departId
		// equals the employee's pid, so that department must exist among the rows loaded above.
		List<ContactModel> emps = new Select().from(ContactModel.class).where("type = ? and departId =? ",0,"").orderBy("tabIndex").execute();
		
		for(ContactModel emp : emps){
			TreeElement treeElement = new TreeElement(emp.getId(),emp.getName(),false,true);
			treeElement.setSubName(emp.getPosition());
			map.get(emp.getPid()).addChild(treeElement);
		}
		
		return result;
	}
	
	/**
	 * 根据联系人编号查找原始联系人编号
	 * @param contact_id
	 */
	public static String lookupRawidByContactid(Context context,String contact_id){
		Cursor cursor_RawContacts = context.getContentResolver().query(RawContacts.CONTENT_URI, null,
				RawContacts.CONTACT_ID + "=?",
				new String[] { contact_id }, null);
		String c_raw_id = null;
		if (cursor_RawContacts == null) {
			c_raw_id = null;
		}
		try{
			if (cursor_RawContacts.moveToFirst()) {
				c_raw_id = cursor_RawContacts.getString(cursor_RawContacts
						.getColumnIndex(RawContacts._ID));
			}
		}finally{
			cursor_RawContacts.close();
		}
		return c_raw_id;
	}
	/**
	 * @Title：getLocalPerson
	 * @Description:通过某个联系人，构造成此联系的表结构的对象
	 * @returns：ContactModel
	 */
	public static ContactModel getLocalPerson(Context context,String raw_id){
		ContactModel contactModel = new ContactModel();
		Cursor cursor_name = context
				.getContentResolver()
				.query(Data.CONTENT_URI, new String[] { Data.DATA1 },
						Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE
								+ "='vnd.android.cursor.item/name'",
						new String[] { raw_id }, null);
		if (cursor_name != null) {
			try{
				if( cursor_name.moveToFirst()){
					String pname = cursor_name.getString(0);		
					contactModel.setName(pname);
				}
			}finally{
				cursor_name.close();
			}
		}
			
		cursor_name.close();
				
		cursor_name = context
				.getContentResolver()
				.query(Data.CONTENT_URI,
				new String[] { Data.DATA1 },
				Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "='vnd.android.cursor.item/organization'",
				new String[] { raw_id },
				null);
		if(cursor_name != null){
			try{
				if(cursor_name.moveToFirst()){
					String position = cursor_name.getString(0);
					contactModel.setPosition(position);
				}
			}finally{
				cursor_name.close();
			}
		}
		cursor_name.close();
		
		// Phone rows are matched by type. For types that fill several slots, the cursor order
		// decides which number lands in which slot.
		Cursor phones = context.getContentResolver().query(Phone.CONTENT_URI,null,Phone.RAW_CONTACT_ID +" = ?",new String[] { raw_id },null);
		while(phones.moveToNext()){
			String number =phones.getString(phones.getColumnIndex(Phone.NUMBER));
			//取出每个电话的类型
			int type = phones.getInt(phones.getColumnIndex(Phone.TYPE));
			System.out.println(type+"-----------------");
			// Any number containing "+" loses its first three characters. Example: "+99123456"
			// becomes "123456".
			if(number.contains("+")){
				number = number.substring(3, number.length());
			}
			// Work-mobile numbers fill office1, office2, s_office1 and s_office2 in that order. A
			// fifth or later number overwrites s_office2.
			if(type == Phone.TYPE_WORK_MOBILE){
				if(TextUtils.isEmpty(contactModel.getOffice1())){
					contactModel.setOffice1(number);
				}else if(TextUtils.isEmpty(contactModel.getOffice2())){
					contactModel.setOffice2(number);
				}else if(TextUtils.isEmpty(contactModel.getS_office1())){
					contactModel.setS_office1(number);
				}else{
					contactModel.setS_office2(number);
				}
			}else if(type == Phone.TYPE_HOME){
				if(TextUtils.isEmpty(contactModel.getHome())){
					contactModel.setHome(number);
				}
			}else if(type == Phone.TYPE_MOBILE){
				if(TextUtils.isEmpty(contactModel.getMobile())){
					contactModel.setMobile(number);
				}else if(TextUtils.isEmpty(contactModel.getMobile2())){
					contactModel.setMobile2(number);
				}else if(TextUtils.isEmpty(contactModel.getS_mobile())){
					contactModel.setS_mobile(number);
				}else{
					contactModel.setS_mobile2(number);
				}
			}else if(type == Phone.TYPE_FAX_HOME || type == Phone.TYPE_FAX_WORK || type == Phone.TYPE_OTHER_FAX){
				if(TextUtils.isEmpty(contactModel.getFaxNumber())){
					contactModel.setFaxNumber(number);
				}
			}
		}
		phones.close();
		return contactModel;
	}
	/**
	 * @Title：saveToContact
	 * @Description: 将联系人写入手机通讯录
	 * @returns：boolean
	 */
	public static boolean saveToContact(List<ContactModel> persons,Context context){
		
		boolean success = false;
		SQLiteDatabase dataBase = Cache.openReadableDatabase();
		dataBase.beginTransaction();
		
		for (ContactModel person : persons) {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			
			// ops is new for each person, so this index is 0. Every data insert below uses it as a
			// back reference to pick up the id of the raw contact just created.
			int rawContactInsertIndex = ops.size();
			ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
					.withValue(RawContacts.ACCOUNT_TYPE, null)
					.withValue(RawContacts.ACCOUNT_NAME, null).build());
			
			// A null or empty field adds no row, so a person with no values at all still gets a
			// bare raw contact.
			if(!TextUtils.isEmpty(person.getName()))
			ops.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(Data.MIMETYPE,
							"vnd.android.cursor.item/name")
					.withValue(StructuredName.DISPLAY_NAME,
							person.getName()).build());
			if(!TextUtils.isEmpty(person.getPosition()))
			ops.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(Data.MIMETYPE,
							"vnd.android.cursor.item/organization")
					.withValue(Organization.COMPANY, person.getPosition())
					.build());
			
			// All four office numbers are written as TYPE_WORK_MOBILE. getLocalPerson maps that
			// type back into the four office slots.
			if(!TextUtils.isEmpty(person.getOffice1()))
			ops.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(Data.MIMETYPE,
							"vnd.android.cursor.item/phone_v2")
					.withValue(Phone.NUMBER, person.getOffice1())
					.withValue(Phone.TYPE, Phone.TYPE_WORK_MOBILE).build());
			if(!TextUtils.isEmpty(person.getS_office1()))
				ops.add(ContentProviderOperation
						.newInsert(Data.CONTENT_URI)
						.withValueBackReference(Phone.RAW_CONTACT_ID,
								rawContactInsertIndex)
						.withValue(Data.MIMETYPE,
								"vnd.android.cursor.item/phone_v2")
						.withValue(Phone.NUMBER, person.getS_office1())
						.withValue(Phone.TYPE, Phone.TYPE_WORK_MOBILE).build());
			if(!TextUtils.isEmpty(person.getOffice2()))
				ops.add(ContentProviderOperation
						.newInsert(Data.CONTENT_URI)
						.withValueBackReference(Phone.RAW_CONTACT_ID,
								rawContactInsertIndex)
						.withValue(Data.MIMETYPE,
								"vnd.android.cursor.item/phone_v2")
						.withValue(Phone.NUMBER, person.getOffice2())
						.withValue(Phone.TYPE, Phone.TYPE_WORK_MOBILE).build());
			if(!TextUtils.isEmpty(person.getS_office2()))
				ops.add(ContentProviderOperation
						.newInsert(Data.CONTENT_URI)
						.withValueBackReference(Phone.RAW_CONTACT_ID,
								rawContactInsertIndex)
						.withValue(Data.MIMETYPE,
								"vnd.android.cursor.item/phone_v2")
						.withValue(Phone.NUMBER, person.getS_office2())
						.withValue(Phone.TYPE, Phone.TYPE_WORK_MOBILE).build());
			
			if(!TextUtils.isEmpty(person.getHome()))
				ops.add(ContentProviderOperation
						.newInsert(Data.CONTENT_URI)
						.withValueBackReference(Phone.RAW_CONTACT_ID,
								rawContactInsertIndex)
						.withValue(Data.MIMETYPE,
								"vnd.android.cursor.item/phone_v2")
								.withValue(Phone.NUMBER, person.getHome())
								.withValue(Phone.TYPE, Phone.TYPE_HOME).build());
			
			// The fax is written as TYPE_FAX_WORK, which getLocalPerson reads back as faxNumber.
			if(!TextUtils.isEmpty(person.getFaxNumber()))
				ops.add(ContentProviderOperation
						.newInsert(Data.CONTENT_URI)
						.withValueBackReference(Phone.RAW_CONTACT_ID,
								rawContactInsertIndex)
						.withValue(Data.MIMETYPE,
								"vnd.android.cursor.item/phone_v2")
								.withValue(Phone.NUMBER, person.getFaxNumber())
								.withValue(Phone.TYPE, Phone.TYPE_FAX_WORK).build());
			
			// Both mobiles and both short numbers are written as TYPE_MOBILE, so on reading back
			// they refill the mobile slots in cursor order.
			if(!TextUtils.isEmpty(person.getMobile()))
				ops.add(ContentProviderOperation
						.newInsert(Data.CONTENT_URI)
						.withValueBackReference(Phone.RAW_CONTACT_ID,
								rawContactInsertIndex)
						.withValue(Data.MIMETYPE,
								"vnd.android.cursor.item/phone_v2")
								.withValue(Phone.NUMBER, person.getMobile())
								.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
			if(!TextUtils.isEmpty(person.getMobile2()))
				ops.add(ContentProviderOperation
						.newInsert(Data.CONTENT_URI)
						.withValueBackReference(Phone.RAW_CONTACT_ID,
								rawContactInsertIndex)
						.withValue(Data.MIMETYPE,
								"vnd.android.cursor.item/phone_v2")
								.withValue(Phone.NUMBER, person.getMobile2())
								.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
			
			if(!TextUtils.isEmpty(person.getS_mobile()))
				ops.add(ContentProviderOperation
						.newInsert(Data.CONTENT_URI)
						.withValueBackReference(Phone.RAW_CONTACT_ID,
								rawContactInsertIndex)
						.withValue(Data.MIMETYPE,
								"vnd.android.cursor.item/phone_v2")
								.withValue(Phone.NUMBER, person.getS_mobile())
								.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
			
			if(!TextUtils.isEmpty(person.getS_mobile2()))
				ops.add(ContentProviderOperation
						.newInsert(Data.CONTENT_URI)
						.withValueBackReference(Phone.RAW_CONTACT_ID,
								rawContactInsertIndex)
						.withValue(Data.MIMETYPE,
								"vnd.android.cursor.item/phone_v2")
								.withValue(Phone.NUMBER, person.getS_mobile2())
								.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
			
			// Each person's operations are applied as one batch, so a failure affects only that
			// person's rows and the persons still left in the list.
			try {
				context.getContentResolver().applyBatch(
						ContactsContract.AUTHORITY, ops);
			} catch (Exception e) {
				e.printStackTrace();
				dataBase.endTransaction();
				return success;
			}
		}
		
		// success becomes true only after the loop ends with every batch applied and the database
		// has been ended and closed without an exception.
		try {
			dataBase.setTransactionSuccessful();
			dataBase.endTransaction();
			dataBase.close();
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	
	/**
	 * @Title：getOperatorName
	 * @Description:根据电话号码获得运营商的信息
	 * @returns：String
	 */
	public static String getOperatorName(String number){
		// Starts with the generic oa_phone label, which is returned when the number matches none
		// of the patterns.
		String result = MyApplication.getContext().getString(R.string.oa_phone);
		// Each pattern is anchored and needs a listed three-digit prefix followed by exactly eight
		// digits, eleven digits in total. Spaces, "+" or a country code make all three patterns
		// fail.
		Pattern p = Pattern.compile("^((134)|(135)|(136)|(137)|(138)|(139)|(150)|(151)|(152)|(157)|(158)|(159)|(187)|(188))\\d{8}$");
		Pattern p1 = Pattern.compile("^((130)|(131)|(132)|(155)|(156)|(185)|(186))\\d{8}$");
		Pattern p2 = Pattern.compile("^((133)|(153)|(180)|(189)|(181))\\d{8}$");
	    Matcher m =  p.matcher(number);
	    Matcher m1 = p1.matcher(number);
	    Matcher m2 = p2.matcher(number);
		// The three prefix sets do not overlap, so at most one of these checks changes result.
		// Example: "13912345678" matches only p and returns oa_phone_number_mobile.
		if(m.find()){
			result =MyApplication.getContext(). getString(R.string.oa_phone_number_mobile);
		}
		if(m1.find()){
			result =MyApplication.getContext(). getString(R.string.oa_phone_number_unicom);
		}
		if(m2.find()){
			result =MyApplication.getContext(). getString(R.string.oa_phone_number_telecom);
		}
		return result;
	}
	
	/**
	 * @Title：getShort
	 * @Description:根据运营商的电话获得短号
	 * @returns：String
	 */
	public static String getShort(String msg){
		// Checks run in order (oa_telecom, then oa_unicom, then oa_mobile), and the first resource
		// text found in msg decides the result. Text containing none of them gets the generic
		// oa_short_phone_number.
		if(msg.contains(MyApplication.getContext().getString(R.string.oa_telecom))){
			return MyApplication.getContext(). getString(R.string.oa_short_phone_number_telecom);
		}else if(msg.contains(MyApplication.getContext().getString(R.string.oa_unicom))){
			return MyApplication.getContext(). getString(R.string.oa_short_phone_number_unicom);
		}else if(msg.contains(MyApplication.getContext().getString(R.string.oa_mobile))){
			return MyApplication.getContext(). getString(R.string.oa_short_phone_number_mobile);
		}else{
			return MyApplication.getContext(). getString(R.string.oa_short_phone_number);
		}
	}
}
