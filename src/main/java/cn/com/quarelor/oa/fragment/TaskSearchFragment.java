/*
 * Runs a title search against a server endpoint passed in the fragment arguments and shows the
 * paged results in a pull-to-refresh list, where each row can be favourited, recalled or opened.
 * onCreate reads the list type and URL and builds the adapter with its button listeners.
 * onCreateView wires the action-bar search field, its delete icon and the list listeners. Every
 * search goes through searchAction, whose JSON response is turned into TaskModels by
 * parseTaskData. The shared pageNum holds the page to request next: it is reset to 0 before a
 * fresh search and advanced after each non-empty page.
 */
package cn.com.quarelor.oa.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import cn.com.quarelor.oa.adapter.TaskCenterAdapter;
import cn.com.quarelor.oa.mail.MailItem;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.ActionBar;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskSearchFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	/**
	 * Row source for the list; the parse methods call addAll when refreshing and addmore when
	 * loading more.
	 */
	private TaskCenterAdapter adapter;
	/**
	 * List type from the arguments; it is sent as "type" in each search and stamped on every
	 * parsed TaskModel.
	 */
	private int type;
	private String loadUrl;
	private XListView lv;
	/**
	 * Zero-based page index sent as "column". A refresh or new search sets it to 0, and it is
	 * incremented only when a page comes back non-empty.
	 */
	private int pageNum;
	private EditText searchET;
	private ImageView deleteImg;
	private Dialog loadDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null and carry "type" and "loadUrl"; getInt yields 0 when the
		// key is absent.
		type = getArguments().getInt("type");
		loadUrl = getArguments().getString("loadUrl");
		adapter = new TaskCenterAdapter(getActivity());
		try {
			adapter.setCurrentType(type);
		} catch (Exception e) {
		}

		adapter.setFavListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Relies on the adapter tagging the clicked button with its row's TaskModel.
				favAction((TaskModel) v.getTag());
			}
		});

		adapter.setGetBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toGetBack((TaskModel) v.getTag());
			}
		});

		// Status clicks are consumed with no action.
		adapter.setStatusListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

	}

	/**
	 * Recalls a task by formatting RECYCLE_TASK_URL with the instance id, step index and current
	 * user id. A response containing "yes" counts as success and reloads the search from page 0,
	 * because "yes" is checked before "no". A response with neither word shows nothing.
	 */
	private void toGetBack(final TaskModel model) {
		// An empty step index (parseTaskData stores "" when the key is missing) means recall is
		// not offered.
		if (TextUtils.isEmpty(model.getStepIndex())) {
			Utils.showToast("暂且无法收回", getActivity());
		} else {
			showLoadImg();
			String url = String.format(ApiUtil.getInstance().RECYCLE_TASK_URL(),
					model.getInstanceId(), model.getStepIndex(), MyOAApp
							.getInstance().getAccount().getUserId());
			getHttpClient();
			OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String s) {
					try {
						dismissLoadImg();
						if (s.contains("yes")) {
							Utils.showToast("收回成功", getActivity());
							adapter.clear();
							adapter.notifyDataSetChanged();

							// The list was just cleared, so the reload has to start from the first
							// page.
							pageNum = 0;
							searchAction(searchET.getText().toString(), true);
						} else if (s.contains("no")) {
							Utils.showToast("无法收回", getActivity());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable throwable) {
					try {
						throwable.printStackTrace();
						Utils.showToast("请求服务器失败", getActivity());
						dismissLoadImg();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Toggles the favourite state with a JSON body of instanceId, workFlowId and userId. The body
	 * is posted to cancelFav when the row is already a favourite and to toFav otherwise. Only a
	 * success reply flips the model flag and redraws the row.
	 */
	private void favAction(final TaskModel model) {
		try {
			JSONObject requestData = new JSONObject();
			requestData.put("instanceId", model.getInstanceId());
			requestData.put("workFlowId", model.getWorkFlowId());
			requestData.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			if (model.isFav()) {
				getHttpClient();
				OkHttpUtils.postString().url(ApiUtil.getInstance().cancelFav()).content(requestData.toString())
						.build().execute(new MyAsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String s) {
						// The cancel endpoint answers "1" on success; any other body shows the
						// failure toast.
						if ("1".equals(s)) {
							Utils.showToast(getString(R.string.oa_fav_canced),
									getActivity());
							model.setIsFav(false);
							adapter.notifyDataSetChanged();
						} else {
							Utils.showToast(
									getString(R.string.oa_fail_fav_cancel),
									getActivity());
						}
					}

					@Override
					public void onFailure(Throwable throwable) {
						super.onFailure(throwable);
					}
				});
			} else {
				getHttpClient();
				OkHttpUtils.postString().url(ApiUtil.getInstance().toFav()).content(requestData.toString())
						.build().execute(new MyAsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String s) {
						// The add endpoint answers "2" on success.
						if ("2".equals(s)) {
							Utils.showToast(getString(R.string.oa_faved),
									getActivity());
							model.setIsFav(true);
							adapter.notifyDataSetChanged();
						} else {
							Utils.showToast(getString(R.string.oa_fail_fav),
									getActivity());
						}
					}

					@Override
					public void onFailure(Throwable throwable) {
						super.onFailure(throwable);
					}
				});
			}
		} catch (Exception e1) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The action bar supplies the search field; its back action closes this screen.
		searchET = setSearchAction(new ActionBar.Action() {

			@Override
			public void performAction(View view) {
				finish();
			}

			@Override
			public int getDrawable() {
				return R.drawable.back;
			}

			@Override
			public String getTitleMsg() {
				return null;
			}

			@Override
			public String getTitle() {
				return getString(R.string.oa_search_hint);
			}
		});
		// The delete icon is looked up in the activity's view hierarchy, not in this fragment's
		// inflated layout.
		deleteImg = (ImageView) getActivity().findViewById(R.id.search_delete);
		deleteImg.setVisibility(View.GONE);
		deleteImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// pageNum is left unchanged here; every new search resets it to 0.
				searchET.setText("");
				adapter.clear();
				adapter.notifyDataSetChanged();
			}
		});
		View view = inflater.inflate(R.layout.oa_search_listview, container,
				false);
		// The layout's own search bar is hidden because the action-bar field takes its place.
		view.findViewById(R.id.search_bar).setVisibility(View.GONE);
		lv = (XListView) view.findViewById(android.R.id.list);
		lv.setOnItemClickListener(this);
		// Pull-down restarts from page 0; load-more requests the current pageNum and appends.
		lv.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				pageNum = 0;
				searchAction(searchET.getText().toString(), true);
			}

			@Override
			public void onLoadMore() {
				searchAction(searchET.getText().toString(), false);
			}
		});
		// Load-more stays off until a search returns a full page.
		lv.setPullLoadEnable(false);
		lv.setAdapter(adapter);

		initLoadImg((TextView)view.findViewById(R.id.load));
		dismissLoadImg();
		searchET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The delete icon is visible only while the field has text.
				if (!TextUtils.isEmpty(searchET.getText())) {
					deleteImg.setVisibility(View.VISIBLE);
				} else {
					deleteImg.setVisibility(View.GONE);
				}
			}
		});

		searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;

				// A search is accepted from the keyboard's search action or from Enter. A hardware
				// Enter delivers both ACTION_DOWN and ACTION_UP, and only UP runs the search, so
				// one press gives one request. The IME search action arrives with a null event and
				// runs once through the second branch.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

					if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
						pageNum = 0;
						lv.setPullLoadEnable(false);
						showLoadImg();
						searchAction(searchET.getText().toString(), true);
					} else if (actionId == EditorInfo.IME_ACTION_SEARCH
							&& event == null) {
						pageNum = 0;
						lv.setPullLoadEnable(false);
						showLoadImg();
						searchAction(searchET.getText().toString(), true);
					}

					// Returning true for the DOWN event as well keeps Enter from getting default
					// handling.
					handled = true;
				}

				return handled;
			}
		});

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is read through the parent, so header rows that shift the position are resolved
		// by the list's own adapter.
		TaskModel model = (TaskModel) parent.getItemAtPosition(position);

		int type = model.getType();
		// Behaviour branches on whether Constant.APP() contains this marker string. In that
		// branch, types 0, 1, 3, 8 and 9 open through callHand. The last argument is true when
		// message_type is "2"; otherwise it is true unless the type is 0 or 14. For example, type
		// 1 with message_type "3" passes true, and type 0 with message_type "3" passes false.
		if (Constant.APP().contains("开发区")) {
			if (type == 0 || type == 1 || type == 3 || type == 8 || type == 9) {

				if ("2".equals(model.getMessage_type())) {
					WordTool.callHand(getActivity(), "", model, true);
				}else{
					WordTool.callHand(getActivity(), "",
							model,
							model.getType() != 0 && model.getType() != 14);
				}
			} else if (type != -1 && !TextUtils.isEmpty(model.getPdfPath())) {
				// Other types except -1 that carry a PDF path open in the word pad in mode 4 with
				// the path, title and id.
				Bundle bundle = new Bundle();
				bundle.putInt("mode", 4);
				bundle.putString("pdfpath", model.getPdfPath());
				bundle.putString("title", model.getTitle());
				bundle.putString("id", model.getId());
				WordTool.switchToWordPad(getActivity(), bundle);
			}
		} else {
			// Rows with a message id open as mail in a new activity. message_type "1" gets the
			// sent icon and any other value the received icon. The date prefers sendtime and falls
			// back to the list date.
			if (!TextUtils.isEmpty(model.getMessageId())) {

				int currentItem = R.drawable.oa_mail_icon_rec;
				if (model.getMessage_type().equals("1")) {
					currentItem = R.drawable.oa_mail_icon_sent;
				}
				Bundle bundle = new Bundle();
				bundle.putInt("drawable", currentItem);
				MailItem mailItem = new MailItem();
				mailItem.title = model.getTitle();
				if (!TextUtils.isEmpty(model.getSendTime())) {
					mailItem.date = model.getSendTime();
				} else {
					mailItem.date = model.getTime();
				}
				mailItem.messageId = model.getMessageId();
				mailItem.otherName = model.getPostName();
				bundle.putSerializable("model", mailItem);
				bundle.putBoolean("refersh", true);
				FragmentUtil.navigateToInNewActivity(getActivity(),
						MailDetailFragment.class, bundle);
				// Tells any receiver registered for this action to refresh its list.
				Intent intent = new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
	        	getActivity().sendBroadcast(intent);
			} else {
				// Non-mail rows pass true unless the type is 0.
				WordTool.callHand(getActivity(), "",
						model,
						model.getType() != 0);
			}
		}
	}

	/**
	 * Hides the keyboard and posts the page index, type, page size, user id and title query to
	 * loadUrl. The JSON array reply is parsed, and load-more is enabled only for a full page. Any
	 * exception raised while building the request hides the loader and shows the server-error
	 * toast.
	 */
	private void searchAction(String msg, final boolean refersh) {
		try {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
			JSONObject requestData = new JSONObject();
			// "column" carries the page index
			requestData.put("column", String.valueOf(pageNum));
			requestData.put("type", String.valueOf(type));
			// The page size of 10 must match the length check in onSuccess below.
			requestData.put("pagesize", String.valueOf(10));
			requestData.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			requestData.put("title", msg);

			getHttpClient();
			OkHttpUtils.postString().url(loadUrl).content(requestData.toString())
					.build().execute(new MyJsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONArray jsonArray) {
					super.onSuccess(jsonArray);
					dismissLoadImg();
					try{
						parseTaskData(jsonArray, refersh,type);
						// For example, 10 rows enable load-more and 7 rows disable it, since a
						// short page is taken as the last one.
						if (jsonArray.length() == 10) {
							lv.setPullLoadEnable(true);
						} else {
							lv.setPullLoadEnable(false);
						}
					}catch (Exception e){
						showToast(R.string.oa_server_err);
					}
				}

				@Override
				public void onFailure(Throwable throwable) {
					super.onFailure(throwable);
					dismissLoadImg();
					showToast(R.string.oa_server_err);
				}
			});
		} catch (Exception e) {
			dismissLoadImg();
			showToast(R.string.oa_server_err);
		}
	}



	/**
	 * Builds TaskModels from level rows. Types 5 and 6 take title and sendername, and types 2 and
	 * 4 take title and itemName, with the second value stored as the time. Other types get no
	 * title. Paging then follows the same rules as parseTaskData.
	 */
	private void parseLevelData(JSONArray result, boolean refershFlag,
			int type) throws Exception {
		List<TaskModel> datalist = new ArrayList<TaskModel>();

		int len = result.length();
		for (int i = 0; i < len; i++) {
			JSONObject item = result.getJSONObject(i);
			TaskModel model = new TaskModel();
			if (type == 6 || type == 5) {
				model.setTitle(item.getString("title"));
				model.setTime(item.getString("sendername"));
			} else if (type == 4 || type == 2) {
				model.setTitle(item.getString("title"));
				model.setTime(item.getString("itemName"));
			}
			if (item.has("pdfpath")) {
				model.setPdfPath(item.getString("pdfpath"));
			}
			if (item.has("pdfpath")) {
				model.setPdfPath(item.getString("pdfpath"));
			}
			if (item.has("itemId")) {
				model.setItemId(item.getString("itemId"));
			}
			if (item.has("receiveType")) {
				model.setReceiveType(item.getString("receiveType"));
			}
			if (item.has("id")) {
				model.setId(item.getString("id"));
			}
			if (item.has("processId")) {
				model.setProcessId(item.getString("processId"));
			}
			model.setType(type);
			datalist.add(model);
		}

		if (refershFlag) {
			adapter.addAll(datalist);
			if (datalist.isEmpty()) {
				pageNum = 0;
			} else {
				pageNum++;
			}
		} else {
			adapter.addmore(datalist);
			if (!datalist.isEmpty()) {
				pageNum++;
			}
		}

		adapter.notifyDataSetChanged();
		loadFinish(refershFlag);
	}

	/**
	 * Maps each JSON object to a TaskModel. Keys read with getString are required: a missing one
	 * throws JSONException, which stops the whole page before the adapter is touched, and the
	 * caller turns it into the server-error toast. Optional keys are guarded with has(), and
	 * susStatus, stepIndex, status and isBack default to "".
	 */
	private void parseTaskData(JSONArray result, boolean refershFlag,
			int type) throws Exception {
		List<TaskModel> datalist = new ArrayList<TaskModel>();

		int len = result.length();
		for (int i = 0; i < len; i++) {
			JSONObject item = result.getJSONObject(i);
			TaskModel model = new TaskModel();

			String isFav = item.getString("isfavourite");
			// Only "1" marks a favourite; any other value clears the flag.
			if ("1".equals(isFav)) {
				model.setIsFav(true);
			} else {
				model.setIsFav(false);
			}
			model.setType(type);
			model.setTitle(item.getString("title"));
			model.setPid(item.getString("processId"));
			if (item.has("message_type")) {
				model.setMessage_type(item.getString("message_type"));
			}
			if (item.has("messageId")) {
				model.setMessageId(item.getString("messageId"));
			}
			model.setTime(item.getString("date"));
			model.setCommentJson(item.getString("commentJson"));
			model.setPdfPath(item.getString("pdfPath"));
			model.setWorkFlowId(item.getString("workFlowId"));
			model.setProcessId(item.getString("processId"));
			if (item.has("stayuserId")) {
				model.setStayuserId(item.getString("stayuserId"));
			}
			// isNull is also true for a missing key, so extend is read only when it is present and
			// not JSON null.
			if (!item.isNull("extend")) {
				model.setExtend(item.getString("extend"));
			}
			if (item.has("allInstanceId")) {
				model.setAllId(item.getString("allInstanceId"));
			}
			model.setInstanceId(item.getString("instanceId"));
			model.setItemId(item.getString("itemId"));
			model.setNodeId(item.getString("nodeId"));
			model.setFormId(item.getString("formId"));
			model.setUserId(item.getString("userId"));
			model.setMaster(item.getString("isMaster"));
			model.setSusStatus(item.has("susStatus") ? item
					.getString("susStatus") : "");
			model.setCommentJson(item.getString("commentJson"));
			model.setStepIndex(item.has("stepIndex") ? item
					.getString("stepIndex") : "");
			model.setStatus(item.has("status") ? item.getString("status") : "");
			model.setIsBack(item.has("isBack") ? item.getString("isBack") : "");
			// The owner is stored as the post name too, and onItemClick uses that as the mail's
			// otherName.
			if (item.has("owner")) {
				model.setOwner(item.getString("owner"));
				model.setPostName(item.getString("owner"));
			}
			if (item.has("itemName")) {
				model.setTaskType(item.getString("itemName"));
			}
			if (item.has("sendtime")) {
				model.setSendTime(item.getString("sendtime"));
			}
			datalist.add(model);
		}

		// On refresh, an empty result sets pageNum to 0 and a non-empty one increments it. For
		// example, a refresh returning 10 rows sets pageNum to 1, so the next load-more sends
		// column "1". An empty load-more leaves pageNum where it was.
		if (refershFlag) {
			adapter.addAll(datalist);
			if (datalist.isEmpty()) {
				pageNum = 0;
			} else {
				pageNum++;
			}
		} else {
			adapter.addmore(datalist);
			if (!datalist.isEmpty()) {
				pageNum++;
			}
		}

		adapter.notifyDataSetChanged();
		loadFinish(refershFlag);
	}

	/**
	 * Stamps the refresh time only after a refresh, then stops both the refresh and load-more
	 * indicators.
	 */
	private void loadFinish(boolean upFlag) {
		if (upFlag) {
			lv.setRefreshTime(Utils.getTime());
		}
		lv.stopRefresh();
		lv.stopLoadMore();
	}

}
