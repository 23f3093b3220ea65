/*
 * Shows a paged list of work diary entries, grouped under one heading per date or per author, and
 * reloads it on pull-down, load-more, a change of grouping, or a broadcast. requestData posts the
 * page number and filter. parseData turns the grouped reply into entries and appends them to both
 * the adapter and sourceData, and moves page forward only when something came back. getMapData
 * groups entries in a TreeMap keyed by date when filter is "0" and by user name otherwise. A
 * keyword search posts to a separate endpoint and replaces the adapter contents through
 * parseSearchData. Clearing the search box rebuilds the groups from sourceData. The broadcast
 * receiver registered in onCreate is unregistered in onDestroy.
 */
package cn.com.quarelor.oa.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import cn.com.quarelor.oa.adapter.DiaryWorkAdapter;
import cn.com.quarelor.oa.models.PersonalDiaryObj;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.word.widget.TwDialogBuilder;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 日记 - 工作列表
 */
public class DiaryWorkFragment extends BaseFragment implements android.widget.AdapterView.OnItemClickListener {

    /**
     * 数据列表
     */
    private XListView lv;
    /**
     * Bound to the same adapter as lv, so whichever list is visible shows the latest clear and
     * addDatas on that shared adapter.
     */
    private ListView searchLv;
    private DiaryWorkAdapter mAdapter;
    /**
     * One-based page number sent as pageNum. A refresh resets it to 1, and parseData moves it
     * forward after a non-empty page.
     */
    private int page = 1;
    /**
     * Created in onCreate so it exists before onCreateView attaches it. Pull-down reloads from
     * page 1, and load-more appends the current page.
     */
    private XListView.IXListViewListener listListener;
    private String title;

    /**
     * 过滤器，如果为0  则按照时间查询，否则按作者查询
     */
    private String filter = "0";

    /**
     * 数据源
     */
    private List<PersonalDiaryObj> sourceData;

    /**
     * 是否是第一次进来
     */
    private boolean firstFlag;

    /**
     * 搜索
     */
    private EditText searchET;

    /**
     * 删除搜索内容
     */
    private ImageView deleteImg;

