/*
 * Shows in a list the employees whose details the signed-in account may view, as returned by
 * DepartPojo.getLookOther for the account's level string. The title bar has a back icon on the
 * left, no right item and the authority-detail title.
 */
package cn.com.quarelor.ldbook;

import android.os.Bundle;
import android.widget.ListView;

import cn.com.quarelor.ldbook.adapter.AuthorityAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.spbook.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限明细：列出本账号按其可查看级别能看到详细信息的通讯录人员
 */
public class AuthorityDetailActivity extends BaseActivity implements ConfigureTitleBar {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authority_detail);
        String levels = MyApp.getInstance().getAccount().getLevels();
        // The list starts empty, so an account with a null or empty level string skips the lookup
        // and the adapter gets an empty list rather than null.
        List<EmployeePojo> list = new ArrayList<EmployeePojo>();
        if (levels != null && levels.length() > 0) {
            list = DepartPojo.getLookOther(levels);
        }
        ((ListView) findViewById(android.R.id.list)).setAdapter(new AuthorityAdapter(this, list));
    }

    @Override
    public BarItem getLeft() {
        BarItem item = new BarItem();
        // Only the icon is set here; unlike ChatActivity's back item, no listener is attached.
        item.drawable = R.drawable.back;
        return item;
    }

    @Override
    public BarItem getRight() {
        return null;
    }

    @Override
    public String getBarTitle() {
        return getString(R.string.authority_detail);
    }
}
