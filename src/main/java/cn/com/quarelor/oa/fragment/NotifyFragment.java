/*
 * Shows a paged list of notices fetched from the server, with pull-to-refresh, load-more, a search
 * button and tap-to-open detail. The page field is the cursor shared by getPostEntity and
 * parseJsonArray: each request sends it as pageNum, a refresh resets it to 0, and it advances only
 * after a non-empty page is parsed. requestNotifyData posts the request and, on success or
 * failure, ends whichever indicator began the load. That is the full-screen loading image for the
 * first load, or the list's pull animations otherwise. Ids of notices the server reports as read,
 * and of tapped notices, are put in OACache.
 */
package cn.com.quarelor.oa.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.NotifyAdapter;
import cn.com.quarelor.oa.models.NotifyModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.OACache;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Set once the first request has started, so a recreated view does not repeat the initial
     * full-screen load for this fragment instance.
     */
    private boolean firstLoad;
    private String type;
    private String title;

    /**
     * Zero-based number of the next page to request; parseJsonArray decides when it moves.
     */
    private int page = 0;

    private XListView lv;

    private NotifyAdapter mAdapter;

    /**
     * Builds the JSON body from the account, the type and the current page, with columnId fixed at
     * "0"; any exception leaves the result null.
     */
    private String getPostEntity() {
        String s = null;
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("columnId", "0");
            jobj.put("pageNum", String.valueOf(page));
            jobj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            jobj.put("type", type);
            jobj.put("siteId", MyOAApp.getInstance().getAccount().getSiteId());
            s = jobj.toString();
        } catch (Exception e) {
        }
        return s;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString("title");
        // If the type key is missing or holds null, the type falls back to "tzgg".
        type = getArguments().getString("type", "tzgg");
        mAdapter = new NotifyAdapter(getActivity());
        mAdapter.setDrawableId("xxzl".equals(type) ? R.drawable.oa_main_icon_18 : R.drawable.oa_main_icon_2);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHomeAction(new ActionBar.Action() {
            @Override public int getDrawable() {
                return R.drawable.back;
            }

            @Override public void performAction(View view) {
                finish();
            }

            @Override public String getTitle() {
                return null;
            }

            @Override public String getTitleMsg() {
                return title;
            }
        });
        addRightAction(new ActionBar.Action() {
            @Override public int getDrawable() {
                return R.drawable.oa_icon_search;
            }

            @Override public void performAction(View view) {

                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("type", type);
                // Search opens in a new activity and carries the same title and type.
                FragmentUtil.navigateToInNewActivity(getActivity(), NotifySearchFragment.class, bundle);
            }

            @Override public String getTitle() {
                return null;
            }

            @Override public String getTitleMsg() {
                return null;
            }
        });
        View view2 = inflater.inflate(R.layout.oa_search_listview, container, false);
        view2.findViewById(R.id.search_bar).setVisibility(View.GONE);
        lv = (XListView) view2.findViewById(android.R.id.list);

        lv.setOnItemClickListener(this);
        lv.setXListViewListener(new XListView.IXListViewListener() {
            @Override public void onRefresh() {
                // Refresh restarts from the first page; parseJsonArray clears the old rows only
                // when page 0 comes back non-empty.
                page = 0;
                requestNotifyData(false);
            }

            @Override public void onLoadMore() {
                // Load-more leaves page as it is, because it already points past the last parsed
                // page.
                requestNotifyData(false);
            }
        });
        lv.setAdapter(mAdapter);
        lv.setPullLoadEnable(true);
        if (!firstLoad) {
            initLoadImg((TextView) view2.findViewById(R.id.load));
            firstLoad = true;
            // Passing true marks this as the initial load, so the response dismisses the loading
            // image instead of stopping the list animations.
            requestNotifyData(true);
        }
        return view2;
    }

    /**
     * Stops both pull animations, since the false flag covers refresh and load-more alike, and
     * stamps the header with the current time.
     */
    private void onLoad() {
        lv.stopRefresh();
        lv.stopLoadMore();
        lv.setRefreshTime(Utils.getTime());
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        OACache.getInstance().addCache(((NotifyModel) parent.getItemAtPosition(position)).getNid());
        bundle.putSerializable("model", (NotifyModel) parent.getItemAtPosition(position));
        bundle.putString("title", title);
        FragmentUtil.navigateToInWebviewActivity(getActivity(), NotifyDetailFragment.class, bundle);
        mAdapter.notifyDataSetChanged();
    }

    private void requestNotifyData(final boolean flag) {
        getHttpClient();
        OkHttpUtils.postString().url(ApiUtil.getInstance().NOTIFY_LIST_URL()).content(getPostEntity()).build().execute(new MyAsyncHttpResponseHandler() {
            @Override public void onSuccess(String data) {
                try {
                    JSONArray jsonArray = new JSONArray(data);
                    // The response is expected to be an array whose first element holds the page
                    // under "data". A parse error is only logged, and the indicator is still ended
                    // below.
                    parseJsonArray(jsonArray.getJSONObject(0).getJSONArray("data"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (flag)
                    dismissLoadImg();
                else
                    onLoad();
            }

            @Override public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                // A failure leaves page and the adapter untouched, so a retry asks for the same
                // page.
                if (flag)
                    dismissLoadImg();
                else
                    onLoad();
            }
        });
    }

    private void parseJsonArray(JSONArray jsonArray) throws Exception {
        int len = jsonArray.length();
        // An empty page after the first shows the end-of-list toast. An empty first page shows
        // nothing and keeps any existing rows.
        if (jsonArray.length() == 0) {
            if (page != 0) {
                showToast(R.string.oa_last_msg_info);
            }
        } else {
            if (page == 0) {
                // Rows are replaced only when page 0 returns data, so a refresh that fails or
                // comes back empty keeps the old list.
                mAdapter.clear();
            }
            for (int i = 0; i < len; i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                NotifyModel model = new NotifyModel();
                // getString and getInt throw on a missing field, which ends the loop with the
                // earlier rows already added but page not advanced.
                model.setTitle(item.getString("title"));
                model.setNid(item.getString("id"));
                model.setTime(item.getString("date"));
                model.setAuthor(item.getString("author"));
                model.setIsRead(item.getInt("isRead"));
                if (model.getIsRead() == 1)
                    OACache.getInstance().addCache(model.getNid());
                mAdapter.addItem(model);
            }
            // For example, a first response of 10 items sets page to 1, so the next load-more
            // sends pageNum "1".
            page++;
            mAdapter.notifyDataSetChanged();
        }
    }
}
