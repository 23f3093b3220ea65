/*
 * Shows the signed-in user's diary entries as a paged, pull-to-refresh list and lets the user
 * search them. requestData posts the page number and user id, and parseData turns the reply into
 * diary objects, appends them to sourceData and hands the adapter a date-grouped map built by
 * getMapData; a refresh first resets page to 1 and clears both. A search posts the keyword, and
 * parseSearchData replaces the adapter content with the results without touching sourceData, so
 * clearing the search box rebuilds the paged list from it. Both list views share one adapter, and
 * a refresh broadcast registered in onCreate and unregistered in onDestroy reloads from page one.
 */
package cn.com.quarelor.oa.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.DiaryMyAdapter;
import cn.com.quarelor.oa.models.PersonalDiaryObj;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiaryMyFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {

    /**
     * Given to the adapter. It reads the diary from the clicked view's tag, so any view it is set
     * on must carry a PersonalDiaryObj tag, and opens DiaryAddFragment with that diary under the
     * key model; the add button opens the same fragment with no bundle.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PersonalDiaryObj model = (PersonalDiaryObj) v.getTag();
            Bundle bundle = new Bundle();
            bundle.putSerializable("model", model);
            FragmentUtil.navigateTo(getFragmentManager(),
                    new DiaryAddFragment(), bundle);
        }
    };

    /**
     * Search results are never added here, only pages from requestData, in the order they arrived.
     */
    private List<PersonalDiaryObj> sourceData;
    private com.markmao.pulltorefresh.widget.XListView.IXListViewListener listListener;
    private XListView lv;
    private ListView searchLv;
    private DiaryMyAdapter mAdapter;
    private EditText searchET;
    private ImageView deleteImg;
    /**
     * Number of the next page to request. A refresh sets it to 1, and a reply with 10 entries
     * moves it to 2, so load more asks for page 2; an empty reply leaves it unchanged, so the same
     * page is asked for again.
     */
    private int page = 1;
    private String title;
    /**
     * Set by the first onCreateView so the initial request runs once per fragment instance; later
     * view rebuilds keep the data already held in sourceData and the adapter.
     */
    private boolean firstFlag;

    /**
     * Stops both the refresh and the load-more indicator whichever one is running, and stamps the
     * refresh time; called on success and on failure.
     */
    private void onLoad() {
        lv.stopRefresh();
        lv.stopLoadMore();
        lv.setRefreshTime(Utils.getTime());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sourceData = new ArrayList<PersonalDiaryObj>();
        mAdapter = new DiaryMyAdapter(getActivity(), listener);

        // getArguments must be non-null here, so callers have to supply a bundle; the title may be
        // absent and then shows as null.
        title = getArguments().getString("title");

        // Pull down reloads from page 1, replacing the list; load more requests the current page
        // and appends it.
        listListener = new com.markmao.pulltorefresh.widget.XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                requestData(true);
            }
            @Override
            public void onLoadMore() {
                requestData(false);
            }
        };

        /*
         * 注册广播接收器
		 */
        IntentFilter filter = new IntentFilter(
                "cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
        // Must stay paired with the unregisterReceiver call in onDestroy, or the activity keeps a
        // receiver for a destroyed fragment.
        getActivity().registerReceiver(refreshReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHomeAction(new ActionBar.Action() {

            @Override
            public int getDrawable() {
                return R.drawable.back;
            }

            @Override
            public void performAction(View view) {
                // Hides the keyboard before going back; the check skips this when the search box
                // has not been bound.
                if (searchET != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
                }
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
        addRightAction(new ActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.oa_diarly_add;
            }

            @Override
            public void performAction(View view) {
                FragmentUtil.navigateTo(getFragmentManager(),
                        new DiaryAddFragment(), null);
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getTitleMsg() {
                return null;
            }
        });
        View contentView = inflater.inflate(R.layout.oa_diary_listview,
                container, false);
        // The first request runs before lv is looked up below, and the load indicator is tied to
        // this view's load text.
        if (!firstFlag) {
            firstFlag = true;
            initLoadImg((TextView) contentView.findViewById(R.id.load));
            requestData(true);
        }

        // android.R.id.list is the paging list and R.id.list the search list. Both get mAdapter,
        // so whatever last filled the adapter shows in either one.
        lv = (XListView) contentView.findViewById(android.R.id.list);
        searchLv = (ListView) contentView.findViewById(R.id.list);
        // Load more is enabled but not automatic, so the next page is fetched through the list's
        // load-more action and not just by scrolling to the end.
        lv.setPullLoadEnable(true);
        lv.setAutoLoadEnable(false);
        lv.setXListViewListener(listListener);
        lv.setAdapter(mAdapter);

        searchLv.setAdapter(mAdapter);
        lv.setOnItemClickListener(this);
        searchLv.setOnItemClickListener(this);

        searchET = (EditText) contentView.findViewById(R.id.search);
        deleteImg = (ImageView) contentView.findViewById(R.id.search_delete);
        // Setting empty text fires afterTextChanged below, which restores the paged list.
        deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchET.setText("");
            }
        });


        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing only toggles the delete icon; a search runs only on the keyboard search
                // or Enter action.
                if (!TextUtils.isEmpty(searchET.getText())) {
                    deleteImg.setVisibility(View.VISIBLE);
                } else {
                    deleteImg.setVisibility(View.GONE);
                    lv.setVisibility(View.VISIBLE);
                    searchLv.setVisibility(View.GONE);
                    mAdapter.clear();
                    mAdapter.addDatas(getMapData(sourceData));
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                // The && binds first: this is the IME search action, or a non-null key event for
                // Enter.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    // Enter sends both a down and an up event, so searching only on ACTION_UP runs
                    // it once; a bare search action arrives with no event at all.
                    if (event != null
                            && event.getAction() == KeyEvent.ACTION_UP) {
                        toSearch();
                    } else if (actionId == EditorInfo.IME_ACTION_SEARCH
                            && event == null) {
                        toSearch();
                    }
                    // Both Enter events are consumed, including the down event that does not
                    // search.
                    handled = true;
                }
                return handled;
            }
        });

        return contentView;
    }

    public void requestData(boolean refershFlag) {

        try {
            JSONObject jsonObject = new JSONObject();

            // A refresh must restart at page 1; a load more keeps the page left by the last
            // nonempty reply.
            if (refershFlag) {
                page = 1;
            }
            showLoadImg();
            // The page number is sent as a string, not as a JSON number.
            jsonObject.put("pageNum", String.valueOf(page));
            jsonObject.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            getHttpClient();
            // Copied to a final local so the anonymous handler can read it after this method
            // returns.
            final boolean refershF = refershFlag;
            OkHttpUtils
                    .postString()
                    .url(ApiUtil.getInstance().DIARY_MY_LIST())
                    .content(jsonObject.toString())
                    .build()
                    .execute(new MyJsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONArray jsonArray) {
                            super.onSuccess(jsonArray);
                            dismissLoadImg();
                            onLoad();
                            // Parse failures are dropped silently, so a bad reply leaves the list
                            // as it was.
                            try {
                                parseData(jsonArray, refershF);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            super.onFailure(throwable);
                            dismissLoadImg();
                            onLoad();
                            showToast(R.string.oa_server_err);

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseData(JSONArray jsonArray, boolean refershFlag) {
        List<PersonalDiaryObj> list = new ArrayList<PersonalDiaryObj>();

        // getString throws on a missing key. The inner catch skips only the bad entry, and the
        // others are still shown below.
        try {
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                try {
                JSONObject fileObj = jsonArray.getJSONObject(i);
                PersonalDiaryObj obj = new PersonalDiaryObj();
                obj.setNoteId(fileObj.getString("id"));
                obj.setNoteDate(fileObj.getString("time"));
                obj.setSubmitTime(fileObj.getString("submitTime"));
                obj.setNoteTitle(fileObj.getString("content"));
                obj.setNoteContent(fileObj.getString("log_content"));
                obj.setFormcontent(fileObj.getString("content_formobile"));
                obj.setStatus(fileObj.getString("status"));
                String isSubmit = fileObj.getString("isSubmit");
                // Only the string 1 marks a diary as submitted; any other value, such as 0, means
                // not submitted.
                if (isSubmit != null && isSubmit.equals("1")) {
                    obj.setSubmint(true);
                } else {
                    obj.setSubmint(false);
                }
                list.add(obj);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }

        // The old rows are cleared only once the new reply is here, so the previous list stays
        // visible while a refresh is in flight.
        if (refershFlag) {
            mAdapter.clear();
            sourceData.clear();
        }
        // A load more adds a separate date map for the new page only, built from this reply's
        // entries alone.
        mAdapter.addDatas(getMapData(list));
        // page advances only after a nonempty reply; an empty one means no further page was found.
        if (!list.isEmpty()) {
            page++;
        }
        // sourceData holds every loaded page. Clearing the search box
        // rebuilds the list from this field alone.
        sourceData.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    private void parseSearchData(JSONArray jsonArray) {
        List<PersonalDiaryObj> list = new ArrayList<PersonalDiaryObj>();

        // Unlike parseData there is no per-entry catch, so the first bad entry ends the loop:
        // entries before it are shown, later ones are dropped.
        try {
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject fileObj = jsonArray.getJSONObject(i);
                PersonalDiaryObj obj = new PersonalDiaryObj();
                obj.setNoteId(fileObj.getString("id"));
                obj.setNoteDate(fileObj.getString("time"));
                obj.setSubmitTime(fileObj.getString("submitTime"));
                obj.setNoteTitle(fileObj.getString("content"));
                obj.setNoteContent(fileObj.getString("log_content"));
                obj.setFormcontent(fileObj.getString("content_formobile"));
                obj.setStatus(fileObj.getString("status"));
                String isSubmit = fileObj.getString("isSubmit");
                if (isSubmit != null && isSubmit.equals("1")) {
                    obj.setSubmint(true);
                } else {
                    obj.setSubmint(false);
                }
                list.add(obj);
            }
        } catch (Exception e) {
        }

        // The search results replace the adapter content outright, and sourceData and page stay as
        // they were for restoring the paged list.
        mAdapter.clear();
        mAdapter.addDatas(getMapData(list));


        mAdapter.notifyDataSetChanged();
    }

    /**
     * Groups diaries by note date into a TreeMap, so groups come out in ascending string order of
     * the date. For entries dated b, a, b the map is a to the second entry and b to the first and
     * third, in list order. Every note date must be non-null, since a TreeMap with natural
     * ordering rejects null keys.
     */
    private TreeMap<String, List<PersonalDiaryObj>> getMapData(List<PersonalDiaryObj> diaryList) {
        TreeMap<String, List<PersonalDiaryObj>> map = new TreeMap<>();
        for (PersonalDiaryObj obj : diaryList) {
            String time = obj.getNoteDate();
            if (map.containsKey(time)) {
                map.get(time).add(obj);
            } else {
                List<PersonalDiaryObj> objList = new ArrayList<>();
                objList.add(obj);
                map.put(time, objList);
            }

        }
        return map;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // In lv the click position is one row ahead of the adapter data because of its header, so
        // position 1 maps to adapter item 0. The search list has no header and uses no offset.
        PersonalDiaryObj model = mAdapter.getItem(parent == lv ? position - 1 : position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", model);
        FragmentUtil.navigateTo(getFragmentManager(),
                new DiaryDetailFragment(), bundle);
    }

    private void toSearch() {
        String text = searchET.getText().toString();

        // An empty query does nothing: no request is sent and the keyboard stays open.
        if (!TextUtils.isEmpty(text)) {

            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);

            showLoadImg();

            try {
                JSONObject obj = new JSONObject();
                obj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
                obj.put("keyword", text);
                obj.put("type", 0);
                // A search always sends the fixed pageNum 0 and type 0, so it never pages and
                // never changes the page field.
                obj.put("pageNum", "0");
                getHttpClient();
                OkHttpUtils
                        .postString()
                        .url(ApiUtil.getInstance().DIARY_MY_SEARCH())
                        .content(obj.toString())
                        .build()
                        .execute(new MyJsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(JSONArray jsonArray) {
                                super.onSuccess(jsonArray);
                                dismissLoadImg();
                                // No onLoad call here, since a search never starts the pull
                                // indicators.
                                parseSearchData(jsonArray);
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                super.onFailure(throwable);
                                dismissLoadImg();
                                showToast(R.string.oa_server_err);
                            }
                        });
            } catch (Exception e) {
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        getActivity().unregisterReceiver(refreshReceiver);
    }

    /**
     * 接受广播刷新listview
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast reloads from page 1 and, once the reply arrives, replaces the
            // list and sourceData.
            requestData(true);
        }
    };

}
