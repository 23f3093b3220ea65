/*
 * Shows one meeting in one of two modes: composing a new meeting, or viewing an existing row
 * loaded from the local database, with one grid for directory employees and one for temporary
 * contacts. Each change is sent as a binary request through PushSDK, and a 15-second timeout
 * runnable is posted on mHandler at the same time. The EventBus subscribers for create, add,
 * delete, end, dismiss and failure results cancel the matching timeout, close the shared wait
 * dialog and refresh the grids. Temporary contacts are first registered over HTTP, and the user
 * ids that come back are then added to the meeting as ordinary members. A new meeting with
 * temporary contacts therefore goes through these steps in order: create request,
 * CreateMeetingEvent, tmp_user POST, add-member request, AddMeetingMemberSuccessEvent.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.adapter.ContactGridAdapter;
import cn.com.quarelor.ldbook.adapter.ContactGridAdapter.DelMemberListener;
import cn.com.quarelor.ldbook.event.AddMeetingMemberSuccessEvent;
import cn.com.quarelor.ldbook.event.CreateMeetingEvent;
import cn.com.quarelor.ldbook.event.DelMeetingMemberEvent;
import cn.com.quarelor.ldbook.event.DismissMeetingevent;
import cn.com.quarelor.ldbook.event.EndMeetingSuccessEvent;
import cn.com.quarelor.ldbook.event.MeetingFailEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ContactGridItem;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.MeetingPojo;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method.FontInfo;
import cn.com.quarelor.ldbook.web.Method.MessageType;
import cn.com.quarelor.ldbook.web.Method.StrList;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.oa.widgets.TimeDialogBuilder;
import cn.com.quarelor.oa.widgets.TimeDialogBuilder.TimePickCallback;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also its own title-bar configuration, the click listener for the popup, time,
 * arrow and import views, and the callback for the time picker.
 */
