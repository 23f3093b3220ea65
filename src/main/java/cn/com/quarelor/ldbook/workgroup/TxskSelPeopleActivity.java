package cn.com.quarelor.ldbook.workgroup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.BaseActivity;
import cn.com.quarelor.ldbook.ChoosePersonActivity;
import cn.com.quarelor.ldbook.LoginActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.PublicNoticeActivity;
import cn.com.quarelor.ldbook.adapter.MyForwardAdapter;
import cn.com.quarelor.ldbook.adapter.RecentAdapter;
import cn.com.quarelor.ldbook.adapter.SimpleDepartExpandableListAdapter;
import cn.com.quarelor.ldbook.event.ActionUserEvent;
import cn.com.quarelor.ldbook.event.AddGroupMumberSuccessEvent;
import cn.com.quarelor.ldbook.event.CreateGroupFailedEvent;
import cn.com.quarelor.ldbook.event.CreateGroupSuccessEvent;
import cn.com.quarelor.ldbook.event.DelGroupMumberSuccessEvent;
import cn.com.quarelor.ldbook.event.GetGroupInfoSuccessEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.MapMsgItem;
import cn.com.quarelor.ldbook.model.MergeMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.NoticeList;
import cn.com.quarelor.ldbook.model.NoticeMsg;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.RecordMsgItem;
import cn.com.quarelor.ldbook.model.SimpleDepartItem;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.ListSideBar;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own title-bar configuration through getLeft, getBarTitle and getRight, and as the
 * click listener of the main contact list, whose taps land in onItemClick.
 */
