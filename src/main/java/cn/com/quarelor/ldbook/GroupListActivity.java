/*
 * Shows the signed-in user's groups from the local ActiveAndroid table, filters them by name as
 * the user types, and opens a chat for a tapped group by posting an event. onCreate reads the
 * login preferences and, only when the device has a network, loads the list, wires the search box,
 * clears several IMCache selections and fetches an open type from the server. Loading runs a
 * database query on an IO thread, refills the shared channelist on the main thread, fills IMCache
 * per group and then attaches the adapter. EventBus events trigger a reload or a group icon
 * request, so the activity registers in onCreate and unregisters in onDestroy.
 */
package cn.com.quarelor.ldbook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.adapter.GroupListAdapter;
import cn.com.quarelor.ldbook.event.ActionUserEvent;
import cn.com.quarelor.ldbook.event.GroupHeadImageEvent;
import cn.com.quarelor.ldbook.event.GroupListEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.MeetingPojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.NetworkUtil;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 我的群列表
 */
public class GroupListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, ConfigureTitleBar {

	private ListView group_list;
	/**
	 * Shared by the adapter, the loader and the search filter; it is refilled in place with clear
	 * and addAll and never reassigned.
	 */
	private List<ChannelPojo> channelist = new ArrayList<ChannelPojo>();
	private GroupListAdapter adapter;
	private ImageView searchImageView;
	private EditText searchEditText;
	private String searchString;
	/**
	 * Main-thread handler, created in onCreate before any load; it carries the list refill posted
	 * from the IO thread and the timeOut callback that backClick and each delivered group remove.
	 */
	private Handler mHandler1;
	private SharedPreferences loginshare;
	/**
	 * Holds the raw response body of the site-id request once it succeeds; it stays "1" until then
	 * or if the request fails.
	 */
	private String type_open = "1";

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Offered when onCreate finds no connection; its only button closes the screen, since no
	 * loading or search setup was done.
	 */
	private void showHasnoNetwork() {
		new TwDialogBuilder(this)
				.setTitle(R.string.notice)
				.setMessage(getResources().getString(R.string.nonet))
				.setPositiveButton(cn.com.quarelor.oa.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						}).create().show();
	}

	/**
	 * Retry dialog: OK runs the database load again, Cancel closes the activity.
	 */
	private void showloadfaileddialog() {
		new TwDialogBuilder(this)
				.setTitle(R.string.notice)
				.setMessage(
						getResources().getString(R.string.load_fail_retry))
				.setPositiveButton(cn.com.quarelor.oa.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								rxLoadchannelList();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						}).create().show();
	}

	/**
	 * Back first runs backClick, then the key still goes to the superclass, whose result is
	 * returned.
	 */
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
	 * Drops a pending timeOut so the retry dialog cannot appear after leaving, and sets result 1
	 * for the caller.
	 */
	private void backClick() {
		mHandler1.removeCallbacks(timeOut);
		setResult(1);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_layout);
		EventBus.getDefault().register(this);
		mHandler1 = new Handler();
		initView();
		// Must be assigned before rxLoadchannelList and setSearchLocalContactList, which both read
		// the login flags from it.
		loginshare = getSharedPreferences("LOGIN_PREFERENCE",
				Context.MODE_PRIVATE);
		// Without a network none of the following runs, so searchEditText stays null; onResume
		// checks for that.
		if (!NetworkUtil.isNetworkConnected(this)) {
			showHasnoNetwork();
		} else {
			rxLoadchannelList();
			initSearchview();
			clearIMCache();
			getOpentype();
		}
	}

	public void initView() {
		group_list = (ListView) findViewById(R.id.group_list);
		group_list.setOnItemClickListener(this);
	}

	public void initSearchview() {
		searchImageView = (ImageView) findViewById(cn.com.quarelor.oa.R.id.cit_search_delete);
		searchEditText = (EditText) findViewById(cn.com.quarelor.oa.R.id.cit_search);
		setSearchPart();
	}

	/**
	 * Shows the retry dialog when run; backClick and each delivered group remove it from
	 * mHandler1.
	 */
	private Runnable timeOut = new Runnable() {

		@Override
		public void run() {
			showloadfaileddialog();
		}
	};

	/**
	 * 从本地数据库加载群列表
	 */
	private void rxLoadchannelList() {
		// Loads only when the stored isonline flag is true and a non-empty uid is stored;
		// otherwise the list and adapter are left as they are.
		if (loginshare.getBoolean("isonline", false)
				&& !TextUtils.isEmpty(loginshare.getString("uid", ""))) {
			Observable.defer(new Func0<Observable<ChannelPojo>>() {
				@Override
				public Observable<ChannelPojo> call() {
					// Runs on the IO thread because of subscribeOn; rows are filtered by mid equal
					// to the current user id and ordered by cname.
					final List<ChannelPojo> channles = new Select()
							.from(ChannelPojo.class)
							.where("mid=?",
									MyApp.getInstance().getAccount()
											.getUserid()).orderBy("cname")
							.execute();
					// The shared list is replaced on the main thread, queued before any group is
					// emitted, so the adapter built on the main thread sees the full result.
					mHandler1.post(new Runnable() {
						@Override
						public void run() {
							channelist.clear();
							channelist.addAll(channles);
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					});
					// The channel cache is emptied before the groups are emitted so map refills it
					// with only this query's rows, keyed by channel id.
					IMCache.getInstance().clearChannels();
					return Observable.from(channles);
				}
			}).map(new Func1<ChannelPojo, Boolean>() {
				@Override
				public Boolean call(ChannelPojo channelPojo) {
					IMCache.getInstance().addGroupCache(
							channelPojo.getChannelId(), channelPojo);
					return false;
				}
			}).subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<Boolean>() {
						// Called once per group on the main thread, and each call creates a new
						// adapter over channelist: for three groups the adapter is built three
						// times, and for zero rows nothing is emitted, so this call sets no
						// adapter.
						@Override
						public void call(Boolean aBoolean) {
							mHandler1.removeCallbacks(timeOut);
							adapter = new GroupListAdapter(GroupListActivity.this, channelist);
							group_list.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					});
		}
	}

	/**
	 * 会议排序：按状态降序，状态相同时按开始时间升序
	 * 
	 * @param items
	 */
	public void sort(List<MeetingPojo> items) {
		// Orders by status descending, then start time ascending: status 2 comes before 1, and
		// with equal status a start of 100 comes before 200. The long times are compared directly,
		// so no difference has to fit in an int.
		Comparator<MeetingPojo> personComparator = new Comparator<MeetingPojo>() {
			@Override
			public int compare(MeetingPojo lhs, MeetingPojo rhs) {
				int flag = rhs.getStatus() - lhs.getStatus();
				if (flag == 0) {
					flag = lhs.getStartTime() < rhs.getStartTime() ? -1
							: (lhs.getStartTime() > rhs.getStartTime() ? 1 : 0);
				}
				return flag;
			}
		};
		Collections.sort(items, personComparator);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public BarItem getLeft() {
		BarItem item = new BarItem();
		item.drawable = cn.com.quarelor.word.R.drawable.back;
		return item;
	}

	@Override
	public String getBarTitle() {
		return this.getResources().getString(R.string.mygroups);
	}

	/**
	 * The right bar button opens ChoosePostActivity in create-group mode with "checked" set, using
	 * request code 3028; onActivityResult here only passes results to the superclass.
	 */
	@Override
	public BarItem getRight() {
		BarItem item = new BarItem();
		item.drawable = R.drawable.ic_add_local_contact70x70;
		item.listener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(GroupListActivity.this,
						ChoosePostActivity.class);
				intent.putExtra("checked", true);
				intent.putExtra("model", "createGroup");
				startActivityForResult(intent, 3028);
			}
		};
		return item;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row is looked up again in the database by channel id to read its current closed
		// value; when the stored value is 0 a toast names the group as closed and nothing opens.
		ChannelPojo thisChannel = (ChannelPojo) new Select()
				.from(ChannelPojo.class)
				.where("cid=?", channelist.get(position).getChannelId())
				.executeSingle();
		if (thisChannel != null && thisChannel.getClosed() == 0) {
			Toast.makeText(
					this,
					"【" + thisChannel.getChannelName() + "】"
							+ getResources().getString(R.string.closed),
					Toast.LENGTH_SHORT).show();
		} else {
			ChannelPojo channelPojo = channelist.get(position);
			// A group without a channel id is skipped; otherwise a TalkerRow of type 1 carrying
			// the group's name, icon and id is posted for a subscriber to open the conversation.
			if (channelPojo.getChannelId() != null) {
				TalkerRow row = new TalkerRow();
				row.setName(channelPojo.getChannelName());
				row.setIcon(channelPojo.getIcon());
				row.setPid(channelPojo.getChannelId());
				row.setRowType(1);
				EventBus.getDefault().post(new ActionUserEvent(row, ""));
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(GroupListEvent event) {
		// Clearing first makes the list show empty until the reload refills it.
		channelist.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		rxLoadchannelList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting the search text goes through the TextWatcher, which on an empty string reloads
		// the full list from the database.
		if (searchEditText != null) {
			searchEditText.setText("");
		}
	}

	private void setSearchPart() {
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				searchString = s.toString();
				searchEditText.setSelection(s.length());
				// With text present the clear icon is shown and wired, and matching groups are
				// computed off the main thread.
				if (searchString.length() > 0) {
					searchImageView.setVisibility(View.VISIBLE);
					searchImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Clearing the text re-enters onTextChanged with an empty string,
							// which hides this icon and reloads the list; hiding the keyboard
							// throws when nothing has focus, and that is ignored.
							searchEditText.setText("");
							try {
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										getCurrentFocus().getWindowToken(), 0);
							} catch (Exception e) {
							}
						}
					});
					setSearchLocalContactList(searchString);
				} else if (searchString.length() == 0) {
					searchImageView.setVisibility(View.GONE);
					// An emptied box restores the complete list by reloading it from the database.
					channelist.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					rxLoadchannelList();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	private void setSearchLocalContactList(final String name) {
		// Filtering needs the isonline flag but not a uid.
		if (loginshare.getBoolean("isonline", false)) {
			new ExpandAsyncTask<Object, Void, List>() {
				@SuppressLint("DefaultLocale")
				@Override
				protected List<ChannelPojo> doInBackground(Object... params) {
					List<ChannelPojo> persons = new ArrayList<ChannelPojo>();
					for (ChannelPojo pojo : channelist) {
						// Case-sensitive substring match: with name "de", "Sales dept" matches and
						// "Design" does not.
						if (pojo.getChannelName().contains(name)) {
							persons.add(pojo);
						}
					}
					return persons;
				}

				@Override
				protected void onPostExecute(List result) {
					if (adapter != null) {
						// Matches are handed to the adapter's addAll only when an adapter already
						// exists.
						adapter.addAll(result);
						adapter.notifyDataSetChanged();
					}
				}
			}.executeExpand();
		}
	}

	/**
	 * Empties IMCache's pending check and second requests, the add-member model and the
	 * chosen-department map.
	 */
	public void clearIMCache() {
		IMCache.getInstance().clearCheckRequest();
		IMCache.getInstance().clearSecondRequest();
		IMCache.getInstance().clearAddmenberModel();
		IMCache.getInstance().ClearchoosedeptMap();
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(final GroupHeadImageEvent event) {
		// Builds a label from up to four members of the event's list: each member found by pid in
		// PersonPojo whose name has at least two characters contributes its last character, and
		// the characters are joined by commas.
		Method.StrList persons = event.getList();
		String textall = "";
		int size = event.getList().size();
		for (int i = 0; i < event.getList().size(); i++) {
			PersonPojo personPojo = new Select().from(PersonPojo.class)
					.where("pid = ?", persons.get(i)).executeSingle();
			if (personPojo != null && !TextUtils.isEmpty(personPojo.getName())
					&& personPojo.getName().length() >= 2) {
				String text = personPojo.getName().substring(
						personPojo.getName().length() - 1);
				textall += text + ",";
			}
			// For a six-member list, indices 0 to 3 are read, then i becomes 6 and the increment
			// ends the loop.
			if (i == 3) {
				i = event.getList().size();
			}
		}
		if (event.getList().size() > 9) {

		}
		// Removes the trailing comma, so "a,b," becomes "a,b".
		if (!TextUtils.isEmpty(textall))
			textall = textall.substring(0, textall.length() - 1);
		String url = "http://groupicon.example:10001/api/groupIcon";
		RequestParams params = new RequestParams();
		// Sends the label as name and the event's getArgetFile value as gid; either success
		// callback only refreshes the adapter, and failures are only logged.
		params.put("name", textall);
		params.put("gid", event.getArgetFile());
		MyApp.getInstance()
				.getHttpClient()
				.post(this, url, params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						super.onSuccess(statusCode, headers, responseString);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Logger.e("== PersonRequest == " + throwable.getMessage());
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Logger.e("== PersonRequest == " + throwable.getMessage());
					}

				});
	}

	public void getOpentype() {
		// Requests the site id for the current user id; the raw body is decoded with the platform
		// default charset and stored in type_open.
		String url = Constant.FUNCTION_URL()
				+ "mobileApp_showSiteId.do?userId="
				+ MyApp.getInstance().getAccount().getUserid();
		MyApp.getInstance().getHttpClient()
				.get(this, url, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						String type = new String(bytes);
						type_open = type;
						Logger.e("== PersonRequest == " + type);
					}

					@Override
					public void onFailure(int i, Header[] headers,
							byte[] bytes, Throwable throwable) {
						Logger.e("== PersonRequest == " + throwable.getMessage());
					}
				});
	}
}
