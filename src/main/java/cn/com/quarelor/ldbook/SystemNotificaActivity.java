/*
 * Shows a paged list of system notifications for the current account, requested over the push
 * channel and not by a direct HTTP call. Each page request is sent through PushSDK from a
 * background executor under a 15-second timeout. The reply comes back as a SystemEvent on the main
 * thread, where each message becomes a display row and a matching task record, kept at the same
 * index in two parallel lists. Tapping a row opens a popup; confirming it marks the message opened
 * and routes to a notice page, a mail detail, or a task detail fetched over HTTP and handed to
 * WordTool. A SystemNotificaEvent clears both lists and reloads from the first row.
 */
package cn.com.quarelor.ldbook;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.adapter.SystemNotificaAdapter;
import cn.com.quarelor.ldbook.adapter.fragment.ConversationFragment;
import cn.com.quarelor.ldbook.event.IsReadEvent;
import cn.com.quarelor.ldbook.event.SystemEvent;
import cn.com.quarelor.ldbook.event.SystemNotificaEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.SystemPojo;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.DownLoadMoreListView;
import cn.com.quarelor.oa.fragment.MailDetailFragment;
import cn.com.quarelor.oa.fragment.NotifyDetailFragment;
import cn.com.quarelor.oa.mail.MailItem;
import cn.com.quarelor.oa.models.NotifyModel;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.spbook.R;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies the title bar's back item, title text and empty right slot through ConfigureTitleBar.
 */
