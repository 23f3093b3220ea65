/*
 * Lets the user choose the next step of a workflow document and the people to route it to, then
 * uploads the form and document data to the server. onCreate reads the flow JSON from the
 * launching intent or a temp file. initData parses it on a background thread and posts back
 * through the Handler, so initNodeView fills the node list and the child-process radio buttons on
 * the UI thread. Picking a node either posts at once, opens a return screen, or starts a person
 * picker whose result in onActivityResult sets mUserIds, cUserIds and sms before the post. Form
 * uploads first send pending ToolBox media through toPostMedia, then build their request JSON from
 * the handler map found by callHashId and from selectedNode.
 */
package cn.com.quarelor.oa.write.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.adapter.NodesAdapter;
import cn.com.quarelor.oa.fragment.BackNodeFragment;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.UploadDataUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.model.ChildNodeInfoObj;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.model.NodeInfoObj;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.JsonUtil;
import cn.com.quarelor.word.util.LogUtil;
import cn.com.quarelor.word.util.TrueManager;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.core.CDAActivity;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own Handler callback for the parse-finished message and as the click listener of
 * the node list, so both the async parse result and taps end up in this class.
 */
public class SelectPersonActivity extends Activity implements
		Handler.Callback, AdapterView.OnItemClickListener {

	/**
	 * Message code sent by the parsing thread in initData once nodes and childNodes are filled;
	 * handleMessage turns it into initNodeView on the UI thread.
	 */
	private static final int SELECT_NODE = 0x00;
	/**
	 * Request code for the person-picker activity; onActivityResult acts only on this code
	 * together with RESULT_OK.
	 */
	private static final int PERSONS_UPLOAD = 0x01;

	private ListView listView;
	private NodesAdapter adapter;
	/**
	 * Node last tapped in the list, or the node returned by the eligible-node request; null until
	 * then, which onViewClick checks for.
	 */
	private NodeInfoObj selectedNode;

	private Handler handler;
	/**
	 * Next-step nodes parsed from nodeInfoList, or the two fixed batch entries; initBackNodes may
	 * append a return entry before they reach the adapter.
	 */
	private List<NodeInfoObj> nodes;
	/**
	 * Child processes parsed from childList; each one's list index doubles as its radio button id.
	 */
	private List<ChildNodeInfoObj> childNodes;

	private RadioGroup childRadioGroup;
	private LinearLayout childNodeLayout;
	private LinearLayout nodeLayout;

	/**
	 * Raw flow JSON from the all_data extra or the temp file; also handed on as parentResult when
	 * a child process is opened.
	 */
	private String allData;

	/**
	 * JSON array text of the nodes the flow can return to; a non-empty array adds the return entry
	 * to the list.
	 */
	private String backNodeList;
	private JSONObject flowInfo;
	// 自定义加载框
	private Dialog opendDialog;

	// 数据上传对象
	private FileObject fileObj;
	/**
	 * SMS flag sent with the request when SMS reminders are on; stays "0" until the picker result
	 * carries a value after a "#".
	 */
	private String sms = "0";
	// 节点人员id
	private String mUserIds;
	/**
	 * Copy recipients, set from the second part of a route type 2 result and reset to empty for
	 * route types 0, 1, 3 and 4.
	 */
	private String cUserIds;
	private String isDoEnd;

	/**
	 * When true, the parse thread is skipped and only the fixed finish and send entries are
	 * offered.
	 */
	private boolean isShowBatch;

	/**
	 * Key passed to MyApplication.getCurrentHandler to fetch the map of ids for the item being
	 * handled.
	 */
	private String callHashId;
	/**
	 * Key into the ToolBox shape cache whose first history supplies the form data in getFormData.
	 */
	private String hashCode;
	/**
	 * A value of "meet" makes a successful send open the meeting list page instead of deleting
	 * local files.
	 */
	private String fromType;
	private boolean trueFormFlag;
	// 取消
	private NodeInfoObj cancelNode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only phones are locked to portrait; the PAD_FLAG check leaves tablets free to rotate.
		if (!Constant.PAD_FLAG) {
			// 设置为竖屏 手机平台
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.word_activity_selectperson);

		// 注册返回广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.quarelor.word.exit");
		// The receiver finishes this screen when the exit action is broadcast; onDestroy
		// unregisters it.
		registerReceiver(backRecevier, filter);

		// The intent extra wins; the temp file is read only when the caller passed no all_data.
		if (getIntent().hasExtra("all_data")) {
			allData = getIntent().getStringExtra("all_data");
		} else {
			allData = FileUtil.readTempTrueFile();
		}

		backNodeList = getIntent().getStringExtra("backNodeList");
		isDoEnd = getIntent().getStringExtra("isDoEnd");
		isShowBatch = getIntent().getBooleanExtra("isShowBatch", false);
		callHashId = getIntent().getStringExtra("hashId");
		hashCode = getIntent().getStringExtra("hashCode");
		trueFormFlag = getIntent().getBooleanExtra("trueFormFlag", false);
		fileObj = (FileObject) getIntent().getSerializableExtra("fileobj");
		fromType = getIntent().getStringExtra("fromType");
		nodeLayout = (LinearLayout) findViewById(R.id.node_layout);
		childNodeLayout = (LinearLayout) findViewById(R.id.child_node_layout);

		adapter = new NodesAdapter(this);
		listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(SelectPersonActivity.this);

		// initData has to run after the adapter and layouts are bound, because its batch branch
		// fills them immediately.
		initData();
	}

	private void initData() {
		// This single non-cancelable dialog is shown and dismissed by all the upload callbacks
		// below.
		opendDialog = new TwDialogBuilder(this).setTitle(R.string.word_reminder)
				.setMessage(cn.com.quarelor.oa.R.string.oa_sending).setRotate().setCancelable(false)
				.create();
		// Created on the main thread with this activity as callback, so SELECT_NODE is handled on
		// the UI thread even though parsing runs elsewhere.
		handler = new Handler(this);
		nodes = new ArrayList<NodeInfoObj>();
		childNodes = new ArrayList<ChildNodeInfoObj>();

		// Synthetic last list entry; onItemClick finishes the activity when it is tapped.
		cancelNode = new NodeInfoObj();
		cancelNode.setNodeName("取消");
		// 开启线程解析数据 解析发送人下拉框数据 以及是否上传子流程数据
		if (!isShowBatch) {
			// Parsing runs off the UI thread; any exception, including a missing nodeInfoList or
			// childList key, only shows a toast and leaves the lists empty.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						JSONObject allDataJson = new JSONObject(allData);
						String nodeArray = allDataJson
								.getJSONArray("nodeInfoList").toString();

						String childNodeArray = allDataJson
								.getJSONArray("childList").toString();
						// An array holding only null, or nothing, is replaced before it reaches
						// JsonUtil; e.g. nodeInfoList [null] serialises as "[null]" and becomes
						// "".
						if ("[null]".equals(nodeArray)
								|| "[]".equals(nodeArray)) {
							nodeArray = "";
						}
						if ("[null]".equals(childNodeArray)
								|| "[]".equals(childNodeArray)) {
							childNodeArray = "";
						}
						nodes = JsonUtil.getListNode(nodeArray);
						childNodes = JsonUtil.getListChildNode(childNodeArray);
						// The handler hop moves the view work for the parsed lists onto the UI
						// thread.
						handler.sendEmptyMessage(SELECT_NODE);
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Utils.showToast(
										getString(R.string.word_data_parse_fail),
										SelectPersonActivity.this);
							}
						});
					}
				}
			}).start();
		} else {
			// Batch mode offers a finish entry and a send entry, both with operate "1"; the click
			// paths match these names, and the send entry leads to batchUpload.
			nodes = new ArrayList<NodeInfoObj>();
			NodeInfoObj obj = new NodeInfoObj();
			obj.setNodeName("完成办理");
			obj.setOperate("1");
			nodes.add(obj);
			NodeInfoObj obj1 = new NodeInfoObj();
			obj1.setRouteType("1");
			obj1.setNodeName("发送");
			obj1.setOperate("1");
			nodes.add(obj1);
			initNodeView();
		}
	}

	/**
	 * Appends a return entry with route type 1 when backNodeList parses to a non-empty array; a
	 * parse failure is only logged and leaves nodes unchanged.
	 */
	private void initBackNodes() {
		try {
			JSONArray array = new JSONArray(backNodeList);
			if (array.length() > 0) {
				NodeInfoObj node = new NodeInfoObj();
				node.setRouteType("1");
				node.setNodeName("退回");
				node.setOperate("1");
				nodes.add(node);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false lets the Handler's own handleMessage run too; the plain Handler used
		// here does nothing there.
		switch (msg.what) {
		case SELECT_NODE:
			// 控件绑定数据
			initNodeView();
			break;
		}
		return false;
	}

	private void initNodeView() {
		// 此处要判断是否有退回流程
		initBackNodes();
		// The return entry is added before this check, so a flow whose only targets are return
		// nodes still shows the list, with cancel placed last.
		if (!nodes.isEmpty()) {
			adapter.addAll(nodes);
			// 添加取消
			adapter.addItem(cancelNode);
			adapter.notifyDataSetChanged();
		} else {
			// With no nodes at all, the whole node section is hidden and no cancel entry is added.
			nodeLayout.setVisibility(View.GONE);
		}

		if (!childNodes.isEmpty()) {
			childRadioGroup = new RadioGroup(this);
			childRadioGroup.setOrientation(RadioGroup.VERTICAL);
			for (int i = 0; i < childNodes.size(); i++) {
				RadioButton radioButton = new RadioButton(this);
				radioButton.setText(childNodes.get(i).getWfc_cname());
				// The id equals the list index, so checkedId in the listener below indexes
				// childNodes directly; e.g. the second child gets id 1 and resolves to
				// childNodes.get(1).
				radioButton.setId(i);
				childRadioGroup.addView(radioButton, new RadioGroup.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}

			childNodeLayout
					.addView(childRadioGroup, new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
			// 单选选择
			childRadioGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							// Choosing a child process uploads at once to the first-child
							// endpoint, without a person picker.
							postUploadChildInfo(ApiUtil.getInstance()
									.SAVE_FIRST_CHILD_ELEMENT_URL(),
									childNodes.get(checkedId));
						}
					});
		} else {
			childNodeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Continues from the eligible-node request: nothing happens for the finish-file node, a node
	 * without an id triggers another eligible-node request (after any pending media), and a node
	 * with an id opens the person picker with the account's own user id in the URL.
	 */
	protected void handleNodeClickEvent() {
		Intent intent;
		Bundle bundle;
		if (!getString(R.string.word_finish_file).equals(
				selectedNode.getNodeName())) {
			// An empty nodeId means the server has not yet resolved the target node.
			if (TextUtils.isEmpty(selectedNode.getNodeId())) {
				// 此节点之前有表单 先上传表单再得到发送地址
				if (null != ToolBox.getInstance().getMedias()
						&& ToolBox.getInstance().getMedias().size() > 0) {
					toPostMedia("", null);
				} else {
					// 获得节点信息
					initSelectedNode();
				}
			} else {
				intent = new Intent(SelectPersonActivity.this, CDAActivity.class);
				bundle = new Bundle();
				// DEPARTMENT_URL is a format string filled with node id, route type, user id and
				// site id, in that order.
				bundle.putString(
						"url",
						String.format(ApiUtil.getInstance().DEPARTMENT_URL(),
								selectedNode.getNodeId(), selectedNode.getRouteType(),
								MyOAApp.getInstance().getAccount().getUserId(),
								MyOAApp.getInstance().getAccount().getSiteId()));
				bundle.putString("title", getString(R.string.word_choose_person));
				bundle.putString("flag", "1");
				// Tells the picker whether SMS reminders are enabled.
				bundle.putBoolean("SMS", Constant.SMS_REMIND() == 1);
				intent.putExtras(bundle);
				startActivityForResult(intent, PERSONS_UPLOAD);
			}
		}
	}

	/**
	 * Posts the form to the eligible-node endpoint; when the reply parses to a node it replaces
	 * selectedNode and re-enters handleNodeClickEvent, while an empty or unparsable reply shows a
	 * toast asking to add the form again.
	 */
	protected void initSelectedNode() {
		UploadDataUtil.uploadData(SelectPersonActivity.this, ApiUtil
				.getInstance().ELIGIBLE_NODE_URL(), fileObj, true,
				getRequestUploadJson(), new UploadDataUtil.UploadListener() {

					@Override
					public void uploadBegin() {
						opendDialog.show();
					}

					@Override
					public void uploadFinish(String result) {
						opendDialog.dismiss();
						if (!TextUtils.isEmpty(result)) {
							selectedNode = JsonUtil.getNodeObj(result);
							if (selectedNode != null) {
								handleNodeClickEvent();
								return;
							}
						}
						LogUtil.showToast(
								getString(R.string.word_add_form_again));
					}
				}, C.trueJson, getFormData(), hashCode, callHashId, trueFormFlag);
	}

	// 表单以及正文等文件上传
	private void postUploadInfo(String url) {
		// Pending media go first; toPostMedia then calls post with this same url.
		if (null != ToolBox.getInstance().getMedias()
				&& ToolBox.getInstance().getMedias().size() > 0) {
			toPostMedia(url, null);
		} else {
			post(url);
		}
	}

	/**
	 * Sends the main upload and branches on the server's plain reply: "success", "repeat" or
	 * anything else.
	 */
	private void post(String url) {
		UploadDataUtil.uploadData(SelectPersonActivity.this, url, fileObj,
				true, getRequestUploadJson(), new UploadDataUtil.UploadListener() {

					@Override
					public void uploadBegin() {
						if (!opendDialog.isShowing()) {
							opendDialog.show();
						}

					}

					@Override
					public void uploadFinish(String result) {
						if ("success".equals(result)) {
							LogUtil.showToast(getString(
									cn.com.quarelor.oa.R.string.oa_send_success));
							// After a meeting send, the meeting list page opens in WebActivity and
							// the local files are kept.
							if ("meet".equals(fromType)) {
								String url = "file:///android_asset/www/mr-djlist.html";
								Intent intent = new Intent(
										SelectPersonActivity.this,
										WebActivity.class);
								intent.putExtra("urladdress", url);
								intent.putExtra("title", "会议管理");
								SelectPersonActivity.this.startActivity(intent);
							} else {
								// 删除保存的文件
								cn.com.quarelor.word.util.FileUtil.deleteFile(new File(TrueManager
										.getBasePath(), fileObj
										.getFolderId()).getAbsolutePath());

								// The document folder named by the folder id and its sibling
								// ".true" file are both removed.
								cn.com.quarelor.word.util.FileUtil.deleteFile(new File(TrueManager
										.getBasePath(), fileObj
										.getFolderId()
										+ ".true").getAbsolutePath());
								// When MyApplication.exit() returns true, the list screens are
								// told to refresh by a global and a local broadcast; otherwise the
								// word pad reopens with the parent bundle, which turntoWorkPard
								// stores.
								if (MyApplication.exit()) {
									Intent intent = new Intent(
											"cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
									sendBroadcast(intent);
									Intent refreshWebviewIntent = new Intent(
											"cn.com.quarelor.mobileOffice_standard.WebActivity.REFRESH_URL_BROADCAST");
									LocalBroadcastManager.getInstance(
											SelectPersonActivity.this)
											.sendBroadcast(refreshWebviewIntent);
								} else {
									WordTool.switchToWordPad(
											SelectPersonActivity.this,
											MyApplication.getParentBundle());
								}
							}
						} else if ("repeat".equals(result)) {
							// 刷新待办列表
							Intent intent = new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
							// "repeat" only refreshes the lists and shows a toast; the activity
							// stays open.
							sendBroadcast(intent);
							LogUtil.showToast(getString(
									cn.com.quarelor.oa.R.string.oa_refersh_handle_list));
							Intent refreshWebviewIntent = new Intent(
									"cn.com.quarelor.mobileOffice_standard.WebActivity.REFRESH_URL_BROADCAST");
							LocalBroadcastManager.getInstance(
									SelectPersonActivity.this)
									.sendBroadcast(refreshWebviewIntent);
						} else {
							// Any other reply, including an empty one, closes the screen and
							// reports failure.
							SelectPersonActivity.this.finish();
							LogUtil.showToast(getString(
									cn.com.quarelor.oa.R.string.oa_send_fail));
						}

						// Dismissed on every reply, after the branch above has started any next
						// screen.
						opendDialog.dismiss();
					}
				}, C.trueJson, getFormData(), hashCode, callHashId, trueFormFlag);
	}

	// 表单以及正文等文件上传
	private void postUploadChild(String url, final ChildNodeInfoObj childNode) {
		// Uploads the child-process request built from the child's workflow id; an empty reply
		// only dismisses the dialog, with no message.
		UploadDataUtil.uploadData(SelectPersonActivity.this, url, fileObj,
				true, getRequestUploadJson(childNode.getWfc_cid()),
				new UploadDataUtil.UploadListener() {

					@Override
					public void uploadBegin() {
						opendDialog.show();
					}

					@Override
					public void uploadFinish(String result) {
						opendDialog.dismiss();
						if (!TextUtils.isEmpty(result)) {
							// 删除保存的文件
							cn.com.quarelor.word.util.FileUtil.deleteFile(new File(TrueManager
									.getBasePath(), fileObj
									.getFolderId()).getAbsolutePath());

							cn.com.quarelor.word.util.FileUtil.deleteFile(new File(TrueManager
									.getBasePath(), fileObj
									.getFolderId()
									+ ".true").getAbsolutePath());
							opendDialog.dismiss();
							LogUtil.showToast(getString(
									cn.com.quarelor.oa.R.string.oa_send_success));
							// 得到子流程后台返回的信息 返回时要记录父流程的状态
							try {
								// The reply must carry flowInfo and pdfurl; a missing key lands in
								// the catch and no child document opens.
								flowInfo = new JSONObject(result)
										.getJSONObject("flowInfo");
								String path = new JSONObject(result)
										.getString("pdfurl");
								// Newlines are stripped before testing; a pdfurl containing
								// FirstOfMoblie.do marks the child flow as being at its first
								// step.
								path = path.replace("\n", "");
								turntoWorkPard(
										getString(
												cn.com.quarelor.oa.R.string.oa_child_process),
										flowInfo, result,
										childNode.getWfc_relation(),
										path.contains("FirstOfMoblie.do"));
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
					}
				}, C.trueJson, getFormData(), hashCode, callHashId, trueFormFlag);
	}

	// 表单以及正文等文件上传
	private void postUploadChildInfo(String url, final ChildNodeInfoObj childNode) {
		// Same media-first rule as postUploadInfo, but toPostMedia goes on to postUploadChild
		// because a child node is passed along.
		if (null != ToolBox.getInstance().getMedias() && ToolBox.getInstance().getMedias().size() > 0) {
			toPostMedia(url, childNode);
		} else {
			postUploadChild(url, childNode);
		}
	}

	// 请求上传的json
	private JSONObject getRequestUploadJson() {
		// Builds the main request from the handler map plus selectedNode and the picked
		// recipients; a JSONException is only logged and the object filled up to that point is
		// returned.
		Map<String, String> handlePerson = MyApplication.getCurrentHandler(callHashId);
		JSONObject resuletResult = new JSONObject();
		try {
			resuletResult.put("userId", handlePerson.get("userid"));
			resuletResult.put("siteId", MyOAApp.getInstance().getAccount().getSiteId());
			resuletResult.put("processId", handlePerson.get("processesid"));
			resuletResult.put("instanceId", handlePerson.get("instanceId"));
			resuletResult.put("oldformId", handlePerson.get("formId"));
			// oldformId comes from the current step, formId from the chosen node.
			resuletResult.put("formId", selectedNode.getFormId());
			resuletResult.put("workFlowId", handlePerson.get("workflowId"));
			resuletResult.put("itemId", handlePerson.get("itemId"));
			resuletResult.put("nodeId", handlePerson.get("nodeId"));
			// In batch mode only the finish entry sends its own node id; the send entry reuses the
			// current node id from the handler map.
			if (isShowBatch) {
				if ("完成办理".equals(selectedNode.getNodeName())) {
					resuletResult.put("nextNodeId", selectedNode.getNodeId());
				} else {
					resuletResult.put("nextNodeId", handlePerson.get("nodeId"));
				}
			} else {
				resuletResult.put("nextNodeId", selectedNode.getNodeId());
			}
			// Operate falls back to "0" when the node has none.
			resuletResult.put("operate", TextUtils.isEmpty(selectedNode
					.getOperate()) ? "0" : selectedNode.getOperate());
			resuletResult.put("extend", handlePerson.containsKey("extend") ? handlePerson.get("extend") : "");
			if (handlePerson.containsKey("flowInfo")) {
				// flowInfo is kept as a string in the map and sent as a nested object; unparsable
				// text throws here and the remaining keys are not added.
				resuletResult.put("flowInfo", new JSONObject(handlePerson.get("flowInfo")));
			}
			resuletResult.put("m_userIds", mUserIds);
			// Copy ids are sent as "" rather than null.
			resuletResult.put("c_userIds", TextUtils.isEmpty(cUserIds) ? "" : cUserIds);
			// sms goes out only when the app-wide SMS reminder setting is 1, while isSmsRemind is
			// always present and defaults to "0".
			if (1 == Constant.SMS_REMIND()) {
				resuletResult.put("sms", sms);
			}
			resuletResult.put("isSmsRemind", handlePerson.containsKey("isSmsRemind") ? handlePerson.get("isSmsRemind") : "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resuletResult;
	}

	// 子流程时候的 请求上传的json
	private JSONObject getRequestUploadJson(String workflowId) {
		// Child-process variant: the parent instance is sent as finstanceId and workflowId is the
		// chosen child's id, with no route or recipient fields.
		Map<String, String> handlePerson = MyApplication.getCurrentHandler(callHashId);
		JSONObject resuletResult = new JSONObject();
		try {
			resuletResult.put("userId", handlePerson.get("userid"));
			resuletResult.put("siteId", MyOAApp.getInstance().getAccount().getSiteId());
			resuletResult.put("processId", handlePerson.get("processesid"));
			resuletResult.put("finstanceId", handlePerson.get("instanceId"));
			resuletResult.put("oldformId", handlePerson.get("formId"));
			resuletResult.put("workflowId", workflowId);
			resuletResult.put("itemId", handlePerson.get("itemId"));
			resuletResult.put("nodeId", handlePerson.get("nodeId"));
			resuletResult.put("extend", handlePerson.containsKey("extend") ? handlePerson.get("extend") : "");
			if (!handlePerson.containsKey("relation")) {
				JSONArray allDataArray = new JSONArray(allData);
				allDataArray.getJSONObject(0).remove("trueList");
				allDataArray.getJSONObject(0).remove("existJsonList");
				allDataArray.getJSONObject(0).put("trueList",
						resuletResult.getJSONArray("formJson"));
				allDataArray.getJSONObject(0).put("existJsonList",
						resuletResult.getJSONArray("writeJson"));
				allData = allDataArray.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resuletResult;
	}

	/**
	 * All route-type branches apply the same test, so the result is just whether mUserIds is
	 * non-empty; e.g. route "2" with mUserIds "" gives false, and the caller posts nothing.
	 */
	private boolean uploadReady() {
		boolean ready = true;
		if ("0".equals(selectedNode.getRouteType().trim())
				|| "4".equals(selectedNode.getRouteType().trim())) {
			if (TextUtils.isEmpty(mUserIds)) {
				ready = false;
			}
		} else if ("1".equals(selectedNode.getRouteType().trim())
				|| "3".equals(selectedNode.getRouteType().trim())) {
			if (TextUtils.isEmpty(mUserIds)) {
				ready = false;
			}
		} else if ("2".equals(selectedNode.getRouteType().trim())) {
			if (TextUtils.isEmpty(mUserIds)) {
				ready = false;
			}
		} else {
			if (TextUtils.isEmpty(mUserIds)) {
				ready = false;
			}
		}
		return ready;
	}

	/**
	 * Click handler that dispatches on selectedNode the same way onActivityResult does after a
	 * pick.
	 */
	public void onViewClick(View v) {
		v.getId();
		if (selectedNode == null) {
			LogUtil.showToast(getString(cn.com.quarelor.oa.R.string.oa_select_node));
		} else if ("发送".equals(selectedNode.getNodeName())) {
			batchUpload();
		} else if ("完成办理".equals(selectedNode.getNodeName())) {
			// Finish picks its URL: isDoEnd "1" gives END_ELEMENT_URL, otherwise extend "1" in the
			// handler map gives EXTEND_SAVE_ELEMENT_URL, else SAVE_ELEMENT_URL.
			postUploadInfo("1".equals(isDoEnd) ? ApiUtil.getInstance()
					.END_ELEMENT_URL() : MyApplication.getCurrentHandler(callHashId)
					.containsKey("extend")
					&& "1".equals(MyApplication.getCurrentHandler(callHashId).get("extend")) ?
					ApiUtil.getInstance().EXTEND_SAVE_ELEMENT_URL() :
					ApiUtil.getInstance().SAVE_ELEMENT_URL());
		} else if (getString(R.string.word_finish_file).equals(selectedNode.getNodeName())) {
			// 提交归档
			postUploadInfo(MyApplication.getCurrentHandler(callHashId)
					.containsKey("extend")
					&& "1".equals(MyApplication.getCurrentHandler(callHashId)
					.get("extend")) ? ApiUtil.getInstance().EXTEND_END_ELEMENT_URL()
					: ApiUtil.getInstance().END_ELEMENT_URL());
		} else if (uploadReady()) {
			// Ordinary nodes post only once recipients are set, using the extend save URL when the
			// handler map has extend "1".
			postUploadInfo(MyApplication.getCurrentHandler(callHashId)
					.containsKey("extend")
					&& "1".equals(MyApplication.getCurrentHandler(callHashId)
					.get("extend")) ? ApiUtil.getInstance().EXTEND_SAVE_ELEMENT_URL()
					: ApiUtil.getInstance().SAVE_ELEMENT_URL());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both references are nulled after release, so a repeated call neither dismisses nor
		// unregisters twice.
		if (opendDialog != null) {
			opendDialog.dismiss();
			opendDialog = null;
		}
		if (backRecevier != null) {
			unregisterReceiver(backRecevier);
			backRecevier = null;
		}
	}

	/**
	 * Finishes this screen on the exit broadcast registered in onCreate.
	 */
	private BroadcastReceiver backRecevier = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * Opens the word pad on the child process just created: the current document's local files are
	 * deleted, then a mode-4 bundle is filled from the child's flowInfo and passed to
	 * WordTool.switchToWordPad.
	 */
	private void turntoWorkPard(String fileName, JSONObject flowInfo,
			String result, String relation, boolean isFirstStep) {
		// 删除保存的文件
		cn.com.quarelor.word.util.FileUtil.deleteFile(new File(TrueManager.getBasePath(), String
				.valueOf(fileObj.getFolderId())).getAbsolutePath());

		cn.com.quarelor.word.util.FileUtil.deleteFile(new File(TrueManager.getBasePath(), fileObj
				.getFolderId()
				+ ".true").getAbsolutePath());

		// The return value of exit() is ignored here, unlike in post.
		MyApplication.exit();
		Bundle bundle = new Bundle();
		try {
			bundle.putInt("mode", 4);
			bundle.putString("title", fileName);
			// fileId and processId both take flowInfo's processId.
			bundle.putString("fileId", flowInfo.getString("processId"));
			bundle.putString("filepath", cn.com.quarelor.word.util.FileUtil.getBasePath() + "/"
					+ fileName);
			bundle.putString("userid", MyOAApp.getInstance().getAccount().getUserId());
			bundle.putString("flowInfo", flowInfo.toString());
			bundle.putString("workflowId", flowInfo.getString("workflowId"));
			bundle.putString("nodeId", flowInfo.getString("nodeId"));
			bundle.putString("formId", flowInfo.getString("formId"));
			bundle.putString("itemId", flowInfo.getString("itemId"));
			bundle.putString("isMaster", flowInfo.getString("isMaster"));
			bundle.putString("instanceId", flowInfo.getString("instanceId"));
			bundle.putString("processId", flowInfo.getString("processId"));
			bundle.putString("childResult", result);
			bundle.putString("extend",
					flowInfo.has("extend") ? flowInfo.getString("extend") : "");
			// parentResult is carried down from the handler map when present; otherwise this
			// flow's allData becomes the parent data.
			if (MyApplication.getCurrentHandler(callHashId).containsKey("parentResult")) {
				bundle.putString("parentResult",
						MyApplication.getCurrentHandler(callHashId).get("parentResult"));
			} else {
				bundle.putString("parentResult", allData);
			}
			bundle.putString("relation", relation);
			bundle.putString("username", MyOAApp.getInstance().getAccount()
					.getRealName());
			// Only a top-level flow, one without parentResult, stores its bundle as the parent
			// bundle that post later reopens.
			if (!MyApplication.getCurrentHandler(callHashId).containsKey("parentResult")) {
				MyApplication.setParentBundle(bundle);
			}
			// isFirstStep is put only when true, so readers find the key missing rather than
			// false.
			if (isFirstStep) {
				bundle.putBoolean("isFirstStep", isFirstStep);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failure while filling the bundle is only logged; the word pad still opens with the
		// keys set before it.
		WordTool.switchToWordPad(this, bundle);
		overridePendingTransition(cn.com.quarelor.oa.R.anim.oa_slide_up_in,
				cn.com.quarelor.oa.R.anim.oa_slide_down_out);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped node is stored so that onActivityResult and onViewClick act on it later.
		selectedNode = adapter.getItem(position);

		// Cancel closes the screen, while finish and finish-file post at once without a picker.
		if ("取消".equals(selectedNode.getNodeName())) {
			finish();
		} else if ("完成办理".equals(selectedNode.getNodeName())) {
			postUploadInfo("1".equals(isDoEnd) ? ApiUtil.getInstance()
					.END_ELEMENT_URL() : MyApplication.getCurrentHandler(callHashId)
					.containsKey("extend")
					&& "1".equals(MyApplication.getCurrentHandler(callHashId).get("extend")) ?
					ApiUtil.getInstance().EXTEND_SAVE_ELEMENT_URL() :
					ApiUtil.getInstance().SAVE_ELEMENT_URL());
		} else if (getString(R.string.word_finish_file).equals(selectedNode.getNodeName())) {
			// 提交归档
			postUploadInfo(MyApplication.getCurrentHandler(callHashId)
					.containsKey("extend")
					&& "1".equals(MyApplication.getCurrentHandler(callHashId)
					.get("extend")) ? ApiUtil.getInstance().EXTEND_END_ELEMENT_URL()
					: ApiUtil.getInstance().END_ELEMENT_URL());
		} else if ("退回".equals(selectedNode.getNodeName())) {
			// The return entry opens BackNodeFragment in a new activity; routeType is passed
			// through from this activity's own intent.
			Bundle bundle = new Bundle();
			bundle.putString("backNodeList", backNodeList);
			bundle.putString("hashId", callHashId);
			bundle.putString("routeType",
					getIntent().getStringExtra("routeType"));
			bundle.putSerializable("fileobj", fileObj);
			bundle.putString("hashCode", hashCode);
			FragmentUtil.navigateToInNewActivity(this,
					BackNodeFragment.class, bundle);
		} else {
			Intent intent = new Intent(SelectPersonActivity.this,
					CDAActivity.class);
			Bundle bundle = new Bundle();
			String nodeId = selectedNode.getNodeId();
			// The batch send entry was built without a node id, so the picker is scoped to the
			// current node from the handler map.
			if ("发送".equals(selectedNode.getNodeName())) {
				nodeId = MyApplication.getCurrentHandler(callHashId)
						.get("nodeId");
			}
			// Unlike handleNodeClickEvent, the user id here comes from the handler map rather than
			// the account.
			bundle.putString(
					"url",
					String.format(ApiUtil.getInstance().DEPARTMENT_URL(),
							nodeId, selectedNode.getRouteType(),
							MyApplication.getCurrentHandler(callHashId).get("userid"),
							MyOAApp.getInstance().getAccount().getSiteId()));
			bundle.putString("title", getString(R.string.word_choose_person));
			bundle.putString("flag", "1");
			bundle.putBoolean("SMS", Constant.SMS_REMIND() == 1);
			intent.putExtras(bundle);
			startActivityForResult(intent, PERSONS_UPLOAD);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PERSONS_UPLOAD:
				String value = data.getStringExtra("data");
				// The picker returns "ids#flag"; the part after the first # becomes sms, e.g.
				// "u1,u2#1" gives sms "1" and value "u1,u2".
				if (value.contains("#")) {
					sms = value.substring(value.indexOf("#") + 1);
					value = value.substring(0, value.indexOf("#"));
				}
				if ("0".equals(selectedNode.getRouteType().trim())
						|| "4".equals(selectedNode.getRouteType().trim())) {
					mUserIds = value;
					cUserIds = "";
				} else if ("1".equals(selectedNode.getRouteType().trim())
						|| "3".equals(selectedNode.getRouteType().trim())) {
					mUserIds = value;
					cUserIds = "";
				} else if ("2".equals(selectedNode.getRouteType().trim())) {
					// Route type 2 returns "main;copy" and the literal "null" becomes null, e.g.
					// "a;null" gives mUserIds "a" and cUserIds null; without a second part
					// cUserIds keeps its earlier value.
					String[] values = value.split(";");
					mUserIds = values[0].equals("null") ? null : values[0];
					if (values.length > 1) {
						cUserIds = values[1].equals("null") ? null : values[1];
					}
				} else {
					// Other route types set only mUserIds and leave cUserIds as it was.
					mUserIds = value;
				}
				// 上传数据
				if (selectedNode == null) {
					LogUtil.showToast(getString(cn.com.quarelor.oa.R.string.oa_select_node));
				} else if ("发送".equals(selectedNode.getNodeName())) {
					// After a pick the same dispatch as onViewClick runs, so a batch send goes on
					// to batchUpload.
					batchUpload();
				} else if ("完成办理".equals(selectedNode.getNodeName())) {
					postUploadInfo("1".equals(isDoEnd) ? ApiUtil.getInstance()
							.END_ELEMENT_URL() : MyApplication.getCurrentHandler(callHashId)
							.containsKey("extend")
							&& "1".equals(MyApplication.getCurrentHandler(callHashId).get("extend")) ?
							ApiUtil.getInstance().EXTEND_SAVE_ELEMENT_URL() :
							ApiUtil.getInstance().SAVE_ELEMENT_URL());
				} else if (getString(R.string.word_finish_file).equals(selectedNode.getNodeName())) {
					// 提交归档
					postUploadInfo(MyApplication.getCurrentHandler(callHashId)
							.containsKey("extend")
							&& "1".equals(MyApplication.getCurrentHandler(callHashId)
							.get("extend")) ? ApiUtil.getInstance().EXTEND_END_ELEMENT_URL()
							: ApiUtil.getInstance().END_ELEMENT_URL());
				} else if (uploadReady()) {
					postUploadInfo(MyApplication
							.getCurrentHandler(callHashId).containsKey("extend")
							&& "1".equals(MyApplication
									.getCurrentHandler(callHashId).get(
											"extend")) ? ApiUtil.getInstance()
							.EXTEND_SAVE_ELEMENT_URL() : ApiUtil.getInstance()
							.SAVE_ELEMENT_URL());
				}
				break;
			}
		}
	}

	/**
	 * With trueFormFlag, the form shape of the first cached history for hashCode is written inside
	 * a JSON array, and a missing shape or any exception leaves "[]"; otherwise C.trueform is
	 * returned.
	 */
	private String getFormData() {
		String msg;
		if (trueFormFlag) {
			msg = "[]";
			try {
				ShapesHistory history = ToolBox.getInstance()
						.getShapeCache(hashCode).get(0);
				if (history != null) {
					TrueFormShape formShape = history.getTrueFormShape();
					if (formShape != null) {
						JsonFactory jFactory = new JsonFactory();
						StringWriter sw = new StringWriter();
						JsonGenerator g = jFactory.createJsonGenerator(sw);
						g.writeStartArray();
						formShape.trueFormDataJson(g);
						g.writeEndArray();
						g.close();
						sw.close();
						msg = sw.toString();
					}
				}
			} catch (Exception e) {
			}
		} else {
			msg = C.trueform;
		}
		return msg;
	}

	/**
	 * Uploads pending media under the current instanceId, then resumes the step that was waiting:
	 * an empty url resumes initSelectedNode, a child node resumes postUploadChild, anything else
	 * resumes post with the url.
	 */
	private void toPostMedia(final String url, final ChildNodeInfoObj childNode) {
		UploadDataUtil.uploadMedia(SelectPersonActivity.this, ApiUtil
						.getInstance().UPLOAD_MEDIA(),
				MyApplication.getCurrentHandler(callHashId).get(
						"instanceId"), new UploadDataUtil.UploadListener() {
					@Override
					public void uploadBegin() {
						// The callbacks are moved to the UI thread because they touch the dialog
						// and start further requests.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								opendDialog.show();
							}
						});
					}

					@Override
					public void uploadFinish(final String message) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								opendDialog.dismiss();
								if (!TextUtils.isEmpty(message)) {
									if (TextUtils.isEmpty(url)) {
										initSelectedNode();
									} else {
										if (null != childNode) {
											postUploadChild(url, childNode);
										} else {
											post(url);
										}
									}
								} else {
									// An empty reply counts as a failed attachment upload and
									// stops the chain.
									Utils.showToast("附件上传失败！",
											SelectPersonActivity.this);
								}
							}
						});
					}
				});
	}

	/**
	 * Posts the picked user ids with the process id to the batch endpoint; the dialog stays up
	 * through the follow-up save, which post does not show again.
	 */
	private void batchUpload() {
		opendDialog.show();
		Map<String, String> param = new HashMap<String, String>();
		param.put("processId", MyApplication.getCurrentHandler(callHashId)
				.get("processesid"));

		param.put("userIds", mUserIds);
		param.put("userId", MyOAApp.getInstance().getAccount().getUserId());
		param.put("siteId", MyOAApp.getInstance().getAccount().getSiteId());

		OkHttpUtils.getInstance();
		PostFormBuilder builder = ((PostFormBuilder) OkHttpUtils
				.post()
				.url(ApiUtil.getInstance().BATCH_URL()))
				.params(param);
		builder.build().execute(new MyAsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if (result.contains("success")) {
					// mUserIds is cleared first, so the follow-up save request carries an empty
					// m_userIds.
					mUserIds = "";
					postUploadInfo(MyApplication
							.getCurrentHandler(callHashId).containsKey("extend")
							&& "1".equals(MyApplication
									.getCurrentHandler(callHashId).get(
											"extend")) ? ApiUtil.getInstance()
							.EXTEND_SAVE_ELEMENT_URL() : ApiUtil.getInstance()
							.SAVE_ELEMENT_URL());
				} else {
					// A reply without "success" only hides the dialog, with no message.
					opendDialog.dismiss();
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				throwable.printStackTrace();
				LogUtil.showToast(getString(
						cn.com.quarelor.oa.R.string.oa_send_fail));
				opendDialog.dismiss();
			}
		});
	}
}
