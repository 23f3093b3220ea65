/*
 * Shows a list of departments below a parent department named in the launching Intent, with that
 * parent's name as the title. Tapping a row opens ContactIndexTabActivity for the chosen
 * department, passing on the chain of parent names and the same "superDepartVid" value.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.adapter.ContactDepartAdapter;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.DepartMentItem;
import cn.com.quarelor.spbook.R;

import java.util.List;

/**
 * 通讯录  三级部门界面
 */
public class ThirdDepartmentActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private TextView title;//title
    private ListView listView;//部门列表
    private String superDepartField;//父部门标识
    private String superDepartName;//父部门名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_department);
        superDepartName = getIntent().getStringExtra("superDepartName");
        superDepartField = getIntent().getStringExtra("superDepartField");
        initView();
    }

    /**
     * The list is built once from ContactModel, using this screen's Intent extras together with
     * the fixed field names "psecgroupname" and "ptabindex".
     */
    private void initView() {
        listView = (ListView) findViewById(R.id.list);
        List<DepartMentItem> departList = ContactModel.getDepartList(getIntent().getStringExtra("superDepartVid"),
                "psecgroupname", "ptabindex",
                superDepartField, superDepartName);
        ContactDepartAdapter adapter = new ContactDepartAdapter(this, departList);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        title = (TextView) findViewById(android.support.v4.R.id.title);
        title.setText(superDepartName);
    }


    /**
     * Only btn_left is handled, and it closes the screen; other ids are ignored.
     */
    public void onViewClick(View v) {
        switch (v.getId()) {
            case cn.com.quarelor.word.R.id.btn_left:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row object comes from the adapter, so it is the DepartMentItem built for that
        // position.
        DepartMentItem item = (DepartMentItem) parent.getItemAtPosition(position);
        String currentSuperDepartName = item.getDepartName();
        Intent intent = new Intent(this, ContactIndexTabActivity.class);
        // This screen's parent moves up to superSuperDepartName, and the tapped department becomes
        // the new superDepartName.
        intent.putExtra("superSuperDepartName", superDepartName);
        intent.putExtra("superDepartName", currentSuperDepartName);
        intent.putExtra("superDepartField", "psecgroupname");
        intent.putExtra("superDepartVid", getIntent().getStringExtra("superDepartVid"));
        boolean isHideSearchBar = false;
        // false keeps the search bar visible on the next screen.
        intent.putExtra("isHideSearchBar", isHideSearchBar);
        startActivity(intent);

    }
}