    /**
     * 点击进入修改日志
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            PersonalDiaryObj model = (PersonalDiaryObj) v.getTag();
            Bundle bundle = new Bundle();
            bundle.putSerializable("model", model);
            FragmentUtil.navigateTo(getFragmentManager(), new DiaryAddFragment(), bundle);  //修改日志
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds every entry loaded through paging but never search results, so clearing the search
        // box can rebuild the normal grouped list from it.
        sourceData = new ArrayList<PersonalDiaryObj>();
        mAdapter = new DiaryWorkAdapter(getActivity());
        Bundle bundle = getArguments();
        // The fragment needs arguments here. Without them bundle is null and getString throws a
        // NullPointerException.
        title = bundle.getString("title");
        listListener = new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                requestData(true);
            }

            @Override
            public void onLoadMore() {
                requestData(false);
            }
        };

        // Any broadcast with this action reloads from page 1. The receiver is registered on the
        // activity and must stay paired with the unregister in onDestroy.
        IntentFilter filter = new IntentFilter(
                "cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
        getActivity().registerReceiver(refreshReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //返回
        setHomeAction(new ActionBar.Action() {

            @Override
            public void performAction(View view) {
                // The search box is only assigned further down in onCreateView, so the keyboard is
                // hidden only when that field has been set.
                if (searchET != null) {
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
                }
                onBackPressed();
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public int getDrawable() {
                return R.drawable.back;
            }

            @Override
            public String getTitleMsg() {
                return title;
            }
        });

        //切换按钮
        addRightAction(new ActionBar.Action() {

            @Override
            public void performAction(View view) {
                new TwDialogBuilder(getActivity())
                        .setTitle(R.string.oa_attention)
                        .setItems(getResources().getStringArray(R.array.oa_diary_type_view), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index of the chosen entry in oa_diary_type_view.
                                // Index 0 groups by date and any other index groups by author,
                                // through getMapData. The list reloads from page 1 because the
                                // server filter changed too.
                                filter = which + "";
                                requestData(true);
                            }
                        }).create().show();
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public int getDrawable() {
                return R.drawable.oa_change;
            }

            @Override
            public String getTitleMsg() {
                return null;
            }
        });
        View view = inflater.inflate(R.layout.oa_diary_listview, container, false);

        // Only the first view creation starts a load. When the view is created again, the adapter
        // and sourceData kept in the fragment are reused instead of fetched again.
        if (!firstFlag) {
            firstFlag = true;
            //初始化加载进度条控件
            initLoadImg((TextView) view.findViewById(R.id.load));
            requestData(true);
        }
        lv = (XListView) view.findViewById(android.R.id.list);
        searchLv = (ListView) view.findViewById(R.id.list);
        // The load-more footer is enabled but does not load automatically on scroll, so the user
        // must trigger each further page.
        lv.setPullLoadEnable(true);
        lv.setAutoLoadEnable(false);
        lv.setXListViewListener(listListener);
        lv.setAdapter(mAdapter);
        searchLv.setAdapter(mAdapter);
        // Both lists share one click handler, which shifts the position by one before reading the
        // adapter.
        lv.setOnItemClickListener(this);
        searchLv.setOnItemClickListener(this);
        searchET = (EditText) view.findViewById(R.id.search);
        deleteImg = (ImageView) view.findViewById(R.id.search_delete);
        deleteImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchET.setText("");
            }
        });
        searchET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Text shows the delete icon. Empty text, whether cleared by the icon or typed
                // away, brings back the paged list and regroups sourceData, dropping any search
                // results.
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
                // Accepts the soft keyboard search action, which arrives with a null event, or the
                // Enter key. For Enter, only ACTION_UP searches, so one key press runs a single
                // search. Returning true consumes both the down and the up event.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    if ((event != null) && (event.getAction() == KeyEvent.ACTION_UP)) {
                        toSearch();
                    } else if ((actionId == EditorInfo.IME_ACTION_SEARCH) && (event == null)) {
                        toSearch();
                    }
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    /**
     * 网络请求
     */
    public void requestData(final boolean refershFlag) {
        try {
            JSONObject jsonObject = new JSONObject();
            // A refresh asks for page 1. Load-more sends the page that parseData last advanced to.
            // Example: after a non-empty first page, page is 2. If page 2 comes back empty, page
            // stays 2 and the next load-more asks for it again.
            if (refershFlag) {
                page = 1;
            }
            jsonObject.put("pageNum", String.valueOf(page));
            jsonObject.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            jsonObject.put("filter", filter);
            getHttpClient();
            OkHttpUtils
                    .postString()
                    .url(ApiUtil.getInstance().DIARY_WORK_LIST())
                    .content(jsonObject.toString())
                    .build()
                    .execute(new MyJsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONArray jsonArray) {
                            super.onSuccess(jsonArray);
                            // Both outcomes stop the loading indicator and close the pull header
                            // and footer before anything else. Parse errors are swallowed, so the
                            // list keeps what it already showed.
                            dismissLoadImg();
                            onLoad();
                            try {
                                parseData(jsonArray, refershFlag);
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

        }
    }

    /**
     * The response is an array of groups, each with a "data" array of entries. A missing key
     * throws, and the inner catch skips only that entry.
     */
    private void parseData(JSONArray jsonArray, boolean refershFlag) {
        List<PersonalDiaryObj> list = new ArrayList<PersonalDiaryObj>();
        try {
            // A group without a "data" array throws to the outer catch. That stops parsing the
            // remaining groups, but entries already collected are still added below.
            for (int h = 0; h < jsonArray.length(); h++) {
                JSONArray jsonArray1 = jsonArray.getJSONObject(h).getJSONArray("data");
                int len = jsonArray1.length();
                for (int i = 0; i < len; i++) {
                    try {
                    JSONObject fileObj = jsonArray1.getJSONObject(i);
                    PersonalDiaryObj obj = new PersonalDiaryObj();
                    obj.setNoteId(fileObj.getString("id"));
                    obj.setNoteDate(fileObj.getString("time"));
                    obj.setUserName(fileObj.getString("name"));
                    obj.setNoteTitle(fileObj.getString("content"));
                    obj.setNoteContent(fileObj.getString("log_content"));
                    obj.setFormcontent(fileObj.getString("content_formobile"));
                    obj.setStatus(fileObj.getString("status"));
                    String isSubmit = fileObj.getString("isSubmit");
                    // Only the exact string "1" marks an entry as submitted. Any other value
                    // counts as not submitted.
                    if (isSubmit != null && isSubmit.equals("1")) {
                        obj.setSubmint(true);
                    } else {
                        obj.setSubmint(false);
                    }
                    list.add(obj);
                    } catch (Exception e) {
                    }
                }
            }

        } catch (Exception e) {
        }
        // A refresh replaces the adapter contents, while load-more appends the groups built from
        // the new page alone.
        if (refershFlag) {
            mAdapter.clear();
        }
        mAdapter.addDatas(getMapData(list));
        // page advances only if at least one entry parsed. An empty page, or one where every entry
        // failed, leaves page as it was.
        if (!list.isEmpty()) {
            page++;
        }
        // sourceData is cleared and appended in step with the adapter, so it mirrors the paged
        // list for restoring after a search.
        if (refershFlag) {
            sourceData.clear();
        }
        sourceData.addAll(list);
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Search replies are a flat array with the author under "userName" instead of "name". The
     * first bad entry ends parsing and keeps the entries before it. The adapter contents are
     * replaced, while sourceData is left unchanged.
     */
    private void parseSearchData(JSONArray jsonArray) {
        List<PersonalDiaryObj> list = new ArrayList<PersonalDiaryObj>();
        try {
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject fileObj = jsonArray.getJSONObject(i);
                PersonalDiaryObj obj = new PersonalDiaryObj();
                obj.setNoteId(fileObj.getString("id"));
                obj.setNoteDate(fileObj.getString("time"));
                obj.setUserName(fileObj.getString("userName"));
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
        mAdapter.clear();
        mAdapter.addDatas(getMapData(list));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 广播，接受返回的刷新命令
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            requestData(true);
        }
    };

    /**
     * 包装数据
     *
     * @param diaryList
     * @return
     */
    private TreeMap<String, List<PersonalDiaryObj>> getMapData(List<PersonalDiaryObj> diaryList) {
        // TreeMap keeps the keys in ascending natural String order, and each list keeps input
        // order. Example: with filter "0", entries timed t1, t2, t1 give two keys, and t1 holds
        // two entries in arrival order.
        TreeMap<String, List<PersonalDiaryObj>> map1 = new TreeMap<String, List<PersonalDiaryObj>>();
        String key;
        for (PersonalDiaryObj obj : diaryList) {
            // filter is read when grouping runs, so a regroup after the filter changes uses the
            // new choice even for entries that were already loaded.
            if ("0".equals(filter)) {
                key = obj.getNoteDate();
            } else {
                key = obj.getUserName();
            }
            if (map1.containsKey(key)) {
                map1.get(key).add(obj);
            } else {
                List<PersonalDiaryObj> objList = new ArrayList<PersonalDiaryObj>();
                objList.add(obj);
                map1.put(key, objList);
            }
        }
        return map1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, and both go through the hosting activity.
        getActivity().unregisterReceiver(refreshReceiver);
    }

    /**
     * Closes both the pull header and the load-more footer whichever one started the request, then
     * stamps the refresh time.
     */
    private void onLoad() {
        lv.stopRefresh();
        lv.stopLoadMore();
        lv.setRefreshTime(Utils.getTime());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is shifted down by one before indexing the adapter, so position 1
        // opens the first item.
        PersonalDiaryObj model = mAdapter.getItem(position - 1);
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", model);
        FragmentUtil.navigateTo(getFragmentManager(), new DiaryDetailWorkFragment(), bundle);
    }

    /**
     * 搜索
     */
    private void toSearch() {
        // Empty text does nothing. Otherwise only page 1 of matches is fetched, with type 1
        // meaning work diaries, and results are never paged.
        final String text = searchET.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            //隐藏键盘
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
            // The loading indicator shown here is dismissed on both the success and the failure
            // path.
            showLoadImg();
            try {
                JSONObject obj = new JSONObject();
                obj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
                obj.put("keyword", text);
                obj.put("type", 1);  //工作日志
                obj.put("pageNum", "1");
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
                                // onLoad is not called here, since no pull gesture is waiting to
                                // be closed.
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
}
