/*
 * Edits a list of people that arrives as a JSON array of ids in the "pids" extra, and returns the
 * edited list. Ids are resolved through IMCache's person cache into grid items kept in sourcePojo,
 * the full list, while the adapter shows either that list or a search-filtered subset. The add
 * button picks more people in ForwardActivity, the delete listener removes one, and the search box
 * refilters on every edit. Leaving through the title bar or Back sends the remaining ids back as a
 * JSON array.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.adapter.ContactGridAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ContactGridItem;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.word.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class PersonActivity extends BaseActivity implements ConfigureTitleBar, View.OnClickListener {

    private EditText searchEditText;
    private ImageView iv_clear;
    /**
     * JSON array text of person ids from the caller; it is parsed once, in onCreate.
     */
    private String pids;
    private ContactGridAdapter personAdapter;
    /**
     * Full unfiltered member list. The adapter may hold only a search subset, so adds, deletes and
     * the returned result all work from this list.
     */
    private List<ContactGridItem> sourcePojo = new ArrayList<>();

    private android.view.View.OnClickListener remoteListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(PersonActivity.this, ForwardActivity.class);
            intent.putExtra("checked", true);
            // Sends the adapter's current ids with "checked" set to true; the picked ids come back
            // under "ids" with request code 3036.
            intent.putExtra("ids", personAdapter.getIds());
            startActivityForResult(intent, 3036);
        }
    };

    @Override
    public BarItem getLeft() {
        BarItem left = new BarItem();
        left.drawable = R.drawable.back;
        left.listener = new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackClick();
            }
        };
        return left;
    }

    @Override
    public String getBarTitle() {
        return getString(cn.com.quarelor.spbook.R.string.jsxxrylb);
    }

    @Override
    public BarItem getRight() {
        return null;
    }

    private ContactGridAdapter.DelMemberListener delListener = new ContactGridAdapter.DelMemberListener() {

        @Override
        public void delMember(ContactGridItem item) {
            // Removed from both lists so the item neither reappears when the search is cleared nor
            // is returned on exit.
            personAdapter.remove(item);
            sourcePojo.remove(item);
            personAdapter.notifyDataSetChanged();
        }
    };

    private void toSearch() {
        // An empty query hands the full sourcePojo list back to the adapter.
        if (TextUtils.isEmpty(searchEditText.getText())) {
            personAdapter.addSrouce(sourcePojo);
        } else {
            personAdapter.clear();
            String name = searchEditText.getText().toString();
            // Items with an empty name never match. Otherwise an item matches if its name contains
            // the query (case-sensitive) or its getFirstLetter value starts with the query
            // ignoring case, for example "Zhangsan" matching "zh".
            for (ContactGridItem pojo : sourcePojo) {
                if (!TextUtils.isEmpty(pojo.getName())) {
                    if (pojo.getName().contains(name)) {
                        personAdapter.addItem(pojo);
                    } else if (!TextUtils.isEmpty(pojo.getFirstLetter())
                            && pojo.getFirstLetter().toLowerCase().startsWith(name.toLowerCase())) {
                        personAdapter.addItem(pojo);
                    }
                }
            }
        }
        personAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.com.quarelor.spbook.R.layout.person_layout);
        pids = getIntent().getStringExtra("pids");
        personAdapter = new ContactGridAdapter(this, cn.com.quarelor.spbook.R.drawable.people_icon);
        personAdapter.setAddListener(remoteListener);
        personAdapter.setDelListener(delListener);
        personAdapter.setNormalModel();
        // Any exception here, such as unparsable pids text, is swallowed; the grid is then left
        // without an adapter while the search setup below still runs.
        try {
            JSONArray pidArray = new JSONArray(pids);
            Map<String, PersonPojo> cache = IMCache.getInstance().getPersonsCache();
            List<ContactGridItem> list = new ArrayList<>();
            for (int i = 0; i < pidArray.length(); i++) {
                // Ids missing from the cache are skipped, so they drop out of both the list and
                // the returned result.
                if (cache.containsKey(pidArray.getString(i))) {
                    ContactGridItem item = new ContactGridItem();
                    PersonPojo pojo = cache.get(pidArray.getString(i));
                    item.setId(pojo.getPid());
                    item.setName(pojo.getName());
                    item.setIcon(pojo.getIcon());
                    String firstPy = UtilsHelper.getFullSpell(item.getName());
                    item.setFirstLetter(firstPy);
                    list.add(item);
                }
            }
            personAdapter.addAll(list);
            sourcePojo.clear();
            // sourcePojo is filled from the adapter after addAll, so both start out holding the
            // same items.
            sourcePojo.addAll(personAdapter.getAll());
            GridView personGridView = (GridView) findViewById(cn.com.quarelor.spbook.R.id.menu_gridView);
            personGridView.setAdapter(personAdapter);
        } catch (Exception e) {
        }
        iv_clear = (ImageView) findViewById(cn.com.quarelor.oa.R.id.cit_search_delete);
        iv_clear.setOnClickListener(this);
        iv_clear.setVisibility(View.GONE);
        searchEditText = (EditText) findViewById(cn.com.quarelor.oa.R.id.cit_search);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    toSearch();
                    return true;
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon shows only while there is text, and every edit reruns the search.
                if (!TextUtils.isEmpty(searchEditText.getText())) {
                    iv_clear.setVisibility(View.VISIBLE);
                } else {
                    iv_clear.setVisibility(View.GONE);
                }
                toSearch();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_CANCELED: nothing was picked.
        if (resultCode == RESULT_CANCELED) return;
        if (requestCode == 3036) {
            ArrayList<String> emplyeeList = data.getStringArrayListExtra("ids");
            Map<String, PersonPojo> cache = IMCache.getInstance().getPersonsCache();
            List<ContactGridItem> list = new ArrayList<>();
            for (String pid : emplyeeList) {
                if (cache.containsKey(pid)) {
                    ContactGridItem item = new ContactGridItem();
                    PersonPojo pojo = cache.get(pid);
                    item.setId(pojo.getPid());
                    item.setName(pojo.getName());
                    item.setIcon(pojo.getIcon());
                    String firstPy = UtilsHelper.getFullSpell(item.getName());
                    item.setFirstLetter(firstPy);
                    list.add(item);
                }
            }
            // The full list is restored first so the picked people are added to it rather than to
            // a filtered subset; toSearch then reapplies the current query.
            personAdapter.addSrouce(sourcePojo);
            personAdapter.addItems(list);
            sourcePojo.clear();
            sourcePojo.addAll(personAdapter.getAll());
            toSearch();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case cn.com.quarelor.oa.R.id.cit_search_delete:
                // Clearing the text fires afterTextChanged, which hides the icon and restores the
                // full list.
                searchEditText.setText("");
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through onBackClick so the result is set before the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClick();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onBackClick() {
        try {
            Intent intent = new Intent();
            JSONArray jsonArray = new JSONArray();
            int len = sourcePojo.size();
            for (int i = 0; i < len; i++) {
                ContactGridItem item = sourcePojo.get(i);
                if (!TextUtils.isEmpty(item.getId())) {
                    // Putting at index i keeps each id in its source slot, so an empty id leaves
                    // that slot null in the array.
                    jsonArray.put(i, item.getId());
                }
            }
            intent.putExtra("pids", jsonArray.toString());
            // Result code 1, not RESULT_OK, carries the "pids" JSON; if building it throws, the
            // screen still finishes, without a result.
            setResult(1, intent);
        } catch (Exception e) {
        }
        finish();
    }
}
