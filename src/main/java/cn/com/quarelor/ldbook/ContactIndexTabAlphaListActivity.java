/*
 * Lists a department's contacts from the ActiveAndroid database in sort-key order. A search box
 * narrows the list with escaped LIKE patterns, and the side letter bar jumps through it. Each
 * check box adds or removes its contact in the static `ContactIndexTabActivity.persons` list,
 * which the parent tab activity imports. The query filters come from intent extras, and version
 * type 2 adds a filter on a column whose name is passed in. Tapping a row opens the contact's
 * detail screen, and an "im_online_msg" broadcast redraws the rows.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.adapter.ContactIndexTabAlphaListAdapter;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.widget.ListSideBar;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;

import java.util.List;

public class ContactIndexTabAlphaListActivity extends Activity{
	private Context context;
	private ContactIndexTabAlphaListAdapter citAlphaAdapter;
	private ListView citAlphaListView;
	private ImageView searchImageView;
	private ListSideBar listSideBar;
	private TextView fastPosition;
	private EditText searchEditText;
	private List<ContactModel> citAlphaPersonList;
	private String searchString;
	private String superDepartName;
	private String superDepartField;
	private String supperSuperDepartName;
	private boolean isImport;
	private String vidNumber;
	
	/**
	 * Reads the ContactModel stored as the button's tag and records the new state on it. It then
	 * updates the shared selection and redraws the rows so they reflect the change.
	 */
	private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			ContactModel person = (ContactModel) buttonView.getTag();
			person.setChecked(isChecked);
			if (isChecked)
				addContactPerson(person);
			else
				removeContactPerson(person);

			if (citAlphaAdapter != null)
				citAlphaAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * 添加联系人
	 * @param person
	 */
	private void addContactPerson(ContactModel person){
		// Contacts are matched by pguid rather than by object identity. When the scan runs to the
		// end with `i == size()`, no match was found and the person is added, so re-checking the
		// same contact never adds it twice.
		if(!ContactIndexTabActivity.persons.isEmpty()){
			int i = 0;
			for(;i< ContactIndexTabActivity.persons.size()  ;i++){
				if(ContactIndexTabActivity.persons.get(i).getPguid().equals(person.getPguid())){
					break;
				}
			}
			if(i >= ContactIndexTabActivity.persons.size()){
				ContactIndexTabActivity.persons.add(person);
			}
		}else{//list是空的
			ContactIndexTabActivity.persons.add(person);
		}
	}

	/**
	 * 移除联系人
	 * @param person
	 */
	private void removeContactPerson(ContactModel person){
		// Removes the entries whose pguid equals the given person's pguid.
		if(!ContactIndexTabActivity.persons.isEmpty()){
			for(int i = 0;i< ContactIndexTabActivity.persons.size() ;i++){
				if(ContactIndexTabActivity.persons.get(i).getPguid().equals(person.getPguid())){
					ContactIndexTabActivity.persons.remove(i);
				}
			}
		}
	}
	/**
	 * Only redraws the current rows on each "im_online_msg" broadcast and does not run a new
	 * query.
	 */
	private BroadcastReceiver OnlineCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (citAlphaAdapter != null)
				citAlphaAdapter.notifyDataSetChanged();
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the `registerReceiver` call made in `onCreate`.
		if (OnlineCast != null) {
			unregisterReceiver(OnlineCast);
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cit_alpha_list_activity);
		IntentFilter localIntentFilter = new IntentFilter();
		
		localIntentFilter.addAction("im_online_msg");
		registerReceiver(OnlineCast, localIntentFilter);
		vidNumber = getIntent().getStringExtra("superDepartVid");
		superDepartName=getIntent().getStringExtra("superDepartName");
		superDepartField = getIntent().getStringExtra("superDepartField");
		supperSuperDepartName = getIntent().getStringExtra("superSuperDepartName");
		context = this;
		
		if(getIntent().getExtras().containsKey("isHideSearchBar")){
			isImport = getIntent().getExtras().getBoolean("isHideSearchBar");
		}else {
			isImport = false;
		}
		// Sets up the search watcher once. `onResume` then fills the list each time the screen
		// returns to the front.
		setSearchPart();
	}
	@Override
	protected void onResume() {
		super.onResume();
			// Each time the screen returns to the front it resets the search text and reloads the
			// full list, then empties the shared selection so no contact counts as selected after
			// the list is rebuilt.
			searchEditText.setText("");
			setListAdapter();
			ContactIndexTabActivity.persons.clear();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	private void setListAdapter(){
		listSideBar = (ListSideBar) findViewById(R.id.fast_scroller);
		fastPosition = (TextView) findViewById(R.id.fast_position);
		listSideBar.setVisibility(View.VISIBLE);
		listSideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListenerImpl());
		citAlphaListView = (ListView) findViewById(R.id.cit_alpha_listview);
		// Version type 2 filters on three values: the column named by `superDepartField` must
		// equal `superDepartName`, and `pgroupname` must equal the parent department name. Other
		// versions use only `pgroupname = superDepartName`. Both sort by psort_key, then
		// department tab index, then person tab index.
		if(MyApp.getInstance().getVersionType() == 2)
			citAlphaPersonList = new Select().from(ContactModel.class)
			.where("cid = ? and pversionnumber=?  and  "+superDepartField+" = ? and pgroupname = ? ", MyApp.getInstance().getAccount().getCid(),vidNumber,superDepartName,supperSuperDepartName)
			.orderBy("psort_key ASC , pdepartmenttabindex ASC , ptabindex ASC ").execute();
		else
			citAlphaPersonList = new Select().from(ContactModel.class)
			.where("cid = ? and pversionnumber=?  and  pgroupname = ?", MyApp.getInstance().getAccount().getCid(),vidNumber,superDepartName)
			.orderBy("psort_key ASC , pdepartmenttabindex ASC , ptabindex ASC ").execute();
		// Rebuilds the adapter and click listener on every call, so the list always shows the
		// latest query result.
		citAlphaAdapter = new ContactIndexTabAlphaListAdapter(this, citAlphaPersonList,isImport, listener);
		citAlphaListView.setAdapter(citAlphaAdapter);
		citAlphaAdapter.notifyDataSetChanged();
		citAlphaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,long arg3) {
				ContactModel contactModel = (ContactModel) arg0.getItemAtPosition(position);
					Intent intent = new Intent(context, ContactDetailActivity.class);
					intent.putExtra("obj", contactModel);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
			}
		});
	}
	private void setSearchListAdapter(){
		listSideBar = (ListSideBar) findViewById(R.id.fast_scroller);
		fastPosition = (TextView) findViewById(R.id.fast_position);
		listSideBar.setVisibility(View.VISIBLE);
		listSideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListenerImpl());
		citAlphaListView = (ListView) findViewById(R.id.cit_alpha_listview);
		// Puts '/' before each /, %, _, ( and ). For example, "a_b" becomes "a/_b" and then the
		// pattern "%a/_b%".
		searchString = searchString.replaceAll("/", "//");
		searchString = searchString.replaceAll("\\%", "/%");
		searchString = searchString.replaceAll("\\_", "/_");
		searchString = searchString.replaceAll("\\(", "/(");
		searchString = searchString.replaceAll("\\)", "/)");
		String searchStr = "%"+searchString+"%";
		// Every column except palpha uses the contains pattern `searchStr`, and palpha uses the
		// prefix pattern `searchString + "%"`. The argument order must match the placeholder
		// order, including the extra `supperSuperDepartName` in the version 2 branch.
		if(MyApp.getInstance().getVersionType() == 2)
			citAlphaPersonList = new Select()
			.from(ContactModel.class)
			.where("cid = ? and (pversionnumber=?  and   "+superDepartField+" = ? and pgroupname = ? and ( pname like ? escape '/' or palpha like ? escape '/'  or liantong like ? escape '/' or liantongshort like ? escape '/' or pphonenumber_1 like ? escape '/' or pphonenumber_2 like ? escape '/'))", MyApp.getInstance().getAccount().getCid(),vidNumber,
					superDepartName,supperSuperDepartName, searchStr,
					searchString + "%", searchStr,
					searchStr, searchStr, searchStr).orderBy("psort_key ASC , pdepartmenttabindex ASC , ptabindex ASC ").execute();
		else 
			citAlphaPersonList = new Select()
			.from(ContactModel.class)
			.where("cid = ? and (pversionnumber=?  and   pgroupname = ? and ( pname like ? escape '/' or palpha like ? escape '/'  or liantong like ? escape '/' or liantongshort like ? escape '/' or pphonenumber_1 like ? escape '/' or pphonenumber_2 like ? escape '/'))", MyApp.getInstance().getAccount().getCid(),vidNumber,
					superDepartName, searchStr,
					searchString + "%", searchStr,
					searchStr, searchStr, searchStr).orderBy("psort_key ASC , pdepartmenttabindex ASC , ptabindex ASC ").execute();
		
		citAlphaAdapter = new ContactIndexTabAlphaListAdapter(this,
				citAlphaPersonList, isImport,listener);
		citAlphaListView.setAdapter(citAlphaAdapter);
		citAlphaAdapter.notifyDataSetChanged();
		citAlphaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,long arg3) {
				ContactModel contactModel = (ContactModel) arg0.getItemAtPosition(position);
					Intent intent = new Intent(context, ContactDetailActivity.class);
					intent.putExtra("obj", contactModel);
					startActivity(intent);
					 overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
	}
	private void setSearchPart(){

		searchImageView = (ImageView)findViewById(cn.com.quarelor.oa.R.id.cit_search_delete);
		searchImageView.setVisibility(View.GONE);
		searchEditText = (EditText)findViewById(cn.com.quarelor.oa.R.id.cit_search);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.i("test", "onTextChanged");
				searchString = s.toString();
				Log.i("test","searchString------------------"+ searchString+ "--------searchString.length()---------"+ searchString.length());
				// Any non-empty text runs the filtered query again on every keystroke, and empty
				// text restores the full list.
				if (searchString.length() > 0) {
					searchImageView.setVisibility(View.VISIBLE);
					// Clearing the text from the delete icon runs this watcher again with an empty
					// string, which hides the icon and reloads the full list.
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
				} else if(searchString.length() == 0){
					searchImageView.setVisibility(View.GONE);
					setListAdapter();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	private class OnTouchingLetterChangedListenerImpl implements
	cn.com.quarelor.ldbook.widget.ListSideBar.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			fastPosition.setText(s);
			fastPosition.setVisibility(View.VISIBLE);
			// Jumps to the row that `scrollToString` returns for the touched letter, and leaves
			// the list where it is when the index is negative.
			int index = citAlphaAdapter.scrollToString(s);
			if(index >= 0){
				citAlphaListView.setSelectionFromTop(index, 0);
			}
		}
		@Override
		public void onTouchOver() {
			// Hides the letter overlay once the touch on the side bar ends.
			fastPosition.setText("");
			fastPosition.setVisibility(View.INVISIBLE);
		}
	}
	 
}
