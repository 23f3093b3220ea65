/*
 * Lets the user pick device contacts that were not already chosen, and returns the picks to the
 * caller. onCreate loads local contacts through ContactModel.selectLocalContact, drops those whose
 * pid appears in the "ids" extra, and binds the rest to LocalContactAdapter. Each tap toggles a
 * ContactModel's checked flag and the adapter's checked count; that count decides whether the
 * finish button and the status text are shown. The finish button gathers the checked rows into
 * ContactGridItem objects, returns them under "ids" with result code 1, and closes the screen. The
 * side letter bar scrolls the list to the index the adapter reports for the touched letter.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.adapter.LocalContactAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ContactGridItem;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.widget.ListSideBar;
import cn.com.quarelor.word.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalContactActivity extends BaseActivity implements
        ConfigureTitleBar, AdapterView.OnItemClickListener {
    private ListView localListView;
    private LocalContactAdapter localContactAdapter;
    private Button finishButton;
    /**
     * This same list object is handed to the adapter. Removals made before binding, and checked
     * flags set on taps, are therefore seen by both the adapter and the finish handler.
     */
    private List<ContactModel> loacl_contact_list;
    private ListSideBar listSideBar;
    private TextView fastPosition;
    private TextView hasText;

    @Override
    public BarItem getLeft() {
        final BarItem item = new BarItem();
        item.drawable = R.drawable.back;
        return item;
    }

    @Override
    public String getBarTitle() {
        return getResources().getString(cn.com.quarelor.spbook.R.string.sel_person);
    }

    @Override
    public BarItem getRight() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.com.quarelor.spbook.R.layout.local_contact);

        hasText = (TextView) findViewById(cn.com.quarelor.spbook.R.id.text_info);
        finishButton = (Button) findViewById(cn.com.quarelor.spbook.R.id.btn_1);
        // The button stays hidden until at least one contact is checked; onItemClick shows it.
        finishButton.setVisibility(View.GONE);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                ArrayList<ContactGridItem> items = new ArrayList<>();
                // Walks the whole list, not only the visible rows. Each checked contact becomes an
                // item carrying its pid as the local id and its pname as the name.
                for (ContactModel model : loacl_contact_list) {
                    if (model.isChecked()) {
                        ContactGridItem gridItem = new ContactGridItem();
                        gridItem.setLocalID(model.getPid());
                        gridItem.setName(model.getPname());
                        items.add(gridItem);
                    }
                }
                intent.putParcelableArrayListExtra("ids", items);
                // The caller must test for result code 1, which differs from Activity.RESULT_OK
                // (-1).
                setResult(1, intent);
                finish();
            }
        });
        localListView = (ListView) findViewById(cn.com.quarelor.spbook.R.id.local);
        listSideBar = (ListSideBar) findViewById(cn.com.quarelor.spbook.R.id.fast_scroller);
        fastPosition = (TextView) findViewById(cn.com.quarelor.spbook.R.id.fast_position);

        listSideBar.setVisibility(View.VISIBLE);
        listSideBar
                .setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListenerImpl());

        localListView.setOnItemClickListener(this);

        loacl_contact_list = ContactModel.selectLocalContact(this);

        // The extra is a comma-separated list, and each entry's pid is the text before its first
        // "-". For example, "12-Ann,30-Bob" gives the keys "12" and "30", so contacts with pid 12
        // and 30 are left out of the list.
        String localId = this.getIntent().getStringExtra("ids");
        if (!TextUtils.isEmpty(localId)) {

            Map<String, Boolean> map = new HashMap<>();
            String[] ids = localId.split(",");
            if (ids != null) {
                for (String s1 : ids) {
                    map.put(s1.split("-")[0], true);
                }
            }

            // Iterates backwards so that removing index i does not shift the entries still to be
            // visited.
            for (int i = loacl_contact_list.size() - 1; i >= 0; i--) {
                // Prefixing with "" turns the pid into a String so it can match the string keys in
                // the map.
                if (map.containsKey("" + loacl_contact_list.get(i).getPid())) {
                    loacl_contact_list.remove(i);
                }
            }

        }

        localContactAdapter = new LocalContactAdapter(this, loacl_contact_list, true);
        localListView.setAdapter(localContactAdapter);
        localContactAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long l) {
        // Positions whose item is not a ContactModel are ignored.
        if (adapterView.getItemAtPosition(position) instanceof ContactModel) {
            ContactModel row = (ContactModel) adapterView
                    .getItemAtPosition(position);

            // The adapter's count moves in step with the flag. Checking three contacts and then
            // unchecking all three brings the count back to 0, which hides the button and restores
            // the prompt. Any nonzero count, such as 3, is formatted into has_check_contacts.
            if (row.isChecked()) {
                row.setChecked(false);
                localContactAdapter.reduceCheckNum();
            } else {
                localContactAdapter.addCheckNum();
                row.setChecked(true);
            }
            if (localContactAdapter.getCheckNum() == 0) {
                finishButton.setVisibility(View.GONE);
                hasText.setText(cn.com.quarelor.spbook.R.string.check_contacts);
            } else {
                if (finishButton.getVisibility() == View.GONE) {
                    finishButton.setVisibility(View.VISIBLE);
                }
                hasText.setText(getString(cn.com.quarelor.spbook.R.string.has_check_contacts,
                        localContactAdapter.getCheckNum()));
            }

            // Redraws the rows so the new checked state appears.
            localContactAdapter.notifyDataSetChanged();
        }
    }

    public class OnTouchingLetterChangedListenerImpl implements
            ListSideBar.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(String s) {
            fastPosition.setText(s);
            fastPosition.setVisibility(View.VISIBLE);
            // A negative index means the adapter found no position for the letter, and the list is
            // left where it is.
            int index = localContactAdapter.scrollToString(s);
            if (index >= 0) {
                localListView.setSelectionFromTop(index, 0);
            }
        }

        @Override
        public void onTouchOver() {
            // 触摸结束 隐藏中间显示的字母提示
            fastPosition.setText("");
            fastPosition.setVisibility(View.INVISIBLE);
        }
    }

}
