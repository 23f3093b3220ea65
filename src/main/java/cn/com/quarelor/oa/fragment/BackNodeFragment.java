/*
 * Shows the list of nodes a document can be sent back to and submits the chosen one to the server.
 * onCreate reads the fragment arguments, and initData parses the node JSON into the adapter before
 * onCreateView attaches that adapter to the list. Tapping a row keeps a single selected node. The
 * submit action then posts it together with the current handler's instance and process ids, the
 * SMS flag and the document JSON. On a reply containing "success", the local document files are
 * deleted and the screen either closes and broadcasts refreshes or returns to the word pad.
 */
package cn.com.quarelor.oa.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.BackNodeAdapter;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.model.NodeInfoObj;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.FileUtil;
import cn.com.quarelor.word.util.LogUtil;
import cn.com.quarelor.word.util.TrueManager;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该Fragment是文件退回节点选择列表
 */
public class BackNodeFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /* 退回节点列表 */
    private XListView lv;
    /* 发送短信复选框 */
    private CheckBox checkSMS;
    /* 退回节点列表数据源 */
    private List<NodeInfoObj> backNodes;
    /* 退回节点数据源 */
    private String backNodeList;
    /* 当前办理的hashId */
    private String callHashId;
    /* 退回节点列表适配器 */
    private BackNodeAdapter adapter;
    /* 退回节点类型 */
    private String routeType;
    /* 选中的退回节点 */
    private NodeInfoObj selectedNode;
    /* 当前实例的公文对象 */
    private FileObject fileObj;
    /* 当前文件的hash值 */
    private String hashCode;

    /**
     * getArguments() must not be null, and the values are read under the keys backNodeList,
     * hashId, routeType, fileobj and hashCode. initData runs here so that the adapter already
     * exists when onCreateView hands it to the list.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backNodeList = getArguments().getString("backNodeList");
        callHashId = getArguments().getString("hashId");
        routeType = getArguments().getString("routeType");
        fileObj = (FileObject) getArguments().getSerializable("fileobj");
        hashCode = getArguments().getString("hashCode");

        initData();
    }

    /**
     * backNodeList must be a JSON array of objects that each carry nodeId and nodeName. For
     * example, [{"nodeId":"n1","nodeName":"A"}] yields one node. If an element lacks a key, the
     * exception ends the loop but keeps the nodes parsed before it.
     */
    private void initData() {
        backNodes = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(backNodeList);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                NodeInfoObj node = new NodeInfoObj();
                node.setNodeId(obj.getString("nodeId"));
                node.setNodeName(obj.getString("nodeName"));
                backNodes.add(node);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter is built even after a parse error, so the list shows whatever was parsed,
        // possibly nothing.
        adapter = new BackNodeAdapter(getActivity());
        adapter.addAll(backNodes);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The home action's title is fixed to 退回 and its button closes the host activity. Like
        // addRightAction below, it only takes effect when the host implements ActionBarListener.
        setHomeAction(new ActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.back;
            }

            @Override
            public void performAction(View view) {
                finish();
            }

            @Override
            public String getTitle() {
                return "退回";
            }

            @Override
            public String getTitleMsg() {
                return null;
            }
        });

        addRightAction(new ActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.word_btn_submit;
            }

            @Override
            public void performAction(View view) {
                upload();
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

        // The loading view is shown by initLoadImg and hidden at once, because the list comes from
        // arguments. It reappears only while upload waits for the server.
        View view2 = inflater.inflate(R.layout.oa_back_listview, container, false);
        initLoadImg((TextView) view2.findViewById(R.id.load));
        dismissLoadImg();

        checkSMS = (CheckBox) view2.findViewById(R.id.check_sms);

        lv = (XListView) view2.findViewById(android.R.id.list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        // Both pull gestures are off because there is nothing to page or reload.
        lv.setPullLoadEnable(false);
        lv.setPullRefreshEnable(false);
        return view2;
    }

    /**
     * Nothing is sent until a row has been tapped; otherwise only a toast is shown.
     */
    private void upload() {
        if (selectedNode == null) {
            LogUtil.showToast("请选择退回节点");
        }
        else {
            final JSONObject requestData = new JSONObject();
            try {
                showLoadImg();

                // The handler map is looked up by the call hash id. Its "processesid" entry is
                // sent under the request field name processId.
                Map<String, String> handlePerson = MyApplication.getCurrentHandler(callHashId);
                requestData.put("instanceId", handlePerson.get("instanceId"));
                requestData.put("processId", handlePerson.get("processesid"));
                requestData.put("nodeId", selectedNode.getNodeId());
                // The SMS flag is sent as the string "1" when checked and "0" otherwise.
                requestData.put("sendMsg", checkSMS.isChecked() ? "1" : "0");

                // The written document JSON is stored as a string value, so the server receives it
                // nested as text rather than as an object.
                requestData.put("json", new TrueManager(getActivity()).getWriteJson(fileObj.getFileId(), true, true,
                    C.trueJson, hashCode, callHashId).toString());
                requestData.put("routeType", routeType);
                requestData.put("userId", MyOAApp.getInstance().getAccount().getUserId());

                OkHttpUtils.getInstance();
                // The whole request object is posted as the raw body string to the back URL.
                OkHttpUtils.postString().url(ApiUtil.getInstance().BACK_URL()).content(requestData.toString()).build()
                    .execute(new MyAsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(final String result) {
                            super.onSuccess(result);

                            dismissLoadImg();
                            // Success is decided by a substring test on the raw response text, not
                            // by parsing it.
                            if (result.contains("success")) {
                                LogUtil.showToast("退回成功");

                                // Two entries under TrueManager's base path are removed: the one
                                // named by the folder id and the one named by the folder id with
                                // ".true" appended.
                                FileUtil.deleteFile(new File(TrueManager.getBasePath(), fileObj.getFolderId()).getAbsolutePath());
                                FileUtil.deleteFile(new File(TrueManager.getBasePath(), fileObj.getFolderId() + ".true").getAbsolutePath());

                                // MyApplication.exit() picks the exit path. When true, the
                                // activity is closed, a system broadcast asks the list to refresh
                                // and a local broadcast asks the web view to reload. Otherwise the
                                // word pad is reopened with the parent bundle.
                                if (MyApplication.exit()) {
                                    // 关闭当前界面，采用广播刷新列表
                                    getActivity().finish();
                                    // finish() only schedules the close, so getActivity() still
                                    // returns the activity for both broadcasts.
                                    Intent intent = new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
                                    getActivity().sendBroadcast(intent);

                                    // 更新h5
                                    Intent refreshWebviewIntent = new Intent("cn.com.quarelor.mobileOffice_standard.WebActivity.REFRESH_URL_BROADCAST");
                                    // LocalBroadcastManager delivers only to receivers registered
                                    // in this process, unlike the sendBroadcast call above.
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(refreshWebviewIntent);
                                }
                                else {
                                    WordTool.switchToWordPad(getActivity(), MyApplication.getParentBundle());
                                }
                            }
                            else {
                                // The selected node is kept, so the user can press submit again.
                                LogUtil.showToast("退回失败");
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            dismissLoadImg();
                            super.onFailure(throwable);
                        }
                    });
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Selection is single: the previous node's flag is cleared, the tapped node is flagged and the
     * list is redrawn. Tapping the selected row again leaves it selected.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (selectedNode != null) {
            selectedNode.setSelected(false);
        }

        selectedNode = (NodeInfoObj) parent.getItemAtPosition(position);
        selectedNode.setSelected(true);

        adapter.notifyDataSetChanged();
    }
}
