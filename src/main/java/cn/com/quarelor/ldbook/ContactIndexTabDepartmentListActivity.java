/*
 * Shows the contacts of one department chosen from the contacts tab, read from the local
 * ActiveAndroid database. Every query is filtered by the account's company id, the version number
 * and department names taken from the launching intent. onCreate reads those extras and wires the
 * search box. onResume clears the search and the shared ContactIndexTabActivity.persons selection,
 * then selectShowType counts distinct sub-groups and shows either a flat list (exactly one) or an
 * expandable grouped list (more than one). Typed text swaps in a LIKE search list, and clearing it
 * restores the chosen view. Both adapters share one click listener that toggles a contact's
 * checked flag and mirrors it in the shared persons list.
 */
package cn.com.quarelor.ldbook;

import android.app.ExpandableListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.quarelor.ldbook.adapter.ContactIndexTabDepartListAdapter;
import cn.com.quarelor.ldbook.adapter.DepartExpandableListAdapter;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录tab标签子部门下的部门，不包括下面的子部门
 */
public class ContactIndexTabDepartmentListActivity extends ExpandableListActivity {
	private Context context;
	private ExpandableListView expandableListView;
	private ListView citDepartListView;
	private String vidNumber;
	private String superDepartName, superDepartField;
	private List<ContactModel> citDepartPersonList;
	private List<ContactModel> tempList, departlist;
	private ContactIndexTabDepartListAdapter citDepartAdapter;
	private EditText searchEditText;
	private ImageView searchImageView;
	private String searchString;
	private DepartExpandableListAdapter departExpandableListAdapter;
	private boolean isImport;
	private String supperSuperDepartName;
	
	//tab下面的联系人，用checkbox控制选择
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// The clicked view's tag must hold the row's ContactModel, or this cast fails.
			ContactModel person = (ContactModel) arg0.getTag();
			
			//判断是否选择，单选checkbox
			if (person.isChecked()) {
				person.setChecked(false);
			} else {
				person.setChecked(true);
			}
			//判断在静态列表中是否存在此对象，去重
			if (person.isChecked()) {
				addContactPerson(person);
			} else {
				removeContactPerson(person);
			}
			
