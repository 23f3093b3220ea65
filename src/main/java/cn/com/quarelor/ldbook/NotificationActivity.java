/*
 * Shows the current user's notices in a list: onCreate attaches a NotificationAdapter and requests
 * ls_getNoticeList.do straight away, with the user id and a font type taken from the stored
 * language. A response with errorID 0 is mapped item by item with Gson and handed to the adapter;
 * every other outcome only shows a toast. The ConfigureTitleBar methods describe the bar: a back
 * icon on the left, nothing on the right and the notifys string as the title.
 */
package cn.com.quarelor.ldbook;

import android.os.Bundle;
import android.widget.ListView;

import cn.com.quarelor.ldbook.adapter.NotificationAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.NotificationModel;
import cn.com.quarelor.ldbook.util.ShareUtils;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.spbook.R;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知列表：会话页顶部的通知栏（ls_getNoticeIndex.do 的摘要）点开后，列出发给我的通知。
 */
public class NotificationActivity extends BaseActivity implements ConfigureTitleBar {

    private NotificationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        adapter = new NotificationAdapter(this);
        ((ListView) findViewById(android.R.id.list)).setAdapter(adapter);
        getNotices();
    }

    private void getNotices() {
        // Only a stored "zh_cn", or no stored value, selects zh_cn; any other language asks for
        // zh_tw.
        String language = "zh_tw";
        if (ShareUtils.getString(this, "language", "zh_cn").equals("zh_cn")) {
            language = "zh_cn";
        }
        String url = String.format(Constant.API_URL() + "ls_getNoticeList.do?teacherId=%s&fontType=%s",
                MyApp.getInstance().getAccount().getUserid(), language);
        MyApp.getInstance().getHttpClient().get(this, url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A response without error, errorID or result, or with a malformed item,
                    // throws JSONException and shows request_fail instead.
                    JSONObject error = response.getJSONObject("error");
                    if (error.getInt("errorID") == 0) {
                        JSONArray result = response.getJSONArray("result");
                        List<NotificationModel> list = new ArrayList<NotificationModel>();
                        Gson gson = new Gson();
                        // Each array element is re-serialised and parsed by Gson, which keeps only
                        // the fields NotificationModel declares.
                        for (int i = 0; i < result.length(); i++) {
                            list.add(gson.fromJson(result.getJSONObject(i).toString(), NotificationModel.class));
                        }
                        adapter.addAll(list);
                    } else {
                        ToastUtil.showMessage(NotificationActivity.this, error.getString("errorMessage"));
                    }
                } catch (JSONException e) {
                    ToastUtil.showMessage(NotificationActivity.this, getString(R.string.request_fail));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Network or HTTP failures only show a toast; the list stays as it was.
                ToastUtil.showMessage(NotificationActivity.this, getString(R.string.net_error_reload));
            }
        });
    }

    @Override
    public BarItem getLeft() {
        BarItem item = new BarItem();
        item.drawable = R.drawable.back;
        return item;
    }

    @Override
    public BarItem getRight() {
        return null;
    }

    @Override
    public String getBarTitle() {
        return getString(R.string.notifys);
    }
}
