/*
 * Runs a keyword search over notices and shows the results in a list with no paging. The search
 * field lives in the action bar and is returned by setSearchAction. A text watcher on it toggles
 * the clear icon. Pressing search or Enter calls requestNotifyData, which posts the keyword and
 * passes the response to parseJsonArray. Because page never changes from 0, each search replaces
 * the whole list. Tapping a result caches its id in OACache and opens the detail screen in a
 * web-view activity.
 */
package cn.com.quarelor.oa.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.NotifyAdapter;
import cn.com.quarelor.oa.models.NotifyModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.OACache;
import cn.com.quarelor.oa.widgets.ActionBar;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifySearchFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private EditText editText;
    private boolean firstLoad;
    private NotifyAdapter mAdapter;
    private XListView lv;
    /**
     * The clear icon inside the action-bar search field. It is looked up on the activity, not in
     * this fragment's view.
     */
    private ImageView deleteImg;
    private String type;
    private String title;

    /**
     * Never reassigned, so every request sends pageNum "0" and parseJsonArray always clears the
     * list before adding rows.
     */
    private int page = 0;

    /**
     * The body carries the keyword, page, type and user id, and no siteId or columnId, unlike the
     * notice list. On an exception the result is null.
     */
    private String getPostEntity(String content) {
        String s = null;
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("keyword", content);
            jobj.put("pageNum", String.valueOf(page));
            jobj.put("type", type);
            jobj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            s = jobj.toString();
        } catch (Exception e) {
        }
        return s;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
            type = getArguments().getString("type");
        }
        mAdapter = new NotifyAdapter(getActivity());
        // A null type, from missing arguments or a missing key, selects icon 2.
        mAdapter.setDrawableId("xxzl".equals(type) ? R.drawable.oa_main_icon_18 : R.drawable.oa_main_icon_2);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        editText = setSearchAction(new ActionBar.Action() {
            @Override public int getDrawable() {
                return R.drawable.back;
            }

            @Override public void performAction(View view) {
                // The keyboard is hidden before finishing so it does not stay open over the
                // previous screen.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                finish();
            }

            @Override public String getTitle() {
                return getString(R.string.oa_search_hint);
            }

            @Override public String getTitleMsg() {
                return null;
            }
        });
        deleteImg = (ImageView) getActivity().findViewById(R.id.search_delete);
        View view = inflater.inflate(R.layout.oa_search_listview, container, false);
        view.findViewById(R.id.search_bar).setVisibility(View.GONE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Visibility follows whether the field is empty, so the clear icon shows only while
            // there is text.
            @Override public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(editText.getText())) {
                    deleteImg.setVisibility(View.VISIBLE);
                } else {
                    deleteImg.setVisibility(View.GONE);
                }
            }
        });
        lv = (XListView) view.findViewById(android.R.id.list);

        lv.setOnItemClickListener(this);
        lv.setAdapter(mAdapter);
        // Load-more is off because results are never paged.
        lv.setPullLoadEnable(false);
        if (!firstLoad) {
            initLoadImg((TextView) view.findViewById(R.id.load));
            // The loading image is set up and hidden at once, so nothing shows until the first
            // search starts it.
            dismissLoadImg();
            firstLoad = true;
        }
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean z = false;
                // Handles both the keyboard's search action and a hardware Enter key. A key event
                // fires on both down and up, so only ACTION_UP starts a search. An IME search
                // action that arrives with a null event searches directly. In every matching case
                // the action is reported as handled, so an Enter key-down is consumed without
                // searching.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                        requestNotifyData(editText.getText().toString());
                    } else if (actionId == EditorInfo.IME_ACTION_SEARCH && event == null) {
                        requestNotifyData(editText.getText().toString());
                    }
                    z = true;
                }
                return z;
            }
        });

        return view;
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        OACache.getInstance().addCache(((NotifyModel) parent.getItemAtPosition(position)).getNid());
        bundle.putSerializable("model", (NotifyModel) parent.getItemAtPosition(position));
        bundle.putString("title", title);
        FragmentUtil.navigateToInWebviewActivity(getActivity(), NotifyDetailFragment.class, bundle);
        mAdapter.notifyDataSetChanged();
    }

    private void requestNotifyData(String content) {
        // An empty keyword returns before the loading image is shown, so nothing changes on
        // screen.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        showLoadImg();
        getHttpClient();
        OkHttpUtils.postString().url(ApiUtil.getInstance().NOTIFY_LIST_SEARCH_URL()).content(getPostEntity(content)).build().execute(new MyJsonHttpResponseHandler() {
            @Override public void onSuccess(JSONArray jsonArray) {
                try {
                    // The response shape matches the notice list: the first array element, field
                    // "data". Errors are logged and the loading image is still dismissed.
                    parseJsonArray(jsonArray.getJSONObject(0).getJSONArray("data"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissLoadImg();
            }

            @Override public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                // On failure the previous results stay in the list.
                dismissLoadImg();
            }
        });
    }

    private void parseJsonArray(JSONArray jsonArray) throws Exception {
        int len = jsonArray.length();
        // Clearing happens before the empty check, so a search with no hits leaves an empty list
        // rather than the previous results.
        if (page == 0) {
            mAdapter.clear();
        }
        if (jsonArray.length() == 0) {
            mAdapter.notifyDataSetChanged();
        } else {
            for (int i = 0; i < len; i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                NotifyModel model = new NotifyModel();
                model.setTitle(item.getString("title"));
                model.setNid(item.getString("id"));
                model.setTime(item.getString("date"));
                // A missing field throws and ends the loop early; the exception reaches the catch
                // in requestNotifyData.
                model.setAuthor(item.getString("author"));
                model.setIsRead(item.getInt("isRead"));
                // Notices the server marks as read go into OACache, the same as tapped ones.
                if (model.getIsRead() == 1)
                    OACache.getInstance().addCache(model.getNid());
                mAdapter.addItem(model);
            }
            mAdapter.notifyDataSetChanged();
        }
    }
}