public class TxskSelPeopleActivity extends BaseActivity implements
		ConfigureTitleBar, AdapterView.OnItemClickListener {

	/**
	 * Read from the "checked" extra, default true. When true, taps toggle a row's checked flag
	 * and, outside forward mode, the search box is shown; when false, onItemClick only acts in
	 * "forward" mode, where a tap asks to forward.
	 */
	private boolean check;
	private HorizontalScrollView horizontalScrollView;
	private ListView listView;
	/**
	 * Created in loadPerson's onPostExecute, so it is null until the first query finishes;
	 * getRight's listener and the side bar listener test for null because they can fire before
	 * that.
	 */
	private MyForwardAdapter adapter;
	private SimpleDepartExpandableListAdapter simpeDepartListAdapter;
	/**
	 * Holds the pids of the current group members, taken from the "ids" extra or from
	 * GetGroupInfoSuccessEvent. Only key presence is read: "delete" and "atperson" keep just these
	 * people, every other mode drops them.
	 */
	private Map<String, Boolean> idsMap = new HashMap<String, Boolean>();
	/**
	 * Maps pid to display name for rows seen in loadPerson's check branch; the notice finish
	 * button and getPersonName use it to build the short name list.
	 */
	private Map<String, String> nameMaps = new HashMap<String, String>();
	private RecentAdapter recentAdapter;
	/**
	 * Mode string compared throughout: "forward", "notice", "delete", "pick", "atperson",
	 * "createGroup", or anything else for the default id-returning finish button. onCreate sets it
	 * to "forward" whenever imagePath is non-empty, ignoring the extra.
	 */
	private String model;
	/**
	 * Path of a file handed in by another app or by the "imgPath" extra. While non-empty,
	 * toForward only asks for confirmation and posts an ActionUserEvent, and goToForward opens
	 * PublicNoticeActivity for several targets.
	 */
	private String imagePath = "";
	/**
	 * The full, unfiltered contact list. Searches copy matches out of it and every id collector
	 * scans it, so rows hidden by a search still count when checked. It is set by loadPerson's
	 * check branch, or by initPerson in forward mode.
	 */
	private List<PersonPojo> sourcePojo;
	/**
	 * Recent conversations shown in forward mode with the synthetic own-device row on top; the
	 * search watcher puts this list back into recentAdapter when the query is cleared.
	 */
	private List<PersonPojo> recentPojo;
	/**
	 * The message being forwarded. Multi-forward loops assign each item here before calling
	 * toForward or goToForward, and merge forward replaces it with a type 11 MergeMsgItem, so
	 * every send path reads the item through this field.
	 */
	private SimpleMsgItem msgItem;
	/**
	 * Rotating wait dialog for adding or deleting members; the add and delete success handlers
	 * dismiss it, and their timeouts dismiss it before offering a retry.
	 */
	private Dialog waitDialog;
	/**
	 * Rotating wait dialog for group creation, dismissed by either create event or by timeOut.
	 */
	private Dialog waitCreateDialog;
	/**
	 * Set when a non-empty "pid" extra names the group. The finish button reaches addMembers only
	 * when model matched none of "delete", "pick" and "atperson" first.
	 */
	private boolean isAddModel;
	/**
	 * Kept INVISIBLE while no row is checked and made VISIBLE by the first check; the notice and
	 * default branches of onCreate give it a click listener.
	 */
	private Button finishButton;
	private ListSideBar listSideBar;
	private TextView fastPosition;
	/**
	 * Its text is the select-all state: getRight's listener compares it with the sel_all string to
	 * choose between checking everyone and the other adapter call, so the check and uncheck
	 * handlers also reset this text.
	 */
	private Button rightBtn;
	/**
	 * Created in onCreate with a 30000 ms timeout; used to post group-file details to the
	 * uploadGroup endpoint before the group packet is sent.
	 */
	private AsyncHttpClient httpClient;
	/**
	 * The group name field. onCreate sets a bare EditText in the default mode, and
	 * modifyNameDialog replaces it with the dialog's own edit view, which the create-group
	 * listeners then read.
	 */
	private EditText inputView;
	/**
	 * Group whose members are being changed, from the "pid" extra; the add and delete success
	 * handlers ignore events for any other group.
	 */
	private String groupId;
	/**
	 * The "user" extra; request() asks the server for the members of its pid.
	 */
	private TalkerRow target;
	/**
	 * Passed as the last argument of every SendRequest.GroupMessage3 call in this class.
	 */
	private Method.StrList userIds = new Method.StrList();// 群人员
	private EditText searchText;
	private ImageView iv_clear;
	private TextView hasText;
	private boolean isMultiForward;// 多条转发标识
	private boolean mergeForward;// 合并转发标识
	private ArrayList<SimpleMsgItem> msgItems;// 多条转发和合并合并转发的消息集合
	private String mergedsender;// 待合并转发的发送者id
	private String mergedtalker;// 待合并转发的接收者id
	private int mergedtype;// 待合并转发的消息类型
	private String mergedtitle;// 待合并转发的消息标题
	private ArrayList<String> mergeMsgIds = new ArrayList<String>();// 待合并转发的消息id集合
	/**
	 * Main-thread Handler made in onCreate before anything can post a timeout; it carries the four
	 * timeout runnables that backClick and onDestroy remove.
	 */
	private Handler mHandler;
	/**
	 * Row of 30 dp avatars for the checked rows. Each avatar's tag is its PersonPojo, which is how
	 * onItemClick finds the avatar again to remove it.
	 */
	private LinearLayout linearImg;
	/**
	 * Future of the Ion multipart upload started by FileManagerLoad; its callback treats a
	 * CancellationException as a cancelled upload.
	 */
	Future<String> uploading = null;
	/**
	 * Posted 15 s after a create-group packet is sent. If neither create event removes it first,
	 * it closes the wait dialog and offers a retry through showloadfaileddialog.
	 */
	private Runnable timeOut = new Runnable() {

		@Override
		public void run() {
			if (waitCreateDialog != null) {
				waitCreateDialog.dismiss();
			}
			showloadfaileddialog();
		}
	};

	/**
	 * Posted by request(); GetGroupInfoSuccessEvent removes it, otherwise after 15 s the progress
	 * dialog closes and the retry dialog appears.
	 */
	private Runnable requestmembertimeOut = new Runnable() {

		@Override
		public void run() {
			dismissProgressDialog();
			showloadpersonfaileddialog();
		}
	};

	/**
	 * Sizes the avatar scroller. Worked example: a 360 dp wide screen gives num = (360 - 160) / 35
	 * = 5, so with five or more avatars the scroller is fixed at 200 dp by 44 dp and scrolls,
	 * while with four or fewer it wraps its content.
	 */
	private void doCaculate() {
		// Counts the avatars currently in the strip; every check and uncheck path changes the
		// strip before calling this method.
		int count = linearImg.getChildCount();
		// 屏幕宽度
		int width = Utils.convertPX2DIP(this, this.getWindow()
				.getWindowManager().getDefaultDisplay().getWidth());
		// Integer division rounds down, e.g. a 330 dp screen gives 170 / 35 = 4 slots.
		int num = (width - 160) / 35;
		if (count >= num) {
			RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
					Utils.convertDIP2PX(this, width - 160),
					Utils.convertDIP2PX(this, 44));
			horizontalScrollView.setLayoutParams(params3);
		} else {
			RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			horizontalScrollView.setLayoutParams(params3);
		}
	}

	/**
	 * Offered after requestmembertimeOut fires. OK calls request() again, which shows the progress
	 * dialog and arms a fresh 15 s timeout; Cancel returns RESULT_CANCELED and closes the screen.
	 */
	private void showloadpersonfaileddialog() {
		new TwDialogBuilder(this)
				.setTitle(R.string.attention)
				.setMessage(getResources().getString(R.string.load_fail_retry))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								request();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								setResult(RESULT_CANCELED);
								finish();
							}
						}).create().show();
	}

	// 请求删除人员超时后提示
	private void showdeleteloadfaileddialog() {
		new TwDialogBuilder(this)
				.setTitle(R.string.attention)
				.setMessage(getResources().getString(R.string.load_fail_retry))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Retrying rebuilds the wait dialog, recomputes the ids from the
								// rows checked now, resends the delete packet and re-arms
								// deletetimeOut, so the timeout and retry loop repeats until the
								// success event arrives or the user cancels.
								waitDialog = new TwDialogBuilder(TxskSelPeopleActivity.this)
										.setTitle(R.string.notice)
										.setMessage(
												getResources().getString(
														R.string.uploading))
										.setRotate().create();
								waitDialog.show();

								Method.StrList persons = getIdList();
								byte[] bodyMsg = SendRequest.DelGroupMember(
										MyApp.getInstance().getAccount()
												.getUserid(), groupId, persons);
								PushSDK.getInstance().sendData(
										getApplication(), bodyMsg);
								mHandler.postDelayed(deletetimeOut, 1000 * 15);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).create().show();
	}

	/**
	 * Runs 15 s after a delete packet unless DelGroupMumberSuccessEvent removes it first.
	 */
	private Runnable deletetimeOut = new Runnable() {

		@Override
		public void run() {
			if (waitDialog != null) {
				waitDialog.dismiss();
			}
			showdeleteloadfaileddialog();
		}
	};

	/**
	 * Same retry loop as the delete dialog, for adding members: OK resends AddGroupMember2 for the
	 * checked rows and re-arms addtimeOut, Cancel closes the screen.
	 */
	private void showaddloadfaileddialog() {
		new TwDialogBuilder(this)
				.setTitle(R.string.attention)
				.setMessage(getResources().getString(R.string.load_fail_retry))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								waitDialog = new TwDialogBuilder(TxskSelPeopleActivity.this)
										.setTitle(R.string.attention)
										.setMessage(
												getResources().getString(
														R.string.uploading))
										.setRotate().create();
								waitDialog.show();

								Method.StrList persons = getIdList();
								byte[] bodyMsg = SendRequest.AddGroupMember2(
										MyApp.getInstance().getAccount()
												.getUserid(), groupId, persons);
								PushSDK.getInstance().sendData(
										getApplication(), bodyMsg);
								mHandler.postDelayed(addtimeOut, 1000 * 15);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).create().show();
	}

	/**
	 * Runs 15 s after an add packet unless AddGroupMumberSuccessEvent removes it first.
	 */
	private Runnable addtimeOut = new Runnable() {

		@Override
		public void run() {
			if (waitDialog != null) {
				waitDialog.dismiss();
			}
			showaddloadfaileddialog();
		}
	};

	/**
	 * Retry for group creation after timeOut fired; it reuses the name still held in inputView and
	 * the rows checked at the time of the retry.
	 */
	private void showloadfaileddialog() {
		new TwDialogBuilder(this)
				.setTitle(R.string.attention)
				.setMessage(getResources().getString(R.string.load_fail_retry))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								waitCreateDialog = new TwDialogBuilder(TxskSelPeopleActivity.this)
										.setTitle(R.string.attention)
										.setMessage(
												getResources().getString(
														R.string.uploading))
										.setRotate().create();
								waitCreateDialog.show();
								// The current user's id is appended so the creator is in the
								// member list sent with the packet, as on the first attempt from
								// the finish button.
								Method.StrList persons = getIdList();
								persons.add(MyApp.getInstance().getAccount()
										.getUserid());
								mHandler.postDelayed(timeOut, 1000 * 15);
								byte[] groupBytes = SendRequest.CreateGroup(
										MyApp.getInstance().getAccount()
												.getUserid(), inputView
												.getText().toString(), persons,
										Integer.parseInt(MyApp.getInstance()
												.getAccount().getCid()));
								PushSDK.getInstance().sendData(
										getApplication(), groupBytes);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).create().show();
	}

	/**
	 * Click handler for views tagged with a SimpleDepartItem. In forward mode it confirms and
	 * forwards to the item's pid as a person; otherwise it toggles the item's check, keeps the
	 * department adapter's count in step and updates the finish button, summary text and
	 * select-all label.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			final SimpleDepartItem simpleItem = (SimpleDepartItem) view
					.getTag();
			if ("forward".equals(model)) {
				new TwDialogBuilder(TxskSelPeopleActivity.this)
						.setTitle(R.string.attention)
						.setMessage(getResources().getString(R.string.sfzf))
						.setPositiveButton(R.string.forward,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The network test runs when OK is pressed, so a
										// connection lost while the dialog was open is still
										// caught.
										if (!UtilsHelper.haveInternet()) {
											ToastUtil
													.showMessage(
															TxskSelPeopleActivity.this,
															R.string.network_not_available);
										} else
											toForward(simpleItem.getPid(),
													true, false, "");
									}
								}).setNegativeButton(R.string.cancel, null)
						.create().show();
			} else {
				if (simpleItem.isChecked()) {
					simpleItem.setChecked(false);
					simpeDepartListAdapter.reduceCheckNum();
				} else {
					simpleItem.setChecked(true);
					simpeDepartListAdapter.addCheckNum();
				}
				simpeDepartListAdapter.notifyDataSetChanged();
				if (simpeDepartListAdapter.getCheckNum() == 0) {
					finishButton.setVisibility(View.INVISIBLE);
					hasText.setText(R.string.check_contacts);
					rightBtn.setText(getResources().getString(R.string.sel_all));
				} else {
					if (finishButton.getVisibility() != View.VISIBLE) {
						finishButton.setVisibility(View.VISIBLE);
					}
					hasText.setText(getString(R.string.has_check_contacts,
							simpeDepartListAdapter.getCheckNum()));
					rightBtn.setText(getResources().getString(
							R.string.sel_noall));
				}
			}
		}
	};

	/**
	 * Back runs backClick, which finishes the activity, and then still passes the key on to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backClick();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Removing every timeout first keeps a pending runnable from opening a retry dialog over a
	 * finishing activity.
	 */
	private void backClick() {
		// 返回时移除所有超时任务

		mHandler.removeCallbacks(timeOut);
		mHandler.removeCallbacks(addtimeOut);
		mHandler.removeCallbacks(deletetimeOut);
		mHandler.removeCallbacks(requestmembertimeOut);
		TxskSelPeopleActivity.this.finish();
	}

	/**
	 * Returns null in forward mode and a back-arrow item otherwise; the empty if branch leaves
	 * item null.
	 */
	@Override
	public BarItem getLeft() {
		BarItem item = null;
		if ("forward".equals(model)) {

		} else {
			item = new BarItem();
			item.drawable = R.drawable.back;
		}
		return item;
	}

	/**
	 * Forward mode shows the but_cancel text as a cancel control that closes the screen; the
	 * listener is set again on each resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if ("forward".equals(model)) {
			TextView cancelBtn = (TextView) findViewById(R.id.but_cancel);
			cancelBtn.setVisibility(View.VISIBLE);
			cancelBtn.setText(R.string.cancel);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	@Override
	public String getBarTitle() {
		return getResources().getString(R.string.please_sel_person);
	}

	/**
	 * Gives the select-all item outside forward mode. Its text starts as sel_all, and the click
	 * handler is driven entirely by rightBtn's current text.
	 */
	@Override
	public BarItem getRight() {
		BarItem item = null;
		if ("forward".equals(model)) {

		} else {
			item = new BarItem();
			item.drawable = -1;
			item.title = getResources().getString(R.string.sel_all);
			item.listener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (adapter != null) {
						// When the label reads sel_all, every row is checked and the label flips;
						// otherwise the adapter's checkNotCheckedPerson is called and the label
						// returns to sel_all only if that leaves nothing checked.
						if (getResources().getString(R.string.sel_all)
								.equals(rightBtn.getText().toString())) {
							adapter.checkAllPerson();
							rightBtn.setText(getResources().getString(
									R.string.sel_noall));
						} else {
							adapter.checkNotCheckedPerson();
							if (adapter.getCheckNum() == 0)
								rightBtn.setText(getResources().getString(
										R.string.sel_all));

						}
						// The finish button and summary follow the adapter's count after either
						// call.
						if (adapter.getCheckNum() == 0)
							finishButton.setVisibility(View.INVISIBLE);
						else
							finishButton.setVisibility(View.VISIBLE);
						hasText.setText(getString(R.string.has_check_contacts,
								adapter.getCheckNum()));
					}
				}
			};
		}
		return item;
	}

	/**
	 * Orders rows by first letter, then by the Chinese collator in cmp on the full name. E.g.
	 * first letters "Z", "A", "A" come out as the two "A" rows in collator order, then "Z"; every
	 * row needs a non-null first letter or compareTo throws.
	 */
	public void sort(List<PersonPojo> items) {
		Comparator<PersonPojo> personComparator = new Comparator<PersonPojo>() {
			@Override
			public int compare(final PersonPojo lhs, final PersonPojo rhs) {
				int flag = lhs.getFirstLatter().compareTo(rhs.getFirstLatter());
				if (flag == 0) {
					flag = cmp.compare(lhs.getName(), rhs.getName());
				}
				return flag;
			}
		};
		Collections.sort(items, personComparator);
	}

	/**
	 * Queries contacts off the main thread and builds the adapter on it. The check branch fills
	 * first letters, full spellings and nameMaps and keeps sourcePojo; the other branch fills only
	 * first letters and, in forward mode, puts the user's channels on top. onPostExecute then
	 * pre-checks the pids listed in the "mmids" extra.
	 */
	private void loadPerson() {
		ExpandAsyncTask<Object, Void, List<PersonPojo>> queryTask = new ExpandAsyncTask<Object, Void, List<PersonPojo>>() {
			@Override
			protected List<PersonPojo> doInBackground(Object... params) {
				List<PersonPojo> persons = null;
				// Each query leaves out the current user and keeps only rows of the account's cid
				// and vid; the nick_name order is later replaced by sort().
				if (check) {
					persons = new Select()
							.from(PersonPojo.class)
							.where("pid!=? and cid=? and vid=?",
									MyApp.getInstance().getAccount()
											.getUserid(),
									MyApp.getInstance().getAccount().getCid(),
									MyApp.getInstance().getAccount().getVid())
							.orderBy("nick_name").execute();

					// Both filters walk the list from the end, so remove(i) never shifts an
					// element that is still to be visited.
					if ("delete".equals(model) || "atperson".equals(model)) {
						for (int i = persons.size() - 1; i >= 0; i--) {
							PersonPojo pojo = persons.get(i);
							if (idsMap.containsKey(pojo.getPid())) {
								// The full spelling feeds searching and the upper-cased first
								// character feeds sort(); an empty spelling would make
								// substring(0, 1) throw, so each name must spell to at least one
								// character.
								pojo.setAllLatter(UtilsHelper.getFullSpell(pojo
										.getName()));
								pojo.setFirstLatter(pojo.getAllLatter()
										.substring(0, 1).toUpperCase());
								nameMaps.put(pojo.getPid(), pojo.getName());
							} else {
								persons.remove(i);
							}
						}
					} else { // 添加群人员过滤
						for (int i = persons.size() - 1; i >= 0; i--) {
							PersonPojo pojo = persons.get(i);
							if (idsMap.containsKey(pojo.getPid()))
								persons.remove(i);
							else {
								pojo.setAllLatter(UtilsHelper.getFullSpell(pojo
										.getName()));
								pojo.setFirstLatter(pojo.getAllLatter()
										.substring(0, 1).toUpperCase());
							}
							// This put runs for removed rows too, because pojo still refers to the
							// row after remove(i), so nameMaps also holds the names of existing
							// members in add mode.
							nameMaps.put(pojo.getPid(), pojo.getName());
						}
					}

					// sourcePojo is assigned here on the background thread, holding the filtered
					// and sorted list.
					sort(persons);
					sourcePojo = persons;
				} else {
					persons = new Select()
							.from(PersonPojo.class)
							.where("(pid!=?) and cid=? and vid=?",
									MyApp.getInstance().getAccount()
											.getUserid(),
									MyApp.getInstance().getAccount().getCid(),
									MyApp.getInstance().getAccount().getVid())
							.orderBy("nick_name").execute();
					// This branch sets only the first letter, not the full spelling, and does not
					// store the list in sourcePojo.
					for (PersonPojo pojo : persons) {
						pojo.setFirstLatter(UtilsHelper.getFullSpell(
								pojo.getName()).substring(0, 1).toUpperCase());
					}
					sort(persons);

					// Each channel becomes a pseudo-row whose first letter is the group_single
					// string and whose channel flag sends it down the channel path. Inserting each
					// at index 0 reverses the cname order: channels A, B, C end up as C, B, A
					// above the people.
					if ("forward".equals(model)) {
						List<ChannelPojo> channles = new Select()
								.from(ChannelPojo.class)
								.where("mid=?",
										MyApp.getInstance().getAccount()
												.getUserid())
								.orderBy("cname").execute();
						for (ChannelPojo channel : channles) {
							PersonPojo personPojo = new PersonPojo();
							personPojo
									.setFirstLatter(getResources().getString(
											R.string.group_single));
							personPojo.setAllLatter(UtilsHelper
									.getFullSpell(channel.getChannelName()));
							personPojo.setName(channel.getChannelName());
							personPojo.setPid(channel.getChannelId());
							personPojo.setChannel(true);
							personPojo.setIcon(channel.getIcon());
							persons.add(0, personPojo);
						}
					}
				}
				return persons;
			}

			@Override
			protected void onPostExecute(final List<PersonPojo> result) {
				// "mmids" is a comma-separated list of pids to show as already checked. When it is
				// absent, tids.split throws inside the try below and the catch skips that row, so
				// no row is pre-checked.
				String tids = getIntent().getStringExtra("mmids");
				adapter = new MyForwardAdapter(TxskSelPeopleActivity.this,
						check);

				adapter.addAll(result);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();

				// Index i in the adapter matches result because the adapter was just created and
				// filled from result alone.
				for (int i = 0; i < result.size(); i++) {
					PersonPojo personPojo = (PersonPojo) adapter.getItem(i);
					boolean isCheckx = false;
					try {
						String[] ts = tids.split(",");
						// Each pid is compared with every entry, e.g. mmids "12,40" checks the
						// rows with pid 12 and 40; entries are not trimmed, so "12, 40" would not
						// match pid 40.
						for (int j = 0; j < ts.length; j++) {
							if (ts[j].equals(personPojo.getPid())) {
								isCheckx = true;
							}
						}
						if (isCheckx) {
							adapter.addCheckNum();
							personPojo.setChecked(true);
							linearImg.setVisibility(View.VISIBLE);
							ImageView icon_view = new ImageView(
									TxskSelPeopleActivity.this);
							// 设置头像的宽高
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									Utils.convertDIP2PX(
											TxskSelPeopleActivity.this, 30),
									Utils.convertDIP2PX(
											TxskSelPeopleActivity.this, 30));
							// 右边距
							params.rightMargin = Utils.convertDIP2PX(
									TxskSelPeopleActivity.this, 3);
							// 设置参数
							icon_view.setLayoutParams(params);
							ImageLoader
									.getInstance()
									.displayImage(
											personPojo.getIcon(),
											icon_view,
											AvatarUtil
													.getAvatarImageOptions(
															R.drawable.people_icon,
															5));
							// The tag is the row itself. onItemClick later finds this avatar by
							// the same row through findViewWithTag.
							icon_view.setTag(personPojo);
							// Tapping an avatar unchecks its row and removes the avatar; the else
							// branch only re-checks the row if the avatar is tapped while its row
							// is already unchecked. Either way the counters, labels and scroller
							// width are refreshed.
							icon_view
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											PersonPojo row = (PersonPojo) view
													.getTag();
											if (row.isChecked()) {
												row.setChecked(false);
												adapter.reduceCheckNum();
												linearImg.removeView(view);
												if (adapter.getCheckNum() < 1) {
													linearImg
															.setVisibility(View.GONE);
												}
											} else {
												adapter.addCheckNum();
												row.setChecked(true);
											}
											if (adapter.getCheckNum() == 0) {
												hasText.setText(R.string.check_contacts);
												rightBtn.setText(getResources()
														.getString(
																R.string.sel_all));
											} else {
												if (finishButton.getVisibility() != View.VISIBLE) {
													finishButton
															.setVisibility(View.VISIBLE);
												}
												hasText.setText(getString(
														R.string.has_check_contacts,
														adapter.getCheckNum()));
												rightBtn.setText(getResources()
														.getString(
																R.string.sel_noall));
											}
											doCaculate();
											adapter.notifyDataSetChanged();
										}
									});
							// Inserted at index 0, so the latest pre-checked row shows leftmost.
							linearImg.addView(icon_view, 0);
							// The summary and buttons are refreshed after each pre-checked row, so
							// they match the count once the loop ends.
							if (adapter.getCheckNum() == 0) {
								finishButton.setVisibility(View.INVISIBLE);
								hasText.setText(R.string.check_contacts);
								rightBtn.setText(getResources().getString(
										R.string.sel_all));
							} else {
								if (finishButton.getVisibility() != View.VISIBLE) {
									finishButton.setVisibility(View.VISIBLE);
								}
								hasText.setText(getString(
										R.string.has_check_contacts, adapter
												.getCheckNum()));
								rightBtn.setText(getResources().getString(
										R.string.sel_noall));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Runs once after the loop so the scroller width fits the final number of avatars.
				doCaculate();
				adapter.notifyDataSetChanged();

			}
		};

		queryTask.executeExpand();
	}

	/**
	 * Builds the name prompt for group creation. The edit view is kept in inputView so the
	 * caller's positive listener can read the text, and the negative button hides the soft
	 * keyboard from that same view. The dialog is returned without being shown.
	 */
	public Dialog modifyNameDialog(Context context, String title, String name,
			DialogInterface.OnClickListener listener) {

		TwDialogBuilder builder = new TwDialogBuilder(context)
				.setTitle(title)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										inputView.getWindowToken(), 0);
							}
						}).setPositiveButton(R.string.create, listener);
		inputView = builder.setEditView("");

		// Places the cursor at the end of the initial text.
		inputView.setSelection(inputView.getText().length());
		return builder.create();
	}

	/**
	 * Unregistering stops EventBus from delivering group events to a destroyed activity, and
	 * removing the timeouts keeps their retry dialogs from opening after it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (timeOut != null || addtimeOut != null || deletetimeOut != null
				|| requestmembertimeOut != null) {
			mHandler.removeCallbacks(timeOut);
			mHandler.removeCallbacks(addtimeOut);
			mHandler.removeCallbacks(deletetimeOut);
			mHandler.removeCallbacks(requestmembertimeOut);
		}
	}

	/**
	 * Clears the person and contact caches before showing the login screen. On API 16 and later
	 * finishAffinity closes this activity and those below it with the same affinity; earlier
	 * versions put NEW_TASK and CLEAR_TASK on the intent instead. The shared file path travels on
	 * as "imgPath".
	 */
	private void goToLogin() {
		IMCache.getInstance().clearPersons();
		IMCache.getInstance().clearContactsCache();
		IMCache.getInstance().clearAll();
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		if (Build.VERSION.SDK_INT >= 16) {
			finishAffinity();
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			finish();
		}
		intent.putExtra("imgPath", imagePath);
		startActivity(intent);
	}

	/**
	 * Parses each checked pid as an int for the "pick" result; a non-numeric pid throws
	 * NumberFormatException. It scans sourcePojo, so rows hidden by the search still count.
	 */
	private ArrayList<Integer> findCheckedPersons() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (PersonPojo p : sourcePojo) {
			if (p.isChecked()) {
				list.add(Integer.parseInt(p.getPid()));
			}
		}
		return list;
	}

	// 过滤选中人员名字
	private ArrayList<String> findCheckPersonsName() {
		ArrayList<String> list = new ArrayList<String>();
		// Names come out in sourcePojo order, the same order getPersonsList uses, so the two
		// "atperson" result lists line up by index.
		for (PersonPojo p : sourcePojo) {
			if (p.isChecked()) {
				list.add(p.getName());
			}
		}
		return list;
	}

	/**
	 * Same scan, returning the checked rows themselves.
	 */
	private ArrayList<PersonPojo> findCheckedPersonsObj() {
		ArrayList<PersonPojo> list = new ArrayList<PersonPojo>();
		for (PersonPojo p : sourcePojo) {
			if (p.isChecked()) {
				list.add(p);
			}
		}
		return list;
	}

	/**
	 * Fetches the member list of target's group. runOnUiThread shows the progress dialog at once
	 * when called on the main thread; the timeout is armed before the packet is queued on the app
	 * executor, and GetGroupInfoSuccessEvent later reloads the list.
	 */
	public void request() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TxskSelPeopleActivity.this
						.showProgressDialog(R.string.geting_groupmember_tip);
			}
		});

		mHandler.postDelayed(requestmembertimeOut, 1000 * 15);
		MyApp.getInstance().getExcutorService().submit(new Runnable() {

			@Override
			public void run() {
				byte[] msgBytes = SendRequest
						.UserGetGroupMemberInfo2(
								MyApp.getInstance().getAccount().getUserid(),
								target.getPid());
				PushSDK.getInstance().sendData(TxskSelPeopleActivity.this,
						msgBytes);
			}
		});
	}

	/**
	 * Order matters: EventBus registration and mHandler come before anything that can call
	 * request() or post a timeout. The method resolves a shared file, checks login for it, picks
	 * the mode, and then wires the list, the finish button and the search box for that mode.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_txsk_peoplelist);
		linearImg = (LinearLayout) findViewById(R.id.linearImg);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horLinear);
		Intent it = getIntent();
		mHandler = new Handler();
		// In "atperson" mode without "ids", request() reads the pid of this row.
		target = (TalkerRow) getIntent().getSerializableExtra("user");
		if (it != null
				&& it.getAction() != null
				&& (it.getAction().equals("android.intent.action.SEND") || it
						.getAction().equals("android.intent.action.VIEW"))) {

			Bundle bundle = it.getExtras();
			if (bundle != null) {
				Uri uri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
				if (null != uri) {
					if (uri.toString().startsWith("content://")) {
						imagePath = DateUtil.getPath(
								TxskSelPeopleActivity.this, uri);
					} else {
						imagePath = uri.toString()
								.replaceFirst("file:///", "");
					}
				}
			}

			// Falls back to the intent's data uri when the stream extra gave no path.
			if (TextUtils.isEmpty(imagePath)) {
				if (it.getData() != null) {
					imagePath = it.getData().toString()
							.replaceFirst("file:///", "");
				}
			}
			// Files inside this app's own data directory are refused: the path is cleared, so the
			// toast and finish below follow.
			if (!TextUtils.isEmpty(imagePath) && isPrivateAppFile(imagePath)) {
				imagePath = "";
			}
			if (TextUtils.isEmpty(imagePath)) {
				Toast.makeText(
						TxskSelPeopleActivity.this,
						getResources().getString(R.string.wzdgzywj),
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

		}

		// A path in the "imgPath" extra is accepted under the same private-file test and overrides
		// the one from the shared intent.
		if (!TextUtils.isEmpty(it.getStringExtra("imgPath"))
				&& !isPrivateAppFile(it.getStringExtra("imgPath"))) {
			imagePath = it.getStringExtra("imgPath");
		}

		if (!TextUtils.isEmpty(imagePath)) {

			SharedPreferences loginshare = this.getSharedPreferences(
					"LOGIN_PREFERENCE", MODE_PRIVATE);
			// While logged out, a kick flag clears the stored login keys, resets the flag and
			// shows a dialog that cannot be dismissed except by going to login; otherwise the
			// login screen opens directly with the path. Both branches return, so no list is
			// built.
			if (MyApp.getInstance().isLoginOut()) {
				// 判断是否是被踢下线导致的登出

				if (loginshare.getBoolean("isKick", false)) {
					// 清除本地保存的uid等信息
					SharedPreferences.Editor editor = loginshare.edit();
					editor.remove("uid");
					editor.remove("urealname");
					editor.remove("csid");
					editor.remove("version_id");
					editor.putBoolean("isKick", false);
					editor.commit();
					MyApp.getInstance().setLoginOut(true);
					new TwDialogBuilder(this)
							.setTitle(R.string.attention)
							.setMessage(R.string.kicked)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											goToLogin();
										}

									}).setCancelable(false).create().show();
					return;

				} else {
					Intent intent = new Intent(this, LoginActivity.class);
					intent.putExtra("imgPath", imagePath);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					return;
				}
			}

			else {
				if (TextUtils
						.isEmpty(getIntent().getStringExtra("imgPath"))) {
					Log.e("jsmith", "1111");
				}
			}
		}

		// Any shared file forces forward mode, whatever "model" says.
		if (!TextUtils.isEmpty(imagePath)) {
			model = "forward";
		} else {
			model = getIntent().getStringExtra("model");
		}
		// 检查是否有网络连接
		if (!UtilsHelper.haveInternet()) {
			// Without a network the screen closes before any view is wired, since the rest of
			// onCreate sits in the else branch.
			ToastUtil
					.showMessage(TxskSelPeopleActivity.this,
							R.string.network_not_available);
			finish();
		} else {
			// "ids" lists the current members and turns on member filtering in loadPerson; a
			// non-empty "pid" alongside it marks add mode.
			String[] ids = getIntent().getStringArrayExtra("ids");
			if (ids != null) {
				groupId = getIntent().getStringExtra("pid");
				if (!TextUtils.isEmpty(groupId))
					isAddModel = true;
				for (int i = 0; i < ids.length; i++) {
					idsMap.put(ids[i], true);
				}
			} else if ("atperson".equals(model) && ids == null) {
				// With no ids given, "atperson" fetches members first. loadPerson still runs below
				// with an empty idsMap, which for "atperson" keeps no rows, and
				// GetGroupInfoSuccessEvent fills idsMap and reloads.
				request();
			}

			httpClient = new AsyncHttpClient();
			httpClient.setTimeout(30000);
			listSideBar = (ListSideBar) findViewById(R.id.fast_scroller);
			listSideBar
					.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListenerImpl());

			fastPosition = (TextView) findViewById(R.id.fast_position);
			listView = (ListView) findViewById(android.R.id.list);
			listView.setOnItemClickListener(this);

			// The forward extras are read in every mode, but only forward mode uses them.
			check = getIntent().getBooleanExtra("checked", true);
			isMultiForward = getIntent().getBooleanExtra("multiforward", false);
			mergeForward = getIntent().getBooleanExtra("mergeforward", false);
			mergedsender = getIntent().getStringExtra("messagessender");
			mergedtalker = getIntent().getStringExtra("messagestalker");
			mergedtype = getIntent().getIntExtra("messagechattype", 0);
			mergedtitle = getIntent().getStringExtra("messagetitle");
			hasText = (TextView) findViewById(R.id.text_info);
			rightBtn = (Button) findViewById(R.id.btn_right);
			rightBtn.setVisibility(View.GONE);
			// Multi forward takes the "messages" list; merge forward also reads "messagesid" for
			// the ids that go into the merged body; a single forward takes "msg", converting a
			// NoticeMsg with notice2Simple.
			if ("forward".equals(model)) {
				if (isMultiForward) {
					msgItems = (ArrayList<SimpleMsgItem>) getIntent()
							.getSerializableExtra("messages");
				} else if (mergeForward) {
					mergeMsgIds = (ArrayList<String>) getIntent()
							.getSerializableExtra("messagesid");
					msgItems = (ArrayList<SimpleMsgItem>) getIntent()
							.getSerializableExtra("messages");
				} else {
					final Serializable msg = getIntent().getSerializableExtra(
							"msg");
					if (msg != null) {
						if (msg instanceof SimpleMsgItem) {
							msgItem = (SimpleMsgItem) msg;
						} else {
							msgItem = notice2Simple((NoticeMsg) msg);
						}
					}
				}

				// Forward mode hides the frame layout; the finish button is fetched but left
				// invisible and gets no listener here.
				findViewById(R.id.frame).setVisibility(View.GONE);
				finishButton = (Button) findViewById(R.id.btn_1);
				finishButton.setVisibility(View.INVISIBLE);
			} else if ("notice".equals(model)) {
				findViewById(R.id.rela_search).setVisibility(View.GONE);
				msgItem = (SimpleMsgItem) getIntent().getSerializableExtra(
						"msg");

				finishButton = (Button) findViewById(R.id.btn_1);
				finishButton.setVisibility(View.INVISIBLE);
				finishButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (adapter.getCheckNum() == 0) {
							Intent intent = new Intent();
							TxskSelPeopleActivity.this.setResult(9996, intent);// 把Intent数据发送给发送方
							TxskSelPeopleActivity.this.finish();// 结束Activity

						} else {
							// targets come from getIdList, so their order follows sourcePojo and
							// the JSON array keeps that order.
							Method.StrList targets = getIdList();
							NoticeList noticeList = new NoticeList();
							Intent intent = new Intent();
							String names = "";
							JSONArray jsonArray = new JSONArray();
							try {
								// tids is a JSON array of pids, such as ["1","2"]. names lists at
								// most four and adds "..." when there are more than four.
								for (int i = 0; i < targets.size(); i++) {
									jsonArray.put(i, targets.get(i));
									if (i < 4) {
										if (names.length() == 0) {
											names = nameMaps.get(targets.get(i));
										} else {
											names += ","
													+ nameMaps.get(targets
															.get(i));
										}
									}
								}
								if (targets.size() > 4) {
									names += "...";
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Logger.e(e.getMessage());
							}
							// The JSON text becomes the target list and the current user is
							// recorded as pid.
							noticeList.setTids(jsonArray.toString());
							noticeList.setPid(MyApp.getInstance().getAccount()
									.getUserid());
							noticeList.setPersonNames(names);
							intent.putExtra("tid", noticeList);
							TxskSelPeopleActivity.this.setResult(9996, intent);
							TxskSelPeopleActivity.this.finish();
						}

					}
				});

			} else {
				// Every other mode hides search here too. The placeholder EditText keeps inputView
				// non-null, which CreateGroupSuccessEvent's handler requires before it finishes
				// with a result.
				findViewById(R.id.rela_search).setVisibility(View.GONE);
				inputView = new EditText(this);
				finishButton = (Button) findViewById(R.id.btn_1);
				finishButton.setVisibility(View.INVISIBLE);
				finishButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The branches are tested in order, so "delete", "pick" and "atperson" win
						// over isAddModel, and "createGroup" is only reached when no group pid was
						// given.
						if ("delete".equals(model)) {
							new TwDialogBuilder(TxskSelPeopleActivity.this)
									.setTitle(R.string.attention)
									.setMessage(
											getResources().getString(
													R.string.delete_confirm))
									.setNegativeButton(R.string.cancel, null)
									.setPositiveButton(R.string.ok,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													deleteMumbers();
												}
											}).create().show();

						} else if ("pick".equals(model)) {

							// "pick" returns integer ids with result code 1.
							ArrayList<Integer> persons = findCheckedPersons();
							Intent intnet = new Intent();
							intnet.putIntegerArrayListExtra("ids", persons);
							TxskSelPeopleActivity.this.setResult(1, intnet);
							TxskSelPeopleActivity.this.finish();
						} else if ("atperson".equals(model)) {
							// "atperson" returns the ids and names as two parallel lists with
							// result code 1.
							ArrayList<String> personsid = getPersonsList();
							ArrayList<String> names = findCheckPersonsName();
							Intent intnet = new Intent();
							intnet.putStringArrayListExtra("personids",
									personsid);
							intnet.putStringArrayListExtra("names", names);
							TxskSelPeopleActivity.this.setResult(1, intnet);
							TxskSelPeopleActivity.this.finish();
						} else if (isAddModel) {
							addMembers();
						}
						// 创建群组
						else if ("createGroup".equals(model)) {
							modifyNameDialog(TxskSelPeopleActivity.this,
									getResources().getString(
											R.string.enter_group_name), "",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											// Validates the name in order: blank after trimming,
											// more than 10 characters counted untrimmed, then
											// network. E.g. "  Sales team " (13 characters) is
											// refused for length even though it trims to 10.
											if (TextUtils.isEmpty(inputView
													.getText().toString()
													.trim())) {
												Toast.makeText(
														TxskSelPeopleActivity.this,
														getResources()
																.getString(
																		R.string.enter_group_single_name),
														Toast.LENGTH_SHORT)
														.show();
											}
											// 输入的字符大于10
											else if (inputView.getText()
													.toString().length() > 10) {
												Toast.makeText(
														TxskSelPeopleActivity.this,
														getResources()
																.getString(
																		R.string.groupname_maxlen),
														Toast.LENGTH_SHORT)
														.show();
											}
											// 检查网络，没有则提示
											else if (!UtilsHelper
													.haveInternet()) {
												ToastUtil
														.showMessage(
																TxskSelPeopleActivity.this,
																R.string.network_not_available);
											}
											// 发送建群请求
											else {
												waitCreateDialog = new TwDialogBuilder(
														TxskSelPeopleActivity.this)
														.setTitle(
																R.string.attention)
														.setMessage(
																getResources()
																		.getString(
																				R.string.uploading))
														.setRotate().create();
												waitCreateDialog.show();
												// The creator's own id is added so they are in the
												// new group's member list.
												Method.StrList persons = getIdList();
												persons.add(MyApp.getInstance()
														.getAccount()
														.getUserid());

												mHandler.postDelayed(timeOut,
														1000 * 15);

												// The account cid must be numeric, since
												// Integer.parseInt reads it for the packet.
												byte[] groupBytes = SendRequest
														.CreateGroup(
																MyApp
																		.getInstance()
																		.getAccount()
																		.getUserid(),
																inputView
																		.getText()
																		.toString(),
																persons,
																Integer.parseInt(MyApp
																		.getInstance()
																		.getAccount()
																		.getCid()));
												PushSDK.getInstance()
														.sendData(
																getApplication(),
																groupBytes);
											}
										}
									}).show();

						} else {
							// Default mode returns the checked pids as strings with result code 1.
							Intent intnet = new Intent();
							ArrayList<String> persons = getPersonsList();
							intnet.putStringArrayListExtra("ids", persons);
							setResult(1, intnet);
							TxskSelPeopleActivity.this.finish();
						}
					}
				});
			}
			// Outside forward mode the check list is loaded; forward mode instead shows the pager
			// with recent conversations and a button that opens ChoosePersonActivity.
			if (!"forward".equals(model)) {
				if (check) {
					findViewById(R.id.rela_search).setVisibility(View.VISIBLE);
				}
				loadPerson();

			} else {
				findViewById(R.id.main).setVisibility(View.GONE);
				ListView lv = (ListView) findViewById(R.id.listview);
				findViewById(R.id.pager).setVisibility(View.VISIBLE);
				// onActivityResult handles the returned selection without checking the request
				// code.
				findViewById(R.id.button3).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										TxskSelPeopleActivity.this,
										ChoosePersonActivity.class);
								intent.putExtra("checked", true);
								startActivityForResult(intent, 3039);
							}
						});
				// initPerson queries on the main thread and fills sourcePojo with full spellings,
				// which the forward-mode search reads.
				initPerson(); // 加载人员

				final List<PersonPojo> rows = ConversationPojo
						.queryLastChatMsg(String.valueOf(MyApp.getInstance()
								.getAccount().getUserid()));

				// Drops conversations with the current user, walking backwards so removals do not
				// skip rows.
				for (int i = rows.size() - 1; i >= 0; i--) {
					if (rows.get(i).getPid()
							.equals(MyApp.getInstance().getAccount().getUserid())) {
						rows.remove(i);
					}
				}

				// A synthetic row whose pid is the user's own id; toForward recognises that id for
				// a person target and sends a device message to the PC terminal instead of a user
				// message.
				PersonPojo MydevicepersonPojo = new PersonPojo();
				MydevicepersonPojo
						.setFirstLatter(getResources().getString(
								R.string.mydevice));
				MydevicepersonPojo
						.setAllLatter(UtilsHelper.getFullSpell(getResources()
								.getString(R.string.mycomputer)));
				MydevicepersonPojo.setName(getResources().getString(
						R.string.mycomputer));
				MydevicepersonPojo.setChannel(false);
				MydevicepersonPojo.setOnlineFlag(true);
				MydevicepersonPojo.setPid(MyApp.getInstance().getAccount()
						.getUserid());
				rows.add(0, MydevicepersonPojo);
				recentPojo = rows;
				recentAdapter = new RecentAdapter(TxskSelPeopleActivity.this);
				recentAdapter.addAll(rows);
				lv.setAdapter(recentAdapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						final PersonPojo pojo = (PersonPojo) parent
								.getItemAtPosition(position);
						// With a shared file the confirmation comes from showSendFileDialog, so no
						// forward dialog is shown here.
						if (!TextUtils.isEmpty(imagePath)) {
							toForward(pojo.getPid(), true, pojo.isChannel(),
									pojo.getName());

						} else {
							new TwDialogBuilder(TxskSelPeopleActivity.this)
									.setTitle(
											getResources().getString(
													R.string.forward))
									.setMessage(getMessageContent(pojo))
									.setPositiveButton(R.string.forward,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													// Items are sorted by id and forwarded one by one
													// through msgItem. toSend skips its toast while
													// isMultiForward is set, so one success toast
													// follows the loop.
													if (isMultiForward) {// 多消息转发
														if (msgItems != null
																&& msgItems
																		.size() > 0) {
															// 按发送时间排序发送
															Collections.sort(
																	msgItems,
																	new SortByTime());
															for (int i = 0; i < msgItems
																	.size(); i++) {
																msgItem = msgItems
																		.get(i);
																toForward(pojo
																		.getPid(),
																		true,
																		pojo.isChannel(),
																		pojo.getName());
															}
															if (isMultiForward) {
																Toast.makeText(
																		TxskSelPeopleActivity.this,
																		getResources()
																				.getString(
																						R.string.forward_success),
																		Toast.LENGTH_SHORT)
																		.show();
															}
														}
													} else if (mergeForward) {// 合并转发

														if (msgItems != null
																&& msgItems
																		.size() > 0) {
															Collections.sort(
																	msgItems,
																	new SortByTime());
															// Builds the merged body
															// "<title>||<mergedtype>||<id;id;...>". E.g. a
															// one-to-one chat between A and B with ids x and y
															// gives "A" + and + "B" + chat_history + "||0||x;y";
															// group chats use "[title]" or "[unknown]" as the
															// title.
															String msgcontent = null;
															String msgids = null;// 待合并消息的id集合(封装内容)
															if (mergedtype == 0) {// 单聊
																if (msgItems != null
																		&& msgItems
																				.size() > 0) {
																	String name0 = "";
																	String name1 = "";
																	if (IMCache
																			.getInstance()
																			.getPersonsCache()
																			.containsKey(
																					msgItems.get(
																							0)
																							.getSpeckId())) {
																		// Names come from IMCache; a speaker or receiver not
																		// in the cache leaves an empty name.
																		name0 = IMCache
																				.getInstance()
																				.getPersonsCache()
																				.get(msgItems
																						.get(0)
																						.getSpeckId())
																				.getName();
																	}
																	if (IMCache
																			.getInstance()
																			.getPersonsCache()
																			.containsKey(
																					msgItems.get(
																							0)
																							.getSendTo())) {
																		name1 = IMCache
																				.getInstance()
																				.getPersonsCache()
																				.get(msgItems
																						.get(0)
																						.getSendTo())
																				.getName();
																	}
																	msgcontent = name0
																			+ getResources()
																					.getString(
																							R.string.and)
																			+ name1
																			+ getResources()
																					.getString(
																							R.string.chat_history)
																			+ "||"
																			+ mergedtype
																			+ "||";
																}
															} else {

																if (mergedtitle != null) {
																	msgcontent = "["
																			+ mergedtitle
																			+ "]"
																			+ getResources()
																					.getString(
																							R.string.chat_history)
																			+ "||"
																			+ mergedtype
																			+ "||";
																} else {
																	msgcontent = "["
																			+ getResources()
																					.getString(
																							R.string.unknown)
																			+ "]"
																			+ getResources()
																					.getString(
																							R.string.chat_history)
																			+ "||"
																			+ mergedtype
																			+ "||";
																}
															}

															// Joins the ids with ";". With no ids, msgids stays
															// null, and string concatenation then adds the text
															// null.
															if (mergeMsgIds != null
																	&& mergeMsgIds
																			.size() > 0) {
																for (int i = 0; i < mergeMsgIds
																		.size(); i++) {
																	if (i == 0) {
																		msgids = mergeMsgIds
																				.get(0)
																				.toString();
																	} else {
																		msgids = msgids
																				+ ";"
																				+ mergeMsgIds
																						.get(
																								i)
																						.toString();
																	}

																}
															}
															msgcontent = msgcontent
																	+ msgids;

															MergeMsgItem mergeMsgItem = new MergeMsgItem();
															// Type 11 sends this item through toForward's merge
															// branch.
															mergeMsgItem
																	.setType(11);
															mergeMsgItem
																	.setMsg(msgcontent);
															msgItem = mergeMsgItem;
															toForward(
																	pojo.getPid(),
																	true,
																	pojo.isChannel(),
																	pojo.getName());
															if (isMultiForward) {
																Toast.makeText(
																		TxskSelPeopleActivity.this,
																		getResources()
																				.getString(
																						R.string.forward_success),
																		Toast.LENGTH_SHORT)
																		.show();
															}
														}

													} else {
														toForward(
																pojo.getPid(),
																true,
																pojo.isChannel(),
																pojo.getName());

													}
												}
											})
									.setNegativeButton(R.string.cancel,
											new DialogInterface.OnClickListener() {

												// Cancel closes the whole screen, not only the
												// dialog.
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													finish();
												}
											}).create().show();
						}
					}

				});

			}
			searchText = (EditText) findViewById(R.id.cit_search);
			// The watcher filters on every change. In forward mode it fills recentAdapter from
			// sourcePojo and restores recentPojo when the box is emptied; in check mode it fills
			// the main adapter and restores sourcePojo, and does nothing while sourcePojo is still
			// null.
			searchText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if ("forward".equals(model)) {
						if (!TextUtils.isEmpty(searchText.getText())) {
							searchPerson(searchText.getText().toString());
							iv_clear.setVisibility(View.VISIBLE);
						} else {
							iv_clear.setVisibility(View.GONE);
							recentAdapter.addAll(recentPojo);
							recentAdapter.notifyDataSetChanged();
						}
					} else {
						if (check) {
							if (!TextUtils.isEmpty(searchText.getText())) {
								if (sourcePojo != null)
									searchCheckPerson(searchText.getText()
											.toString());
								iv_clear.setVisibility(View.VISIBLE);
							} else {
								iv_clear.setVisibility(View.GONE);
								if (sourcePojo != null) {
									adapter.addAll(sourcePojo);
									adapter.notifyDataSetChanged();
								}

							}
						}
					}
				}
			});

			// Clearing the text runs the watcher, which restores the full list. The keyboard hide
			// sits in a try because getCurrentFocus() returns null when nothing has focus.
			iv_clear = (ImageView) findViewById(R.id.cit_search_delete);
			iv_clear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					searchText.setText("");
					try {

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(), 0);

					} catch (Exception e) {

					}
				}
			});
			iv_clear.setVisibility(View.GONE);
		}

	}

	/**
	 * Tells whether a path resolves into this app's data directory. Worked example with dataDir
	 * /data/data/pkg: "data/data/pkg/../pkg/f" gets a leading separator and canonicalizes to
	 * /data/data/pkg/f, so it is private, while /data/data/pkgx/f is not, because the prefix test
	 * needs the separator after the directory. Decoding first means %2e%2e resolves as .. too, and
	 * any failure to decode or resolve counts as private, so the file is refused.
	 */
	private boolean isPrivateAppFile(String path) {
		try {
			String decoded = URLDecoder.decode(path);
			if (!decoded.startsWith(File.separator)) {
				decoded = File.separator + decoded;
			}
			String dataDir = new File(getApplicationInfo().dataDir)
					.getCanonicalPath();
			String filePath = new File(decoded).getCanonicalPath();
			return filePath.equals(dataDir)
					|| filePath.startsWith(dataDir + File.separator);
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Matches rows whose name contains the query, or whose full spelling starts with it ignoring
	 * case, e.g. "zh" matches any row whose spelling begins with zh. The filter runs on a
	 * background task and hands the matches to recentAdapter.
	 */
	private void searchPerson(final String name) {

		ExpandAsyncTask queryTask = new ExpandAsyncTask<Object, Void, List>() {

			@Override
			protected List<PersonPojo> doInBackground(Object... params) {

				List<PersonPojo> persons = new ArrayList<PersonPojo>();
				for (PersonPojo pojo : sourcePojo) {
					if (pojo.getName().contains(name)) {
						persons.add(pojo);
					} else if (pojo.getAllLatter().toLowerCase()
							.startsWith(name.toLowerCase())) {
						persons.add(pojo);
					}
				}
				return persons;
			}

			@Override
			protected void onPostExecute(final List result) {
				recentAdapter.addAll(result);
				recentAdapter.notifyDataSetChanged();
			}
		};
		queryTask.executeExpand();
	}

	/**
	 * Same match rule as searchPerson, over the check-mode list and into the main adapter; rows
	 * keep their checked flags because the same objects are shown.
	 */
	private void searchCheckPerson(final String name) {

		ExpandAsyncTask queryTask = new ExpandAsyncTask<Object, Void, List>() {

			@Override
			protected List<PersonPojo> doInBackground(Object... params) {

				List<PersonPojo> persons = new ArrayList<PersonPojo>();
				for (PersonPojo pojo : sourcePojo) {
					if (pojo.getName().contains(name)) {
						persons.add(pojo);
					} else if (pojo.getAllLatter().toLowerCase()
							.startsWith(name.toLowerCase())) {
						persons.add(pojo);
					}
				}
				return persons;
			}

			@Override
			protected void onPostExecute(final List result) {
				adapter.addAll(result);
				adapter.notifyDataSetChanged();
			}
		};
		queryTask.executeExpand();
	}

	/**
	 * Runs on the calling thread. Only full spellings are set, which the forward search reads;
	 * first letters are left unset.
	 */
	private void initPerson() {
		sourcePojo = new Select()
				.from(PersonPojo.class)
				.where("(pid!=?) and cid=? and vid=?",
						MyApp.getInstance().getAccount().getUserid(),
						MyApp.getInstance().getAccount().getCid(),
						MyApp.getInstance().getAccount().getVid())
				.orderBy("nick_name").execute();

		for (PersonPojo pojo : sourcePojo) {
			pojo.setAllLatter(UtilsHelper.getFullSpell(pojo.getName()));
		}
	}

	/**
	 * Turns a notice message into the item type toForward expects. Types 1 and 99 become images, 2
	 * audio, 5 video and 3 file, each with the notice's file path; any other type, text included,
	 * becomes a RecordMsgItem with no path, which toForward's type 0 branch reads only through
	 * getMsg.
	 */
	private SimpleMsgItem notice2Simple(NoticeMsg noticeMsg) {
		SimpleMsgItem msgItem = null;
		if (noticeMsg.getMsgType() == 1 || noticeMsg.getMsgType() == 99) {// 图片
			msgItem = new ImageMsgItem();
			msgItem.setMsg(noticeMsg.getContent());
			msgItem.setTime(String.valueOf(noticeMsg.getCreateTime()));
			msgItem.setType(noticeMsg.getMsgType());
			((ImageMsgItem) msgItem).setBigImg(noticeMsg.getFilePath());
		} else if (noticeMsg.getMsgType() == 2) {// 音频
			msgItem = new RecordMsgItem();
			msgItem.setMsg(noticeMsg.getContent());
			msgItem.setTime(String.valueOf(noticeMsg.getCreateTime()));
			msgItem.setType(noticeMsg.getMsgType());
			((RecordMsgItem) msgItem).setRecordFilePath(noticeMsg.getFilePath());
		} else if (noticeMsg.getMsgType() == 5) {// 视频
			msgItem = new VideoMsgItem();
			msgItem.setMsg(noticeMsg.getContent());
			msgItem.setTime(String.valueOf(noticeMsg.getCreateTime()));
			msgItem.setType(noticeMsg.getMsgType());
			((VideoMsgItem) msgItem).setVideoUrl(noticeMsg.getFilePath());
		} else if (noticeMsg.getMsgType() == 3) {// 文件
			msgItem = new FileMsgItem();
			msgItem.setMsg(noticeMsg.getContent());
			msgItem.setTime(String.valueOf(noticeMsg.getCreateTime()));
			msgItem.setType(noticeMsg.getMsgType());
			((FileMsgItem) msgItem).setFileUri(noticeMsg.getFilePath());
		} else {
			// 其他类型转发
			msgItem = new RecordMsgItem();
			msgItem.setMsg(noticeMsg.getContent());
			msgItem.setTime(String.valueOf(noticeMsg
					.getCreateTime()));
			msgItem.setType(noticeMsg.getMsgType());
		}
		return msgItem;
	}

	/**
	 * Confirms sending the shared file, showing its decoded file name. On OK it builds a TalkerRow
	 * for the chosen person or channel and posts it with the path as an ActionUserEvent, then
	 * closes; the sending itself is left to that event's subscriber.
	 */
	private void showSendFileDialog(final boolean channel, final String pid) {

		String filename = new File(URLDecoder.decode(imagePath)).getName();
		String format = getResources().getString(R.string.confirm_send)
				+ "【%s】?";
		new TwDialogBuilder(TxskSelPeopleActivity.this)
				.setTitle(R.string.attention)
				.setMessage(String.format(format, filename))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String name = "";
								String icon = "";
								TalkerRow row = new TalkerRow();
								// A channel whose getClosed() is 0 is shown with the closed string
								// and the screen closes without posting; a channel missing from
								// the table is still posted, with an empty name.
								if (channel) {
									ChannelPojo thisChannel = new Select()
											.from(ChannelPojo.class)
											.where("cid=?", pid)
											.executeSingle();
									if (thisChannel != null
											&& thisChannel.getClosed() == 0) {
										Toast.makeText(
												TxskSelPeopleActivity.this,
												"【" + thisChannel.getChannelName()
														+ "】"
														+ getResources()
																.getString(
																		R.string.closed),
												Toast.LENGTH_SHORT).show();
										finish();
										return;
									}
									if (thisChannel != null) {
										name = thisChannel.getChannelName();
										icon = thisChannel.getIcon();
									}
								} else {
									PersonPojo pojo = IMCache.getInstance()
											.getPersonsCache().get(pid);
									if (pojo != null) {
										name = pojo.getName();
										icon = pojo.getIcon();
										row.setUname(pojo.getUname());
									}
								}
								row.setName(name);
								row.setIcon(icon);
								row.setPid(pid);
								// rowType is 1 for a channel and 0 for a person.
								row.setRowType(channel ? 1 : 0);
								EventBus.getDefault().post(
										new ActionUserEvent(row, imagePath));
								finish();
							}
						}).setNegativeButton(R.string.cancel, null).create()
				.show();
	}

	/**
	 * Builds the forward dialog's text naming the target; the own-device row is named with the
	 * mycomputer string. It returns null for a shared file, whose path never reaches this dialog.
	 */
	private String getMessageContent(PersonPojo pojo) {
		String message = "";
		if (!TextUtils.isEmpty(imagePath)) {
			message = null;
		} else if (isMultiForward) {
			if (msgItems != null && msgItems.size() > 0) {
				if (pojo.getPid().equals(
						MyApp.getInstance().getAccount().getUserid())) {
					// E.g. three items to B give the sfzf text, "【3】", the txxg text, then " B?".
					message = String.format(
							getResources().getString(R.string.sfzf) + "【%d】"
									+ getResources().getString(R.string.txxg)
									+ " %s?", msgItems.size(), getResources()
									.getString(R.string.mycomputer));
				} else {
					message = String.format(
							getResources().getString(R.string.sfzf) + "【%d】"
									+ getResources().getString(R.string.txxg)
									+ " %s?", msgItems.size(), pojo.getName());
				}
			}
		} else if (mergeForward) {
			if (msgItems != null && msgItems.size() > 0) {

				if (pojo.getPid().equals(
						MyApp.getInstance().getAccount().getUserid())) {
					message = String.format(
							getResources().getString(R.string.txxg) + "【"
									+ getResources().getString(R.string.hbxx)
									+ "】"
									+ getResources().getString(R.string.to)
									+ "%s?", getResources().getString(
									R.string.mycomputer));
				} else {
					message = String.format(
							getResources().getString(R.string.txxg) + "【"
									+ getResources().getString(R.string.hbxx)
									+ "】"
									+ getResources().getString(R.string.to)
									+ "%s?", pojo.getName());
				}
			}
		} else {
			// Picks the preview for a single item by type: 0 and 8 show the text, 2 the audio
			// string, 3 and 9 the file name (the item must then be a FileMsgItem), 4 location, 5
			// video, anything else the image string.
			String lastMsg;
			if (msgItem.getType() == 0 || msgItem.getType() == 8) {
				lastMsg = msgItem.getMsg();
			} else if (msgItem.getType() == 2) {
				lastMsg = getResources().getString(R.string.audio);
			} else if (msgItem.getType() == 3 || msgItem.getType() == 9) {
				final FileMsgItem sendMsg = (FileMsgItem) msgItem;
				lastMsg = sendMsg.getFileName();
			} else if (msgItem.getType() == 4) {
				lastMsg = getResources().getString(R.string.mlocationinfo);
			} else if (msgItem.getType() == 5) {
				lastMsg = getResources().getString(R.string.mvideo);
			} else {
				lastMsg = getResources().getString(R.string.mimage);
			}

			if (pojo.getPid().equals(
					MyApp.getInstance().getAccount().getUserid())) {
				message = String.format(
						getResources().getString(R.string.sfzfxx)
								+ "：【%s】"
								+ getResources().getString(R.string.to)
								+ "%s?",
						lastMsg,
						getResources().getString(R.string.mycomputer));
			} else {
				message = String.format(getResources()
						.getString(R.string.sfzfxx)
						+ "：【%s】"
						+ getResources().getString(R.string.to) + "%s?",
						lastMsg, pojo.getName());
			}
		}
		return message;
	}

	/**
	 * Same text as getMessageContent without a target; onActivityResult appends the group or
	 * person names after it.
	 */
	private String getMessagenotarget() {
		String message = "";
		if (!TextUtils.isEmpty(imagePath)) {
			message = null;
		} else if (isMultiForward) {
			if (msgItems != null && msgItems.size() > 0) {
				message = String.format(
						getResources().getString(R.string.sfzf) + "%d"
								+ getResources().getString(R.string.txxg),
						msgItems.size());
			}
		} else if (mergeForward) {
			if (msgItems != null && msgItems.size() > 0) {
				message = getResources().getString(R.string.sfzf)
						+ "【"
						+ getResources().getString(R.string.hbxx)
						+ "】"
						+ getResources().getString(R.string.to);
			}
		} else {
			String lastMsg;
			if (msgItem.getType() == 0 || msgItem.getType() == 8) {
				lastMsg = msgItem.getMsg();
			} else if (msgItem.getType() == 2) {
				lastMsg = getResources().getString(R.string.audio);
			} else if (msgItem.getType() == 3 || msgItem.getType() == 9) {
				final FileMsgItem sendMsg = (FileMsgItem) msgItem;
				lastMsg = sendMsg.getFileName();
			} else if (msgItem.getType() == 4) {
				lastMsg = getResources().getString(R.string.mlocationinfo);
			} else if (msgItem.getType() == 5) {
				lastMsg = getResources().getString(R.string.mvideo);
			} else {
				lastMsg = getResources().getString(R.string.mimage);
			}

			message = String.format(getResources()
					.getString(R.string.sfzfxx)
					+ "：【%s】"
					+ getResources().getString(R.string.to), lastMsg);
		}
		return message;
	}

	/**
	 * Forwards msgItem to one person, the user's own device or a channel. A shared file only gets
	 * a confirmation; otherwise the body is built by type, saved locally as a MessagePojo, encoded
	 * and sent on the app executor, the conversation preview is updated, and toSend closes the
	 * screen. isForward only decides whether toSend broadcasts the reload action.
	 */
	private void toForward(String targetID, final boolean isForward,
			boolean ischannel, final String groupname) {
		if (!TextUtils.isEmpty(imagePath)) {
			showSendFileDialog(ischannel, targetID);
		} else {
			final MessagePojo messagePojo = new MessagePojo();
			messagePojo.setIssend(1);
			messagePojo.setCreateTime(MyApp.getInstance().getCurrentTime());
			messagePojo.setSender(""
					+ MyApp.getInstance().getAccount().getUserid());
			messagePojo.setMsgType(msgItem.getType());
			// One-element array so the branches can set the body while the anonymous classes later
			// capture the array as final.
			final String[] sendBody = { "" };
			String lastMsg = "";
			Method.MessageType messageType;
			// Types 0 and 8 both go out as text and are stored as type 0.
			if (msgItem.getType() == 0 || msgItem.getType() == 8) {
				messagePojo.setContent(msgItem.getMsg());
				sendBody[0] = msgItem.getMsg();
				lastMsg = sendBody[0];
				messageType = Method.MessageType.MessageType_Text;
				messagePojo.setMsgType(0);
			} else if (msgItem.getType() == 2) {
				// The audio body is "<record path>||<text>", with the text cut at the first pair
				// of single quotes, e.g. "note''x" sends "path||note".
				final RecordMsgItem sendMsg = (RecordMsgItem) msgItem;
				messagePojo.setContent(sendMsg.getMsg());
				messagePojo.setFilePath(sendMsg.getRecordFilePath());

				// 备注解析
				if ((sendMsg.getMsg() != null) && (sendMsg.getMsg().contains("''"))) {
					String msg = sendMsg.getMsg().substring(0,
							sendMsg.getMsg().indexOf("''"));
					sendBody[0] = sendMsg.getRecordFilePath() + "||" + msg;
				} else {
					sendBody[0] = sendMsg.getRecordFilePath() + "||"
							+ sendMsg.getMsg();
				}
				messageType = Method.MessageType.MessageType_Sound;
				lastMsg = getResources().getString(R.string.maudioinfo);
			} else if (msgItem.getType() == 3 || msgItem.getType() == 9) {
				// A "filetype" extra means the file is still local, so FileManagerLoad uploads it
				// first and sends from its callback.
				if (getIntent().getStringExtra("filetype") != null) {
					FileManagerLoad(targetID, isForward, ischannel, groupname);
					return;
				}
				final FileMsgItem sendMsg = (FileMsgItem) msgItem;
				// The server-relative path is the file URI minus the base URL and "postdata/".
				// E.g. "<base>postdata/abc" with name report.pdf and size 2048 gives the body
				// "abc||report.pdf||2048"; channels get type 9 as a shared file, people type 3.
				sendBody[0] = sendMsg
						.getFileUri()
						.replace(
								MyApp.getInstance().getFileBaseUrl(0)
										+ "postdata/", "")
						+ "||"
						+ sendMsg.getMsg()
						+ "||"
						+ sendMsg.getFileSize();
				messagePojo
						.setFilePath(sendMsg
								.getFileUri()
								.replace(
										MyApp.getInstance().getFileBaseUrl(0)
												+ "postdata/", ""));
				messagePojo.setContent(sendMsg.getMsg() + "||"
						+ sendMsg.getFileSize());
				if (ischannel) {
					lastMsg = getResources().getString(R.string.sharefile);
					messageType = Method.MessageType.MessageType_NoticeFile;
					messagePojo.setMsgType(9);
				} else {
					lastMsg = getResources().getString(R.string.file_info);
					messageType = Method.MessageType.MessageType_File;
					messagePojo.setMsgType(3);
				}
			} else if (msgItem.getType() == 4) {

				// A location goes out as an image message whose path is the literal "map".
				final MapMsgItem sendMsg = (MapMsgItem) msgItem;
				messagePojo.setContent(sendMsg.getMsg());
				messagePojo.setFilePath("map");
				sendBody[0] = sendMsg.getMsg() + "||" + messagePojo.getFilePath();
				messageType = Method.MessageType.MessageType_Image;

				lastMsg = getResources().getString(R.string.mlocationinfo);
			} else if (msgItem.getType() == 99) {
				final ImageMsgItem sendMsg = (ImageMsgItem) msgItem;
				messagePojo.setContent(sendMsg.getMsg());
				messagePojo.setFilePath(sendMsg.getBigImg());
				sendBody[0] = sendMsg.getMsg() + "||" + sendMsg.getBigImg();
				messageType = Method.MessageType.MessageType_Face;
				lastMsg = "表情信息";
			} else if (msgItem.getType() == 5) {
				final VideoMsgItem sendMsg = (VideoMsgItem) msgItem;
				messagePojo.setContent(sendMsg.getMsg());
				messagePojo.setFilePath(sendMsg.getVideoUrl());
				sendBody[0] = sendMsg.getMsg() + "||" + messagePojo.getFilePath();
				messageType = Method.MessageType.MessageType_MicroVideo;
				lastMsg = getResources().getString(R.string.mvideo);
			} else if (msgItem.getType() == 11) {
				final MergeMsgItem sendMsg = (MergeMsgItem) msgItem;
				messagePojo.setContent(sendMsg.getMsg());
				sendBody[0] = msgItem.getMsg();
				messageType = Method.MessageType.MessageType_Merger;
				lastMsg = getResources().getString(R.string.hbxx);
			} else {
				final ImageMsgItem sendMsg = (ImageMsgItem) msgItem;
				messagePojo.setContent(sendMsg.getMsg());
				messagePojo.setFilePath(sendMsg.getBigImg());
				sendBody[0] = sendMsg.getMsg() + "||" + sendMsg.getBigImg();
				messageType = Method.MessageType.MessageType_Image;
				lastMsg = getResources().getString(R.string.image_info);
			}
			// Only type 0 is left unbracketed, so type 8 text also shows as "[text]" in the
			// preview.
			if (msgItem.getType() != 0) {
				lastMsg = "[" + lastMsg + "]";
			}
			PersonModel person = MyApp.getInstance().getAccount();
			messagePojo.setMid(person.getUserid());
			messagePojo.setVid(person.getVid());
			Method.FontInfo fontInfo = new Method.FontInfo();
			fontInfo.fontColor = 0;
			fontInfo.szFontType = "";
			messagePojo.setTalker(targetID);
			messagePojo.setCid(MyApp.getInstance().getAccount().getCid());
			// The generated id is stored on the record and passed in the packet, so both carry the
			// same id.
			messagePojo.setServerId(TimeBasedUUIDGenerator.generateId()
					.toString());
			// The record is saved before the packet is queued, so it exists locally whatever
			// happens to the send.
			messagePojo.save();
			final String finalLastMsg = lastMsg;
			final Method.MessageType mType = messageType;
			// For people, the user's own id selects a device message from Android to PC; any other
			// id gets a user message.
			if (!ischannel) { // 个人
				if (mergeForward && mergeMsgIds != null && mergeMsgIds.size() > 0) {// 合并转发
					final byte[] msg;
					if (targetID.equals(person.getUserid())) { // 我的电脑
						msg = SendRequest.UserDeviceMessage(
								person.getUserid(),
								Method.TerminalType.TerminalType_Android,
								Method.TerminalType.TerminalType_PC,
								person.getName(), mType, sendBody[0], fontInfo,
								messagePojo.getServerId());
					} else {
						msg = SendRequest.UserMessage2(targetID,
								person.getUserid(), person.getName(), mType,
								sendBody[0], fontInfo,
								messagePojo.getServerId());
					}

					MyApp.getInstance().getExcutorService()
							.submit(new Runnable() {

								@Override
								public void run() {
									PushSDK.getInstance().sendData(
											TxskSelPeopleActivity.this
													.getApplication(), msg);
								}
							});
				} else {
					final byte[] msg;
					if (targetID.equals(person.getUserid())) { // 我的电脑
						msg = SendRequest.UserDeviceMessage(
								person.getUserid(),
								Method.TerminalType.TerminalType_Android,
								Method.TerminalType.TerminalType_PC,
								person.getName(), messageType, sendBody[0],
								fontInfo, messagePojo.getServerId());
					} else {
						msg = SendRequest.UserMessage2(targetID,
								person.getUserid(), person.getName(),
								messageType, sendBody[0], fontInfo,
								messagePojo.getServerId());
					}

					MyApp.getInstance().getExcutorService()
							.submit(new Runnable() {

								@Override
								public void run() {
									PushSDK.getInstance().sendData(
											TxskSelPeopleActivity.this
													.getApplication(), msg);
								}
							});
				}
				// Person conversations are saved with 0 as the last argument; channel ones use 1
				// and a "name:" prefix on the preview.
				ConversationPojo.saveBatch(String.valueOf(person.getUserid()),
						targetID, msgItem.getType(), lastMsg, 0);
				toSend(isForward, targetID);
			} else {
				ChannelPojo thisChannel = new Select().from(ChannelPojo.class)
						.where("cid=?", targetID).executeSingle();
				// Same closed-channel rule as showSendFileDialog.
				if (thisChannel != null && thisChannel.getClosed() == 0) {
					Toast.makeText(
							TxskSelPeopleActivity.this,
							"【" + thisChannel.getChannelName() + "】已被关闭",
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// A channel file is first registered with the uploadGroup endpoint; only on
					// HTTP success is the group packet sent and the screen closed, while a failure
					// shows a toast and leaves the screen open. Content "report.pdf||2048" gives
					// filename report.pdf and filesize 2048.
					if (messageType == Method.MessageType.MessageType_NoticeFile) {
						final String url = MyApp.getInstance().getFileBaseUrl(1)
								+ "uploadGroup";
						RequestParams param = new RequestParams();
						param.put("groupid", targetID);
						param.put("filename", messagePojo.getContent().split("\\|\\|")[0]);
						param.put("userid", person.getUserid());
						param.put("attachment", messagePojo.getFilePath());
						param.put("filesize", messagePojo.getContent().split("\\|\\|")[1]);
						// create_time is the record's creation time passed through getTrueTime and
						// formatted.
						param.put("create_time", DateUtil.formatTimes(cn.com.quarelor.ldbook.util.Utils
								.getTrueTime(messagePojo.getCreateTime())));

						final Method.MessageType finalMessageType = messageType;
						final String finalSendBody = sendBody[0];
						final String finalLastMsg1 = lastMsg;
						httpClient.post(this, url, param,
								new JsonHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject jsonObject) {
										final byte[] msg = SendRequest
												.GroupMessage3(targetID,
														groupname,
														person.getUserid(),
														person.getName(),
														finalMessageType,
														finalSendBody, fontInfo,
														messagePojo
																.getServerId(),
														userIds);

										MyApp.getInstance().getExcutorService()
												.submit(new Runnable() {

													@Override
													public void run() {
														PushSDK.getInstance()
																.sendData(
																		TxskSelPeopleActivity.this
																				.getApplication(),
																		msg);
													}
												});

										ConversationPojo
												.saveBatch(
														String.valueOf(person
																.getUserid()),
														targetID, msgItem
																.getType(),
														person.getName()
																+ ":"
																+ finalLastMsg1,
														1);
										toSend(isForward, targetID);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										super.onFailure(statusCode, headers,
												responseString, throwable);
										Toast.makeText(
												TxskSelPeopleActivity.this,
												getResources().getString(
														R.string.zfqzsb),
												Toast.LENGTH_SHORT).show();
									}
								});
					} else if (messageType == Method.MessageType.MessageType_Merger) {// 合并转发
						// A merged message reaches a channel only when merge ids are present;
						// otherwise nothing is sent and the screen stays open.
						if (mergeForward && mergeMsgIds != null
								&& mergeMsgIds.size() > 0) {// 合并转发
							final byte[] msg = SendRequest.GroupMessage3(
									targetID, groupname, person.getUserid(),
									person.getName(), mType, sendBody[0],
									fontInfo, messagePojo.getServerId(),
									userIds);

							MyApp.getInstance().getExcutorService()
									.submit(new Runnable() {

										@Override
										public void run() {
											PushSDK.getInstance().sendData(
													TxskSelPeopleActivity.this
															.getApplication(),
													msg);
										}
									});

							ConversationPojo.saveBatch(
									String.valueOf(person.getUserid()),
									targetID, msgItem.getType(),
									person.getName() + ":" + finalLastMsg,
									1);
							toSend(isForward, targetID);
						}
					} else {
						// Every other channel type is sent at once.
						final byte[] msg = SendRequest.GroupMessage3(targetID,
								groupname, person.getUserid(),
								person.getName(), mType, sendBody[0], fontInfo,
								messagePojo.getServerId(), userIds);

						MyApp.getInstance().getExcutorService()
								.submit(new Runnable() {

									@Override
									public void run() {
										PushSDK.getInstance().sendData(
												TxskSelPeopleActivity.this
														.getApplication(), msg);
									}
								});

						ConversationPojo.saveBatch(
								String.valueOf(person.getUserid()), targetID,
								msgItem.getType(),
								person.getName() + ":" + finalLastMsg,
								1);
						toSend(isForward, targetID);
					}
				}
			}
		}

	}

	/**
	 * Broadcasts the reload action when isForward is set, asks the open chat to refresh if it is
	 * the target, then closes; the success toast is skipped in multi-forward, whose caller shows
	 * one toast for all items.
	 */
	private void toSend(boolean isForward, String targetID) {
		if (isForward) {
			sendBroadcast(new Intent("zwtx_action_load"));
		}

		// 如果是当前会话界面，则刷新
		try {
			final String currentConversationId = MyApp.getInstance()
					.getCurrentConversationId();
			// If looking up the current conversation throws, the refresh is skipped and the close
			// below still runs.
			if (targetID.equals(currentConversationId)) {
				Intent intent = new Intent("zwtx_action_refersh_current_msg");
				sendBroadcast(intent);
			}
		} catch (Exception err) {
		}
		finish();
		if (!isMultiForward) {
			Toast.makeText(this,
					getResources().getString(R.string.zfcg),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Uploads the local file with Ion as a multipart "attachment", naming it and its size in the
	 * "other" query parameter, then sends the message from the callback along the same paths
	 * toForward uses. The server reply becomes the body and its part before "||" the stored path,
	 * e.g. a reply "abc||report.pdf" stores "abc".
	 */
	private void FileManagerLoad(String targetID, final boolean isForward,
			boolean ischannel, final String groupname) {
		// The item is copied into finals so the callback uses the message from this call even if
		// msgItem changes during the upload.
		final SimpleMsgItem msgItem = this.msgItem;
		final FileMsgItem sendMsg = (FileMsgItem) msgItem;
		final MessagePojo messagePojo = new MessagePojo();
		messagePojo.setIssend(1);
		messagePojo.setCreateTime(MyApp.getInstance().getCurrentTime());
		messagePojo.setSender(""
				+ MyApp.getInstance().getAccount().getUserid());
		messagePojo.setMsgType(msgItem.getType());
		final String[] sendBody = { "" };
		final String[] lastMsg = { "" };
		File file = new File(sendMsg.getFileUri());
		final String[] result = { null };
		// The name and size are URL-encoded together, e.g. "report.pdf||2048" becomes
		// "report.pdf%7C%7C2048".
		String url = String.format(MyApp.getInstance().getFileBaseUrl(1)
				+ "postdata?type=%s&other=%s", "file",
				URLEncoder.encode(sendMsg.getFileName() + "||" + sendMsg.getFileSize()));
		uploading = Ion
				.with(this).load(url)
				.uploadProgressBar(null)
				.setMultipartFile("attachment", file)
				.asString()
				.setCallback(new FutureCallback<String>() {

					@Override
					public void onCompleted(Exception e, String fileName) {
						if (e == null) {
							result[0] = fileName;
							sendBody[0] = result[0];
							messagePojo.setFilePath(sendBody[0].split("\\|\\|")[0]);
							// 发送文件成功 进行消息发送

							messagePojo.setContent(sendMsg.getMsg() + "||"
									+ sendMsg.getFileSize());
							Method.MessageType messageType = null;
							if (ischannel) {
								lastMsg[0] = getResources().getString(
										R.string.sharefile);
								messageType = Method.MessageType.MessageType_NoticeFile;
								messagePojo.setMsgType(9);
							} else {
								lastMsg[0] = getResources().getString(
										R.string.file_info);
								messageType = Method.MessageType.MessageType_File;
								messagePojo.setMsgType(3);
							}
							// This method is only called for types 3 and 9, so the preview is
							// always bracketed.
							if (msgItem.getType() != 0) {
								lastMsg[0] = "[" + lastMsg[0] + "]";
							}

							PersonModel person = MyApp.getInstance()
									.getAccount();
							messagePojo.setMid(person.getUserid());
							messagePojo.setVid(person.getVid());
							Method.FontInfo fontInfo = new Method.FontInfo();
							fontInfo.fontColor = 0;
							fontInfo.szFontType = "";
							messagePojo.setTalker(targetID);
							messagePojo.setCid(MyApp.getInstance().getAccount()
									.getCid());
							messagePojo.setServerId(TimeBasedUUIDGenerator
									.generateId().toString());
							messagePojo.save();
							if (!ischannel) { // 个人
								if (mergeForward && mergeMsgIds != null
										&& mergeMsgIds.size() > 0) {// 合并转发
									final byte[] msg;
									// Same own-device rule as in toForward.
									if (targetID.equals(person.getUserid())) { // 我的电脑
										msg = SendRequest.UserDeviceMessage(
												person.getUserid(),
												Method.TerminalType.TerminalType_Android,
												Method.TerminalType.TerminalType_PC,
												person.getName(), messageType,
												sendBody[0], fontInfo,
												messagePojo.getServerId());
									} else {
										msg = SendRequest.UserMessage2(
												targetID, person.getUserid(),
												person.getName(), messageType,
												sendBody[0], fontInfo,
												messagePojo.getServerId());
									}

									MyApp.getInstance().getExcutorService()
											.submit(new Runnable() {

												@Override
												public void run() {
													PushSDK.getInstance()
															.sendData(
																	TxskSelPeopleActivity.this
																			.getApplication(),
																	msg);
												}
											});
									ConversationPojo
											.saveBatch(
													String.valueOf(person
															.getUserid()),
													targetID, msgItem.getType(),
													lastMsg[0],
													0);
									toSend(isForward, targetID);
								} else {

									final byte[] msg;
									if (targetID.equals(person.getUserid())) { // 我的电脑
										msg = SendRequest.UserDeviceMessage(
												person.getUserid(),
												Method.TerminalType.TerminalType_Android,
												Method.TerminalType.TerminalType_PC,
												person.getName(), messageType,
												sendBody[0], fontInfo,
												messagePojo.getServerId());
									} else {
										msg = SendRequest.UserMessage2(
												targetID, person.getUserid(),
												person.getName(), messageType,
												sendBody[0], fontInfo,
												messagePojo.getServerId());
									}

									MyApp.getInstance().getExcutorService()
											.submit(new Runnable() {

												@Override
												public void run() {
													PushSDK.getInstance()
															.sendData(
																	TxskSelPeopleActivity.this
																			.getApplication(),
																	msg);
												}
											});
								}
								ConversationPojo.saveBatch(
										String.valueOf(person.getUserid()),
										targetID, msgItem.getType(),
										lastMsg[0],
										0);
								toSend(isForward, targetID);
							} else {
								// Same channel rules as toForward, with this upload's reply as the
								// path.
								ChannelPojo thisChannel = new Select()
										.from(ChannelPojo.class)
										.where("cid=?", targetID)
										.executeSingle();
								if (thisChannel != null
										&& thisChannel.getClosed() == 0) {
									Toast.makeText(
											TxskSelPeopleActivity.this,
											"【"
													+ thisChannel
															.getChannelName()
													+ "】"
													+ getResources()
															.getString(
																	R.string.closed),
											Toast.LENGTH_SHORT).show();
									finish();
								} else {
									if (messageType == Method.MessageType.MessageType_NoticeFile) {
										final String url = MyApp.getInstance()
												.getFileBaseUrl(1)
												+ "uploadGroup";
										RequestParams param = new RequestParams();
										param.put("groupid", targetID);
										param.put(
												"filename",
												messagePojo.getContent()
														.split("\\|\\|")[0]);
										param.put("userid", person.getUserid());
										param.put("attachment",
												messagePojo.getFilePath());
										param.put("filesize", messagePojo
												.getContent().split("\\|\\|")[1]);
										param.put(
												"create_time",
												DateUtil.formatTimes(cn.com.quarelor.ldbook.util.Utils
														.getTrueTime(messagePojo
																.getCreateTime())));

										final Method.MessageType finalMessageType = messageType;
										final String finalSendBody = sendBody[0];
										final String finalLastMsg = lastMsg[0];
										httpClient
												.post(TxskSelPeopleActivity.this,
														url,
														param,
														new JsonHttpResponseHandler() {
															@Override
															public void onSuccess(
																	int statusCode,
																	Header[] headers,
																	JSONObject jsonObject) {
																final byte[] msg = SendRequest
																		.GroupMessage3(
																				targetID,
																				groupname,
																				person.getUserid(),
																				person.getName(),
																				finalMessageType,
																				finalSendBody,
																				fontInfo,
																				messagePojo
																						.getServerId(),
																				userIds);

																MyApp.getInstance()
																		.getExcutorService()
																		.submit(new Runnable() {

																			@Override
																			public void run() {
																				PushSDK.getInstance()
																						.sendData(
																								TxskSelPeopleActivity.this
																										.getApplication(),
																								msg);
																			}
																		});

																ConversationPojo
																		.saveBatch(
																				String.valueOf(person
																						.getUserid()),
																				targetID,
																				msgItem.getType(),
																				person.getName()
																						+ ":"
																						+ finalLastMsg,
																				1);
																toSend(isForward,
																		targetID);
															}

															@Override
															public void onFailure(
																	int statusCode,
																	Header[] headers,
																	String responseString,
																	Throwable throwable) {
																super.onFailure(
																		statusCode,
																		headers,
																		responseString,
																		throwable);
																Toast.makeText(
																		TxskSelPeopleActivity.this,
																		getResources()
																				.getString(
																						R.string.zfqzsb),
																		Toast.LENGTH_SHORT)
																		.show();
															}
														});
									} else if (messageType == Method.MessageType.MessageType_Merger) {// 合并转发
										if (mergeForward && mergeMsgIds != null
												&& mergeMsgIds.size() > 0) {// 合并转发
											final byte[] msg = SendRequest
													.GroupMessage3(
															targetID,
															groupname,
															person.getUserid(),
															person.getName(),
															messageType,
															sendBody[0],
															fontInfo,
															messagePojo
																	.getServerId(),
															userIds);

											MyApp.getInstance()
													.getExcutorService()
													.submit(new Runnable() {

														@Override
														public void run() {
															PushSDK.getInstance()
																	.sendData(
																			TxskSelPeopleActivity.this
																					.getApplication(),
																			msg);
														}
													});

											ConversationPojo
													.saveBatch(
															String.valueOf(person
																	.getUserid()),
															targetID, msgItem
																	.getType(),
															person.getName()
																	+ ":"
																	+ lastMsg[0],
															1);
											toSend(isForward, targetID);
										}
									} else {
										final byte[] msg = SendRequest
												.GroupMessage3(targetID,
														groupname,
														person.getUserid(),
														person.getName(),
														messageType,
														sendBody[0], fontInfo,
														messagePojo
																.getServerId(),
														userIds);

										MyApp.getInstance().getExcutorService()
												.submit(new Runnable() {

													@Override
													public void run() {
														PushSDK.getInstance()
																.sendData(
																		TxskSelPeopleActivity.this
																				.getApplication(),
																		msg);
													}
												});

										ConversationPojo
												.saveBatch(
														String.valueOf(person
																.getUserid()),
														targetID, msgItem
																.getType(),
														person.getName()
																+ ":"
																+ lastMsg[0],
														1);
										toSend(isForward, targetID);
									}
								}
							}
						} else if (e instanceof CancellationException) {
							Toast.makeText(
									TxskSelPeopleActivity.this,
									getResources().getString(
											R.string.uploadcancel),
									Toast.LENGTH_SHORT).show();
						} else {
							e.printStackTrace();
							Logger.e(e.getMessage());
							Toast.makeText(
									TxskSelPeopleActivity.this,
									getResources()
											.getString(R.string.upload_fail),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Handles taps on the main list. In check mode a tap toggles the row, adding a tagged avatar
	 * at the front of the strip or removing the one found by its tag, then refreshes counters and
	 * scroller width. Otherwise, in forward mode, it asks for confirmation and forwards to the
	 * row.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			final int position, long id) {
		if (adapterView.getItemAtPosition(position) instanceof PersonPojo) {

			PersonPojo row = (PersonPojo) adapterView
					.getItemAtPosition(position);
			if (check) {
				if (row.isChecked()) {
					row.setChecked(false);
					adapter.reduceCheckNum();
					// findViewWithTag matches with equals, so the row finds the avatar created
					// with the same row tag.
					linearImg.removeView(linearImg.findViewWithTag(row));
					if (adapter.getCheckNum() < 1) {
						linearImg.setVisibility(View.GONE);
					}
				} else {
					linearImg.setVisibility(View.VISIBLE);
					ImageView icon_view = new ImageView(this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							Utils.convertDIP2PX(this, 30),
							Utils.convertDIP2PX(this, 30));
					// 右边距
					params.rightMargin = Utils.convertDIP2PX(this, 3);
					// 设置参数
					icon_view.setLayoutParams(params);
					ImageLoader.getInstance().displayImage(
							row.getIcon(),
							icon_view,
							AvatarUtil.getAvatarImageOptions(
									R.drawable.people_icon, 5));
					icon_view.setTag(row);
					// The avatar's own listener repeats the uncheck path, so a person can be
					// removed from the strip as well as from the list.
					icon_view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							PersonPojo row = (PersonPojo) view.getTag();
							if (row.isChecked()) {
								row.setChecked(false);
								adapter.reduceCheckNum();
								linearImg.removeView(view);
								if (adapter.getCheckNum() < 1) {
									linearImg.setVisibility(View.GONE);
								}
							} else {
								adapter.addCheckNum();
								row.setChecked(true);
							}
							if (adapter.getCheckNum() == 0) {
								hasText.setText(R.string.check_contacts);
								rightBtn.setText(getResources().getString(
										R.string.sel_all));
							} else {
								if (finishButton.getVisibility() != View.VISIBLE) {
									finishButton.setVisibility(View.VISIBLE);
								}
								hasText.setText(getString(
										R.string.has_check_contacts,
										adapter.getCheckNum()));
								rightBtn.setText(getResources().getString(
										R.string.sel_noall));
							}
							doCaculate();
							adapter.notifyDataSetChanged();
						}
					});
					linearImg.addView(icon_view, 0);
					adapter.addCheckNum();
					row.setChecked(true);
				}
				if (adapter.getCheckNum() == 0) {
					hasText.setText(R.string.check_contacts);
					rightBtn.setText(getResources().getString(R.string.sel_all));
				} else {
					if (finishButton.getVisibility() != View.VISIBLE) {
						finishButton.setVisibility(View.VISIBLE);
					}
					hasText.setText(getString(R.string.has_check_contacts,
							adapter.getCheckNum()));
					rightBtn.setText(getResources().getString(
							R.string.sel_noall));
				}
				doCaculate();
				adapter.notifyDataSetChanged();
			} else if ("forward".equals(model)) {
				// Only file messages (type 3) get a prompt naming the message text and the target;
				// other types use the plain sfzf text.
				String msg = getResources().getString(R.string.sfzf) + "？";
				if (msgItem.getType() == 3) {
					if (row.getPid().equals(
							MyApp.getInstance().getAccount().getUserid())) {
						msg = String.format(
								getResources().getString(R.string.sfzfxx)
										+ "：【%s】给%s?", msgItem.getMsg(),
								getResources().getString(R.string.mycomputer));
					} else {
						msg = String.format(
								getResources().getString(R.string.sfzfxx)
										+ "：【%s】给%s?", msgItem.getMsg(),
								row.getName());
					}
				}

				final String myMsg = msg;
				new TwDialogBuilder(this)
						.setTitle(R.string.attention)
						.setMessage(myMsg)
						.setPositiveButton(R.string.forward,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The network is tested on confirmation; without it a
										// toast shows and the screen stays open.
										if (!UtilsHelper.haveInternet()) {
											ToastUtil
													.showMessage(
															TxskSelPeopleActivity.this,
															R.string.network_not_available);
										} else
											toForward(row.getPid(), true,
													row.isChannel(),
													row.getName());
									}
								}).setNegativeButton(R.string.cancel, null)
						.create().show();
			}
		}
	}

	/**
	 * Sends the add request for the checked rows of sourcePojo and arms addtimeOut;
	 * AddGroupMumberSuccessEvent finishes the screen.
	 */
	private void addMembers() {
		waitDialog = new TwDialogBuilder(this).setTitle(R.string.attention)
				.setMessage(getResources().getString(R.string.uploading))
				.setRotate().create();
		waitDialog.show();

		Method.StrList persons = getIdList();
		byte[] bodyMsg = SendRequest.AddGroupMember2(MyApp.getInstance()
				.getAccount().getUserid(), groupId, persons);
		PushSDK.getInstance().sendData(getApplication(), bodyMsg);
		mHandler.postDelayed(addtimeOut, 1000 * 15);
	}

	/**
	 * Same as addMembers for deletion, armed with deletetimeOut and finished by
	 * DelGroupMumberSuccessEvent.
	 */
	private void deleteMumbers() {
		waitDialog = new TwDialogBuilder(this).setTitle(R.string.attention)
				.setMessage(getResources().getString(R.string.uploading))
				.setRotate().create();
		waitDialog.show();

		Method.StrList persons = getIdList();
		byte[] bodyMsg = SendRequest.DelGroupMember(MyApp.getInstance()
				.getAccount().getUserid(), groupId, persons);
		PushSDK.getInstance().sendData(getApplication(), bodyMsg);
		mHandler.postDelayed(deletetimeOut, 1000 * 15);
	}

	/**
	 * Lists at most four checked names for the tip text. E.g. seven targets add names at i = 0 to
	 * 3, skip i = 4, stop at i = 5, and get "..." appended because 7 > 4. Names come from
	 * nameMaps.
	 */
	private String getPersonName() {
		Method.StrList targets = getIdList();
		String names = "";
		for (int i = 0; i < targets.size(); i++) {

			if (i < 4) {
				if (names.length() == 0) {
					names = nameMaps.get(targets.get(i));
				} else {
					names += "," + nameMaps.get(targets.get(i));
				}
			}
			if (i > 4)
				break;
		}
		if (targets.size() > 4) {
			names += "...";
		}
		return names;
	}

	/**
	 * Resets the selection: shows the select-all button only in check mode, unchecks every row
	 * through the adapter and shows the main list again.
	 */
	public void showByPinyin() {
		if (check) {
			rightBtn.setVisibility(View.VISIBLE);
		} else {
			rightBtn.setVisibility(View.GONE);
		}
		adapter.unCheckAllPerson();
		finishButton.setVisibility(View.INVISIBLE);
		hasText.setText(R.string.check_contacts);
		findViewById(R.id.main).setVisibility(View.VISIBLE);
	}

	/**
	 * Collects checked pids from sourcePojo in list order, for the packets and the notice list.
	 */
	private Method.StrList getIdList() {
		final Method.StrList persons = new Method.StrList();
		for (PersonPojo p : sourcePojo) {
			if (p.isChecked())
				persons.add(p.getPid());
		}
		return persons;
	}

	/**
	 * Same pids as getIdList, as an ArrayList for intent extras.
	 */
	private ArrayList<String> getPersonsList() {
		final ArrayList<String> persons = new ArrayList<String>();
		for (PersonPojo p : sourcePojo) {
			if (p.isChecked())
				persons.add(p.getPid());
		}
		return persons;
	}

	/**
	 * Receives the ChoosePersonActivity selection for any result other than RESULT_CANCELED:
	 * "group" and "groupname" for a channel, "pids" for people. It builds a confirm text from
	 * getMessagenotarget plus the target names, then goes to goToForward directly for a shared
	 * file or after confirmation otherwise.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_CANCELED) {
			boolean isgroup = data.getBooleanExtra("group", false);
			final ArrayList<String> ids = data
					.getStringArrayListExtra("pids");
			final String groupname = data.getStringExtra("groupname");
			String messagebody = "";
			String names = "";
			if (isgroup && groupname != null) {
				messagebody = getMessagenotarget() + "【" + groupname + "】";
			} else {
				// One person is named from IMCache, or left blank. For more, up to four names are
				// joined and the fifth step appends the wait string, the count and the wei string,
				// e.g. six ids give "A,B,C,D" then wait + 6 + wei + "?".
				if (ids.size() == 1) {
					String name;
					if (IMCache.getInstance().getPersonsCache()
							.containsKey(ids.get(0))) {
						name = IMCache.getInstance().getPersonsCache()
								.get(ids.get(0)).getName();
					} else {
						name = "";
					}
					messagebody = getMessagenotarget() + name;
				} else if (ids.size() > 1 && ids != null) {
					for (int i = 0; i < ids.size(); i++) {
						if (i >= 4) {
							names += getResources().getString(R.string.wait)
									+ ids.size()
									+ getResources().getString(R.string.wei)
									+ "?";
							break;
						}

						String name;
						if (IMCache.getInstance().getPersonsCache()
								.containsKey(ids.get(i))) {
							name = IMCache.getInstance().getPersonsCache()
									.get(ids.get(i)).getName();
						} else {
							name = "";
						}

						if (names.length() == 0) {
							names = name;
						} else {
							names += "," + name;
						}
					}
					messagebody = getMessagenotarget() + names;
				}
			}

			// A shared file skips the dialog.
			if (!TextUtils.isEmpty(imagePath)) {
				goToForward(data.getBooleanExtra("group", false),
						data.getStringArrayListExtra("pids"),
						data.getStringExtra("groupname"));
			} else {
				new TwDialogBuilder(this)
						.setTitle(R.string.forward)
						.setMessage(messagebody)
						.setPositiveButton(R.string.forward,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Same sorting and per-item loop as the recent list's
										// forward dialog, going through goToForward.
										if (isMultiForward) {// 多消息转发
											if (msgItems != null
													&& msgItems.size() > 0) {
												// 按发送时间排序发送
												Collections.sort(msgItems,
														new SortByTime());
												for (int i = 0; i < msgItems
														.size(); i++) {
													msgItem = msgItems.get(i);
													goToForward(isgroup, ids,
															groupname);
												}
												if (isMultiForward) {
													Toast.makeText(
															TxskSelPeopleActivity.this,
															getResources()
																	.getString(
																			R.string.forward_success),
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										} else if (mergeForward) {// 合并转发

											// Same merged body as the recent list path, using the
											// ltjl and uknown strings.
											if (msgItems != null
													&& msgItems.size() > 0) {
												Collections.sort(msgItems,
														new SortByTime());
												String msgcontent = null;
												String msgids = null;// 待合并消息的id集合(封装内容)
												if (mergedtype == 0) {// 单聊
													if (msgItems != null
															&& msgItems.size() > 0) {
														String name0 = "";
														String name1 = "";
														if (IMCache.getInstance()
																.getPersonsCache()
																.containsKey(
																		msgItems.get(
																				0)
																				.getSpeckId())) {
															name0 = IMCache
																	.getInstance()
																	.getPersonsCache()
																	.get(msgItems
																			.get(0)
																			.getSpeckId())
																	.getName();
														}
														if (IMCache.getInstance()
																.getPersonsCache()
																.containsKey(
																		msgItems.get(
																				0)
																				.getSendTo())) {
															name1 = IMCache
																	.getInstance()
																	.getPersonsCache()
																	.get(msgItems
																			.get(0)
																			.getSendTo())
																	.getName();
														}
														msgcontent = name0
																+ getResources()
																		.getString(
																				R.string.and)
																+ name1
																+ getResources()
																		.getString(
																				R.string.ltjl)
																+ "||"
																+ mergedtype
																+ "||";
													}
												} else {
													if (mergedtitle != null) {
														msgcontent = "["
																+ mergedtitle
																+ "]"
																+ getResources()
																		.getString(
																				R.string.ltjl)
																+ "||"
																+ mergedtype
																+ "||";
													} else {
														msgcontent = "["
																+ getResources()
																		.getString(
																				R.string.uknown)
																+ "]"
																+ getResources()
																		.getString(
																				R.string.ltjl)
																+ "||"
																+ mergedtype
																+ "||";
													}
												}

												if (mergeMsgIds != null
														&& mergeMsgIds.size() > 0) {
													for (int i = 0; i < mergeMsgIds
															.size(); i++) {
														if (i == 0) {
															msgids = mergeMsgIds
																	.get(0)
																	.toString();
														} else {
															msgids = msgids
																	+ ";"
																	+ mergeMsgIds
																			.get(i)
																			.toString();
														}

													}
												}
												msgcontent = msgcontent
														+ msgids;

												MergeMsgItem mergeMsgItem = new MergeMsgItem();
												mergeMsgItem.setType(11);
												mergeMsgItem.setMsg(msgcontent);
												msgItem = mergeMsgItem;
												goToForward(isgroup, ids,
														groupname);
												if (isMultiForward) {
													Toast.makeText(
															TxskSelPeopleActivity.this,
															getResources()
																	.getString(
																			R.string.forward_success),
															Toast.LENGTH_SHORT)
															.show();
												}
											}

										} else {
											goToForward(isgroup, ids, groupname);
										}
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).create().show();
			}
		}
	}

	/**
	 * A group goes to toForward as a channel with the first id, a single person as a person.
	 * Several people become one NoticeList: with a shared file it is handed to
	 * PublicNoticeActivity, otherwise a notice record and a multi-user packet are built and sent
	 * here.
	 */
	private void goToForward(boolean isGroup, ArrayList<String> ids,
			String groupname) {
		if (isGroup) {
			toForward(ids.get(0), true, true, groupname);
		} else if (ids.size() == 1) {
			toForward(ids.get(0), true, false, groupname);
		} else {
			NoticeList noticeList = new NoticeList();
			String names = "";
			JSONArray jsonArray = new JSONArray();
			try {
				// Every id goes into the JSON list but only the first four are named, with "..."
				// when there are more; names missing from IMCache stay blank.
				for (int i = 0; i < ids.size(); i++) {
					jsonArray.put(i, ids.get(i));
					if (i < 4) {
						String name;
						if (IMCache.getInstance().getPersonsCache()
								.containsKey(ids.get(i))) {
							name = IMCache.getInstance().getPersonsCache()
									.get(ids.get(i)).getName();
						} else {
							name = "";
						}
						if (names.length() == 0) {
							names = name;
						} else {
							names += "," + name;
						}
					}
				}
				if (ids.size() > 4) {
					names += "...";
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.e(e.getMessage());
			}
			noticeList.setTids(jsonArray.toString());
			noticeList.setPid(MyApp.getInstance().getAccount().getUserid());
			noticeList.setPersonNames(names);
			if (!TextUtils.isEmpty(imagePath)) {
				Intent intent = new Intent(TxskSelPeopleActivity.this,
						PublicNoticeActivity.class);
				intent.putExtra("imgPath", imagePath);
				intent.putExtra("tid", noticeList);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				noticeList
						.setCreateTime(DateUtil.msgCurrentTime());
				Method.FontInfo fontInfo = new Method.FontInfo();
				fontInfo.fontColor = 0;
				fontInfo.szFontType = "";
				Method.MessageType msgType = Method.MessageType.MessageType_Text;
				String sendBody = msgItem.getMsg();
				String lastMsg = sendBody;
				NoticeMsg noticeMsg = new NoticeMsg();
				// Body per type: files strip the base URL as in toForward, locations and images
				// join text and path, audio removes every pair of single quotes, video joins text
				// and URL, merges send their body, and anything else sends the text.
				if (msgItem.getType() == 3 || msgItem.getType() == 9) {
					msgType = Method.MessageType.MessageType_File;
					FileMsgItem sendMsg = (FileMsgItem) msgItem;
					sendBody = sendMsg
							.getFileUri()
							.replace(
									MyApp.getInstance().getFileBaseUrl(0)
											+ "postdata/", "")
							+ "||" + sendMsg.getMsg() + "||"
							+ sendMsg.getFileSize();
					lastMsg = getResources().getString(R.string.file_info);
					noticeMsg.setContent(sendMsg.getMsg() + "||"
							+ sendMsg.getFileSize());
					noticeMsg.setLocalPath(sendMsg.getLocalFile());
					noticeMsg.setFilePath(sendMsg
							.getFileUri()
							.replace(
									MyApp.getInstance().getFileBaseUrl(0)
											+ "postdata/", ""));
					// The item's type is set to 3 here, so a type 9 channel file is saved as a
					// plain file.
					msgItem.setType(3);
				} else if (msgItem.getType() == 4
						|| msgItem.getType() == 1
						|| msgItem.getType() == 99) {// 图文
					msgType = Method.MessageType.MessageType_Image;
					if (msgItem.getType() == 4) {
						MapMsgItem sendMsg = (MapMsgItem) msgItem;
						sendBody = sendMsg.getMsg() + "||map";
						lastMsg = getResources().getString(
								R.string.mlocationinfo);
						noticeMsg.setContent(sendMsg.getMsg());
						noticeMsg.setFilePath("map");
					} else {
						ImageMsgItem sendMsg = (ImageMsgItem) msgItem;
						sendBody = sendMsg.getMsg() + "||"
								+ sendMsg.getBigImg();
						lastMsg = getResources().getString(R.string.image_info);
						noticeMsg.setContent(sendMsg.getMsg());
						noticeMsg.setFilePath(sendMsg.getBigImg());
					}
				} else if (msgItem.getType() == 2) {
					msgType = Method.MessageType.MessageType_Sound;
					RecordMsgItem sendMsg = (RecordMsgItem) msgItem;
					// Every pair of single quotes is removed, e.g. "note''x" becomes "notex"; the
					// item itself is changed.
					sendMsg.setMsg(msgItem.getMsg().replace("''", ""));
					sendBody = sendMsg.getRecordFilePath() + "||"
							+ sendMsg.getMsg();
					lastMsg = getResources().getString(R.string.audio_info);
					noticeMsg.setContent(sendMsg.getMsg());
					noticeMsg.setFilePath(sendMsg.getRecordFilePath());
				} else if (msgItem.getType() == 5) {
					msgType = Method.MessageType.MessageType_MicroVideo;
					VideoMsgItem sendMsg = (VideoMsgItem) msgItem;
					sendBody = sendMsg.getMsg() + "||" + sendMsg.getVideoUrl();
					lastMsg = getResources().getString(R.string.mvideo);
					noticeMsg.setContent(sendMsg.getMsg());
					noticeMsg.setFilePath(sendMsg.getVideoUrl());
				} else if (msgItem.getType() == 11) {
					final MergeMsgItem sendMsg = (MergeMsgItem) msgItem;
					noticeMsg.setContent(sendMsg.getMsg());
					sendBody = msgItem.getMsg();
					msgType = Method.MessageType.MessageType_Merger;
					lastMsg = getResources().getString(R.string.hbxx);
				} else {
					noticeMsg.setContent(sendBody);
				}
				if (msgItem.getType() != 0) {
					lastMsg = "[" + lastMsg + "]";
				}
				// The list is saved first so its mId exists for the message's nid.
				noticeList.setLastMsg(lastMsg);
				noticeList.save();
				noticeMsg.setNid(noticeList.mId);
				noticeMsg.setCreateTime(cn.com.quarelor.ldbook.util.Utils.getTrueTime(MyApp.getInstance()
						.getCurrentTime()));
				noticeMsg.setSendBody(sendBody);
				noticeMsg.setMsgType(msgItem.getType());
				noticeMsg.setSendBody(sendBody);
				noticeMsg.setSuccess(true);
				noticeMsg.save();
				Method.StrList targets = new Method.StrList();
				for (String id : ids) {
					targets.add(id);
				}
				PersonModel person = MyApp.getInstance().getAccount();
				final byte[] msg = SendRequest.MultipleUsersMessage2(
						person.getUserid(), person.getName(), msgType,
						sendBody, fontInfo, targets,
						TimeBasedUUIDGenerator.generateId().toString());
				MyApp.getInstance().getExcutorService().submit(new Runnable() {
					@Override
					public void run() {
						PushSDK.getInstance().sendData(
								TxskSelPeopleActivity.this.getApplication(),
								msg);
					}
				});
				// finish() does not stop this method, so the broadcasts and conversation updates
				// below still run.
				finish();
				if (!isMultiForward) {
					Toast.makeText(TxskSelPeopleActivity.this,
							getResources().getString(R.string.zfcg),
							Toast.LENGTH_SHORT).show();
				}
				Intent intent = new Intent("im_notice_msg");
				sendBroadcast(intent);
				// Updates the conversation previews of every target with the server time of now.
				ConversationPojo.saveBatch2(targets, lastMsg,
						cn.com.quarelor.ldbook.util.Utils.getServerTime(System.currentTimeMillis()));
				sendBroadcast(new Intent("zwtx_action_load"));
			}
		}
	}

	/**
	 * Runs on a background thread when a CreateGroupSuccessEvent arrives. It sends a tip built
	 * from the user's name and the yqdjjrqz string into the group with font size 9 and color
	 * 0x6e6e6e, stores the tip and the conversation preview, and broadcasts the new message id. On
	 * the main thread it then closes the wait dialog, cancels timeOut and returns the ChannelPojo
	 * as "channel" with result code 1.
	 */
	@Subscribe(threadMode = ThreadMode.BackgroundThread)
	public void onUserEvent(final CreateGroupSuccessEvent event) {
		final ChannelPojo cpojo = event.getmChannelPojo();
		Method.FontInfo fontInfo = new Method.FontInfo();
		fontInfo.szFontType = TxskSelPeopleActivity.this.getResources()
				.getString(R.string.song_typeface);
		fontInfo.fontSize = 9;
		fontInfo.fontColor = 0x6e6e6e;
		String msgID = TimeBasedUUIDGenerator.generateId();
		String sendMsg = MyApp.getInstance().getAccount().getName()
				+ getResources().getString(R.string.yqdjjrqz);
		byte[] byteData = SendRequest
				.GroupMessage3(cpojo.getChannelId(), cpojo.getChannelName(),
						MyApp.getInstance().getAccount().getUserid(),
						MyApp.getInstance().getAccount().getName(),
						Method.MessageType.MessageType_Tip, sendMsg, fontInfo,
						msgID, userIds);
		PushSDK.getInstance().sendData(getApplication(), byteData);
		long messageID = MessagePojo.saveTipMessage(sendMsg, cpojo.getChannelId(),
				msgID);
		ConversationPojo
				.saveBatch(MyApp.getInstance().getAccount().getUserid(),
						cpojo.getChannelId(),
						0,
						MyApp.getInstance().getAccount().getName() + ":"
								+ sendMsg, 1);
		Intent intent = new Intent("im_receive_msg");
		intent.putExtra("messageid", messageID);
		sendBroadcast(intent);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (waitCreateDialog != null) {
					waitCreateDialog.dismiss();
					mHandler.removeCallbacks(timeOut);
				}
				// The result is set only when inputView exists, which onCreate's default branch
				// always provides.
				if (TxskSelPeopleActivity.this != null
						&& inputView != null) {
					Toast.makeText(
							TxskSelPeopleActivity.this,
							TxskSelPeopleActivity.this.getResources()
									.getString(R.string.cjq)
									+ cpojo.getChannelName()
									+ TxskSelPeopleActivity.this
											.getResources().getString(
													R.string.success),
							Toast.LENGTH_SHORT).show();
					final Intent intent = getIntent();
					intent.putExtra("channel", cpojo);
					setResult(1, intent);
					finish();
				}
			}
		});

	}

	/**
	 * Main-thread handler: closes the wait dialog, cancels the timeout and shows a toast, leaving
	 * the screen open for another try.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(final CreateGroupFailedEvent event) {
		if (waitCreateDialog != null) {
			waitCreateDialog.dismiss();
			mHandler.removeCallbacks(timeOut);
		}
		if (TxskSelPeopleActivity.this != null) {
			Toast.makeText(
					TxskSelPeopleActivity.this,
					getResources().getString(R.string.cjqzsb),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Runs only for the group being edited. It sends a tip naming up to four added people and
	 * saves it; if the current user created the group, it updates that conversation's preview and
	 * asks for a conversation refresh. It then closes the wait dialog, cancels addtimeOut and
	 * finishes.
	 */
	@Subscribe(threadMode = ThreadMode.BackgroundThread)
	public void onUserEvent(final AddGroupMumberSuccessEvent event) {
		if (event.getSzGroupID().equals(groupId)) {
			Method.FontInfo fontInfo = new Method.FontInfo();
			fontInfo.szFontType = TxskSelPeopleActivity.this.getResources()
					.getString(R.string.song_typeface);
			fontInfo.fontSize = 9;
			fontInfo.fontColor = 0x6e6e6e;

			ChannelPojo channelPojo = new Select().from(ChannelPojo.class)
					.where("cid=?", groupId).executeSingle();
			String groupName = "";
			if (channelPojo != null) {
				groupName = channelPojo.getChannelName();
			}

			String msgID = TimeBasedUUIDGenerator.generateId();
			// getPersonName reads the checked rows, which still describe the people just added.
			String sendMsg = getPersonName()
					+ " "
					+ getResources().getString(R.string.jrqz);
			byte[] byteData = SendRequest
					.GroupMessage3(
							groupId,
							groupName,
							MyApp.getInstance().getAccount().getUserid(),
							MyApp.getInstance().getAccount().getName(),
							Method.MessageType.MessageType_Tip, sendMsg,
							fontInfo, msgID, userIds);
			PushSDK.getInstance().sendData(getApplication(), byteData);
			long messageID = MessagePojo.saveTipMessage(sendMsg, groupId, msgID);
			Intent intent = new Intent("im_receive_msg");
			intent.putExtra("messageid", messageID);
			sendBroadcast(intent);
			if (channelPojo != null && channelPojo.getCreateId().equals(
					MyApp.getInstance().getAccount().getUserid())) {
				ConversationPojo conversation = new Select()
						.from(ConversationPojo.class)
						.where("pid = ? and tid = ? and cid = ?",
								MyApp.getInstance().getAccount().getUserid(),
								channelPojo.getChannelId(),
								MyApp.getInstance().getAccount().getCid())
						.executeSingle();
				if (conversation != null) {
					conversation.setLastMsg(MyApp.getInstance().getAccount()
							.getName()
							+ ":" + sendMsg);
					conversation.save();
					conversation.update(true, conversation.getTid());
					Intent intent2 = new Intent(
							"zwtx_action_refersh_conversation");
					sendBroadcast(intent2);
				}
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (waitDialog != null) {
						waitDialog.dismiss();
						mHandler.removeCallbacks(addtimeOut);
					}
					if (TxskSelPeopleActivity.this != null) {
						Toast.makeText(
								TxskSelPeopleActivity.this,
								TxskSelPeopleActivity.this.getResources()
										.getString(R.string.tjqcycg),
								Toast.LENGTH_SHORT).show();
					}
					finish();
				}
			});
		}
	}

	/**
	 * Replaces idsMap with the server's member list and reloads, so "atperson" now keeps only
	 * those members. isAddModel is set too, but the finish button tests "atperson" before it.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(GetGroupInfoSuccessEvent event) {
		Method.GroupInfo2 groupInfo = event.getGroupInfo();
		if (requestmembertimeOut != null) {
			mHandler.removeCallbacks(requestmembertimeOut);
		}
		dismissProgressDialog();

		int length = groupInfo.szGroupUserList.size();
		idsMap.clear();
		groupId = getIntent().getStringExtra("pid");
		if (!TextUtils.isEmpty(groupId))
			isAddModel = true;
		for (int i = 0; i < length; i++) {
			idsMap.put(groupInfo.szGroupUserList.get(i), true);
		}

		loadPerson();
	}

	/**
	 * Mirror of the add handler for deletions, using the exist_group string and deletetimeOut.
	 */
	@Subscribe(threadMode = ThreadMode.BackgroundThread)
	public void onUserEvent(DelGroupMumberSuccessEvent event) {
		if (event.getSzGroupID().equals(groupId)) {
			Method.FontInfo fontInfo = new Method.FontInfo();
			fontInfo.szFontType = TxskSelPeopleActivity.this.getResources()
					.getString(R.string.song_typeface);
			fontInfo.fontSize = 9;
			fontInfo.fontColor = 0x6e6e6e;
			ChannelPojo channelPojo = new Select().from(ChannelPojo.class)
					.where("cid=?", groupId).executeSingle();
			String groupName = "";
			if (channelPojo != null) {
				groupName = channelPojo.getChannelName();
			}
			String msgID = TimeBasedUUIDGenerator.generateId();
			String sendMsg = getPersonName()
					+ " "
					+ getResources().getString(R.string.exist_group);
			byte[] byteData = SendRequest
					.GroupMessage3(
							groupId,
							groupName,
							MyApp.getInstance().getAccount().getUserid(),
							MyApp.getInstance().getAccount().getName(),
							Method.MessageType.MessageType_Tip, sendMsg,
							fontInfo, msgID, userIds);
			PushSDK.getInstance().sendData(getApplication(), byteData);

			long messageID = MessagePojo.saveTipMessage(sendMsg, groupId, msgID);
			Intent intent = new Intent("im_receive_msg");
			intent.putExtra("messageid", messageID);
			sendBroadcast(intent);
			if (channelPojo != null && channelPojo.getCreateId().equals(
					MyApp.getInstance().getAccount().getUserid())) {
				ConversationPojo conversation = new Select()
						.from(ConversationPojo.class)
						.where("pid = ? and tid = ? and cid = ?",
								MyApp.getInstance().getAccount().getUserid(),
								channelPojo.getChannelId(),
								MyApp.getInstance().getAccount().getCid())
						.executeSingle();
				if (conversation != null) {
					conversation.setLastMsg(MyApp.getInstance().getAccount()
							.getName()
							+ ":" + sendMsg);
					conversation.save();
					conversation.update(true, conversation.getTid());
					Intent intent2 = new Intent(
							"zwtx_action_refersh_conversation");
					sendBroadcast(intent2);
				}
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (waitDialog != null) {
						waitDialog.dismiss();
						mHandler.removeCallbacks(deletetimeOut);
					}
					if (TxskSelPeopleActivity.this != null) {
						Toast.makeText(
								TxskSelPeopleActivity.this,
								TxskSelPeopleActivity.this.getResources()
										.getString(R.string.scqcycg),
								Toast.LENGTH_SHORT).show();
					}
					finish();
				}
			});
		}

	}

	/**
	 * Orders messages by ascending id, e.g. ids 12, 9, 30 sort to 9, 12, 30; every id must be
	 * non-null or compareTo throws.
	 */
	class SortByTime implements Comparator {
		public int compare(Object o1, Object o2) {
			SimpleMsgItem s0 = (SimpleMsgItem) o1;
			SimpleMsgItem s1 = (SimpleMsgItem) o2;
			Long id1 = s0.getId();
			Long id2 = s1.getId();
			return id1.compareTo(id2);
		}
	}

	/**
	 * Collator for Locale.CHINA that breaks first-letter ties in sort().
	 */
	private final Comparator<Object> cmp = Collator.getInstance(Locale.CHINA);

	/**
	 * Drives the letter side bar: shows the touched letter in an overlay and scrolls the list to
	 * the index from adapter.scrollToString, leaving the list where it is when the index is
	 * negative; onTouchOver hides the overlay.
	 */
	public class OnTouchingLetterChangedListenerImpl implements
			ListSideBar.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			if (adapter != null) {
				fastPosition.setText(s);
				fastPosition.setVisibility(View.VISIBLE);
				int index = adapter.scrollToString(s);
				if (index >= 0) {
					listView.setSelectionFromTop(index, 0);
				}
			}
		}

		@Override
		public void onTouchOver() {
			fastPosition.setText("");
			fastPosition.setVisibility(View.INVISIBLE);
		}
	}

}
