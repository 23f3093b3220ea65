/*
 * Shows the contact-version records saved for the logged-in account and, when one is tapped, opens
 * SecondDepartActivity with a fixed set of extras. onCreate sets the layout and then calls
 * setIndexGridViewAdapter. That method runs an ActiveAndroid query for ContactVersionModel rows
 * matching the account's cid and vid, hands them to ContactIndexAdapter, and installs a click
 * listener that reads from the same list. The title bar is filled through the ConfigureTitleBar
 * callbacks: a back icon on the left, a title string, and no right-hand item.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.quarelor.ldbook.adapter.ContactIndexAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ContactVersionModel;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.EmpRow;
import cn.com.quarelor.word.R;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

public class ImportContactIndexActivity extends BaseActivity implements ConfigureTitleBar {
    private ListView contactListView;
    /**
     * Starts empty and is replaced by the query result in setIndexGridViewAdapter. The click
     * listener indexes into this field by position, so it must stay the same list the adapter was
     * built from.
     */
    private List contactVersionList = new ArrayList();
    private ContactIndexAdapter contactIndexAdapter;

    @Override
    public BarItem getLeft() {
        final BarItem item = new BarItem();
        item.drawable = R.drawable.back;
        return item;
    }

    @Override
    public String getBarTitle() {
        return getResources().getString(cn.com.quarelor.spbook.R.string.import_contact_tolocal);
    }

    @Override
    public BarItem getRight() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.com.quarelor.spbook.R.layout.activity_import_contact_index);
        setIndexGridViewAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setIndexGridViewAdapter() {
        contactListView = (ListView) findViewById(cn.com.quarelor.spbook.R.id.contact_index_listview);
        contactListView.setVisibility(View.VISIBLE);
        // The two placeholders are bound in order: vcid gets the account's cid and vid gets the
        // account's vid.
        contactVersionList = new Select().from(ContactVersionModel.class).where("vcid = ? and vid=?", MyApp.getInstance().getAccount()
                .getCid(), MyApp.getInstance().getAccount().getVid()).execute();
        contactIndexAdapter = new ContactIndexAdapter(this, contactVersionList);
        contactListView.setAdapter(contactIndexAdapter);
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Row positions map straight to list indices because the adapter was given this
                // exact list.
                ContactVersionModel modelItem = (ContactVersionModel) contactVersionList.get(position);
                if (modelItem != null) {
                    Intent intent = new Intent(ImportContactIndexActivity.this, SecondDepartActivity.class);
                    // Forwards superDepartVid from the intent that started this screen; if that
                    // extra is absent, getStringExtra yields null and null is passed on.
                    intent.putExtra("superDepartVid", getIntent().getStringExtra("superDepartVid"));
                    intent.putExtra("contact_type", 1);
                    // The contact type 1 and an EmpRow whose depart id comes from
                    // DepartPojo.getBaseDepartId4("1") are the same for every tapped row.
                    EmpRow emprow = new EmpRow(1);
                    emprow.setDepartId(DepartPojo.getBaseDepartId4("1"));
                    intent.putExtra("obj", emprow);
                    startActivity(intent);
                }
            }
        });
    }
}
