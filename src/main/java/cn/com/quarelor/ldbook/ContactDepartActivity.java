/*
 * Shows the second-level departments under a parent department passed in the intent, and reuses
 * the same list view for a person search while text is typed. onCreate reads the search-bar flag,
 * binds the views, fills the department list and then attaches the text watcher. Non-empty text
 * swaps in a person adapter built from a ContactModel query. Empty text restores the department
 * adapter. A department tap opens ContactIndexTabActivity, a person tap opens
 * ContactDetailActivity, and both screens receive the hide-search flag.
 */
package cn.com.quarelor.ldbook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.quarelor.ldbook.adapter.ContactDepartAdapter;
import cn.com.quarelor.ldbook.adapter.ContactIndexTabDepartListAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.DepartMentItem;
import cn.com.quarelor.ldbook.util.Contans;
import cn.com.quarelor.word.R;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

public class ContactDepartActivity extends BaseActivity implements
        ConfigureTitleBar {
    private Context context;
    private List<DepartMentItem> contactDepartList = new ArrayList<DepartMentItem>();
    private ListView departListView;
    private ContactDepartAdapter contactDepartAdapter;

    private ContactIndexTabDepartListAdapter contactIndexTabDepartListAdapter;
    private List<ContactModel> citDepartPersonList = new ArrayList<ContactModel>();

    private EditText searchEditText;
    private String searchString;
    private ImageView searchImageView;
    /**
     * Read from the "isHideSearchBar" extra and false when that key is absent; it sets the search
     * layout's visibility and is forwarded to every screen started from here.
     */
    private boolean hideSearchBar;

    @Override
    public BarItem getLeft() {
        BarItem barItem = new BarItem();
        barItem.drawable = R.drawable.back;
        return barItem;
    }

    @Override
    public String getBarTitle() {
        // The title comes from the shared static Contans.pgroupname, which the search query also
        // uses as its group filter, so the title and the search scope follow the same value.
        return Contans.pgroupname;
    }

    @Override
    public BarItem getRight() {
        // Returning null leaves the right side of the title bar without an item.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.com.quarelor.spbook.R.layout.contact_depart_activity);
        context = this;
        // getExtras() is used without a null check, so this activity must be started with an
        // intent that carries at least one extra.
        if (getIntent().getExtras().containsKey("isHideSearchBar")) {
            hideSearchBar = getIntent().getExtras().getBoolean("isHideSearchBar");
        } else {
            hideSearchBar = false;
        }
        // getView must run first, because setListDepart and setSearchPart both use the views it
        // binds.
        getView();
        setListDepart();
        setSearchPart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /*
     * 获取控件
     */
    private void getView() {
        if (hideSearchBar) {
            // GONE rather than INVISIBLE, so the hidden search layout takes no space above the
            // list.
            findViewById(cn.com.quarelor.spbook.R.id.search_layout).setVisibility(View.GONE);
        } else {
            findViewById(cn.com.quarelor.spbook.R.id.search_layout).setVisibility(View.VISIBLE);
        }
        searchImageView = (ImageView) findViewById(cn.com.quarelor.oa.R.id.cit_search_delete);
        searchEditText = (EditText) findViewById(cn.com.quarelor.oa.R.id.cit_search);
        departListView = (ListView) findViewById(cn.com.quarelor.spbook.R.id.contact_depart_listview);
    }

    //	注释：上个界面传过来父部门pvid，在contactDepartList contactDepartAdapter里放上二级部门数据
    private void setListDepart() {
        contactDepartList.clear();
        // The field now points at the newly returned list. The click listener reads the field when
        // a click happens, so it always indexes the list behind the current adapter.
        contactDepartList = ContactModel.getSecondDepartList(getIntent().getStringExtra("superDepartVid"));
        contactDepartAdapter = new ContactDepartAdapter(context,
                contactDepartList);
        departListView.setAdapter(contactDepartAdapter);
        departListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
//				跳转第二界面
                String currentSecondDepartmentName = contactDepartList.get(position).getDepartName();
                Intent intent = new Intent(context,
                        ContactIndexTabActivity.class);
                intent.putExtra("isHideSearchBar", hideSearchBar);
                // The next screen gets the tapped department's name, the field name "pgroupname"
                // and the same parent vid this screen received.
                intent.putExtra("superDepartName",
                        currentSecondDepartmentName);
                intent.putExtra("superDepartField",
                        "pgroupname");
//				把父部门带过去
                intent.putExtra("superDepartVid",getIntent().getStringExtra("superDepartVid"));
                startActivity(intent);

            }
        });
    }

    private void setSearchList() {
        citDepartPersonList.clear();
        // Matches the typed text as a substring of pname or palpha within the current account's
        // cid and group. For example, typing "zh" binds "%zh%" to both LIKE parameters. The query
        // runs synchronously on every change of non-empty text.
        citDepartPersonList = new Select()
                .from(ContactModel.class)
                .where("cid = ? and pgroupname = ? and (pname like ? or palpha like ?)",
                        MyApp.getInstance().getAccount().getCid(),
                        Contans.pgroupname,
                        "%" + searchString + "%", "%" + searchString + "%")
                .orderBy(
                        "ptabindex ASC,pgroupindex ASC,psuperdepartmenttabindex ASC,pdepartmenttabindex ASC")
                .execute();
        contactIndexTabDepartListAdapter = new ContactIndexTabDepartListAdapter(
                context, citDepartPersonList);
        // Both the adapter and the click listener are replaced, so taps now open person details
        // until setListDepart puts the department ones back.
        departListView.setAdapter(contactIndexTabDepartListAdapter);
        departListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row is read through the parent's current adapter, so it is the ContactModel
                // shown at that position in the search results.
                ContactModel contactModel = (ContactModel) parent
                        .getItemAtPosition(position);
                Intent intent = new Intent(context,
                        ContactDetailActivity.class);
                intent.putExtra("obj", contactModel);
                intent.putExtra("isHideSearchBar", hideSearchBar);
                startActivity(intent);
            }
        });
    }

    private void setSearchPart() {
        // The clear icon starts hidden, matching the empty search field.
        searchImageView.setVisibility(View.GONE);
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Log.i("test", "onTextChanged");
                searchString = s.toString();
                // Keeps the cursor at the end of the text after each change.
                searchEditText.setSelection(s.length());
                Log.i("test", "searchString------------------" + searchString
                        + "--------searchString.length()---------"
                        + searchString.length());
                if (searchString.length() > 0) {
                    searchImageView.setVisibility(View.VISIBLE);
                    // The listener is set again on each non-empty change. Clicking it sets the
                    // text to "", which fires onTextChanged again with length 0.
                    searchImageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (searchString.length() > 0) {
                                searchString = "";
                            }
                            searchEditText.setText(searchString);
                        }
                    });
                    setSearchList();
                } else if (searchString.length() == 0) {
                    searchImageView.setVisibility(View.GONE);
                    // Clearing the text reloads the department list from the database and restores
                    // its adapter and click listener.
                    setListDepart();
                }
                Log.i("test", "setSearchPart-------------");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

}
