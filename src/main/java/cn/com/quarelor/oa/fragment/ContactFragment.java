/*
 * Shows a fixed menu of contact books, one row per entry in the oa_contacts string array, with a
 * back button whose title comes from the "title" argument. onCreate builds the empty adapter, and
 * onCreateView wires up the list and calls toRequestData to fill it. Each row takes its title,
 * count and icon from three parallel arrays by index. Tapping a row opens ContactListFragment and
 * passes the row's position as the contact book type, so row order decides which book opens.
 */
package cn.com.quarelor.oa.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.ContactAdapter;
import cn.com.quarelor.oa.models.ContactItem;
import cn.com.quarelor.oa.models.ContactModel;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;

public class ContactFragment extends BaseFragment implements AdapterView.OnItemClickListener{
    /**
     * 通讯录列表
     */
    private ListView lv;
    /**
     * 适配器
     */
    private ContactAdapter mAdapter;
    /**
     * 标题
     */
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments Bundle; getArguments() returns null
        // otherwise and this line throws.
        title = getArguments().getString("title");
        mAdapter = new ContactAdapter(getActivity(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHomeAction(new ActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.back;
            }

            @Override
            public void performAction(View view) {
                onBackPressed();
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getTitleMsg() {
                return title;
            }
        });
        View view = inflater.inflate(R.layout.oa_normal_listview, container, false);
        lv = (ListView) view.findViewById(android.R.id.list);
        lv.setOnItemClickListener(this);
        // 10 dp is converted to pixels once and reused for the divider height and for all four
        // list margins.
        int height = Utils.convertDIP2PX(getActivity(), 10);
        lv.setDividerHeight(height);
        lv.setAdapter(mAdapter);
        // The cast requires the list's parent in oa_normal_listview to be a RelativeLayout, or it
        // throws ClassCastException.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lv.getLayoutParams();
        lp.setMargins(height, height, height, height);
        view.findViewById(R.id.search_bar).setVisibility(View.GONE);
        toRequestData();
        return view;
    }

    private void toRequestData() {
        mAdapter.clear();
        // counts, the string array and icons are matched by index, so oa_contacts must have no
        // more than three entries.
        int[] counts = {ContactModel.countDepartContact(), ContactModel.countSelfContact(), ContactModel.countLocalContact(getActivity())};
        String[] contacts = getResources().getStringArray(R.array.oa_contacts);
        int[] icons = {R.drawable.oa_icon_contact_depart, R.drawable.oa_icon_contact_self, R.drawable.oa_icon_contact_local};
        for (int i = 0; i < contacts.length; i++) {
            ContactItem item = new ContactItem();
            item.setTitle(contacts[i]);
            // A zero count leaves the subtitle unset; onItemClick treats a missing subtitle as "no
            // cached data" and asks the next screen to fetch from the server.
            if (counts[i] != 0) {
                // The row title is joined to the oa_format_msg pattern before formatting, so the
                // count fills a placeholder in that pattern.
                item.setSubTitle(String.format(contacts[i] + getString(R.string.oa_format_msg), counts[i]));
            }
            item.setIcon(icons[i]);
            mAdapter.addItem(item);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactItem item = (ContactItem) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putString("title", item.getTitle());
        // The position becomes the type: ContactListFragment treats 0 as the department tree, 2 as
        // local contacts and any other value as the personal tree.
        bundle.putInt("type", position);
        if (TextUtils.isEmpty(item.getSubTitle())) {
            bundle.putBoolean("model", true);
        }
        FragmentUtil.navigateTo(getFragmentManager(), new ContactListFragment(), bundle);
    }
}