public class MeetingDetailActivity extends BaseActivity implements
		ConfigureTitleBar, OnClickListener, TimePickCallback {

	private GridView remoteGridView, localGridView;
	private EditText tittleET, suggestionEdit;
	private View popupWindowView;
	private PopupWindow popupWindow;
	private TextView timeView, remoteTV, localTV;
	/**
	 * Read once from the "isCreate" extra. When true, the meeting is still being composed and
	 * nothing has been persisted yet; many handlers below branch on this flag.
	 */
	private boolean isCreate;
	/**
	 * Stays null while composing until CreateMeetingEvent arrives. Afterwards it is replaced by
	 * event payloads and by database reloads, and most view-mode code reads it without a null
	 * check.
	 */
	private MeetingPojo meetingPojo;
	/**
	 * The only wait dialog, shared by every request flow. showDialog and showRequestDialog replace
	 * it, and each result handler and timeout dismisses it.
	 */
	private Dialog waitCreateDialog;
	/**
	 * adapter holds directory employees and fromContact holds temporary contacts. Both use the
	 * same delete listener.
	 */
	private ContactGridAdapter adapter, fromContact;
	/**
	 * Directory person ids currently shown or selected. In create mode they become the member list
	 * sent with CreateMeeting.
	 */
	private ArrayList<String> employeeIds = new ArrayList<String>();
	/**
	 * User ids returned by tmp_user registration that are waiting to be added as members. They are
	 * cleared after the add succeeds and are paired by index with contactIds.
	 */
	private ArrayList<String> temIds = new ArrayList<String>();
	/**
	 * Temporary contacts picked in LocalContactActivity that have not yet been registered on the
	 * server.
	 */
	private List<ContactGridItem> contactIds = new ArrayList<ContactGridItem>();
	private Handler mHandler;
	private AsyncHttpClient httpClient;
	/**
	 * tmpNames is a comma-terminated list of names, for example "Ann,Bob,". A non-empty value
	 * triggers tmp_user registration. createLocalID records create-mode picks as "localID- - ,"
	 * entries.
	 */
	private String mettingTitle, dateTime, tmpNames, createLocalID;
	/**
	 * Maps temporary user id to nickname, filled from the server's responses.
	 */
	private Map<String, String> tmpNameMap;
	/**
	 * Employee ids from the last picker result in view mode. They are kept until the add succeeds
	 * so the tip message can name the new members.
	 */
	private ArrayList<String> emplyeeList;

	/**
	 * Fires 15 seconds after a create request if neither CreateMeetingEvent nor a create failure
	 * has removed it, and offers a retry.
	 */
	private Runnable timeOut = new Runnable() {
		@Override
		public void run() {

			if (waitCreateDialog != null)
				waitCreateDialog.dismiss();
			showcreatefaileddialog();
		}
	};

	/**
	 * Cancels every HTTP request started with this activity as its context and interrupts any that
	 * are in flight.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		httpClient.cancelRequests(this, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			backClick();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Removes all four pending timeouts before finishing, so none of them can open a dialog over a
	 * finishing activity.
	 */
	private void backClick() {
		System.out.println("backClick is clicked");

		mHandler.removeCallbacks(timeOut);
		mHandler.removeCallbacks(addtimeOut);
		mHandler.removeCallbacks(dismisstimeOut);
		mHandler.removeCallbacks(deletetimeOut);

		MeetingDetailActivity.this.finish();

	}

	/**
	 * Clears any pending timeouts, then unregisters from EventBus, which pairs with the register
	 * call in onCreate. Without this the bus would keep delivering events to this instance after
	 * it is destroyed.
	 */
	protected void onDestroy() {

		if (timeOut != null || deletetimeOut != null || dismisstimeOut != null
				|| addtimeOut != null) {
			mHandler.removeCallbacks(timeOut);
			mHandler.removeCallbacks(addtimeOut);
			mHandler.removeCallbacks(dismisstimeOut);
			mHandler.removeCallbacks(deletetimeOut);
		}

		EventBus.getDefault().unregister(this);
		super.onDestroy();
	};

	/**
	 * Posted after an add-member request. Unlike the create and dismiss timeouts, it only shows a
	 * toast and closes the dialog, with no retry.
	 */
	private Runnable addtimeOut = new Runnable() {

		@Override
		public void run() {

			Toast.makeText(
					MeetingDetailActivity.this,
					MyApp.getContext().getResources()
							.getString(R.string.request_fail),
					Toast.LENGTH_SHORT).show();

			if (waitCreateDialog != null)
				waitCreateDialog.dismiss();

		}
	};

	/**
	 * Posted by quitMeeting. It is cleared when DelMeetingMemberEvent arrives.
	 */
	private Runnable deletetimeOut = new Runnable() {

		@Override
		public void run() {

			Toast.makeText(MeetingDetailActivity.this,
					getString(R.string.request_fail), Toast.LENGTH_SHORT)
					.show();

			if (waitCreateDialog != null)
				waitCreateDialog.dismiss();

		}
	};

	/**
	 * Posted after a DismissMeeting request and cleared by DismissMeetingevent. It offers a retry
	 * dialog.
	 */
	private Runnable dismisstimeOut = new Runnable() {

		@Override
		public void run() {

			if (waitCreateDialog != null)
				waitCreateDialog.dismiss();

			showdismissfaileddialog();

		}
	};

	/**
	 * OK resends DismissMeeting with the creator id and reposts the same timeout, so the retry can
	 * repeat until a DismissMeetingevent arrives. Cancel closes the screen.
	 */
	private void showdismissfaileddialog() {

		new TwDialogBuilder(this).setTitle(R.string.notice)
				.setMessage(getString(R.string.request_fail_retry))
				.setPositiveButton(cn.com.quarelor.oa.R.string.ok, new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {

						byte[] byteData = SendRequest
								.DismissMeeting(meetingPojo.getCreaterId(),
										meetingPojo.getMeetId());
						PushSDK.getInstance().sendData(
								MeetingDetailActivity.this, byteData);
						showDialog();
						mHandler.postDelayed(dismisstimeOut, 15000);

					}
				})
				.setNegativeButton(R.string.cancel,
						new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {

						MeetingDetailActivity.this.finish();
					}
				}).create().show();
	}

	/**
	 * OK reruns createMessting, which validates again, so a chosen time that has passed in the
	 * meantime now fails validation. Cancel closes the screen.
	 */
	private void showcreatefaileddialog() {

		new TwDialogBuilder(this)
		.setTitle(R.string.notice)
		.setMessage(getString(R.string.request_fail_retry))
		.setPositiveButton(cn.com.quarelor.oa.R.string.ok, new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

				createMessting();

			}
		})
		.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

				MeetingDetailActivity.this.finish();
			}
		}).create().show();
	}

	/**
	 * Opens ForwardActivity in checked mode with the employee grid's current ids preselected. The
	 * result comes back under request code 3036.
	 */
	private OnClickListener remoteListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(MeetingDetailActivity.this,
					ForwardActivity.class);
			intent.putExtra("checked", true);
			intent.putExtra("ids", adapter.getIds());
			MeetingDetailActivity.this.startActivityForResult(intent, 3036);
		}
	};

	/**
	 * Passes the existing local-ID string, taken first from the saved meeting and otherwise from
	 * createLocalID, so the picker can see earlier picks. The result comes back under 3037.
	 */
	private OnClickListener localListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(MeetingDetailActivity.this,
					LocalContactActivity.class);

			if (meetingPojo != null
					&& !TextUtils.isEmpty(meetingPojo.getLocalIDs())) {

				intent.putExtra("ids", meetingPojo.getLocalIDs());

			} else if (!TextUtils.isEmpty(createLocalID)) {

				intent.putExtra("ids", createLocalID);
			}

			startActivityForResult(intent, 3037);
		}
	};
	/**
	 * Set by a delete click just before quitMeeting. DelMeetingMemberEvent sends the "left" tip
	 * only while this is true and then resets it, so removals not started here produce no tip.
	 */
	private boolean needPushNotify;

	/**
	 * Removes one member id through push, with the current user as the requester. It is used both
	 * to remove other members and to leave the meeting oneself.
	 */
	private void quitMeeting(String pid) {
		StrList list = new StrList();
		list.add(pid);
		byte[] byteData = SendRequest.DelMeetingMember(MyApp.getInstance().getAccount()
				.getUserid(), meetingPojo.getMeetId(), list);
		PushSDK.getInstance().sendData(this, byteData);
		showDialog();
		mHandler.postDelayed(deletetimeOut, 15000);
	}

	/**
	 * Shared by both grids. The item passed in tells which list it belongs to: an empty id means a
	 * temporary contact picked while composing.
	 */
	private DelMemberListener delListener = new DelMemberListener() {

		@Override
		public void delMember(ContactGridItem data) {

			// In create mode only local state changes and nothing is sent, because the meeting
			// does not exist on the server yet.
			if (isCreate) {
				contactIds.remove(data);
				String ids = "";
				if (TextUtils.isEmpty(data.getId())
						&& createLocalID != null) {
					// Drops every entry equal to the deleted name, so two contacts with the same
					// name both disappear. Example: "Ann,Bob,Ann," with Ann deleted becomes
					// "Bob,".
					String[] nameArray = tmpNames.split(",");
					String tempNames = "";
					for (String name : nameArray) {
						if (!TextUtils.isEmpty(name)) {
							if (!name.equals(data.getName())) {
								tempNames += name + ",";
							}
						}
					}
					tmpNames = tempNames;
					// Keeps the entries whose first dash-separated field differs from the item's
					// local ID. Example: "12- - ,15- - ," with local ID 12 deleted becomes "15- -
					// ,".
					String[] idArray = createLocalID.split(",");
					for (String id : idArray) {
						if (!TextUtils.isEmpty(id)) {
							String[] s = id.split("-");
							if (!TextUtils.isEmpty(s[0])) {
								if (!s[0].equals("" + data.getLocalID())) {
									ids += id + ",";
								}
							}
						}
					}
					createLocalID = ids;
					fromContact.remove(data);
					fromContact.notifyDataSetChanged();
					localTV.setText(String.format(C.FROM_CONTACTS,
							fromContact.getCount() - 1));
				} else {
					if (employeeIds != null) {
						// Scans from the end and stops at the first match, so only one occurrence
						// of the id is removed.
						for (int i = employeeIds.size() - 1; i >= 0; i--) {
							if (employeeIds.get(i).equals(data.getId())) {
								employeeIds.remove(i);
								break;
							}
						}
					}

					adapter.remove(data);
					adapter.notifyDataSetChanged();

					remoteTV.setText(String.format(C.FROM_DEPART,
							adapter.getCount() - 1));
				}
			} else {
				// For an existing meeting, ids starting with "#" are temporary users. They are
				// also removed on the server by a GET request that has no response handler, so its
				// result is never checked.
				if (data.getId().startsWith("#")) {
					httpClient
							.get(MeetingDetailActivity.this,
									String.format("http://meeting-server.example:26064/api/remove_tmpuser?userid=%s",
											Uri.encode(data.getId())), null);
				}
				needPushNotify = true;
				quitMeeting(data.getId());
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.metting_detail);
		EventBus.getDefault().register(this);
		isCreate = getIntent().getBooleanExtra("isCreate", false);
		initView();
		// Both labels start at zero before the adapters are filled.
		remoteTV.setText(String.format(C.FROM_DEPART, 0));
		localTV.setText(String.format(C.FROM_CONTACTS, 0));
		mHandler = new Handler();
		// The two adapters differ only in their placeholder icon. The add tile opens the matching
		// picker, and the delete tile goes through delListener.
		adapter = new ContactGridAdapter(this, R.drawable.people_icon);
		fromContact = new ContactGridAdapter(this, R.drawable.tmp_user);
		adapter.setAddListener(remoteListener);
		adapter.setDelListener(delListener);
		fromContact.setDelListener(delListener);
		fromContact.setAddListener(localListener);
		remoteGridView.setAdapter(adapter);
		localGridView.setAdapter(fromContact);
		httpClient = new AsyncHttpClient();
		// HTTP timeout of 30 seconds, separate from the 15-second push timeouts.
		httpClient.setTimeout(30 * 1000);
		tmpNameMap = new HashMap<String, String>();
		// Create mode: the time defaults to now and can be tapped to open the picker. Comment,
		// import and arrow views are hidden, deletion is enabled, and an empty addAll initialises
		// both grids.
		if (isCreate) {
			timeView.setText(DateUtil.currentTime());
			timeView.setOnClickListener(this);
			dateTime = timeView.getText().toString();
			findViewById(R.id.suggestion_edit).setVisibility(View.GONE);
			findViewById(R.id.content).setVisibility(View.GONE);
			findViewById(R.id.btn_import).setVisibility(View.GONE);
			findViewById(R.id.arrow).setVisibility(View.GONE);
			adapter.showDelete();
			fromContact.showDelete();
			adapter.addAll(new ArrayList<ContactGridItem>());
			fromContact.addAll(new ArrayList<ContactGridItem>());
		} else {

			// View mode: loads the row by primary key from the "mId" extra, which defaults to 0.
			meetingPojo = new Select().from(MeetingPojo.class)
					.where("Id=?", getIntent().getLongExtra("mId", 0))
					.executeSingle();

			if (meetingPojo != null) {
				// Only the meeting's creator gets delete buttons on the grids.
				if (MyApp.getInstance().getAccount().getUserid()
						.equals(meetingPojo.getCreaterId())) {
					adapter.showDelete();
					fromContact.showDelete();
				}
			}
			findViewById(R.id.btn_import).setOnClickListener(this);
			findViewById(R.id.arrow).setOnClickListener(this);
			tittleET.setEnabled(false);
			tittleET.setText(meetingPojo.getMeetingName());
			// The stored start time is in seconds and is multiplied by 1000 to get milliseconds
			// for formatting.
			dateTime = DateUtil.formatTime(meetingPojo.getStartTime() * 1000);
			timeView.setText(dateTime);
			String comment = meetingPojo.getComment();
			if (!TextUtils.isEmpty(comment)) {
				// The comment is stored as "header$^$body" by postComment, and the Unicode escapes
				// match that literal "$^$" separator. The body is shown only when the split gives
				// exactly two parts.
				String[] commentArray = comment.split("\\u0024\\u005E\\u0024");
				if (commentArray.length == 2) {
					suggestionEdit.setText(commentArray[1]);
				}
			}

			if (TextUtils.isEmpty(meetingPojo.getLocalIDs())) {
				findViewById(R.id.arrow).setVisibility(View.GONE);
			}
			showGridView();
		}

	}

	/**
	 * Rebuilds both grids from meetingPojo. Employees come from the in-memory cache right away;
	 * temporary users need a network request.
	 */
	private void showGridView() {

		employeeIds.clear();
		temIds.clear();
		// The id strings end with a comma, so empty pieces are skipped. Example: "a,b," gives [a,
		// b].
		if (!TextUtils.isEmpty(meetingPojo.getEmployeeIDs())) {
			String[] ids = meetingPojo.getEmployeeIDs().split(",");
			for (String id : ids) {
				if (!TextUtils.isEmpty(id)) {
					employeeIds.add(id);
				}
			}
			convertEmployeeGridItem();
		}

		if (!UtilsHelper.haveInternet()) {
			ToastUtil.showMessage(this, R.string.network_not_available);
		} else {

			if (!TextUtils.isEmpty(meetingPojo.getContactsIDs())) {

				showRequestDialog();
				// Fetches the meeting's users to map user id to nickname. The wait dialog is
				// dismissed in both callbacks.
				httpClient.get(this, String.format("http://meeting-server.example:26064/api/meetingusers?meetingId=%s&cid=%s",
						meetingPojo.getMeetId(), MyApp.getInstance().getAccount().getCid()),
						new JsonHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {

								super.onSuccess(statusCode, headers, response);
								if (waitCreateDialog != null) {
									waitCreateDialog.dismiss();
								}
								try {

									JSONArray jarray = response
											.getJSONArray("data");
									// The map is cleared before it is refilled, so users removed
									// on the server do not remain.
									tmpNameMap.clear();
									int length = jarray.length();

									for (int i = 0; i < length; i++) {
										JSONObject jobj = jarray
												.getJSONObject(i);
										tmpNameMap.put(jobj.getString("userid"),
												jobj.getString("nickname"));
									}

									if (!TextUtils.isEmpty(meetingPojo
											.getContactsIDs())) {
										convertTmpUserGridItem();
									}

								} catch (JSONException e) {
									e.printStackTrace();
									Logger.e(e.getMessage());
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {

								super.onFailure(statusCode, headers,
										responseString, throwable);
								if (waitCreateDialog != null) {
									waitCreateDialog.dismiss();
								}
								if (MeetingDetailActivity.this != null) {
									Toast.makeText(MeetingDetailActivity.this,
											getString(R.string.request_tmp_account_fail),
											Toast.LENGTH_SHORT).show();
								}
							}
						});
			} else {
				// With no temporary contacts, an empty list clears that grid and the arrow is
				// hidden.
				fromContact.addAll(new ArrayList<ContactGridItem>());
				findViewById(R.id.arrow).setVisibility(View.GONE);
			}
		}
	}

	private void initView() {
		remoteGridView = (GridView) findViewById(R.id.menu_gridView);
		localGridView = (GridView) findViewById(R.id.contact_index_listview);
		tittleET = (EditText) findViewById(R.id.alertTitle);
		suggestionEdit = (EditText) findViewById(R.id.suggestion_edit);
		timeView = (TextView) findViewById(R.id.time);
		remoteTV = (TextView) findViewById(R.id.name);
		localTV = (TextView) findViewById(R.id.bar_title);
	}

	@Override
	public BarItem getLeft() {

		BarItem barItem = new BarItem();
		barItem.drawable = R.drawable.back;
		return barItem;
	}

	@Override
	public String getBarTitle() {

		return isCreate ? getString(R.string.create_meet) : getString(R.string.meet_detail);
	}

	@Override
	public BarItem getRight() {

		// Create mode gets a text button that submits through createMessting. View mode gets a
		// "more" icon whose clicks arrive in onClick under btn_right.
		BarItem barItem;
		if (isCreate) {
			barItem = new BarItem();
			barItem.title = getString(R.string.over);
			barItem.listener = new OnClickListener() {

				@Override
				public void onClick(View v) {

					createMessting();
				}
			};
		} else {
			barItem = new BarItem();
			barItem.drawable = R.drawable.btn_more;
			barItem.listener = this;
		}
		return barItem;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_right:
			// Both edit fields lose the soft keyboard before the full-screen popup opens.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(tittleET.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(suggestionEdit.getWindowToken(), 0);
			popupWindowView = LayoutInflater.from(this).inflate(
					R.layout.group_edit_window, null);
			popupWindow = new PopupWindow(popupWindowView,
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.popupAnimation);
			// The creator sees only button2, relabelled, which dismisses the meeting. Everyone
			// else sees only button1, which leaves the meeting.
			if (MyApp.getInstance().getAccount().getUserid()
					.equals(meetingPojo.getCreaterId())) {
				popupWindowView.findViewById(R.id.button1).setVisibility(
						View.GONE);
				popupWindowView.findViewById(R.id.button2).setOnClickListener(
						this);
				((Button) popupWindowView.findViewById(R.id.button2))
						.setText(R.string.jshy);
				popupWindowView.findViewById(R.id.button3).setVisibility(
						View.GONE);
				popupWindowView.findViewById(R.id.button4).setVisibility(
						View.GONE);
			} else {
				Button btn = (Button) popupWindowView.findViewById(R.id.button1);
				btn.setText(R.string.tchy);
				btn.setOnClickListener(this);
				popupWindowView.findViewById(R.id.button2).setVisibility(
						View.GONE);
				popupWindowView.findViewById(R.id.button3).setVisibility(
						View.GONE);
				popupWindowView.findViewById(R.id.button4).setVisibility(
						View.GONE);
			}
			popupWindowView.findViewById(R.id.back).setOnClickListener(this);
			popupWindow.showAtLocation(
					(View) popupWindowView.findViewById(R.id.button1), Gravity.CENTER,
					0, 0);

			break;
		case R.id.button1:

			// Leaving: after confirmation a tip is sent to the meeting, saved locally and
			// broadcast. Then quitMeeting removes the current user, and the resulting
			// DelMeetingMemberEvent with isMe closes the screen.
			new TwDialogBuilder(this)
			.setTitle(R.string.attention)
			.setMessage(
					getString(R.string.nqdytchym))
			.setPositiveButton(cn.com.quarelor.oa.R.string.ok, new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {

					FontInfo fontInfo = new FontInfo();
					fontInfo.szFontType = getString(R.string.song_typeface);
					fontInfo.fontSize = 9;
					fontInfo.fontColor = 0x6E6E6E;

					String tip = MyApp.getInstance().getAccount().getName()
							+ getString(R.string.tchy);
					String msgId = TimeBasedUUIDGenerator
							.generateId();
					byte[] byteData = SendRequest.MeetMessage(
							meetingPojo.getMeetId(),
							meetingPojo.getMeetingName(), MyApp
									.getInstance().getAccount().getUserid(),
							MyApp.getInstance().getAccount().getName(),
							MessageType.MessageType_Tip, tip, fontInfo,
							msgId);
					PushSDK.getInstance().sendData(
							MeetingDetailActivity.this, byteData);

					long messageId = MessagePojo.saveTipMessage(
							tip, meetingPojo.getMeetId(), msgId);

					Intent msg = new Intent("im_receive_msg");
					msg.putExtra("messageid", messageId);
					sendBroadcast(msg);

					quitMeeting(MyApp.getInstance().getAccount()
							.getUserid());
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.create().show();

			// The popup is closed right away; the confirmation dialog is independent of it.
			popupWindow.dismiss();
			break;
		case R.id.button2:
			dismissMeeting();
			popupWindow.dismiss();
			break;
		case R.id.time:
			// The picker is seeded with dateTime and reports the choice back through setTime.
			new TimeDialogBuilder(MeetingDetailActivity.this)
					.setCallback(this).setTime(dateTime).create().show();
			break;
		case R.id.back:
			popupWindow.dismiss();
			break;
		case R.id.arrow:
			// Opens TmpUserActivity with the stored local IDs and an invitation text built from
			// the user's name and the meeting name.
			if (!TextUtils.isEmpty(meetingPojo.getLocalIDs())) {
				Intent intent = new Intent(MeetingDetailActivity.this,
						TmpUserActivity.class);
				intent.putExtra("ids", meetingPojo.getLocalIDs());
				intent.putExtra("desc",
						MyApp.getInstance().getAccount().getName()
								+ getString(R.string.yqncjhy) + "["
								+ meetingPojo.getMeetingName() + "]"+getString(R.string.please_to)+"http://meeting-server.example:26064/static/meeting_index.html" +getString(R.string.xzkhd));
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		case R.id.btn_import:
			// A comment is accepted only while the meeting's status is 0.
			if (meetingPojo.getStatus() == 0) {
				postComment();
			} else {
				Toast.makeText(this, getString(R.string.hyhmyjs), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}

	}

	@Override
	public void setTime(String time) {
		dateTime = time;
		timeView.setText(time);
	}

	/**
	 * Builds "names joinedText", sends it as a tip message, saves it locally and broadcasts its
	 * row id. The last-message row is updated only when the current user created the meeting.
	 */
	private void sendAddMemberMsgTip(String contentStr) {

		FontInfo fontInfo = new FontInfo();
		fontInfo.szFontType = getString(R.string.song_typeface);
		fontInfo.fontSize = 9;
		fontInfo.fontColor = 0x6E6E6E;

		String tip = contentStr + " "
				+ getString(R.string.jrhy);
		String msgId = TimeBasedUUIDGenerator.generateId();
		byte[] byteData = SendRequest.MeetMessage(
				meetingPojo.getMeetId(), meetingPojo.getMeetingName(), MyApp
						.getInstance().getAccount().getUserid(),
				MyApp.getInstance().getAccount().getName(),
				MessageType.MessageType_Tip, tip, fontInfo, msgId);
		PushSDK.getInstance().sendData(this, byteData);

		long messageId = MessagePojo.saveTipMessage(tip,
				meetingPojo.getMeetId(), msgId);

		Intent msg = new Intent("im_receive_msg");
		msg.putExtra("messageid", messageId);
		sendBroadcast(msg);
		if (meetingPojo.getCreaterId().equals(
				MyApp.getInstance().getAccount().getUserid())) {
			// 会议创建者添加人于会议之后，更新最后一条消息
			ConversationPojo pojo = new Select()
					.from(ConversationPojo.class)
					.where("pid = ? and tid = ? and cid = ?",
							MyApp.getInstance().getAccount().getUserid(),
							meetingPojo.getMeetId(),
							MyApp.getInstance().getAccount().getCid())
					.executeSingle();
			if (pojo != null) {
				pojo.setLastMsg(MyApp.getInstance().getAccount().getName()
						+ ":" + tip);
				pojo.save();
				pojo.update(true, pojo.getTid());
				// 发广播通知更新最后一条消息
				Intent conversation = new Intent("zwtx_action_refersh_conversation");
				sendBroadcast(conversation);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode != RESULT_CANCELED) {
			if (requestCode == 3036) {

				// View mode adds the employees at once. They are appended to employeeIds before
				// the server confirms, and emplyeeList keeps them for the tip.
				if (!isCreate) {
					showDialog();
					emplyeeList = data
							.getStringArrayListExtra("ids");
					addMeetingMumbers(
							data.getStringArrayListExtra("ids"), false);
					if (data.getStringArrayListExtra("ids") != null) {
						employeeIds.addAll(data
								.getStringArrayListExtra("ids"));
					}

				} else {

					// Create mode only merges the ids and redraws the grid. The ids are appended
					// as they are, with no duplicate check.
					if (data.getStringArrayListExtra("ids") != null) {
						employeeIds.addAll(data
								.getStringArrayListExtra("ids"));
					}
					convertEmployeeGridItem();
				}

			} else if (requestCode == 3037) {

				if (!isCreate) {
					// Replaces contactIds with this pick, rebuilds tmpNames from it alone, and
					// registers the contacts through addTmpUser.
					contactIds = data
							.getParcelableArrayListExtra("ids");
					tmpNames = "";
					for (ContactGridItem item : contactIds) {
						tmpNames += item.getName() + ",";
					}
					showDialog();
					addTmpUser();
				} else {
					// Appends the picks. Each one adds "localID- - ," to createLocalID, so local
					// IDs 12 and 15 give "12- - ,15- - ,".
					List<ContactGridItem> tmpUsers = data
							.getParcelableArrayListExtra("ids");

					contactIds.addAll(tmpUsers);
					fromContact.addItems(tmpUsers);
					localTV.setText(String.format(C.FROM_CONTACTS,
							fromContact.getCount() - 1));
					String ids = "";
					if (tmpNames == null) {
						tmpNames = "";
					}
					for (ContactGridItem c : tmpUsers) {
						tmpNames += c.getName() + ",";
						ids += c.getLocalID() + "- - ,";
					}
					if (TextUtils.isEmpty(createLocalID)) {
						createLocalID = "";
					}
					createLocalID += ids;
				}
			}
		}

	}

	/**
	 * Reuses createMeetingSuccess with the current meeting. Because isCreate is false there, only
	 * the registration branch matters; if the pick was empty, tmpNames is "" and that method's
	 * else branch closes the screen.
	 */
	private void addTmpUser() {
		createMeetingSuccess(meetingPojo);
	}

	/**
	 * Shows only users that are both in the server map and in the meeting's contactsIDs. Their
	 * order follows HashMap iteration, not contactsIDs.
	 */
	private void convertTmpUserGridItem() {
		if (tmpNameMap.size() > 0) {
			Map<String, String> tmp = new HashMap<String, String>();
			if (!TextUtils.isEmpty(meetingPojo.getContactsIDs())) {
				String[] ids = meetingPojo.getContactsIDs().split(",");
				for (int i = 0; i < ids.length; i++) {
					if (!TextUtils.isEmpty(ids[i])) {
						tmp.put(ids[i], ids[i]);
					}
				}
			}

			List<ContactGridItem> items = new ArrayList<ContactGridItem>();
			for (String key : tmpNameMap.keySet()) {
				if (tmp.containsKey(key)) {
					ContactGridItem item = new ContactGridItem();
					item.setId(key);
					item.setName(tmpNameMap.get(key));
					items.add(item);
				}
			}
			fromContact.addAll(items);
			localTV.setText(String.format(C.FROM_CONTACTS,
					fromContact.getCount() - 1));

			// The arrow is visible only in view mode and only when the meeting has local IDs.
			if (meetingPojo == null
					|| TextUtils.isEmpty(meetingPojo.getLocalIDs())) {
				findViewById(R.id.arrow).setVisibility(View.GONE);
			} else {
				if (!isCreate) {
					if (!TextUtils.isEmpty(meetingPojo.getLocalIDs())) {
						findViewById(R.id.arrow).setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Builds grid items from the person cache and skips ids the cache does not have. The creator
	 * is moved to the front: ids [a, b, c], where c is the creator, give [c, a, b].
	 */
	private void convertEmployeeGridItem() {
		if (employeeIds.size() > 0) {
			// The label counts every id, including ones missing from the cache, so it can be
			// higher than the number of items shown.
			remoteTV.setText(String.format(C.FROM_DEPART, employeeIds.size()));
			List<ContactGridItem> items = new ArrayList<ContactGridItem>();
			Map<String, PersonPojo> persons = IMCache.getInstance()
					.getPersonsCache();
			int length = employeeIds.size();
			for (int i = 0; i < length; i++) {
				ContactGridItem gridItem = new ContactGridItem();
				PersonPojo person = persons.get(employeeIds.get(i));
				if (person != null) {
					gridItem.setIcon(person.getIcon());
					gridItem.setId(person.getPid());
					gridItem.setName(person.getName());
					if (meetingPojo != null
							&& meetingPojo.getCreaterId().equals(
									person.getPid())) {
						gridItem.setCreator(true);
						items.add(0, gridItem);
					} else {
						items.add(gridItem);
					}
				}
			}
			adapter.addAll(items);
		}
	}

	/**
	 * Returns the first error message in check order, or "" when the form is valid. createMessting
	 * relies on that empty result.
	 */
	private String validateData() {
		String error = "";
		mettingTitle = tittleET.getText().toString().trim();
		if (mettingTitle.length() == 0) {
			error = getString(R.string.ytbnwk);
		} else if (mettingTitle.length() > 20) {
			error = getString(R.string.ytbncg);
		} else if (timeView.getText().toString().compareTo(DateUtil.currentTime()) < 0) {
			error = getString(R.string.hysjbxdydqsj);
		} else if (employeeIds.isEmpty() && TextUtils.isEmpty(tmpNames)) {
			error = getString(R.string.qxzcyr);
		}

		return error;
	}

	/**
	 * Dismisses a dialog that is still showing before replacing the field, so the old dialog is
	 * not left on screen with no reference to it.
	 */
	private void showDialog() {
		if (waitCreateDialog != null && waitCreateDialog.isShowing()) {
			waitCreateDialog.dismiss();
		}
		waitCreateDialog = new TwDialogBuilder(this)
				.setTitle(R.string.notice)
				.setMessage(getString(R.string.requesting))
				.setRotate().create();
		waitCreateDialog.show();
	}

	/**
	 * Same as showDialog but with a different message. It shares the same field, so the two
	 * dialogs never show together.
	 */
	private void showRequestDialog() {
		if (waitCreateDialog != null && waitCreateDialog.isShowing()) {
			waitCreateDialog.dismiss();
		}
		waitCreateDialog = new TwDialogBuilder(this)
				.setTitle(R.string.notice)
				.setMessage(getString(R.string.request_data))
				.setRotate().create();
		waitCreateDialog.show();
	}

	/**
	 * The current user is appended to the member list, and ":00" is added to the time text. The
	 * request goes through the application context, and timeOut covers a missing reply.
	 */
	private void createMessting() {
		String error = validateData();
		if (!TextUtils.isEmpty(error)) {
			Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
		} else {
			if (!UtilsHelper.haveInternet()) {
				ToastUtil.showMessage(this, R.string.network_not_available);
			} else {
				showDialog();
				StrList list = new StrList();
				for (String id : employeeIds) {
					list.add(id);
				}
				list.add(MyApp.getInstance().getAccount().getUserid());
				byte[] byteData = SendRequest.CreateMeeting(MyApp
						.getInstance().getAccount().getUserid(), mettingTitle, list,
						timeView.getText() + ":00");
				PushSDK.getInstance().sendData(getApplication(), byteData);
				mHandler.postDelayed(timeOut, 15000);
			}
		}
	}

	/**
	 * Asks for confirmation first, then sends DismissMeeting with the creator id and posts
	 * dismisstimeOut.
	 */
	private void dismissMeeting() {

		new TwDialogBuilder(this)
				.setTitle(R.string.attention)
				.setMessage(getString(R.string.qdyjsghy))
				.setPositiveButton(cn.com.quarelor.oa.R.string.ok, new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {

						byte[] byteData = SendRequest
								.DismissMeeting(meetingPojo.getCreaterId(),
										meetingPojo.getMeetId());
						PushSDK.getInstance().sendData(
								MeetingDetailActivity.this, byteData);
						showDialog();
						mHandler.postDelayed(dismisstimeOut, 15000);

					}
				}).setNegativeButton(R.string.cancel, null).create().show();
	}

	/**
	 * The parameter hides the employeeIds field, so the list sent is whatever the caller passes:
	 * picker ids or temIds. With no network it closes the dialog the caller opened.
	 */
	private void addMeetingMumbers(List<String> employeeIds, boolean ismeet) {

		if (!UtilsHelper.haveInternet()) {
			if (waitCreateDialog != null)
				waitCreateDialog.dismiss();
			ToastUtil.showMessage(this, R.string.network_not_available);
		} else {
			StrList list = new StrList();
			for (String id : employeeIds) {
				list.add(id);
			}
			byte[] byteData = SendRequest.AddMeetingMember(MyApp
					.getInstance().getAccount().getUserid(), meetingPojo.getMeetId(),
					list);
			PushSDK.getInstance().sendData(getApplication(), byteData);
			mHandler.postDelayed(addtimeOut, 15000);
		}
	}

	/**
	 * The text is trimmed and must be 1 to 500 characters. It is stored as name, two spaces, a
	 * label, the current time, "$^$", then the text, which onCreate and the end handler split
	 * back. No timeout is posted here.
	 */
	private void postComment() {
		String comment = suggestionEdit.getText().toString().trim();
		if (TextUtils.isEmpty(comment)) {
			ToastUtil.showMessage(this, getString(R.string.hyjlbnwk));
		} else {
			if (comment.length() > 500) {
				ToastUtil.showMessage(this, getString(R.string.hyjlzsbnc));
			} else {
				if (!UtilsHelper.haveInternet()) {
					ToastUtil.showMessage(this,
							R.string.network_not_available);
				} else {
					showDialog();
					comment = MyApp.getInstance().getAccount().getName()
							+ "  " + getString(R.string.fby)
							+ DateUtil.currentTime() + "$^$" + comment;
					byte[] byteData = SendRequest.EndMeeting(MyApp
							.getInstance().getAccount().getUserid(), meetingPojo
							.getMeetId(), comment);
					PushSDK.getInstance().sendData(this, byteData);
				}
			}
		}
	}

	/**
	 * Runs on the main thread when the server confirms creation. It adopts the new meeting as
	 * current and cancels timeOut.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(final CreateMeetingEvent event) {

		final MeetingPojo meetingpojo = event.getMeetingPojo();
		this.meetingPojo = meetingpojo;

		if (waitCreateDialog != null)
			waitCreateDialog.dismiss();

		mHandler.removeCallbacks(timeOut);

		// Create mode sends the invitation tip with the chosen time, saves it, creates the
		// conversation row through saveBatch, and broadcasts the message id.
		if (isCreate) {
			FontInfo fontInfo = new FontInfo();
			fontInfo.szFontType = getString(R.string.song_typeface);
			fontInfo.fontSize = 9;
			fontInfo.fontColor = 0x6E6E6E;

			String tip = MyApp.getInstance().getAccount().getName()
					+ getString(R.string.yqdjcyhy) + "："+dateTime;
			String msgId = TimeBasedUUIDGenerator.generateId();
			byte[] byteData = SendRequest.MeetMessage(
					meetingpojo.getMeetId(), meetingpojo.getMeetingName(), meetingpojo
							.getCreaterId(), MyApp.getInstance().getAccount().getName(),
					MessageType.MessageType_Tip, tip, fontInfo, msgId);
			PushSDK.getInstance().sendData(this, byteData);

			long messageId = MessagePojo.saveTipMessage(tip,
					meetingpojo.getMeetId(), msgId);

			ConversationPojo.saveBatch(MyApp.getInstance().getAccount()
					.getUserid(), meetingpojo.getMeetId(), 0, MyApp
					.getInstance().getAccount().getName()
					+ ":" + tip, 2);

			Intent msg = new Intent("im_receive_msg");
			msg.putExtra("messageid", messageId);
			sendBroadcast(msg);
		}

		// When temporary contacts are pending, they are registered with the company id, vid,
		// meeting id and the comma-joined names. On "true", each returned user id is collected in
		// response order and then added as a member.
		if (!TextUtils.isEmpty(tmpNames)) {
			RequestParams params = new RequestParams();
			params.put("cid", MyApp.getInstance().getAccount().getCid());
			params.put("vid", MyApp.getInstance().getAccount().getVid());
			params.put("meetingId", meetingpojo.getMeetId());
			params.put("name", tmpNames);
			httpClient.post(this, "http://meeting-server.example:26064/api/tmp_user", params, new JsonHttpResponseHandler() {

				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						String success = response.getString("success");
						if ("true".equals(success)) {

							if (isCreate)
								meetingpojo.setLocalIDs("");

							JSONArray jarray = response.getJSONArray("data");
							temIds.clear();
							int length = jarray.length();

							for (int i = 0; i < length; i++) {
								JSONObject jobj = jarray.getJSONObject(i);
								tmpNameMap.put(jobj.getString("userid"),
										jobj.getString("nickname"));
								temIds.add(jobj.getString("userid"));
							}

							addMeetingMumbers(temIds, false);
						}
					} catch (JSONException e) {
						if (waitCreateDialog != null) {
							waitCreateDialog.dismiss();
						}
						Toast.makeText(MeetingDetailActivity.this,
								getString(R.string.regist_tmpuser_fail),
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					if (waitCreateDialog != null) {
						waitCreateDialog.dismiss();
					}
					if (MeetingDetailActivity.this != null) {
						Toast.makeText(MeetingDetailActivity.this,
								getString(R.string.qqlszhxxsb),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			// 发广播通知更新最后一条消息
			Intent conversation = new Intent("zwtx_action_refersh_conversation");
			sendBroadcast(conversation);

			Intent msg = new Intent("im_receive_msg");
			msg.putExtra("messageid", meetingpojo.getMeetId());
			sendBroadcast(msg);

			finish();
			ToastUtil.showMessage(this, getString(R.string.cjhycg));
		}
	}

	/**
	 * Same steps as the CreateMeetingEvent handler except saveBatch. It is reached from addTmpUser
	 * for an existing meeting, where isCreate is false, so only the registration part runs.
	 */
	public void createMeetingSuccess(MeetingPojo meetingpojo) {
		this.meetingPojo = meetingpojo;
		if (waitCreateDialog != null)
			waitCreateDialog.dismiss();

		mHandler.removeCallbacks(timeOut);

		if (isCreate) {
			FontInfo fontInfo = new FontInfo();
			fontInfo.szFontType = getString(R.string.song_typeface);
			fontInfo.fontSize = 9;
			fontInfo.fontColor = 0x6E6E6E;

			String tip = MyApp.getInstance().getAccount().getName()
					+ getString(R.string.yqdjcyhy)+ "："+dateTime;
			String msgId = TimeBasedUUIDGenerator.generateId();
			byte[] byteData = SendRequest.MeetMessage(
					meetingpojo.getMeetId(), meetingpojo.getMeetingName(), meetingpojo
							.getCreaterId(), MyApp.getInstance().getAccount().getName(),
					MessageType.MessageType_Tip, tip, fontInfo, msgId);
			PushSDK.getInstance().sendData(this, byteData);

			long messageId = MessagePojo.saveTipMessage(tip,
					meetingpojo.getMeetId(), msgId);

			Intent msg = new Intent("im_receive_msg");
			msg.putExtra("messageid", messageId);
			sendBroadcast(msg);
		}

		if (!TextUtils.isEmpty(tmpNames)) {
			RequestParams params = new RequestParams();
			params.put("cid", MyApp.getInstance().getAccount().getCid());
			params.put("vid", MyApp.getInstance().getAccount().getVid());
			params.put("meetingId", meetingpojo.getMeetId());
			params.put("name", tmpNames);
			httpClient.post(this, "http://meeting-server.example:26064/api/tmp_user", params, new JsonHttpResponseHandler() {

				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						String success = response.getString("success");
						if ("true".equals(success)) {

							if (isCreate)
								meetingPojo.setLocalIDs("");

							JSONArray jarray = response.getJSONArray("data");
							temIds.clear();
							int length = jarray.length();

							for (int i = 0; i < length; i++) {
								JSONObject jobj = jarray.getJSONObject(i);
								tmpNameMap.put(jobj.getString("userid"),
										jobj.getString("nickname"));
								temIds.add(jobj.getString("userid"));
							}

							addMeetingMumbers(temIds, false);
						}
					} catch (JSONException e) {
						if (waitCreateDialog != null) {
							waitCreateDialog.dismiss();
						}
						Toast.makeText(MeetingDetailActivity.this,
								getString(R.string.regist_tmpuser_fail),
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					if (waitCreateDialog != null) {
						waitCreateDialog.dismiss();
					}
					if (MeetingDetailActivity.this != null) {
						Toast.makeText(MeetingDetailActivity.this,
								getString(R.string.qqlszhxxsb),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			// 发广播通知更新最后一条消息
			Intent conversation = new Intent("zwtx_action_refersh_conversation");
			sendBroadcast(conversation);

			Intent msg = new Intent("im_receive_msg");
			msg.putExtra("messageid", meetingPojo.getMeetId());
			sendBroadcast(msg);

			finish();
			ToastUtil.showMessage(this, getString(R.string.cjhycg));
		}
	}

	/**
	 * The fail type decides which timeout to cancel. Any other type cancels none, so its timeout
	 * can still fire after the message is shown.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(MeetingFailEvent event) {

		String failType = event.getFailtype();
		String errmsg = event.getErrmsg();
		if (failType.equals("creatmeetingfail")) {
			mHandler.removeCallbacks(timeOut);
			showMessageTip(errmsg);
		} else if (failType.equals("addmeetingfailed")) {
			mHandler.removeCallbacks(addtimeOut);
			showMessageTip(errmsg);
		} else {
			showMessageTip(errmsg);
		}

	}

	/**
	 * Handles a confirmed member removal. If another member was removed, the handler can announce
	 * it and then redraws the grids; if the current user was removed, the screen closes.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(final DelMeetingMemberEvent event) {

		final MeetingPojo meetingpojo = event.getMeetingPojo();
		boolean isme = event.isMe();
		String id = event.getId();

		if (waitCreateDialog != null)
			waitCreateDialog.dismiss();
		mHandler.removeCallbacks(deletetimeOut);
		if (!isme) {
			String pName = "";
			// Ids with a "#" prefix are looked up in the temporary grid, and all others in the
			// employee grid.
			if (id.startsWith("#")) {
				pName = fromContact.getPersonName(id);
			} else {
				pName = adapter.getPersonName(id);
			}

			// The tip goes out at most once per delete click, and only if the name is still in a
			// grid.
			if (pName != null && needPushNotify) {
				needPushNotify = false;
				FontInfo fontInfo = new FontInfo();
				fontInfo.szFontType = getString(R.string.song_typeface);
				fontInfo.fontSize = 9;
				fontInfo.fontColor = 0x6E6E6E;

				String tip = pName + getString(R.string.exist_meet);
				String msgId = TimeBasedUUIDGenerator.generateId();
				byte[] byteData = SendRequest.MeetMessage(
						meetingpojo.getMeetId(), meetingpojo.getMeetingName(), MyApp
								.getInstance().getAccount().getUserid(),
						MyApp.getInstance().getAccount().getName(),
						MessageType.MessageType_Tip, tip, fontInfo, msgId);
				PushSDK.getInstance().sendData(this, byteData);

				long messageId = MessagePojo.saveTipMessage(tip,
						meetingpojo.getMeetId(), msgId);

				Intent msg = new Intent("im_receive_msg");
				msg.putExtra("messageid", messageId);
				sendBroadcast(msg);

				if (meetingpojo.getCreaterId().equals(
						MyApp.getInstance().getAccount().getUserid())) {
					// 会议成员退出之后，更新最后一条消息
					ConversationPojo pojo = new Select()
							.from(ConversationPojo.class)
							.where("pid = ? and tid = ? and cid = ?",
									MyApp.getInstance().getAccount().getUserid(),
									meetingpojo.getMeetId(),
									MyApp.getInstance().getAccount().getCid())
							.executeSingle();
					if (pojo != null) {
						pojo.setLastMsg(MyApp.getInstance().getAccount()
								.getName()
								+ ":" + tip);
						pojo.save();
						pojo.update(true, pojo.getTid());
						// 发广播通知更新最后一条消息
						Intent conversation = new Intent(
								"zwtx_action_refersh_conversation");
						sendBroadcast(conversation);
					}
				}

			}

			// Adopts the event's meeting and rebuilds both grids from its id lists.
			this.meetingPojo = meetingpojo;

			runOnUiThread(new Runnable() { // UI Thread

						@Override
						public void run() {

							employeeIds.clear();
							if (!TextUtils.isEmpty(meetingPojo.getEmployeeIDs())) {
								String[] ids = meetingPojo.getEmployeeIDs()
										.split(",");
								for (String id : ids) {
									if (!TextUtils.isEmpty(id)) {
										employeeIds.add(id);
									}
								}
								convertEmployeeGridItem();
							}

							temIds.clear();
							if (!TextUtils.isEmpty(meetingPojo.getContactsIDs())) {
								convertTmpUserGridItem();
							} else {
								// With no temporary contacts left, the grid is cleared and its
								// label is recalculated.
								fromContact
										.addAll(new ArrayList<ContactGridItem>());

								localTV.setText(String.format(C.FROM_CONTACTS,
										fromContact.getCount() - 1));

							}
						}
					});
		} else {
			// The current user is no longer a member, so the screen closes.
			finish();
		}
	}

	/**
	 * Handles a confirmed member addition: cancels the timeout, sends tips naming the new members,
	 * and records the newly registered temporary users.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(final AddMeetingMemberSuccessEvent event) {

		String meetid = event.getMeetId();

		if (waitCreateDialog != null)
			waitCreateDialog.dismiss();

		mHandler.removeCallbacks(addtimeOut);

		// 更改会议信息
		if (meetingPojo == null || meetingPojo.getMeetId().equals(meetid)) {
			if (!isCreate) {
				if (emplyeeList != null && emplyeeList.size() > 0) {
					Map<String, PersonPojo> persons = IMCache.getInstance()
							.getPersonsCache();
					// Names at most four members and adds "..." beyond that. Example: six ids give
					// "A,B,C,D...", and three ids give "A,B,C".
					int length = 4;
					if (emplyeeList.size() < 4){
						length = emplyeeList.size();
					}
					String nameStr = "";
					for(int i = 0; i < length; i++){
						if (i != (length - 1))
							nameStr += persons.get(emplyeeList.get(i))
									.getName() + ",";
						else
							nameStr += persons.get(emplyeeList.get(i))
									.getName();
						}
					if (emplyeeList.size() > 4) {
						nameStr += "...";
					}
					sendAddMemberMsgTip(nameStr);
					emplyeeList.clear();
				}
				// In view mode, contactIds holds the temporary contacts just registered, and they
				// are summarised the same way.
				if (contactIds.size() > 0) {
					int length = 4;
					if (contactIds.size() < 4){
						length = contactIds.size();
					}
					String nameStr = "";
					for(int i = 0; i < length; i++){
						if (i != (length - 1))
							nameStr += contactIds.get(i).getName() + ",";
						else
							nameStr += contactIds.get(i).getName();
						
					}
					if (contactIds.size() > 4) {
						nameStr += "...";
					}
					sendAddMemberMsgTip(nameStr);
				}
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (waitCreateDialog != null)
						waitCreateDialog.dismiss();
					// The handler already runs on the main thread, so runOnUiThread executes this
					// block at once. The row is reloaded by meetingId, so later steps use the
					// stored copy rather than the in-memory object.
					meetingPojo = (MeetingPojo) new Select()
							.from(MeetingPojo.class)
							.where("meetingId=?", meetingPojo.getMeetId())
							.executeSingle();

					// Appends one "localID-userId-name," entry per new temporary user, pairing
					// temIds[i] with contactIds[i] by index. Example: empty local IDs, local ID
					// 15, user id u7 and name Bob give "15-u7-Bob,".
					if (temIds.size() != 0) {

						String ids = "";
						if (!TextUtils.isEmpty(meetingPojo.getLocalIDs())) {
							ids = meetingPojo.getLocalIDs() + ",";
						}
						for (int i = 0; i < temIds.size(); i++) {
							ids += contactIds.get(i).getLocalID() + "-"
									+ temIds.get(i) + "-"
									+ contactIds.get(i).getName() + ",";
						}

						meetingPojo.setLocalIDs(ids);
						meetingPojo.save();
					}
					// The grids are refreshed first, then the pending lists are cleared for the
					// next pick.
					showGridView();
					contactIds.clear();
					temIds.clear();
					// Create mode ends here with a toast and finish. If there are local IDs,
					// TmpUserActivity is opened to share the invitation.
					if (isCreate && MeetingDetailActivity.this != null) {
						ToastUtil.showMessage(MeetingDetailActivity.this,
								getString(R.string.tjhyrycg));
						finish();
						if (!TextUtils.isEmpty(meetingPojo.getLocalIDs())) {
							Intent intent = new Intent(
									MeetingDetailActivity.this,
									TmpUserActivity.class);
							intent.putExtra("ids",
									meetingPojo.getLocalIDs());
							intent.putExtra("desc",
									MyApp.getInstance().getAccount()
													.getName()
											+ getString(R.string.yqncjhy)
											+ "["
											+ meetingPojo.getMeetingName()
											+ "]"
											+ getString(R.string.please_to)
											+"http://meeting-server.example:26064/static/meeting_index.html"
											+ getString(R.string.xzkhd));
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						}
						
					}

				}
			});
		}
	}

	/**
	 * Stores the returned comment in the current row and shows only its body part, split on the
	 * same "$^$" separator.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(final EndMeetingSuccessEvent event) {

		String comment = event.getComment();
		meetingPojo.setStatus(0);
		meetingPojo.setComment(comment);
		meetingPojo.save();

		runOnUiThread(new Runnable() { // UI Thread

					@Override
					public void run() {

						if (waitCreateDialog != null)
							waitCreateDialog.dismiss();
						Toast.makeText(MeetingDetailActivity.this,
								getString(R.string.hyjytjcg),
								Toast.LENGTH_SHORT).show();
						String comment = meetingPojo.getComment();
						if (!TextUtils.isEmpty(comment)) {
							String[] commentArray = comment
									.split("\\u0024\\u005E\\u0024");
							if (commentArray.length == 2) {
								suggestionEdit.setText(commentArray[1]);
							}
						}

					}
				});
	}

	/**
	 * Closes the wait dialog only if it is showing, then shows the message as a toast.
	 */
	private void showMessageTip(final String msg) {

		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {

				if (waitCreateDialog != null && waitCreateDialog.isShowing()) {
					waitCreateDialog.dismiss();
				}
				ToastUtil.showMessage(MeetingDetailActivity.this, msg);
			}
		});
		
	}
	
	/**
	 * The meeting was dismissed: its timeout is cancelled and the screen closes.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(DismissMeetingevent event) {
		mHandler.removeCallbacks(dismisstimeOut);
		finish();
	}

}
