/*
 * Lists the account's contacts from the local database with check boxes and imports the checked
 * ones. Both list queries filter by the account's cid and version and sort by sort key, department
 * index and tab index. Typing in the search box swaps in a LIKE query and clearing it restores the
 * full list, each time building a new adapter. Checking a box adds the contact to persons without
 * duplicating a pguid, and unchecking removes it. The title bar's right button passes persons to
 * ContactModel.batchToLocal on the app's executor while a dialog shows, then reports the result on
 * the UI thread.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.adapter.ContactIndexTabAlphaListAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.widget.ListSideBar;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.word.R;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

public class ImportContactActivity extends BaseActivity implements ConfigureTitleBar{

	/**
	 * Rows currently shown; replaced whenever the full list or a search result is loaded.
	 */
	private List<ContactModel> citAlphaPersonList;
	
	private ListView citAlphaListView;
	
	private ListSideBar listSideBar;
	
	private TextView fastPosition;
	
	private ImageView searchImageView;
	
	private EditText searchText ;

	private String searchString ;
	
	private ContactIndexTabAlphaListAdapter citAlphaAdapter;
	
	/**
	 * Checked contacts awaiting import; created in onCreate, which must run before any check box
	 * or the import button is used.
	 */
	private List<ContactModel> persons;
	
	private Dialog mDialog;
	
	/**
	 * Each check box's tag must hold its ContactModel; the check state is copied onto the model so
	 * the adapter can redraw it after notifyDataSetChanged.
	 */
	private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
		
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        	ContactModel person  = (ContactModel) buttonView.getTag();
        	person.setChecked(isChecked);
			if(isChecked){
				addContactPerson(person);
			}else{
				removeContactPerson(person);
			}
			if(citAlphaAdapter != null){
				citAlphaAdapter.notifyDataSetChanged();
			}
        }
    };
	
	/**
	 * Adds only if no entry has the same pguid, so checking a contact twice leaves one entry; the
	 * empty-list branch skips the search.
	 */
	private void addContactPerson(ContactModel person){
		if(!persons.isEmpty()){
			int i = 0;
			for (i = 0; i < persons.size(); i++) {
				if(persons.get(i).getPguid().equals(person.getPguid())){
					break;
				}
			}
			if(i >= persons.size()){
				persons.add(person);	
			}
		}else{
			persons.add(person);
		}
	}
	
	/**
	 * Removes entries whose pguid matches the unchecked contact.
	 */
	private void removeContactPerson(ContactModel person){
		if(!persons.isEmpty()){
			for (int i = 0; i < persons.size(); i++) {
				if(persons.get(i).getPguid().equals(person.getPguid())){
					persons.remove(i);
				}
			}
		}
	}

	@Override
	public BarItem getLeft() {
		BarItem left = new BarItem();
		left.drawable = R.drawable.back;
		
		return left;
	}
	
	@Override
	public String getBarTitle() {
		return getResources().getString(cn.com.quarelor.spbook.R.string.sel_person);
	}

	@Override
	public BarItem getRight() {
		BarItem right = new BarItem();
		right.drawable = cn.com.quarelor.spbook.R.drawable.ic_add_local_contact70x70;
		right.listener = new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing checked only a hint is shown; otherwise the import runs off the UI
				// thread.
				if(persons.isEmpty()){
					Toast.makeText(ImportContactActivity.this, getResources().getString(cn.com.quarelor.spbook.R.string.sel_first), Toast.LENGTH_SHORT).show();
				}else{
					mDialog = new TwDialogBuilder(ImportContactActivity.this)
					.setTitle(cn.com.quarelor.spbook.R.string.attention).setMessage(getResources().getString(cn.com.quarelor.spbook.R.string.importing)).setRotate().create();
					mDialog.show();
					// The result is handed back through runOnUiThread because the dialog and
					// toasts must be touched on the UI thread.
					MyApp.getInstance().getExcutorService().execute(new Runnable() {

						@Override
						public void run() {
							final boolean flag = ContactModel.batchToLocal(persons, ImportContactActivity.this);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										mDialog.dismiss();
										if(flag){
											Toast.makeText(ImportContactActivity.this, getResources().getString(cn.com.quarelor.spbook.R.string.importsuccess), Toast.LENGTH_SHORT).show();
										}else{
											Toast.makeText(ImportContactActivity.this, getResources().getString(cn.com.quarelor.spbook.R.string.importfail), Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) {
										
									}
								}
							});
						}
					});
				}
			}
		};
		
		return right;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.com.quarelor.spbook.R.layout.import_contact);

        persons = new ArrayList<ContactModel>();
        
        searchText = (EditText) findViewById(cn.com.quarelor.oa.R.id.cit_search);
    	searchImageView = (ImageView) findViewById(cn.com.quarelor.oa.R.id.cit_search_delete);
    	// The clear icon stays hidden until the search text is non-empty.
    	searchImageView.setVisibility(View.GONE);

        listSideBar = (ListSideBar) findViewById(cn.com.quarelor.spbook.R.id.fast_scroller);
    	fastPosition = (TextView) findViewById(cn.com.quarelor.spbook.R.id.fast_position);
    	listSideBar.setVisibility(View.VISIBLE);
    	listSideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListenerImpl());
    	
    	citAlphaListView = (ListView) findViewById(cn.com.quarelor.spbook.R.id.local);
    	
    	searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				searchString = s.toString();
				Log.i("test", "searchString------------------"+searchString+"--------searchString.length()---------"+searchString.length() );
				// Non-empty text shows the clear icon and runs the search; the icon's click sets
				// the text to empty, which calls back here and reloads the full list.
				if(searchString.length() > 0){
					searchImageView.setVisibility(View.VISIBLE);
					searchImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(searchString.length() > 0){
								searchString = "";
							}
							searchText.setText(searchString);
						}
					});
					setSearchListAdapter();
				}else if(searchString.length() == 0){
					searchImageView.setVisibility(View.GONE);
					setListAdapter();
				}
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
			
		});
    	
    	// Shows the full list on start, before any text is typed.
    	setListAdapter();
    }
    
    private void setListAdapter(){
    	
    	citAlphaPersonList = new Select().from(ContactModel.class).
    			where("cid = ? and pversionnumber=?", MyApp.getInstance().getAccount().getCid(),MyApp.getInstance().getAccount().getVid()).orderBy("psort_key ASC , pdepartmenttabindex ASC , ptabindex ASC ").execute();
    	  
    	citAlphaAdapter = new ContactIndexTabAlphaListAdapter(ImportContactActivity.this, citAlphaPersonList, true, listener);
    	citAlphaListView.setAdapter(citAlphaAdapter);
    	citAlphaAdapter.notifyDataSetChanged();
    }
    
    private void setSearchListAdapter(){
    	
    	// '/' is the LIKE escape character, so it is doubled first; doing it later would also
    	// double the escapes added for the other characters. For example "a_b" becomes "a/_b",
    	// matching "%a/_b%" with a literal underscore. searchString keeps this escaped form
    	// afterwards.
    	searchString=searchString.replaceAll("/", "//");
    	searchString=searchString.replaceAll("\\%","/%");  
    	searchString=searchString.replaceAll("\\_", "/_");
    	searchString=searchString.replaceAll("\\(", "/(");
    	searchString=searchString.replaceAll("\\)", "/)");
    	
    	// Name, phone and liantong fields match anywhere in the value, while palpha gets
    	// searchString+"%" and must start with the text.
    	String searchStr = "%"+searchString+"%" ;  
    	citAlphaPersonList = new Select().from(ContactModel.class).
    			where("cid = ? and (pversionnumber=?  and  ( pname like ? escape '/' or palpha like ? escape '/'  or liantong like ? escape '/' or liantongshort like ? escape '/' or pphonenumber_1 like ? escape '/' or pphonenumber_2 like ? escape '/'))",
    					MyApp.getInstance().getAccount().getCid(),
    					MyApp.getInstance().getAccount().getVid(),
    					searchStr,searchString+"%",searchStr,searchStr,searchStr,searchStr).orderBy("psort_key ASC , pdepartmenttabindex ASC , ptabindex ASC ").execute();
    	  
    	citAlphaAdapter = new ContactIndexTabAlphaListAdapter(ImportContactActivity.this, citAlphaPersonList, true, listener);
    	citAlphaListView.setAdapter(citAlphaAdapter);
    	citAlphaAdapter.notifyDataSetChanged();
    }

    private class OnTouchingLetterChangedListenerImpl implements ListSideBar.OnTouchingLetterChangedListener {
        
        @Override
        public void onTouchingLetterChanged(String s) {

            fastPosition.setText(s);
            fastPosition.setVisibility(View.VISIBLE);

            int index = citAlphaAdapter.scrollToString(s);
            // A negative index from scrollToString leaves the list where it is.
            if (index >= 0) {
                citAlphaListView.setSelectionFromTop(index, 0);
            }
        }

        @Override
        public void onTouchOver() {
        	// Clears and hides the letter bubble when the touch leaves the side bar.
        	fastPosition.setText("");
        	fastPosition.setVisibility(View.INVISIBLE);
        }
    }

}