public class SystemNotificaActivity extends BaseActivity implements
		ConfigureTitleBar {

	/**
	 * Filled from a string resource in onCreate and returned by getBarTitle.
	 */
	String title;
	/**
	 * False until the first page reply arrives, and again after a full reload; decides which toast
	 * an empty reply shows.
	 */
	private boolean isFirst;
	private DownLoadMoreListView system_listview;
	/**
	 * Rows shown by the adapter; list_task holds the task record for the same message at the same
	 * index, so both lists must always be appended and cleared together.
	 */
	private List<SystemPojo> list = new ArrayList<SystemPojo>();
	private List<TaskModel> list_task = new ArrayList<TaskModel>();
	private SystemNotificaAdapter adapter;
	private int totalnum = 0;
	/**
	 * Main-thread handler created in onCreate that carries the request timeout.
	 */
	private Handler mHandler;
	/**
	 * The popup view and window are built on the first tap and reused for every later tap.
	 */
	public View popupWindowNotify;
	private PopupWindow popupWindow2;
	/**
	 * Delays showing the popup; its pending post is removed in onDestroy.
	 */
	private Handler mmhander = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.system_list);
		// Registered before the first request is sent so the SystemEvent reply can be delivered
		// here.
		EventBus.getDefault().register(this);
		title = getString(R.string.system_info);
		mHandler = new Handler();
		initview();
		// The first page starts at row 0; later pages start at the adapter's last row.
		getSystemList(0);
	}

	private void initview() {
		system_listview = (DownLoadMoreListView) findViewById(R.id.system_listview);
		adapter = new SystemNotificaAdapter(this, list);
		system_listview.setOnLoadMoreListener(loadListener);
		system_listview.setAdapter(adapter);
		system_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The position indexes both list and list_task, which dealData relies on after
				// confirmation.
				getpopWindowNotify(position);
			}

		});
	}

	/**
	 * Reports the message as opened, then chooses a destination from the task record: type 2 opens
	 * a notice page, type 1 opens a mail, and any other type opens a mail when messageId is set or
	 * otherwise fetches the task detail over HTTP.
	 */
	private void dealData(int position) {
		TaskModel model = list_task.get(position);
		SystemPojo modelSystem = list.get(position);
		boolean isRead = true;
		// The opened report is built and sent before any branch, so it goes out whichever
		// destination is chosen.
		byte[] b = SendRequest.SetSystemNoticeHasOpen(modelSystem.szMsgID, MyApp
				.getInstance().getAccount().getUserid(), modelSystem.szMsgID,
				model.getType());
		PushSDK.getInstance().sendData(SystemNotificaActivity.this, b);

		// The notice page gets the message's action URL as murl, plus a NotifyModel built from the
		// task record.
		if (model.getType() == 2) {
			NotifyModel notifyModel = new NotifyModel();

			notifyModel.setTitle(model.getTitle());
			notifyModel.setNid(model.getProcessId());
			notifyModel.setTime(model.getTime());
			notifyModel.setAuthor(model.getPostName());

			Bundle bundle = new Bundle();
			bundle.putBoolean("isIm", true);
			bundle.putString("murl", modelSystem.getAction());
			bundle.putSerializable("model", notifyModel);
			FragmentUtil.navigateToInWebviewActivity(SystemNotificaActivity.this,
					NotifyDetailFragment.class, bundle);
		} else if (model.getType() == 1) {

			// For type 1 the processId serves as the mail's message id and the received-mail icon
			// is used.
			MailItem mailItem = new MailItem();
			mailItem.messageId = model.getProcessId();
			mailItem.title = model.getTitle();
			mailItem.date = model.getTime();

			Bundle bundle = new Bundle();
			bundle.putInt("drawable", R.drawable.oa_mail_icon_rec);
			bundle.putSerializable("model", mailItem);
			FragmentUtil.navigateToInNewActivity(SystemNotificaActivity.this,
					MailDetailFragment.class, bundle);
		} else {
			if (!TextUtils.isEmpty(model.getMessageId())) {
				int image = R.drawable.oa_mail_icon_rec;
				// message_type was stored as the string form of an int in onUserEvent, so a JSON
				// value of 1 arrives here as "1" and picks the sent-mail icon.
				if ("1".equals(model.getMessage_type())) {
					image = R.drawable.oa_mail_icon_sent;
				}

				Bundle bundle = new Bundle();
				bundle.putInt("drawable", image);

				MailItem mailItem = new MailItem();
				mailItem.title = model.getTitle();
				mailItem.date = model.getTime();
				mailItem.messageId = model.getMessageId();
				mailItem.otherName = model.getPostName();

				// isRead is never changed, so this flag is always true.
				bundle.putBoolean("refersh", isRead);
				bundle.putSerializable("model", mailItem);
				FragmentUtil.navigateToInNewActivity(
						SystemNotificaActivity.this, MailDetailFragment.class,
						bundle);
			} else {
				// The detail URL is the action plus the processId as a query parameter, e.g.
				// action "/detail" and processId "42" give "/detail?processId=42".
				getInfo_simple(modelSystem.getAction() + "?processId="
						+ model.getProcessId());
			}

		}
	}

	/**
	 * Fetches a task detail and hands it to WordTool. Only the first array element is read, so an
	 * empty array throws a JSONException; nothing opens and a retry toast is shown.
	 */
	public void getInfo_simple(String url) {
		OkHttpUtils.getInstance().get().url(url).build()
				.execute(new MyJsonHttpResponseHandler() {

					@Override
					public void onFailure(Throwable e) {
						super.onFailure(e);
						showInfoFail();
					}

					@Override
					public void onSuccess(JSONArray jsonArray) {
						super.onSuccess(jsonArray);

						try {
							// Fields below are copied only when present and non-null, so a missing
							// key leaves that TaskModel field at its default.
							JSONObject jsonObject = jsonArray.getJSONObject(0);
							TaskModel taskModel = new TaskModel();
							if (!jsonObject.isNull("instanceId")) {
								taskModel.setInstanceId(jsonObject
										.getString("instanceId"));
							}
							if (!jsonObject.isNull("processId")) {
								taskModel.setProcessId(jsonObject
										.getString("processId"));
							}
							if (!jsonObject.isNull("commentJson")) {
								taskModel.setCommentJson(jsonObject
										.getString("commentJson"));
							}
							if (!jsonObject.isNull("extend")) {
								taskModel.setExtend(jsonObject
										.getString("extend"));
							}
							if (!jsonObject.isNull("formId")) {
								taskModel.setFormId(jsonObject
										.getString("formId"));
							}
							if (!jsonObject.isNull("isfavourite")) {
								String isFav = jsonObject
										.getString("isfavourite");
								if ("1".equals(isFav)) {
									taskModel.setIsFav(true);
								} else {
									taskModel.setIsFav(false);
								}
							}
							if (!jsonObject.isNull("itemId")) {
								taskModel.setItemId(jsonObject
										.getString("itemId"));
							}
							if (!jsonObject.isNull("isMaster")) {
								taskModel.setMaster(jsonObject
										.getString("isMaster"));
							}
							if (!jsonObject.isNull("message_type")) {
								taskModel.setMessage_type(jsonObject
										.getString("message_type"));
							}
							// Uses has rather than isNull, so the mere presence of the key decides
							// whether messageId is set.
							if (jsonObject.has("messageId")) {
								taskModel.setMessageId(jsonObject
										.getString("messageId"));
							}
							if (!jsonObject.isNull("owner")) {
								taskModel.setPostName(jsonObject
										.getString("owner"));
							}
							if (!jsonObject.isNull("itemName")) {
								taskModel.setTaskType(jsonObject
										.getString("itemName"));
							}
							if (!jsonObject.isNull("title")) {
								taskModel.setTitle(jsonObject
										.getString("title"));
							}
							if (!jsonObject.isNull("processId")) {
								taskModel.setPid(jsonObject
										.getString("processId"));
							}
							if (!jsonObject.isNull("date")) {
								taskModel.setTime(jsonObject.getString("date"));
							}
							if (!jsonObject.isNull("commentJson")) {
								taskModel.setCommentJson(jsonObject
										.getString("commentJson"));
							}
							if (!jsonObject.isNull("pdfPath")) {
								taskModel.setPdfPath(jsonObject
										.getString("pdfPath"));
							}
							if (!jsonObject.isNull("workFlowId")) {
								taskModel.setWorkFlowId(jsonObject
										.getString("workFlowId"));
							}
							if (!jsonObject.isNull("nodeId")) {
								taskModel
										.setNodeId(jsonObject.getString("nodeId"));
							}
							if (!jsonObject.isNull("formId")) {
								taskModel
										.setFormId(jsonObject.getString("formId"));
							}
							if (!jsonObject.isNull("userId")) {
								taskModel
										.setUserId(jsonObject.getString("userId"));
							}
							if (!jsonObject.isNull("type")) {
								taskModel
										.setType(jsonObject.getInt("type"));
							}
							if (!jsonObject.isNull("isOver")) {
								taskModel
										.setOver(jsonObject.getString("isOver"));
							}
							if (!jsonObject.isNull("stayuserId")) {
								taskModel.setStayuserId(jsonObject
										.getString("stayuserId"));
							}

							// Message type "2" always calls callHand with true; other types derive
							// the flag from type and isOver below.
							if ("2".equals(taskModel.getMessage_type())) {
								WordTool
										.callHand(SystemNotificaActivity.this, "", taskModel, true);
							} else {
								// The flag is false only for type 0 or 14 that is not "OVER": type
								// 0 with isOver "1" gives false, type 14 with isOver "OVER" gives
								// true, and type 3 gives true.
								boolean isMainUser = ((taskModel.getType() == 0 || taskModel
										.getType() == 14) && !"OVER".equals(taskModel.getOver())) ? false : true;
								WordTool.callHand(SystemNotificaActivity.this, "",
										taskModel, isMainUser);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							showInfoFail();
						}
					}
				});
	}

	/**
	 * Wrapped in runOnUiThread so it can be called from the HTTP callbacks whatever thread they
	 * run on.
	 */
	private void showInfoFail() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SystemNotificaActivity.this,
						getString(R.string.request_fail_retry), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Requests one page of 15 messages starting at the given row; the answer is not returned here
	 * but arrives later as a SystemEvent.
	 */
	public void getSystemList(long starlines) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showProgressDialog(R.string.geting_request_tip);
			}
		});
		// Each call posts a fresh timeout; removeCallbacks in onUserEvent clears every pending
		// copy once any reply arrives.
		mHandler.postDelayed(setadmingrouptimeOut, 15 * 1000);
		final long st = starlines;
		// The request is built and sent on the app's executor, off the main thread.
		MyApp.getInstance().getExcutorService().submit(new Runnable() {

			@Override
			public void run() {
				byte[] b = SendRequest.GetSystemNotifyMsg(MyApp.getInstance()
						.getAccount().getUserid(), st, 15);
				PushSDK.getInstance().sendData(SystemNotificaActivity.this, b);
			}

		});
	}

	/**
	 * Fires only if no reply has arrived 15 seconds after a request, closing the progress dialog
	 * and asking the user to retry.
	 */
	private Runnable setadmingrouptimeOut = new Runnable() {
		public void run() {
			dismissProgressDialog();
			Toast.makeText(SystemNotificaActivity.this,
					getString(R.string.request_fail_retry), Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public BarItem getLeft() {
		BarItem item = new BarItem();
		item.drawable = cn.com.quarelor.word.R.drawable.back;
		item.listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same exit path as the hardware back key in onKeyDown: post IsReadEvent, finish,
				// and slide out to the right.
				EventBus.getDefault().post(new IsReadEvent());
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		};
		return item;
	}

	@Override
	public String getBarTitle() {
		return title;
	}

	@Override
	public BarItem getRight() {
		// No right-hand bar item is supplied.
		return null;
	}

	private DownLoadMoreListView.DownOnLoadMoreListener loadListener = new DownLoadMoreListView.DownOnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			// Continues from the adapter's last row, so the next page follows the rows already
			// shown.
			long starlines = adapter.getLastRow();
			getSystemList(starlines);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters and drops the pending timeout and popup posts so none of them run against a
		// finished activity.
		EventBus.getDefault().unregister(this);
		mHandler.removeCallbacks(setadmingrouptimeOut);
		mmhander.removeCallbacks(mgetrunnable);
	}

	/**
	 * Handles a page reply: cancels the timeout, appends each message to both lists, then
	 * refreshes the list view.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(SystemEvent event) {
		dismissProgressDialog();
		mHandler.removeCallbacks(setadmingrouptimeOut);
		event.getSzUserID();
		totalnum = event.getiTotalMsgNum();
		for (int i = 0; i < event.getvSystemNotifyMsgInfoList().size(); i++) {
			Method.SystemNotifyMsgInfo infos = event.getvSystemNotifyMsgInfoList().get(
					i);
			SystemPojo info = new SystemPojo();
			TaskModel taskModel = new TaskModel();
			info.setSzDstUserID(infos.szDstUserID);
			JSONObject jsonObject;
			try {
				// text, name, imageUrl and type are read with getString and getInt, which throw
				// when missing; the exception skips the remaining keys for that message, but the
				// message is still appended below, keeping both lists aligned.
				jsonObject = new JSONObject(infos.szMsgContent);
				info.setSzMsgContent(jsonObject.getString("text"));
				info.setTitle(jsonObject.getString("name"));
				info.setImageUrl(jsonObject.getString("imageUrl"));
				info.setType(jsonObject.getInt("type"));
				if (!jsonObject.isNull("action")) {
					info.setAction(jsonObject.getString("action"));
				}
				if (!jsonObject.isNull("processId")) {
					info.setProcessId(jsonObject.getString("processId"));
				}
				if (!jsonObject.isNull("instanceId")) {
					taskModel.setInstanceId(jsonObject.getString("instanceId"));
				}
				if (!jsonObject.isNull("processId")) {
					taskModel.setProcessId(jsonObject.getString("processId"));
				}
				if (!jsonObject.isNull("commentJson")) {
					taskModel.setCommentJson(jsonObject.getString("commentJson"));
				}
				if (!jsonObject.isNull("extend")) {
					taskModel.setExtend(jsonObject.getString("extend"));
				}
				if (!jsonObject.isNull("formId")) {
					taskModel.setFormId(jsonObject.getString("formId"));
				}
				if (!jsonObject.isNull("isfavourite")) {
					String isFav = jsonObject.getString("isfavourite");
					if ("1".equals(isFav)) {
						taskModel.setIsFav(true);
					} else {
						taskModel.setIsFav(false);
					}
				}
				if (!jsonObject.isNull("itemId")) {
					taskModel.setItemId(jsonObject.getString("itemId"));
				}
				if (!jsonObject.isNull("isMaster")) {
					taskModel.setMaster(jsonObject.getString("isMaster"));
				}
				if (!jsonObject.isNull("message_type")) {
					// Read as an int and converted to a string, unlike getInfo_simple, which reads
					// message_type as a string.
					taskModel.setMessage_type(jsonObject
							.getInt("message_type")
							+ "");
				}
				if (!jsonObject.isNull("messageId")) {
					taskModel.setMessageId(jsonObject.getString("messageId"));
				}
				if (!jsonObject.isNull("owner")) {
					taskModel.setPostName(jsonObject.getString("owner"));
				}
				if (!jsonObject.isNull("itemName")) {
					taskModel.setTaskType(jsonObject.getString("itemName"));
				}
				if (!jsonObject.isNull("title")) {
					taskModel.setTitle(jsonObject.getString("title"));
				}
				if (!jsonObject.isNull("processId")) {
					taskModel.setPid(jsonObject.getString("processId"));
				}
				if (!jsonObject.isNull("sendtime")) {
					// Here the task time comes from sendtime, while getInfo_simple reads it from
					// date.
					taskModel.setTime(jsonObject.getString("sendtime"));
				}
				if (!jsonObject.isNull("commentJson")) {
					taskModel.setCommentJson(jsonObject.getString("commentJson"));
				}
				if (!jsonObject.isNull("pdfPath")) {
					taskModel.setPdfPath(jsonObject.getString("pdfPath"));
				}
				if (!jsonObject.isNull("workFlowId")) {
					taskModel.setWorkFlowId(jsonObject.getString("workFlowId"));
				}
				if (!jsonObject.isNull("nodeId")) {
					taskModel.setNodeId(jsonObject.getString("nodeId"));
				}
				if (!jsonObject.isNull("formId")) {
					taskModel.setFormId(jsonObject.getString("formId"));
				}
				if (!jsonObject.isNull("userId")) {
					taskModel.setUserId(jsonObject.getString("userId"));
				}
				if (!jsonObject.isNull("type")) {
					taskModel.setType(jsonObject.getInt("type"));
				}

				if (!jsonObject.isNull("stayuserId")) {
					taskModel.setStayuserId(jsonObject.getString("stayuserId"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Set outside the try, so these transport fields are filled even when the content JSON
			// fails to parse.
			info.setSzMsgID(infos.szMsgID);
			info.setSzSrcUserID(infos.szSrcUserID);
			info.setSzSrcUserName(infos.szSrcUserName);
			// The row shows the formatted string; the raw value is kept so the popup can format it
			// differently through getRealTime.
			info.setUlTime(realtime(infos.ulTime));
			info.setaLongtime(infos.ulTime);
			list.add(info);
			list_task.add(taskModel);
		}

		// Ends the list's load-more state before the refresh, so another page can be requested.
		system_listview.onLoadMoreComplete();
		adapter.notifyDataSetChanged();

		// The first reply after creation or a reload shows no_system_info when empty; any later
		// empty reply shows no_more_info.
		if (!isFirst) {
			isFirst = true;
			if (event.getvSystemNotifyMsgInfoList().size() == 0) {
				Toast.makeText(SystemNotificaActivity.this,
						getString(R.string.no_system_info), Toast.LENGTH_SHORT).show();
			}
		} else {
			if (event.getvSystemNotifyMsgInfoList().size() == 0) {
				Toast.makeText(SystemNotificaActivity.this,
						getString(R.string.no_more_info), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Fills the shared popup with the tapped message and schedules it to appear; the OK button
	 * routes the message through dealData.
	 */
	private void getpopWindowNotify(final int position) {
		String title = list.get(position).getTitle();
		String name = list.get(position).getSzSrcUserName();
		String time = getRealTime(list.get(position).getaLongtime());
		String content = list.get(position).getSzMsgContent();

		if (popupWindow2 == null) {
			LayoutInflater inflater = LayoutInflater
					.from(SystemNotificaActivity.this);
			popupWindowNotify = inflater.inflate(R.layout.notify_window, null);
			popupWindow2 = new PopupWindow(popupWindowNotify,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			popupWindow2.setBackgroundDrawable(new BitmapDrawable());
			popupWindow2.setAnimationStyle(R.style.popupAnimation);
		}

		Button cancel = (Button) popupWindowNotify.findViewById(R.id.button1);
		Button okey = (Button) popupWindowNotify.findViewById(R.id.button2);
		cancel.setText(getString(R.string.close));
		TextView newnotify_title = (TextView) popupWindowNotify
				.findViewById(R.id.newnotify_title);
		TextView tab = (TextView) popupWindowNotify.findViewById(R.id.tab);
		tab.setText("  " + getString(R.string.system_info));
		newnotify_title.setText(title);
		TextView newnotify_name = (TextView) popupWindowNotify
				.findViewById(R.id.newnotify_name);
		newnotify_name.setText(name);
		// The plain name and time views are hidden, and the system-style name and time views below
		// show the same values.
		newnotify_name.setVisibility(View.GONE);
		TextView newnotify_time = (TextView) popupWindowNotify
				.findViewById(R.id.newnotify_time);
		newnotify_time.setText(time);
		newnotify_time.setVisibility(View.GONE);

		TextView newnotify_sysname = (TextView) popupWindowNotify
				.findViewById(R.id.newnotify_sysname);
		newnotify_sysname.setVisibility(View.VISIBLE);
		newnotify_sysname.setText(name);
		TextView newnotify_systime = (TextView) popupWindowNotify
				.findViewById(R.id.newnotify_systime);
		newnotify_systime.setVisibility(View.VISIBLE);
		newnotify_systime.setText(time);

		TextView newnotify_content = (TextView) popupWindowNotify
				.findViewById(R.id.newnotify_content);
		newnotify_content.setText(content);
		// Listeners are replaced on every call, so OK always acts on the most recently tapped
		// position.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow2.dismiss();
			}
		});
		okey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dealData(position);
				popupWindow2.dismiss();
			}
		});
		// The popup is shown 500 ms later by mgetrunnable, not immediately.
		mmhander.postDelayed(mgetrunnable, 500);
	}

	// Shows the notification popup centred on screen
	private Runnable mgetrunnable = new Runnable() {

		@Override
		public void run() {
			if (popupWindow2 != null) {
				// button1 serves only as the anchor view that showAtLocation needs; the popup
				// itself is centred with no offset.
				popupWindow2.showAtLocation((View) popupWindowNotify
						.findViewById(R.id.button1), Gravity.CENTER, 0, 0);
			}
		}
	};

	/**
	 * Formats a message time for a list row; whatever the COMPARE_LONG comparison and whether the
	 * date is today, the result is creatTime formatted by getDateMMddHHmm.
	 */
	public String realtime(final long creatTime) {
		String time = "";
		String date = "";
		if (creatTime < ConversationFragment.COMPARE_LONG) {
			String todayDate = NameKeyStorage.getDateMMdd();
			date = NameKeyStorage.getDateMMdd(Long.valueOf(creatTime));
			if (todayDate.equals(date)) {
				time = NameKeyStorage.getDateMMddHHmm(Long.valueOf(creatTime));
			} else {
				time = NameKeyStorage.getDateMMddHHmm(Long.valueOf(creatTime));
			}
		} else {
			String todayDate = NameKeyStorage.getDateMMdd();
			date = NameKeyStorage.getDateMMdd(Long.valueOf(creatTime));
			if (todayDate.equals(date)) {
				time = NameKeyStorage.getDateMMddHHmm(Long.valueOf(creatTime));
			} else {
				time = NameKeyStorage.getDateMMddHHmm(Long.valueOf(creatTime));
			}
		}
		return time;
	}

	public String getRealTime(long realtime) {
		// Used for the popup's time line, formatting the raw time kept on each row.
		String alltime = Utils.getFormatDateTime2(realtime);
		return alltime;
	}

	/**
	 * Full reload: resetting isFirst makes an empty first page show no_system_info, and both lists
	 * are cleared together before row 0 is requested again.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(SystemNotificaEvent event) {
		isFirst = false;
		list.clear();
		list_task.clear();
		getSystemList(0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first back press, not on auto-repeat, then still passes the key to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			EventBus.getDefault().post(new IsReadEvent());
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