			//改变UI
			if (departExpandableListAdapter != null) {
				departExpandableListAdapter.notifyDataSetChanged();
			}
			if (citDepartAdapter != null) {
				citDepartAdapter.notifyDataSetChanged();
			}
			
		}
	};
	
	/**
	 * Adds the person to the shared selection unless an entry with the same pguid is already
	 * there. The loop leaves i equal to the size only when nothing matched. For example, with
	 * pguids A and B stored, adding B breaks at i=1 and nothing is added, while adding C runs to
	 * i=2 and C is appended.
	 */
	private void addContactPerson(ContactModel person) {
		int i = 0;
		if (!ContactIndexTabActivity.persons.isEmpty()) {
			for (i = 0; i < ContactIndexTabActivity.persons.size(); i++) {
				if (ContactIndexTabActivity.persons.get(i).getPguid().equals(person.getPguid())) {
					break;
				}
			}
			if (i >= ContactIndexTabActivity.persons.size()) {
				ContactIndexTabActivity.persons.add(person);
			}
		} else {
			ContactIndexTabActivity.persons.add(person);
		}
	}
	
	/**
	 * Removes from the shared selection the entries whose pguid equals the given person's.
	 */
	private void removeContactPerson(ContactModel person) {
		if (!ContactIndexTabActivity.persons.isEmpty()) {
			for (int i = 0; i < ContactIndexTabActivity.persons.size(); i++) {
				if (ContactIndexTabActivity.persons.get(i).getPguid().equals(person.getPguid())) {
					ContactIndexTabActivity.persons.remove(i);
				}
			}
		}
	}
	
	
	/**
	 * Redraws the grouped list when an "im_online_msg" broadcast arrives, so online indicators
	 * update. The flat list is not refreshed here.
	 */
	private BroadcastReceiver OnlineCast = new BroadcastReceiver() {
		public void onReceive(Context ctx, Intent intent) {
			// 刷新在线状态
			if (departExpandableListAdapter != null) {
				departExpandableListAdapter.notifyDataSetChanged();
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (OnlineCast != null) {
			// Pairs with the registerReceiver call in onCreate.
			unregisterReceiver(OnlineCast);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cit_department_list_activity);
		IntentFilter olinefilter = new IntentFilter();
		olinefilter.addAction("im_online_msg");
		// The receiver stays registered from here until onDestroy.
		registerReceiver(OnlineCast, olinefilter);
		
		vidNumber = getIntent().getStringExtra("superDepartVid");
		superDepartName = getIntent().getStringExtra("superDepartName");
		superDepartField = getIntent().getStringExtra("superDepartField");
		supperSuperDepartName = getIntent().getStringExtra("superSuperDepartName");
		// getExtras() must be non-null, so the launching intent has to carry extras; a missing key
		// leaves isImport false.
		if (getIntent().getExtras().containsKey("isHideSearchBar")) {
			// When isImport is true, taps on rows open no detail screen; only the checkbox
			// listener acts.
			isImport = getIntent().getExtras().getBoolean("isHideSearchBar");
		} else {
			isImport = false;
		}
		
		citDepartPersonList = new ArrayList<ContactModel>();
		context = this;
		// Must run after setContentView because it looks up the search views in that layout, and
		// onResume depends on searchEditText being set.
		setSearchPart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 在返回的时候，清空搜素条件
		searchEditText.setText("");
		selectShowType();
		// Empties the shared selection each time this screen comes to the front, so earlier picks
		// do not carry over.
		ContactIndexTabActivity.persons.clear();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	/**
	 * Number of distinct sub-group rows found by the last selectShowType; 0 means neither list has
	 * been set up.
	 */
	private int workCount = 0;
	private List<ContactModel> departWorklist, departChildrenlist;
	
	{
		// Instance initializer, so tempList is an empty list even if selectShowType skips its
		// queries.
		tempList = new ArrayList<ContactModel>();
		departWorklist = new ArrayList<ContactModel>();
		departChildrenlist = new ArrayList<ContactModel>();
	}
	
	// 根据下级部门的数量，选择普通列表或分组列表显示
	private void selectShowType() {
		// If either extra is null, tempList keeps its previous contents (empty at first), and with
		// a count of 0 no list is built.
		if (vidNumber != null) {
			if (superDepartName != null) {
				// Version type 2 groups by departFour and also requires pgroupname to equal
				// superSuperDepartName. Other versions group by psecgroupname. superDepartField
				// names the column compared with superDepartName and is spliced into the where
				// text, not bound as a parameter.
				if (MyApp.getInstance().getVersionType() == 2) {
					// 清除重复数据
					tempList = new Select("departFour").distinct()
							.from(ContactModel.class)
							.where("cid = ? and pversionnumber=? and " + superDepartField + " = ? and pgroupname = ?",
									MyApp.getInstance().getAccount().getCid(), vidNumber, superDepartName,
									supperSuperDepartName).execute();
				} else {
					tempList = new Select("psecgroupname").distinct().from(ContactModel.class)
							.where("cid = ? and pversionnumber=? and " + superDepartField + " = ?",
									MyApp.getInstance().getAccount().getCid(), vidNumber, superDepartName).execute();
				}
			}
		}
		
		// For example, three distinct departFour values give workCount 3 and the grouped view, and
		// one value gives the flat list.
		workCount = tempList.size();
		if (workCount == 1) {
			setListAdapter();
		} else if (workCount > 1) {
			setExpandList();
		}
		
		
	}
	
	/**
	 * Builds the grouped view with one query for the distinct groups, then one query per group for
	 * its members, and attaches each member list to its group model. It shows the expandable list
	 * and hides the flat ListView.
	 */
	private void setExpandList() {
		expandableListView = getExpandableListView();
		expandableListView.setVisibility(View.VISIBLE);
		citDepartListView = (ListView) findViewById(R.id.cit_department_listview);
		citDepartListView.setVisibility(View.GONE);
		departlist = new ArrayList<ContactModel>();
		String sortKey = MyApp.getInstance().getSortKey();
		String sortSql = "";
		// A sort key of "0" orders by tab indexes; any other value orders by psort_key.
		if (sortKey.equals("0")) {
			sortSql = "ptabindex ASC , " + "pdepartmenttabindex ASC";
		} else {
			sortSql = "psort_key ASC";
		}
		if (MyApp.getInstance().getVersionType() == 2) {
			// 清除重复数据
			departWorklist = new Select("departFour").distinct().from(ContactModel.class)
					.where("cid = ? and pversionnumber=? and " + superDepartField + " = ? and pgroupname = ?",
							MyApp.getInstance().getAccount().getCid(), vidNumber, superDepartName, supperSuperDepartName)
					.orderBy(sortSql).execute();
		} else {
			// In this branch superDepartName is matched against pgroupname.
			departWorklist = new Select("psecgroupname").distinct().from(ContactModel.class)
					.where("cid = ? and pversionnumber=? and pgroupname = ?",
							MyApp.getInstance().getAccount().getCid(), vidNumber, superDepartName).orderBy(sortSql)
					.execute();
		}
		// N groups cost N further queries here, run on the calling thread.
		for (ContactModel contactModel : departWorklist) {
			if (MyApp.getInstance().getVersionType() == 2) {
				// Members of a version 2 group match the group's departFour plus both parent
				// names, and are ordered by psort_key then ptabindex whatever the sort key.
				departChildrenlist = new Select()
						.from(ContactModel.class)
						.where("cid = ? and pversionnumber=? and departFour = ? and psecgroupname = ? and pgroupname = ?",
								MyApp.getInstance().getAccount().getCid(), vidNumber, contactModel.getDepartFour(),
								superDepartName, supperSuperDepartName)
						.orderBy("psort_key ASC, ptabindex ASC").execute();
			} else {
				// Members match only the group's psecgroupname and use the sort chosen above.
				departChildrenlist = new Select()
						.from(ContactModel.class)
						.where("cid = ? and pversionnumber=? and psecgroupname = ?",
								MyApp.getInstance().getAccount().getCid(), vidNumber, contactModel.getPsecgroupname())
						.orderBy(sortSql).execute();
			}
			// The adapter reads children from the group model, and onChildClick indexes into the
			// same lists.
			contactModel.setChildrenContactModelList(departChildrenlist);
			departlist.add(contactModel);
		}

		departExpandableListAdapter = new DepartExpandableListAdapter(context, departlist, isImport, listener);
		expandableListView.setAdapter(departExpandableListAdapter);
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning false lets the default expand and collapse happen.
				return false;
			}
		});
		
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				if (!isImport) {
					// Positions index departlist and its child list directly, so these lists must
					// stay as passed to the adapter.
					ContactModel contactModel = departlist.get(groupPosition).getChildrenContactModelList()
							.get(childPosition);
					Intent intent = new Intent(context, ContactDetailActivity.class);
					intent.putExtra("obj", contactModel);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				// The click is consumed even when isImport is true and nothing is opened.
				return true;
			}
		});
	}
	
	/**
	 * Shows every contact of the department in one flat list and hides the expandable view.
	 * Version 2 is ordered by ptabindex only; other versions use the sort key.
	 */
	private void setListAdapter() {
		String sortKey = MyApp.getInstance().getSortKey();
		String sortSql = "";
		if (sortKey.equals("0")) {
			sortSql = "ptabindex ASC , " + "pdepartmenttabindex ASC";
		} else {
			sortSql = "psort_key ASC";
		}
		expandableListView = getExpandableListView();
		expandableListView.setVisibility(View.GONE);
		citDepartListView = (ListView) findViewById(R.id.cit_department_listview);
		citDepartListView.setVisibility(View.VISIBLE);
		// Clears the list the previous adapter holds before a new list from the query replaces the
		// field.
		citDepartPersonList.clear();
		if (MyApp.getInstance().getVersionType() == 2) {
			citDepartPersonList = new Select()
					.from(ContactModel.class)
					.where("cid = ? and pversionnumber=? and " + superDepartField + " = ? and pgroupname = ?",
							MyApp.getInstance().getAccount().getCid(), vidNumber, superDepartName, supperSuperDepartName)
					.orderBy("ptabindex ASC").execute();
		} else {
			citDepartPersonList = new Select()
					.from(ContactModel.class)
					.where("cid = ? and pversionnumber=? and pgroupname = ?",
							MyApp.getInstance().getAccount().getCid(), vidNumber, superDepartName).orderBy(sortSql)
					.execute();
		}
		citDepartAdapter = new ContactIndexTabDepartListAdapter(context, citDepartPersonList, isImport, listener);
		citDepartListView.setAdapter(citDepartAdapter);
		citDepartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (!isImport) {
					// getItemAtPosition returns the adapter's item, which is a ContactModel from
					// the query.
					ContactModel contactModel = (ContactModel) arg0.getItemAtPosition(arg2);
					Intent intent = new Intent(context, ContactDetailActivity.class);
					intent.putExtra("obj", contactModel);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
	}
	
	/**
	 * Searches within the department across name, palpha, liantong, liantongshort and both phone
	 * fields. It reads searchString set by the text watcher and rewrites it in place with the
	 * escapes.
	 */
	private void setSearchListAdapter() {
		expandableListView = getExpandableListView();
		expandableListView.setVisibility(View.GONE);
		citDepartListView = (ListView) findViewById(R.id.cit_department_listview);
		citDepartListView.setVisibility(View.VISIBLE);
		citDepartPersonList.clear();
		// Puts "/" before /, %, _, ( and ) in the search field itself. For example, "a_b" becomes
		// "a/_b" and gives the pattern "%a/_b%".
		searchString = searchString.replaceAll("/", "//");
		searchString = searchString.replaceAll("\\%", "/%");
		searchString = searchString.replaceAll("\\_", "/_");
		searchString = searchString.replaceAll("\\(", "/(");
		searchString = searchString.replaceAll("\\)", "/)");
		// For example, "li" gives "%li%", which matches anywhere in a field, while palpha gets
		// searchString + "%", the prefix match "li%".
		String searchStr = "%" + searchString + "%";
		if (MyApp.getInstance().getVersionType() == 2) {
			citDepartPersonList = new Select()
					.from(ContactModel.class)
					.where("cid = ? and pversionnumber=? and " + superDepartField + " = ? and pgroupname = ? and "
							+ "( pname like ? ESCAPE '/' or palpha like ? ESCAPE '/' or liantong like ? ESCAPE '/' or liantongshort like ? ESCAPE '/' or pphonenumber_1 like ? ESCAPE '/' or pphonenumber_2 like ? ESCAPE '/')",
							MyApp.getInstance().getAccount().getCid(), vidNumber, superDepartName,
							supperSuperDepartName, searchStr, searchString + "%", searchStr, searchStr, searchStr,
							searchStr).orderBy("pdepartmenttabindex ASC  , ptabindex ASC").execute();
		} else {
			// Outside version 2 the department is matched only by pgroupname.
			citDepartPersonList = new Select()
					.from(ContactModel.class)
					.where("cid = ? and pversionnumber=? and pgroupname = ? and "
							+ "( pname like ? ESCAPE '/' or palpha like ? ESCAPE '/' or liantong like ? ESCAPE '/' or liantongshort like ? ESCAPE '/' or pphonenumber_1 like ? ESCAPE '/' or pphonenumber_2 like ? ESCAPE '/')",
							MyApp.getInstance().getAccount().getCid(), vidNumber, superDepartName, searchStr,
							searchString + "%", searchStr, searchStr, searchStr, searchStr)
					.orderBy("pdepartmenttabindex ASC  , ptabindex ASC").execute();
		}
		
		// A new adapter is built on each search, keeping the shared checkbox listener.
		citDepartAdapter = new ContactIndexTabDepartListAdapter(context, citDepartPersonList, isImport, listener);
		citDepartListView.setAdapter(citDepartAdapter);
		citDepartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (!isImport) {
					ContactModel contactModel = (ContactModel) arg0.getItemAtPosition(arg2);
					Intent intent = new Intent(context, ContactDetailActivity.class);
					intent.putExtra("obj", contactModel);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
	}
	
	private void setSearchPart() {
		// These ids come from the cn.com.quarelor.oa resource class, not from this package's R.
		searchImageView = (ImageView) findViewById(cn.com.quarelor.oa.R.id.cit_search_delete);
		// The clear icon stays hidden until text is typed.
		searchImageView.setVisibility(View.GONE);
		searchEditText = (EditText) findViewById(cn.com.quarelor.oa.R.id.cit_search);
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// 有输入时搜索，清空时恢复原列表
				searchString = arg0.toString();
				if (searchString.length() > 0) {
					searchImageView.setVisibility(View.VISIBLE);
					// A fresh click listener is set on each change. Tapping the icon empties the
					// field, which re-enters this method with empty text.
					searchImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (searchString.length() > 0) {
								searchString = "";
							}
							searchEditText.setText(searchString);
						}
					});
					setSearchListAdapter();
				} else if (searchString.length() == 0) {
					searchImageView.setVisibility(View.GONE);
					// Restores the mode selectShowType chose, using the stored workCount without
					// recounting the groups.
					if (workCount == 1) {
						setListAdapter();
					} else if (workCount > 1) {
						setExpandList();
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
	}
}
