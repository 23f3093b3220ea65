/*
 * Runs a dialer screen with two pages, a keypad page with call history and a local contacts page
 * with search and a letter side bar. The "index" intent extra picks the page and the title. Keypad
 * digits go into the number field, and the shared list then swaps from call history to matching
 * employees. Clearing the number swaps it back. The shared tRecordView takes a new adapter and
 * item-click listener on every swap, and lastIndex decides whether typing in the search box
 * filters the local contacts.
 */
package cn.com.quarelor.ldbook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.adapter.KeyboardAdapter;
import cn.com.quarelor.ldbook.adapter.LocalContactAdapter;
import cn.com.quarelor.ldbook.adapter.TelepRecordAdapter;
import cn.com.quarelor.ldbook.adapter.TelepSearchContactAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.Call;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.model.KeyBoard;
import cn.com.quarelor.ldbook.model.KeyBoardOperation;
import cn.com.quarelor.ldbook.model.TelepSearchContact;
import cn.com.quarelor.ldbook.widget.ListSideBar;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.spbook.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the title bar source, the keypad grid click target, the view click target and the
 * KeyBoardOperation toggle. All of these use the fields below, which onCreate fills in before any
 * listener can fire.
 */
public class PhoneDialerActivity extends BaseActivity implements
		ConfigureTitleBar, AdapterView.OnItemClickListener, View.OnClickListener,KeyBoardOperation {

	private KeyboardAdapter keyAdapter;
	private TelepRecordAdapter tRecordAdapter;
	private TelepSearchContactAdapter telepSearchContactAdapter;
	private ListView tRecordView;// 电话拨号时未输入数字时的交互历史列表

	/**
	 * Pages in the order onCreate adds them: position 0 is the call page and position 1 is the
	 * local contacts page, so an "index" of "0" or "1" selects one of them.
	 */
	private List<View> views;
	private String index;// 页面标号
	/**
	 * Page number last shown by onCreate. It stays 0 when no index extra arrives, and the search
	 * watcher filters or reloads contacts only while it is 1.
	 */
	private int lastIndex;
	private String title;

	private View inputView;
	private View searchView;// 搜索框区域
	private View callView;
	private View localView;
	private TextView phoneView;// 号码输入区域
	private LinearLayout keyboard_layout;// 软键盘区域
	private Button phoneDel;
	private EditText searchEditText;

	private ListView localListView;// 本地联系人
	private LocalContactAdapter localContactAdapter;
	/**
	 * Latest search box text, stored by the watcher before setSearchLocalContactList reads it.
	 */
	private String searchString;
	/**
	 * Replaced wholesale by each load or search, and the contact click handlers read positions
	 * from it, so it has to match what the current adapter shows.
	 */
	private List<ContactModel> loacl_contact_list = new ArrayList<ContactModel>();

	/* 联系部分右侧索引条 */
	private ListSideBar listSideBar;
	private TextView fastPosition;
	private ImageView searchImageView;// 本地联系人区域搜索框上的清除按钮
	/**
	 * Only its size is read, in onCreate: with one entry or fewer the search box stays visible on
	 * page 1.
	 */
	private List contactVersionList = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_layout);
		keyAdapter = new KeyboardAdapter(this);
		
		//由Context参数和数据(通话记录)构造一个Adapter对象，用于填充拨号界面呼叫记录
		if (MyApp.getInstance().getVersionType() != 5) {
			tRecordAdapter = new TelepRecordAdapter(this,
					lookupTelepRecord(this), new Handler());
		} else {
			tRecordAdapter = new TelepRecordAdapter(this,
					new ArrayList<Call>(), new Handler());
		}

		// "0" selects one title and any other value the other. A missing extra leaves title null
		// and skips all page switching below.
		index = getIntent().getStringExtra("index");
		if (index != null) {
			if (index.equals("0")) {
				title = getString(R.string.sjbh);
			} else {
				title = getString(R.string.dhbb);
			}
		}
		views = new ArrayList<View>();

		/**
		 * 搜索框区域
		 */
		searchView = findViewById(R.id.search_layout);
		//拨号时搜索的区域
		tRecordView = (ListView) findViewById(R.id.phone_record);
		searchImageView = (ImageView) findViewById(cn.com.quarelor.oa.R.id.cit_search_delete);
		searchEditText = (EditText) findViewById(cn.com.quarelor.oa.R.id.cit_search);

		/**
		 * 本地联系人
		 */
		localView = findViewById(R.id.local_layout);

		/**
		 * 按钮隐藏
		 */
		inputView = findViewById(R.id.btn_1);

		/**
		 * 软键盘区域
		 */
		keyboard_layout = (LinearLayout) findViewById(R.id.keyboard_layout);

		/**
		 * 本地联系人
		 */
		localListView = (ListView) findViewById(R.id.local);

		/* 右侧索引条区域 */
		listSideBar = (ListSideBar) findViewById(R.id.fast_scroller);
		fastPosition = (TextView) findViewById(R.id.fast_position);
		
		//设置ListSideBar的未知参数
		listSideBar.setGroup(2);
		listSideBar.setVisibility(View.VISIBLE);
		listSideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListenerImpl());

		callView = findViewById(R.id.call);
		views.add(callView);
		views.add(localView);
		// Attaches the history adapter and its listeners to tRecordView before the keypad can
		// change it.
		setDaileList();

		// 拨号界面按键GridView设置适配器并实现监听器
		GridView keyGridView = (GridView) callView.findViewById(R.id.keyboard);
		keyGridView.setAdapter(keyAdapter);
		keyGridView.setOnItemClickListener(this);
		phoneDel = (Button) findViewById(R.id.btn_del);
		phoneView = (TextView) findViewById(R.id.phone);
		phoneDel.setOnClickListener(this);

		// A long press clears the whole number at once and restores the call history list.
		// Returning true stops the plain click from also running.
		phoneDel.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				phoneView.setText("");
				setDaileList();
				return true;
			}
		});

		phoneView.setOnClickListener(this);
		
		if (index != null) {
			try {
				// If no view has focus, getCurrentFocus returns null and the call throws; the
				// catch swallows that so page setup still goes on.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						0);
			} catch (Exception e) {
			}
			searchEditText.setText("");
			if (index.equals("1")) {
				
				if (contactVersionList.size() > 1) {
					searchView.setVisibility(View.GONE);
				} else {// 单版本
					searchView.setVisibility(View.VISIBLE);
				}
			} else {
				searchView.setVisibility(View.GONE);
				// lastIndex is still 0 on a fresh activity, so "0" skips this, but the line at the
				// end of onCreate makes inputView visible anyway.
				if (lastIndex != Integer.valueOf(index)) {
					inputView.setVisibility(View.VISIBLE);
				}
			}
			if (searchEditText.getText().toString().length() == 0) {
				searchImageView.setVisibility(View.GONE);
			} else {
				searchImageView.setVisibility(View.VISIBLE);
			}
			// Hides every page, then shows the selected one. For example, index "1" makes only
			// localView visible. Any value other than 0 or 1 would be out of range for views.
			for (int i = 0; i < views.size(); i++) {
				View view = views.get(i);
				if (view.getVisibility() == View.VISIBLE) {
					view.setVisibility(View.GONE);
				}
			}
			
			// 显示index对应的页面
			views.get(Integer.valueOf(index)).setVisibility(View.VISIBLE);
			lastIndex = Integer.valueOf(index);
		}
		// The contacts list loads whatever index was given. The search watcher is registered only
		// here, once per creation.
		setLocalContactList();
		setSearchPart();
		inputView.setVisibility(View.VISIBLE);
	}
	@Override
	public BarItem getLeft() {
		BarItem barItem = new BarItem();
		barItem.drawable = cn.com.quarelor.word.R.drawable.back;
		return barItem;
	}

	@Override
	public String getBarTitle() {
		return title;
	}

	@Override
	public BarItem getRight() {
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();

		// 每次拨打电话前将文本框置空
		searchEditText.setText("");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 私人通讯录显示处理
	 * */
	private void setLocalContactList() {
		loacl_contact_list.clear();
		// The old list is cleared and then replaced by a new list from the query, so the adapter
		// and the click handler share this new list.
		loacl_contact_list = ContactModel.selectLocalContact(this);
		localContactAdapter = new LocalContactAdapter(this,
				loacl_contact_list, false);
		localListView.setAdapter(localContactAdapter);
		localContactAdapter.notifyDataSetChanged();
		// A click maps position to contact id, then to raw id, then to a full ContactModel, which
		// is passed to the detail screen marked as a private contact.
		localListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int contact_id = loacl_contact_list.get(position).getPid();
				String c_raw_id = ContactModel.lookupRawidByContactid(
						PhoneDialerActivity.this, String.valueOf(contact_id));
				ContactModel contactModel = ContactModel.getLocalPerson(
						PhoneDialerActivity.this, c_raw_id);
				Intent intent = new Intent(PhoneDialerActivity.this,
						ContactDetailActivity.class);
				intent.putExtra("obj", contactModel);
				intent.putExtra("isPrivateContact", true);
				intent.putExtra("local_id", "" + contact_id);
				startActivity(intent);
			}
		});
	}

	// 搜索文本框设置
	private void setSearchPart() {
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.i("test", "onTextChanged");
				searchString = s.toString();
				// Keeps the cursor at the end of the text after each change.
				searchEditText.setSelection(s.length());
				if (searchString.length() > 0) {
					searchImageView.setVisibility(View.VISIBLE);
					// The clear-button listener is set again on every non-empty change. Clicking
					// it empties the text, which re-enters this watcher on the empty branch.
					searchImageView
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									searchEditText.setText("");
									try {
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(
												getCurrentFocus()
														.getWindowToken(), 0);
									} catch (Exception e) {
									}
								}
							});

					if (lastIndex == 1) {
						setSearchLocalContactList();
					}
				} else if (searchString.length() == 0) {
					searchImageView.setVisibility(View.GONE);
					if (lastIndex == 1) {
						setLocalContactList();
					}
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

	/**
	 * Does the same as setLocalContactList, but fills the list from a search on searchString. It
	 * has no explicit notify because a new adapter is set.
	 */
	private void setSearchLocalContactList() {
		loacl_contact_list.clear();
		loacl_contact_list = ContactModel.searchPersonBysortkey(this,
				searchString);
		localContactAdapter = new LocalContactAdapter(this,
				loacl_contact_list, false);
		localListView.setAdapter(localContactAdapter);
		localListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int contact_id = loacl_contact_list.get(position).getPid();
				String c_raw_id = ContactModel.lookupRawidByContactid(
						PhoneDialerActivity.this, String.valueOf(contact_id));
				ContactModel contactModel = ContactModel.getLocalPerson(
						PhoneDialerActivity.this, c_raw_id);
				Intent intent = new Intent(PhoneDialerActivity.this,
						ContactDetailActivity.class);
				intent.putExtra("isPrivateContact", true);
				intent.putExtra("obj", contactModel);
				intent.putExtra("local_id", "" + contact_id);
				startActivity(intent);
			}
		});
	}

	// 拨号按钮监听器
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Appends the pressed key and searches again, so "13" followed by key "8" becomes "138",
		// and the list then shows matches for "138".
		KeyBoard board = (KeyBoard) parent.getItemAtPosition(position);
		String phoneNumber = phoneView.getText().toString();
		phoneNumber += board.getKey();
		phoneView.setText(phoneNumber);
		setSearchTelepPerson(phoneNumber);
	}

	// 控件点击事件监听器
	@Override
	public void onClick(View v) {
		// Delete removes one trailing character: "138" becomes "13" and is searched again, while
		// "1" becomes "" and brings back the history. An already empty number just resets the
		// history list.
		if (R.id.btn_del == v.getId()) {
			String phoneNumber = phoneView.getText().toString();
			if (TextUtils.isEmpty(phoneNumber)) {
				setDaileList();
			} else {
				phoneNumber = phoneNumber.substring(0, phoneNumber.length() - 1);
				phoneView.setText(phoneNumber);
				if (phoneNumber.length() > 0) {
					setSearchTelepPerson(phoneNumber);
				} else {
					setDaileList();
				}

			}
		} else if (R.id.phone == v.getId()) {
			// The first tap on the number slides the hidden keypad in. A tap while it is shown
			// dials the typed number, URI-encoded, and does nothing when the field is empty.
			if (keyboard_layout.getVisibility() == View.GONE) {
				keyboard_layout.setAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_up_in));
				keyboard_layout.setVisibility(View.VISIBLE);
			} else {
				if (!TextUtils.isEmpty(phoneView.getText().toString())) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:"
									+ Uri.encode(phoneView.getText().toString())));
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * 设置通话记录列表
	 * */
	private void setDaileList() {
		// Putting the history adapter back also sets the history click listener again, replacing
		// the search-result listener set by setSearchTelepPerson.
		tRecordView.setAdapter(tRecordAdapter);

		tRecordView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(final AdapterView<?> adapterView,
					View view, final int position, long id) {
				TwDialogBuilder builder = new TwDialogBuilder(
						PhoneDialerActivity.this);
				builder.setTitle(R.string.attention);
				builder.setMessage(getString(R.string.del_confirm));
				builder.setPositiveButton(cn.com.quarelor.oa.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// The record is looked up by the captured position only when OK is
								// pressed. It is removed from the system call log by _id and then
								// from the adapter.
								Call ncall = (Call) adapterView
										.getItemAtPosition(position);
								deleteTelepRecordByNameAndNumber(ncall._id);
								tRecordAdapter.deleteRecord(ncall);
							}

						});
				builder.setNegativeButton(R.string.cancel, null);
				builder.create().show();
				return true;
			}
		});

		tRecordView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				switch (state) {
				case SCROLL_STATE_FLING:
					
					break;
				case SCROLL_STATE_IDLE:
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					// While the keypad is visible, starting a touch scroll slides it away to show more
					// history.
					if (inputView.getVisibility() == View.VISIBLE) {
						// Runs only when a touch scroll starts. Fling and idle states change
						// nothing.
						keyboard_layout.setAnimation(AnimationUtils
								.loadAnimation(PhoneDialerActivity.this,
										R.anim.push_up_out));
						keyboard_layout.setVisibility(View.GONE);
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});
		tRecordView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a history row hides the keypad when inputView is visible, then calls
				// that row's number directly.
				if (inputView.getVisibility() == View.VISIBLE) {
					keyboard_layout.setAnimation(AnimationUtils.loadAnimation(
							PhoneDialerActivity.this, R.anim.push_up_out));
					keyboard_layout.setVisibility(View.GONE);
				}
				final Call call = (Call) parent.getItemAtPosition(position);
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ call.number));
				startActivity(intent);
			}

		});
	}

	private void setSearchTelepPerson(String number) {
		// Only version types 4 and 5 fill the results from getEmps4. Every other version keeps the
		// cleared list, so the adapter shows no rows.
		searchTelepPersonList.clear();
		if (MyApp.getInstance().getVersionType() == 4
				|| MyApp.getInstance().getVersionType() == 5) {
			searchTelepPersonList = EmployeePojo.getEmps4(number);
		}
		telepSearchContactAdapter = new TelepSearchContactAdapter(this,
				searchTelepPersonList, number);
		tRecordView.setAdapter(telepSearchContactAdapter);
		// Replaces the history click handler, so rows now dial the matched contact's number until
		// setDaileList runs again.
		tRecordView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TelepSearchContact contact = (TelepSearchContact) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ contact.nnumberString));
				startActivity(intent);
			}

		});
	}
	/**
	 * Holds the current keypad search results that the search adapter displays.
	 */
	List<TelepSearchContact> searchTelepPersonList = new ArrayList<TelepSearchContact>();

	// 获取电话通话记录
	public List<Call> lookupTelepRecord(Context context) {
		List<Call> callList = new ArrayList<Call>();
		// Reads only id, date, cached name, number and type from the call log.
		String[] seaString = { CallLog.Calls._ID, CallLog.Calls.DATE,
				CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER,
				CallLog.Calls.TYPE };
		SimpleDateFormat ymdsdf = new SimpleDateFormat("yy-MM-dd",
				Locale.CHINA);
		SimpleDateFormat hmsdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
		Call newCall;
		// The sort string also limits the query, returning the 50 newest calls first.
		Cursor cursor = context.getContentResolver().query(
				CallLog.Calls.CONTENT_URI, seaString, null, null,
				"date DESC limit 0,50");
		while (cursor.moveToNext()) {
			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			String data = cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.DATE));
			// The date column holds epoch milliseconds. A call made today shows as time only, such
			// as "09:05", while any earlier day shows as "yy-MM-dd".
			Date date = new Date(Long.parseLong(data));
			String str_time = ymdsdf.format(date);
			if (str_time.equals(ymdsdf.format(new Date(System.currentTimeMillis()))))
				str_time = hmsdf.format(date);
			String name = cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.CACHED_NAME));
			String number = cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.NUMBER));
			// The call's id is stored as a string so that a long-press delete can pass it straight
			// to the "_id=?" selection.
			newCall = new Call(name, number, cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.TYPE)), str_time, "" + id);
			callList.add(newCall);
		}
		cursor.close();
		return callList;
	}

	public void deleteTelepRecordByNameAndNumber(String _id) {
		// Deletes one call log row by its _id and ignores the returned row count.
		getContentResolver().delete(CallLog.Calls.CONTENT_URI, "_id=?",
				new String[] { _id });
	}

	// 右侧快速索引条触摸事件监听器
	public class OnTouchingLetterChangedListenerImpl implements
			ListSideBar.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			// Shows the touched letter over the list and jumps to the first row the adapter maps
			// to it. A negative index leaves the scroll position unchanged.
			fastPosition.setText(s);
			fastPosition.setVisibility(View.VISIBLE);
			int index = localContactAdapter.scrollToString(s);
			if (index >= 0) {
				localListView.setSelectionFromTop(index, 0);
			}
		}

		@Override
		public void onTouchOver() {
			// Clears and hides the letter overlay when the finger lifts.
			fastPosition.setText("");
			fastPosition.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * 实现软键盘得显示隐藏及可见性查询功能
	 */
	@Override
	public void showOrHideKeyBoard() {
		// Switches inputView between shown and gone. The slide-out animation is set only when it
		// is hidden, and showing it has no animation.
		if (inputView.getVisibility() == View.GONE) {
			inputView.setVisibility(View.VISIBLE);
		} else {
			inputView.setVisibility(View.GONE);
			inputView.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_up_out));
		}
	}

	@Override
	public boolean canBack() {
		// Back is allowed only while inputView is hidden.
		return inputView.getVisibility() == View.GONE;
	}

	@Override
	public void onPause() {
		super.onPause();
	};
}
