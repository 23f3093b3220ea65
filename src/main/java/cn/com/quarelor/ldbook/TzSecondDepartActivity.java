/*
 * Shows one department's rows, passed in as a serialized EmpRow under "obj", either for browsing
 * and opening contact details or, with contact_type 1, for ticking people and copying them into
 * the local phone book. onCreate wires the views and then calls loadEmps, which fills sourcePojo
 * and the adapter and picks a display mode through showData or tabChange. Search text filters
 * sourcePojo by name. Item clicks toggle a tick, open a detail screen, or open this screen again
 * for a nested department. Imports run on a background executor and report back through handler
 * messages that handleMessage turns into a progress dialog and toasts.
 */
package cn.com.quarelor.ldbook;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.adapter.EmpsAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.EmpResult;
import cn.com.quarelor.ldbook.model.EmpRow;
import cn.com.quarelor.ldbook.model.TzDepartPojo;
import cn.com.quarelor.ldbook.widget.ListSideBar;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.spbook.R;

import java.util.ArrayList;
import java.util.List;

public class TzSecondDepartActivity extends BaseActivity implements
		ConfigureTitleBar, AdapterView.OnItemClickListener, View.OnClickListener, Handler.Callback {

	private EmpsAdapter adapter;
	private EmpRow emprow;
	// 快速点击条
	private TextView fastPosition;
	/**
	 * Full, unfiltered rows of the current department: a non-empty search filters from it, an
	 * empty search restores it, and getCheckedContacts reads tick state from it.
	 */
	private List<EmpRow> sourcePojo = new ArrayList<>();
	private ListView lv;
	private EditText searchEdit;
	private Handler handler;
	/**
	 * True only in selection mode (contact_type 1). It decides the right button's role, whether
	 * the counter frame appears, and whether a person click toggles a tick or opens details.
	 */
	private boolean isChecked;
	private ListSideBar listSideBar;
	private TextView textInfoView;
	/**
	 * Built once at class load from two string resources around a %s slot, which receives the
	 * ticked count; for example, 3 ticked people fills the slot with 3.
	 */
	private static final String CHOOSE_FORMAT_CONTACTS = MyApp.getContext()
			.getResources().getString(R.string.selected)
			+ "%s"
			+ MyApp.getContext().getResources().getString(R.string.glxr);
	/**
	 * Registered for "im_online_msg" in onCreate and unregistered in onDestroy; it only redraws
	 * the list.
	 */
	private BroadcastReceiver OnlineCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			adapter.notifyDataSetChanged();
		}
	};
	private Button rightBtn;
	private Button tabs[];
	private EmpsAdapter leadAdapter;
	private ImageView iv_clear;
	/**
	 * Index of the highlighted tab. It starts at -1 so the first tabChange(0) is not skipped by
	 * the same-index check.
	 */
	private int index = -1;

	@Override
	public BarItem getLeft() {
		BarItem item = new BarItem();
		item.drawable = cn.com.quarelor.word.R.drawable.back;
		item.listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};
		return item;
	}

	@Override
	public String getBarTitle() {
		return emprow.getName();
	}

	// 获取选择的人员
	public List<ContactModel> getCheckedContacts() {
		List<ContactModel> persons = new ArrayList<ContactModel>();
		for (EmpRow rowItem : sourcePojo) {
			if (rowItem.isCheckd()) {
				ContactModel contactModel = new ContactModel();
				contactModel.setPname(rowItem.getName());
				contactModel.setPpost(rowItem.getSubtitle());
				contactModel.setEmployeehomephone(rowItem.getHomephone());
				contactModel.setUname(rowItem.getUname());
				contactModel.setPofficenumber(rowItem.getOfficephone());
				contactModel.setPphonenumber_1(rowItem.getMobile1());
				contactModel.setPphonenumber_2(rowItem.getMobileshort1());
				contactModel.setLiantong(rowItem.getMobile2());
				contactModel.setLiantongshort(rowItem.getMobileshort2());
				contactModel.setIcon(IMCache.getInstance().getIconCache()
						.get(rowItem.getUname()));
				persons.add(contactModel);
			}
		}
		return persons;
	}

	@Override
	public BarItem getRight() {
		BarItem item = null;
		// Version type 5 gets no right button at all.
		if (MyApp.getInstance().getVersionType() == 5) {
			item = null;
		} else {
			if (isChecked) {
				item = new BarItem();
				item.title = getString(R.string.sel_all);
				item.listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The toggle direction is decided by the button's current label. If it
						// reads "select all", every row is checked and the label flips; otherwise
						// all rows are unchecked. The counter is then recounted from sourcePojo.
						if (getString(R.string.sel_all).equals(
								rightBtn.getText().toString())) {
							rightBtn.setText(getString(R.string.sel_noall));
							adapter.allCheck();
						} else {
							rightBtn.setText(getString(R.string.sel_all));
							adapter.allUnCheck();
						}
						textInfoView.setText(String
								.format(CHOOSE_FORMAT_CONTACTS,
										getCheckedContacts().size()));
					}
				};
			} else {
				item = new BarItem();
				// Sort key "1" pairs with the department label and any other key with the pinyin
				// label, as in the click handler below. A result of type 1 leaves the label empty.
				if ("1".equals(MyApp.getInstance()
						.getSortKey())) {
					if (result.getType() == 1) {
						item.title = "";
					} else {
						item.title = getString(R.string.department);
					}
				} else {
					if (result.getType() == 1) {
						item.title = "";
					} else {
						item.title = getString(R.string.pinyin);
					}
				}
				item.listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An empty label, set when the result type is 1, turns the button into a
						// no-op.
						if (!TextUtils.isEmpty(rightBtn.getText())) {
							if ("1".equals(MyApp
									.getInstance().getSortKey())) {
								MyApp.getInstance().setSortKey("0");
								rightBtn.setText(getString(R.string.pinyin));
							} else {
								MyApp.getInstance().setSortKey("1");
								rightBtn.setText(getString(R.string.department));
							}
							// showData only switches the alphabet bar, section headers and letter
							// popup for the new key; it does not reload rows.
							showData();
						}
					}
				};
			}
		}
		return item;
	}

	/**
	 * Asks for confirmation, then runs the batch copy on the app executor. Handler was created on
	 * the main thread in onCreate, so messages 0 (progress), 1 (success) and 3 (failure) are
	 * handled on the UI thread.
	 */
	private void importContact(final List<ContactModel> persons) {
		new TwDialogBuilder(this)
				.setTitle(R.string.attention)
				.setMessage(R.string.import_contacts)
				.setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MyApp.getInstance().getExcutorService()
								.execute(new Runnable() {
									@Override
									public void run() {
										TzSecondDepartActivity.this.handler
												.sendEmptyMessage(0);
										boolean flag = ContactModel
												.batchToLocal(persons,
														TzSecondDepartActivity.this);
										if (flag) {
											TzSecondDepartActivity.this.handler
													.sendEmptyMessage(1);
										} else {
											TzSecondDepartActivity.this.handler
													.sendEmptyMessage(3);
										}
									}
								});
					}
				}).setNegativeButton(R.string.cancel, null).create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (OnlineCast != null) {
			// Receiver was registered unconditionally in onCreate, so this unregister always has a
			// matching registration.
			this.unregisterReceiver(OnlineCast);
		}

	}

	/**
	 * Returns at once if the tab is already selected. Otherwise the chosen tab turns selected with
	 * white text, the others turn dark, and showData(i) runs once for the chosen one. For example,
	 * tabChange(2) from index 0 highlights button3 and shows the leader list.
	 */
	private void tabChange(int btnIndex) {
		if (index == btnIndex)
			return;

		for (int i = 0; i < tabs.length; i++) {
			if (btnIndex == i) {
				index = btnIndex;
				tabs[i].setSelected(true);
				tabs[i].setTextColor(getResources().getColor(cn.com.quarelor.oa.R.color.white));
				showData(i);
			} else {
				tabs[i].setSelected(false);
				tabs[i].setTextColor(getResources()
						.getColor(R.color.text_dark));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden on launch even though the search field is present.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_second_contact);
		rightBtn = (Button) findViewById(cn.com.quarelor.word.R.id.btn_right);
		// 注册在线广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("im_online_msg");
		this.registerReceiver(OnlineCast, filter);
		this.handler = new Handler(this);
		int contactType = this.getIntent().getIntExtra("contact_type",
				0);
		// Selection mode reveals the bottom frame, starts the counter at 0 and wires btn_1 as the
		// import button.
		if (contactType == 1) {
			isChecked = true;
			findViewById(R.id.frame).setVisibility(View.VISIBLE);
			textInfoView = (TextView) findViewById(R.id.text_info);
			textInfoView.setText(String.format(CHOOSE_FORMAT_CONTACTS, 0));
			findViewById(R.id.btn_1).setOnClickListener(this);
		} else {
			isChecked = false;
		}
		searchEdit = (EditText) findViewById(cn.com.quarelor.oa.R.id.cit_search);
		iv_clear = (ImageView) findViewById(cn.com.quarelor.oa.R.id.cit_search_delete);
		iv_clear.setOnClickListener(this);
		iv_clear.setVisibility(View.GONE);
		listSideBar = (ListSideBar) findViewById(R.id.fast_scroller);
		listSideBar.setGroup(1);
		fastPosition = (TextView) findViewById(R.id.fast_position);
		listSideBar.setVisibility(View.VISIBLE);
		listSideBar
				.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListenerImpl());
		// 获取列表视窗
		lv = (ListView) findViewById(android.R.id.list);
		this.emprow = (EmpRow) this.getIntent().getSerializableExtra("obj");

		// onItemClick sets sub_depart for nested screens, so only the first selection screen
		// queries with a null department id.
		if (isChecked && !this.getIntent().getBooleanExtra("sub_depart", false)) {
			this.emprow.setDepartId(null); // 第一级部门全部作为选择条件
		}

		adapter = new EmpsAdapter(this, true, isChecked);
		lv.setAdapter(adapter);
		// In version 5 browse mode, three tab buttons appear, and leadAdapter backs the third tab.
		// Both must exist before loadEmps, which fills leadAdapter and calls tabChange in that
		// mode.
		if (MyApp.getInstance().getVersionType() == 5
				&& (!isChecked)) {
			findViewById(R.id.main).setVisibility(View.VISIBLE);
			Button btn1 = (Button) findViewById(com.dalong.recordlib.R.id.button1);
			Button btn2 = (Button) findViewById(com.dalong.recordlib.R.id.button2);
			Button btn3 = (Button) findViewById(com.dalong.recordlib.R.id.button3);
			tabs = new Button[] { btn1, btn2, btn3 };
			for (Button btn : tabs) {
				btn.setOnClickListener(this);
			}
			leadAdapter = new EmpsAdapter(this, false, false);
		}
		// Runs after adapter, tabs and leadAdapter are set up, because loadEmps uses all of them.
		loadEmps();
		// 输入框内容变化时自动过滤、搜索记录
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Non-empty text filters by name and shows the clear icon. Empty text puts the
				// full sourcePojo back and hides the icon.
				if (!TextUtils.isEmpty(searchEdit.getText())) {
					TzSecondDepartActivity.this.loadEmps(searchEdit.getText()
							.toString());
					iv_clear.setVisibility(View.VISIBLE);
				} else {
					adapter.addAll(sourcePojo);
					adapter.notifyDataSetChanged();
					iv_clear.setVisibility(View.GONE);
				}
			}
		});
	}

	// 加载数据、绑定数据
	EmpResult result = null;

	/**
	 * Queries rows for the department id, which may be null in top-level selection mode, and keeps
	 * them in result and sourcePojo. Selection mode always shows the alphabet bar. Version 5
	 * browse mode hides the tabs for a type 1 result and opens tab 0. Other browse modes go
	 * through showData.
	 */
	private void loadEmps() {
		TzSecondDepartActivity.this.result = TzDepartPojo
				.findEmployeeAndDep2(this.emprow.getDepartId());
		sourcePojo = TzSecondDepartActivity.this.result.getRows();
		adapter.addAll(result.getRows());
		lv.setOnItemClickListener(this);
		if (isChecked) {
			adapter.showAlpha(true);
			listSideBar.setGroup(2);
			listSideBar.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		} else {
			if (5 == MyApp.getInstance().getVersionType()) {
				if (result.getType() == 1) {
					findViewById(R.id.main).setVisibility(View.GONE);
				}
				leadAdapter
						.addAll(TzDepartPojo.findAllLeader(this.emprow
								.getDepartId()));
				tabChange(0);
			} else {
				showData();
			}
		}
	}

	/**
	 * First sets the bar and headers from the result type: type 0 shows the bar with group 2, type
	 * 1 hides it with group 1, and any other type shows it. Any sort key other than "1" then hides
	 * the bar, headers and letter popup regardless. For example, type 0 with key "0" ends with no
	 * bar.
	 */
	private void showData() {
		if (result.getType() == 0) {
			listSideBar.setGroup(2);
			listSideBar.setVisibility(View.VISIBLE);
			adapter.showAlpha(true);
		} else if (result.getType() == 1) {
			listSideBar.setGroup(1);
			listSideBar.setVisibility(View.GONE);
			adapter.showAlpha(false);
		} else {
			adapter.showAlpha(true);
			listSideBar.setVisibility(View.VISIBLE);
		}

		if ("1".equals(MyApp.getInstance().getSortKey())) {
			fastPosition.setVisibility(View.VISIBLE);
		} else {
			adapter.showAlpha(false);
			listSideBar.setVisibility(View.GONE);
			fastPosition.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Tab 0 is the plain list and tab 2 the leader list. Java matches case 2 directly even though
	 * default comes earlier, so default handles tab 1 and any other value with the alphabet index.
	 */
	private void showData(int index) {
		switch (index) {
		case 0:
			adapter.showAlpha(false);
			listSideBar.setVisibility(View.GONE);
			fastPosition.setVisibility(View.GONE);
			lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			break;
		default:
			fastPosition.setVisibility(View.VISIBLE);
			listSideBar.setVisibility(View.VISIBLE);
			adapter.showAlpha(true);
			lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			break;
		case 2:
			listSideBar.setVisibility(View.GONE);
			fastPosition.setVisibility(View.GONE);
			lv.setAdapter(leadAdapter);
			leadAdapter.notifyDataSetChanged();
			break;
		}

	}

	// 自定义搜索方法
	private void loadEmps(String queryStr) {
		List<EmpRow> persons = new ArrayList<EmpRow>();
		for (EmpRow pojo : sourcePojo) {
			if (pojo.getName().contains(queryStr)) {
				persons.add(pojo);
			}
		}
		adapter.addAll(persons);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		EmpRow rowItem;
		rowItem = (EmpRow) parent.getItemAtPosition(position);
		// Type 0 rows are people and type 1 rows open this screen again for that department; other
		// types do nothing.
		if (rowItem.getType() == 0) {
			if (isChecked) {
				if (rowItem.isCheckd()) {
					rowItem.setCheckd(false);
				} else {
					rowItem.setCheckd(true);
				}
				adapter.notifyDataSetChanged();
				// The label offers "select all" when nothing is ticked and "select none"
				// otherwise, keeping it in step with the bar button's toggle.
				if (adapter.getCheckedContacts() == 0) {
					rightBtn.setText(getString(R.string.sel_all));
				} else {
					rightBtn.setText(getString(R.string.sel_noall));
				}
				textInfoView.setText(String.format(CHOOSE_FORMAT_CONTACTS,
						getCheckedContacts().size()));
			} else {
				ContactModel contactModel = new ContactModel();
				contactModel.setPname(rowItem.getName());
				contactModel.setPpost(rowItem.getSubtitle());
				contactModel.setEmployeehomephone(rowItem.getHomephone());
				contactModel.setUname(rowItem.getUname());
				contactModel.setPofficenumber(rowItem.getOfficephone());
				contactModel.setPphonenumber_1(rowItem.getMobile1());
				contactModel.setPphonenumber_2(rowItem.getMobileshort1());
				contactModel.setLiantong(rowItem.getMobile2());
				contactModel.setLiantongshort(rowItem.getMobileshort2());
				contactModel.setEmployeetelecomphone(rowItem.getMobile3());
				contactModel.setEmployeetelecomphoneshort(rowItem
						.getMobileshort3());
				// The group name comes from this screen's department and the secondary group from
				// the row's own department id.
				contactModel.setPgroupname(this.emprow.getName());
				contactModel.setPsecgroupname(rowItem.getDepartId());
				Intent intent = new Intent(this, ContactDetailActivity.class);
				intent.putExtra("obj", contactModel);
				intent.putExtra("showChatBotton", true);
				this.startActivity(intent);
			}
		} 
		else if (rowItem.getType() == 1) {
			Intent intent = new Intent(this, TzSecondDepartActivity.class);
			// Nested screens keep selection mode, and sub_depart stops them from clearing their
			// department id.
			if (isChecked) {
				intent.putExtra("contact_type", 1);
				intent.putExtra("sub_depart", true);
			}
			intent.putExtra("obj", rowItem);
			this.startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case (R.id.btn_1):
			// 将多个选择的人员保存到通讯录
			List<ContactModel> persons = getCheckedContacts();
			// An empty selection sends message 2, which only shows a toast asking the user to pick
			// someone.
			if (persons != null && persons.size() > 0) {
				importContact(persons);
			} else {
				handler.sendEmptyMessage(2);
			}
			break;
		case com.dalong.recordlib.R.id.button1:
			tabChange(0);
			break;
		case com.dalong.recordlib.R.id.button2:
			tabChange(1);
			break;
		case com.dalong.recordlib.R.id.button3:
			tabChange(2);
			break;
		case cn.com.quarelor.oa.R.id.cit_search_delete:
			searchEdit.setText("");
			// Any exception, such as when no view has focus, is ignored so clearing the text still
			// succeeds.
			try {
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(), 0);
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// 0 opens the import progress dialog, 1 and 3 close it and report success or failure, and
		// 2 reports an empty selection. Returning true marks every message as handled.
		switch (msg.what) {
		case 0:
			progressDialog = ProgressDialog.show(this, "",
					getString(R.string.import_dataing), true);
			break;
		case 1:
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			Toast.makeText(this, getString(R.string.importsuccess),
					Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(this, getString(R.string.sel_person),
					Toast.LENGTH_SHORT).show();
			break;
		case 3:
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			Toast.makeText(this, getString(R.string.importfail),
					Toast.LENGTH_SHORT).show();
			break;
		}
		return true;
	}

	/**
	 * While a finger moves on the side bar, shows the touched letter, asks the adapter for that
	 * letter's row position and scrolls there only when the position is 0 or more. onTouchOver
	 * clears and hides the popup.
	 */
	private class OnTouchingLetterChangedListenerImpl implements
			ListSideBar.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			TzSecondDepartActivity.this.fastPosition.setText(s);
			TzSecondDepartActivity.this.fastPosition.setVisibility(View.VISIBLE);
			int index = TzSecondDepartActivity.this.adapter.scrollToString(s);
			if (index >= 0) {
				TzSecondDepartActivity.this.lv.setSelectionFromTop(index, 0);
			}
		}

		@Override
		public void onTouchOver() {
			TzSecondDepartActivity.this.fastPosition.setText("");
			TzSecondDepartActivity.this.fastPosition.setVisibility(View.INVISIBLE);
		}
	}
}
