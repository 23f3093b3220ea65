/*
 * Lets the user pick contacts, grouped as posts and people, either to create a new group chat or
 * to add members to an existing one. Each screen shows one level. Without an "obj" extra it lists
 * the current user's first level; otherwise it lists the rows under the post passed in, and
 * tapping a post opens another instance of this activity one level deeper. Check marks live in the
 * shared IMCache singleton, not in the screen, so every level counts and reads the same selection,
 * and ChoosePostEvent on EventBus refreshes the count of the screen below when a deeper one
 * closes. The finish button either sends an add-member request or asks for a group name and sends
 * a create request through PushSDK. A 15-second handler timeout offers a retry, and the success
 * events post a tip message, store it locally and close the screen.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.adapter.EmpsChooseAdapter;
import cn.com.quarelor.ldbook.event.AddGroupMumberSuccessEvent;
import cn.com.quarelor.ldbook.event.ChoosePostEvent;
import cn.com.quarelor.ldbook.event.CreateGroupFailedEvent;
import cn.com.quarelor.ldbook.event.CreateGroupSuccessEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.EmpResult;
import cn.com.quarelor.ldbook.model.EmpRow;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as its own title-bar configuration and as the click handler for the search clear icon and
 * the finish button.
 */
public class ChoosePostActivity extends BaseActivity implements
		ConfigureTitleBar, View.OnClickListener {

	/**
	 * Main-thread handler used to schedule and cancel the two 15-second request timeouts.
	 */
	private Handler mHandler;
	/**
	 * Spinner shown while a create-group request is pending; the success handler or timeOut
	 * dismisses it.
	 */
	private Dialog waitCreateDialog;
	/**
	 * Spinner for a pending add-member request, paired with addtimeOut.
	 */
	private Dialog waitDialog;
	/**
	 * Group name field; modifyNameDialog replaces it with the dialog's edit view, so the create
	 * listener and the create retry read the name typed there.
	 */
	private EditText inputView;
	private Method.StrList userIds = new Method.StrList();
	private View departView;
	private ListView companyListView;
	private ListView companySearchListView;
	private TextView noDataView;
	/**
	 * The post row this screen was opened for; set only in post mode by loadPostList and null at
	 * the root.
	 */
	private EmpRow emprow;
	private TextView hasText;
	private Button finishButton;
	/**
	 * Last selection count remembered by this screen; sent in ChoosePostEvent when leaving and
	 * passed to deeper screens from post screens.
	 */
	private int num;
	EmpsChooseAdapter departAdapter;
	private EditText searchEdit;
	private ImageView iv_clear;
	private String groupId;
	/**
	 * Fires 15 seconds after a create request unless the success handler removed it first; hides
	 * the spinner and offers a retry.
	 */
	private Runnable timeOut = new Runnable() {
		public void run() {
			if (waitCreateDialog != null) {
				waitCreateDialog.dismiss();
			}
			showloadfaileddialog();
		}
	};

	/**
	 * Counterpart of timeOut for the add-member request.
	 */
	private Runnable addtimeOut = new Runnable() {
		public void run() {
			if (waitDialog != null) {
				waitDialog.dismiss();
			}
			showaddloadfaileddialog();
		}
	};

	/**
	 * Keys of IMCache's name map, read when this activity object is built; getNumber and getIdList
	 * walk these keys, and each key maps to a person id in that same map.
	 */
	Set<String> keys=IMCache.getInstance().getUNameMap().keySet();
	/**
	 * Ids passed in the "ids" extra, recorded by addmemberView.
	 */
	private Map<String, Boolean> idsMap = new HashMap<String, Boolean>();
	/**
	 * Person id to nickname, filled by getIdList and read by getPersonName to build the
	 * joined-members tip.
	 */
	private Map<String, String> nameMaps = new HashMap<String, String>();
	/**
	 * Rows listed for this level; stays null until a load runs, and onRestart does nothing while
	 * it is null.
	 */
	List<EmpRow> rows = null;
	/**
	 * Check-box handler for list rows: flips the row's check, writes it to the shared cache and
	 * refreshes the count label and finish button.
	 */
	private EmpsChooseAdapter.MyCheckListener mListener = new EmpsChooseAdapter.MyCheckListener() {
		@Override
		public void myOnClick(int position, View v) {
			// 做自己的单击事件

			// 获取到当前的岗位，或者员工。
			EmpRow rowItem = departAdapter.getItem(position);
			// Unchecking also clears second_choose, so the row stops showing a selection made
			// below it.
			if (rowItem.isCheckd()) {
				rowItem.setCheckd(false);
				rowItem.setSecond_choose("");
			} else {
				rowItem.setCheckd(true);
			}
			// 刷新
			departAdapter.notifyDataSetChanged();

			// 存储到缓存map中
			if (rowItem.getType() == 1) {
				// Post row: PostChooseAndPerson records the choice under the post's depart id,
				// then getIMCacheDept is called with that same id.
				DepartPojo
						.PostChooseAndPerson(rowItem.getDepartId(),
								rowItem.isCheckd());

				DepartPojo.getIMCacheDept(rowItem.getDepartId());

			} else {
				// Person row: the check is stored under its uname, the kind of key getNumber
				// walks.
				IMCache.getInstance().putdeptCheck(rowItem.getUname(),
						rowItem.isCheckd());

				DepartPojo.getIMCacheDept(rowItem.getUname());
			}

			// getNumber rescans the whole cache, so the count covers choices made on every level,
			// not only in this list; num is updated only while the count is non-zero.
			if (getNumber() != 0) {

				finishButton.setVisibility(View.VISIBLE);

				hasText.setText(getString(R.string.has_check_contacts,
						getNumber()));
				num = getNumber();
			} else {
				hasText.setText(getString(R.string.check_contacts));

				finishButton.setVisibility(View.INVISIBLE);
			}

		}
	};
	EmpResult result = null;

	@Override
	public BarItem getLeft() {
		BarItem item = new BarItem();
		item.drawable = cn.com.quarelor.word.R.drawable.back;
		item.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the root screen clears the shared selection, so backing out of a deeper
				// level keeps the choices made there.
				if (null == getIntent().getSerializableExtra("obj")) {
					clearIMCache();
				}
                // The screen below is still registered on EventBus and updates its label from this
                // event.
                ChoosePostEvent userevent = new ChoosePostEvent(num);
                EventBus.getDefault().post(userevent);
                
				finish();
			}
		};
		return item;
	}

	@Override
	public String getBarTitle() {
		// The root screen gets the fixed prompt; deeper screens take the post name, which relies
		// on loadPostList having set emprow.
		return getIntent().getSerializableExtra("obj") == null ? "请选择联系人"
				: emprow.getName();
	}

	@Override
	public BarItem getRight() {
		BarItem item = new BarItem();
		// Right slot gets no icon and no title.
		item.drawable = -1;
		item.title = "";
		return item;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_post);
		
        EventBus.getDefault().register(this);
        
		mHandler = new Handler();
		// Placeholder so inputView is not null before the name dialog replaces it.
		inputView = new EditText(this);
		departView = findViewById(R.id.depart_layout);
		departView.setVisibility(View.VISIBLE);
		companyListView = (ListView) findViewById(R.id.company);
		companySearchListView = (ListView) findViewById(R.id.company_serach_listview);
		noDataView = (TextView) findViewById(R.id.noDataView);
		companyListView.setVisibility(View.VISIBLE);

		hasText = (TextView) findViewById(R.id.text_info);
		finishButton = (Button) findViewById(R.id.btn_1);
		finishButton.setOnClickListener(this);
		// Runs before any list loads, so add-member mode is already in IMCache when the finish
		// button is pressed.
		addmemberView();
		// The "obj" extra picks the mode: absent for the root list, an EmpRow for a post's
		// children.
		if (null == getIntent().getSerializableExtra("obj")) {
			loadEmpsList();
		} else {
			loadPostList();
		}

		// The search box is wired last because clearing it reloads the list through the loaders
		// above.
		searchDetail();
	}

	// 查找当前登录用户所在的行
	private EmpRow loadBaseRow() {
		// Scans every employee for the row whose uuid equals the logged-in user id; with several
		// matches the last one wins, and with none null is returned.
		EmpRow row = null;
		EmpResult allResult = DepartPojo.findAllEmployee();
		List<EmpRow> pojo = allResult.getRows();
		for (EmpRow item : pojo) {
			if (MyApp.getInstance().getAccount().getUserid()
					.equals(item.getUuId())) {
				row = item;
			}
		}
		return row;
	}

	// 加载第一层列表
	private List<EmpRow> loadBaseList() {
		// Returns null when the user's own row is missing or the version type is not 4 or 5; the
		// caller shows the no-department tip for null.
		List<EmpRow> pojo = null;
		EmpRow row = loadBaseRow();
		if (row == null) {
			pojo = null;
		} else {
			if (MyApp.getInstance().getVersionType() == 4|| MyApp.getInstance().getVersionType() == 5) {
				// The first level is the second tier under the user's site id.
				pojo = DepartPojo.findEmployeeSecond(row.getSiteid()).getRows();
			}
		}
		return pojo;

	}

	private void loadEmpsList() {
		rows = loadBaseList();

		// A null or empty list shows the no-department tip instead of an adapter.
		if (rows == null||rows.size()==0) {
			setNoDepartmentTip();
		} else {

			// The adapter is built only when departAdapter is null, so a caller that wants fresh
			// rows sets it to null first, as the search box does when cleared.
			if (departAdapter == null) {
				departAdapter = new EmpsChooseAdapter(ChoosePostActivity.this,
						mListener);
				departAdapter.addAll(rows);

				companyListView.setAdapter(departAdapter);
			}

			companyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					EmpRow rowItem = (EmpRow) arg0.getItemAtPosition(position);
					// Type 0 is a person and a tap does nothing; type 1 is a post and opens a
					// deeper instance of this activity.
					if (rowItem != null && rowItem.getType() == 0) {
						// 员工不能点击进入第二层

					} else if (rowItem != null && rowItem.getType() == 1) {
						// 岗位列表
						Intent in = new Intent(ChoosePostActivity.this,
								ChoosePostActivity.class);
						// 点击进入第二层
						in.putExtra("obj", rowItem);
						// The root passes a fresh count, while post screens pass num.
						in.putExtra("num", getNumber());
						startActivity(in);

						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				}
			});

			if (getNumber() == 0) {
				finishButton.setVisibility(View.INVISIBLE);
			} else {
				finishButton.setVisibility(View.VISIBLE);
				hasText.setText(getString(R.string.has_check_contacts,
						getNumber()));
			}

			companyListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Post-mode loader: reads the row from the "obj" extra, sets the label from the shared count
	 * and lists the rows under the row's depart id.
	 */
	public void loadPostList() {
		emprow = (EmpRow) getIntent().getSerializableExtra("obj");

		int nums = getNumber();
		if (nums == 0) {
			finishButton.setVisibility(View.INVISIBLE);
			hasText.setText(getString(R.string.check_contacts));
		} else {
			finishButton.setVisibility(View.VISIBLE);
			hasText.setText(getString(R.string.has_check_contacts, nums));
		}
		result = DepartPojo.ChooseEmployeeSecond(emprow.getDepartId());
		rows = result.getRows();

		if (departAdapter == null) {
			departAdapter = new EmpsChooseAdapter(this, mListener);
			departAdapter.addAll(rows);
			companyListView.setAdapter(departAdapter);
		}

		companyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				EmpRow rowItem = (EmpRow) arg0.getItemAtPosition(position);
				if (rowItem != null && rowItem.getType() == 0) {
					// 员工不能点击进入第二层

				} else if (rowItem != null && rowItem.getType() == 1) {
					// 岗位列表

					Intent in = new Intent(ChoosePostActivity.this,
							ChoosePostActivity.class);
					// 点击进入第二层
					in.putExtra("obj", rowItem);
					in.putExtra("num", num);
					startActivity(in);

					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
		});
		companyListView.setVisibility(View.VISIBLE);
	}

	private void setNoDepartmentTip() {
		// Hides both lists and shows the no-data text in their place.
		if (companyListView != null) {
			companyListView.setVisibility(View.GONE);
			companySearchListView.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
			noDataView.setText(getString(R.string.depart_person_noexist));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clearing the text fires afterTextChanged, which reloads the full list. getCurrentFocus
		// can return null when nothing has focus, and the empty catch swallows the resulting
		// exception.
		case cn.com.quarelor.oa.R.id.cit_search_delete:
			searchEdit.setText("");
			try {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						0);
			} catch (Exception e) {
			}
			break;
		case R.id.btn_1: {
			// addmemberView sets add-member mode when the screen is opened with existing member
			// ids; otherwise the button starts group creation.
			if (IMCache.getInstance().ifAddmenberModel("addperson")) {
				addMembers();
			} else {
				modifyNameDialog(this, getString(R.string.qsrqzdmc), "",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Checks run in order: empty after trimming, more than 10
								// characters counted before trimming, then no network. The request
								// is sent only when all three pass.
								if (TextUtils.isEmpty(inputView.getText()
										.toString().trim())) {
									Toast.makeText(
											ChoosePostActivity.this,
											getString(R.string.insert_groupname),
											Toast.LENGTH_SHORT).show();
								} else if (inputView.getText().toString()
										.length() > 10) {
									Toast.makeText(
											ChoosePostActivity.this,
											getString(R.string.notice_username_maxlength),
											Toast.LENGTH_SHORT).show();

								} else if (!UtilsHelper.haveInternet()) {
									ToastUtil
											.showMessage(
													ChoosePostActivity.this,
													R.string.network_not_available);
								} else {
									waitCreateDialog = new TwDialogBuilder(
											ChoosePostActivity.this)
											.setTitle(
													getString(R.string.attention))
											.setMessage(
													getString(R.string.uploading))
											.setRotate().create();
									waitCreateDialog.show();

									// The creator's own id is added to the selected ids so the
									// group includes them.
									Method.StrList persons = getIdList();
									persons.add(MyApp.getInstance().getAccount().getUserid());

									// The timeout is armed before sending; the success handler
									// removes it.
									mHandler.postDelayed(timeOut, 15000);
									// 发送创建群消息请求
									byte[] messagedata = SendRequest
											.CreateGroup(
													MyApp.getInstance()
															.getAccount()
															.getUserid(),
													inputView.getText()
															.toString(),
													persons,
													Integer.parseInt(MyApp
															.getInstance()
															.getAccount()
															.getCid()));
									PushSDK.getInstance().sendData(
											getApplication(), messagedata);

								}
							}
						}).show();
			}

			break;

		}
		default:
			break;
		}
	}

	public void searchDetail() {
		// Hooks up the search box and its clear icon; the icon starts hidden and is shown only
		// while there is text.
		searchEdit = (EditText) findViewById(cn.com.quarelor.oa.R.id.cit_search);
		iv_clear = (ImageView) findViewById(cn.com.quarelor.oa.R.id.cit_search_delete);
		iv_clear.setOnClickListener(this);
		iv_clear.setVisibility(View.GONE);
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				System.out.println(arg0);
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Non-empty text starts an async search. Empty text drops the adapter and reloads
				// the current mode's list, because the loaders only build an adapter when
				// departAdapter is null.
				if (!TextUtils.isEmpty(searchEdit.getText())) {
					loadEmps(searchEdit.getText().toString());
					iv_clear.setVisibility(View.VISIBLE);
				} else {
					departAdapter = null;
					if (null == getIntent().getSerializableExtra("obj")) {
						loadEmpsList();
					} else {
						loadPostList();
					}
					iv_clear.setVisibility(View.GONE);
				}
			}
		});
	}

	private void loadEmps(final String queryStr) {
		// Runs the search on a background thread and replaces the list adapter with the hits on
		// the main thread.
		ExpandAsyncTask<Object, Void, List> queryTask = new ExpandAsyncTask<Object, Void, List>() {
			@Override
			protected List<EmpRow> doInBackground(Object... params) {
				List<EmpRow> persons;
				List<EmpRow> person;
                // At the root, person and post matches across everything are merged. Under a post,
                // post matches are used only when findEmployeeAndDep returned nothing.
                if (null==getIntent().getSerializableExtra("obj")) {
					persons = DepartPojo.findEmployeeAndDep(null, queryStr);
					person = DepartPojo.PostEmployeeAndDep(null,queryStr);
					persons.addAll(person);
				} else {
					persons = DepartPojo.findEmployeeAndDep(emprow.getDepartId(), queryStr);
					person = DepartPojo.PostEmployeeAndDep(emprow.getDepartId(),queryStr);
					if (persons.size()==0) {
						persons.addAll(person);
					}
				}

				return persons;
			}

			@Override
			protected void onPostExecute(List result) {
				// Drops results of an outdated query. If the user types "a" and then "ab", a late
				// "a" task finds "ab" in the box and returns without touching the list.
				if (!queryStr.equals(searchEdit.getText().toString())) {
					return;
				}
				// A new adapter in search mode replaces the current one, so clearing the search
				// has to rebuild the normal list.
				departAdapter = new EmpsChooseAdapter(ChoosePostActivity.this, mListener);
				departAdapter.addAll(result);
				companyListView.setAdapter(departAdapter);
				departAdapter.setSearch(true);
				departAdapter.notifyDataSetChanged();
			}
		};
		queryTask.executeExpand();
	}

    @Override 
    public void onDestroy() { 
            super.onDestroy(); 
            EventBus.getDefault().unregister(this); 
            // Removing the pending timeouts keeps them from opening a retry dialog after the
            // screen is gone.
            mHandler.removeCallbacks(timeOut);
            mHandler.removeCallbacks(addtimeOut);
    }

	
	/**
	 * Builds the group-name dialog without showing it. Cancel hides the keyboard for inputView,
	 * and the create button runs listener; okText is not read.
	 */
	public Dialog modifyNameDialog(Context context, String titleText,
			String okText, DialogInterface.OnClickListener listener) {

		TwDialogBuilder builder = new TwDialogBuilder(context)
				.setTitle(titleText)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								inputView.getWindowToken(), 0);
					}
				}).setPositiveButton(R.string.create, listener);

		// inputView now refers to the dialog's field, which the create listener and
		// showloadfaileddialog read.
		inputView = builder.setEditView("");

		inputView.setSelection(inputView.getText().length());
		
		return builder.create();
	}

	/**
	 * Shown by timeOut. OK repeats the create request with the same name and the current selection
	 * plus the user, and re-arms the 15-second timeout; Cancel closes the screen.
	 */
	private void showloadfaileddialog() {
		new TwDialogBuilder(ChoosePostActivity.this).setTitle(
				getString(R.string.notice)).setMessage(
				getString(R.string.request_fail_retry)).setPositiveButton(
				cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						waitCreateDialog = new TwDialogBuilder(
								ChoosePostActivity.this).setTitle(
								getString(R.string.notice)).setMessage(
								getString(R.string.uploading)).setRotate()
								.create();
						waitCreateDialog.show();
						Method.StrList persons = getIdList();
						persons.add(MyApp.getInstance().getAccount().getUserid());
						
						mHandler.postDelayed(timeOut, 15000);
						// 发送创建群消息请求
						byte[] messagedata = SendRequest.CreateGroup(MyApp
								.getInstance().getAccount().getUserid(),
								inputView.getText().toString(), persons,
								Integer.parseInt(MyApp.getInstance()
										.getAccount().getCid()));
						PushSDK.getInstance()
								.sendData(getApplication(), messagedata);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).create().show();
	}

	/**
	 * Shown by addtimeOut. OK resends the add-member request to the group stored in IMCache and
	 * re-arms addtimeOut after sending; Cancel closes the screen.
	 */
	private void showaddloadfaileddialog() {
		new TwDialogBuilder(ChoosePostActivity.this).setTitle(
				getString(R.string.notice)).setMessage(
				getString(R.string.request_fail_retry)).setPositiveButton(
				cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						waitDialog = new TwDialogBuilder(
								ChoosePostActivity.this).setTitle(
								getString(R.string.notice)).setMessage(
								getString(R.string.uploading)).setRotate()
								.create();
						waitDialog.show();
						Method.StrList persons = getIdList();
						// 发送添加到群消息请求
						String groupId = IMCache.getInstance()
								.getAddmemberGroupId("addperson");
						byte[] bodyMsg = SendRequest.AddGroupMember2(MyApp
								.getInstance().getAccount().getUserid(),
								groupId, persons);
						PushSDK.getInstance()
								.sendData(getApplication(), bodyMsg);
						mHandler.postDelayed(addtimeOut, 15000);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).create().show();
	}

	/**
	 * Collects a person id for every key that getNumber would count, mapping each key through
	 * IMCache's name map. It also records each id's nickname in nameMaps for getPersonName.
	 */
	private Method.StrList getIdList() {
		Method.StrList persons = new Method.StrList();
		for (String string : keys) {
			if (IMCache.getInstance().isdeptCheck(string)&&IMCache.getInstance().ifdepttrueOrfalse(string)) {
				String pid = IMCache.getInstance().getUNameMap().get(string);
				persons.add(pid);
				nameMaps.put(pid, IMCache.getInstance().getNickName(pid));

				nameMaps.put(pid, IMCache.getInstance().getNickName(pid));
			}
		}
		return persons;
	}

	/**
	 * Runs when a deeper screen closes. The label is recounted from the shared cache so it
	 * reflects choices made there, while num is taken from the event.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)   
	public void onUserEvent(ChoosePostEvent event) {
			if (getNumber() != 0) {

				finishButton.setVisibility(View.VISIBLE);

				hasText.setText(getString(R.string.has_check_contacts,
						getNumber()));
				num = event.getNum();
			} else {
				hasText.setText(getString(R.string.check_contacts));

				finishButton.setVisibility(View.INVISIBLE);
			}
	}

	/**
	 * Delivered on a background thread, so UI work goes through runOnUiThread. Every registered
	 * instance of this screen receives the event.
	 */
	@Subscribe(threadMode = ThreadMode.BackgroundThread)   
	public void onUserEvent(CreateGroupSuccessEvent event) {
		final ChannelPojo cpojo = event.getmChannelPojo();
		// 创建消息
		if (null == getIntent().getSerializableExtra("obj")) {
			Method.FontInfo fontInfo = new Method.FontInfo();
			fontInfo.szFontType = "宋体";
			fontInfo.fontSize = 9;
			fontInfo.fontColor = 0x6E6E6E;
			String msgID = TimeBasedUUIDGenerator.generateId();
			String sendMsg = MyApp.getInstance().getAccount().getName()
					+ getString(R.string.yqdjjrqz);
			byte[] byteData = SendRequest.GroupMessage3(cpojo.getChannelId(),
					cpojo.getChannelName(), MyApp.getInstance().getAccount()
							.getUserid(),
					MyApp.getInstance().getAccount().getName(),
					Method.MessageType.MessageType_Tip, sendMsg, fontInfo, msgID, userIds);
			PushSDK.getInstance().sendData(
					getApplication(), byteData);
			// 存放本地
			long messageID = MessagePojo.saveTipMessage(sendMsg,
					cpojo.getChannelId(), msgID);
			ConversationPojo.saveBatch(MyApp.getInstance().getAccount()
					.getUserid(), cpojo.getChannelId(), 0,
					MyApp.getInstance().getAccount().getName() + ":" + sendMsg,
					1);
			Intent intent = new Intent("im_receive_msg");
			intent.putExtra("messageid", messageID);
			sendBroadcast(intent);
		}
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 创建成功界面UI更新
				if (waitCreateDialog != null) {
					waitCreateDialog.dismiss();
					mHandler.removeCallbacks(timeOut);
				}

				// Returns the new channel with result code 1 and closes the screen.
				if (ChoosePostActivity.this != null && inputView != null) {
					Toast.makeText(
							ChoosePostActivity.this,
							getString(R.string.cjq)
									+ cpojo.getChannelName()
									+ getString(R.string.success),
							Toast.LENGTH_SHORT).show();
					Intent intent = getIntent();
					intent.putExtra("channel", cpojo);
					setResult(1, intent);
					finish();
				}
			}
		});

	}

	@Subscribe(threadMode = ThreadMode.MainThread)   
	public void onUserEvent(CreateGroupFailedEvent event) {
		if (ChoosePostActivity.this != null) {
			Toast.makeText(ChoosePostActivity.this,
					getString(R.string.cjqzsb), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Set only by addMembers, so only the screen that sent the add request posts the tip; other
	 * screens just close when the event arrives.
	 */
	private boolean isAddMembers = false;

	@Subscribe(threadMode = ThreadMode.BackgroundThread)   
	public void onUserEvent(AddGroupMumberSuccessEvent event) {
		if (event.getSzGroupID().equals(
				IMCache.getInstance().getAddmemberGroupId("addperson")) && isAddMembers) {
			Method.FontInfo fontInfo = new Method.FontInfo();
			fontInfo.szFontType = "宋体";
			fontInfo.fontSize = 9;
			fontInfo.fontColor = 0x6E6E6E;
			// The group name comes from the local ChannelPojo with that cid; an unknown group
			// gives an empty name.
			ChannelPojo channelPojo = new Select().from(ChannelPojo.class)
					.where(
							"cid=?",
							IMCache.getInstance().getAddmemberGroupId(
									"addperson")).executeSingle();

			String groupName = "";
			if (channelPojo != null) {
				groupName = channelPojo.getChannelName();
			}

			// 创建消息
			String msgID = TimeBasedUUIDGenerator.generateId();
			// With six people chosen, for example, this reads "a,b,c,d..." followed by the jrqz
			// string.
			String sendMsg = getPersonName() + getString(R.string.jrqz);
			byte[] byteData = SendRequest.GroupMessage3(
					IMCache.getInstance()
							.getAddmemberGroupId("addperson"), groupName,
					MyApp.getInstance().getAccount().getUserid(), MyApp
							.getInstance().getAccount().getName(),
					Method.MessageType.MessageType_Tip, sendMsg, fontInfo, msgID, userIds);
			PushSDK.getInstance().sendData(getApplication(),
					byteData);
			// 存放本地
			long messageID = MessagePojo.saveTipMessage(sendMsg, IMCache
					.getInstance().getAddmemberGroupId("addperson"), msgID);

			Intent intent = new Intent("im_receive_msg");
			intent.putExtra("messageid", messageID);
			sendBroadcast(intent);

			// Only when the current user created the group is the conversation's last message
			// updated and a conversation refresh broadcast sent.
			if (channelPojo != null && channelPojo.getCreateId().equals(
					MyApp.getInstance().getAccount().getUserid())) {
				// 判断conversationPojo里面是否有该群，如果有则取出来更新
				ConversationPojo conversation = new Select()
						.from(ConversationPojo.class)
						.where("pid = ? and tid = ? and cid = ?",
								MyApp.getInstance().getAccount().getUserid(),
								channelPojo.getChannelId(),
								MyApp.getInstance().getAccount().getCid())
						.executeSingle();
				if (conversation != null) {
					System.out.println("刷新最近消息列表");
					conversation.setLastMsg(MyApp.getInstance()
							.getAccount().getName()
							+ ":"
							+ sendMsg);
					
					conversation.save();
					conversation.update(true, conversation.getTid());

					Intent intent1 = new Intent("zwtx_action_refersh_conversation");
					sendBroadcast(intent1);
				}
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (waitDialog != null) {
						waitDialog.dismiss();
						mHandler.removeCallbacks(addtimeOut);
					}

					if (ChoosePostActivity.this != null) {
						Toast.makeText(ChoosePostActivity.this,
								getString(R.string.tjqcycg),
								Toast.LENGTH_SHORT).show();
					}
					finish();
				}
			});
		} else {
			// Events for another group, or arriving at a screen that did not send the request,
			// still close this screen.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		}
	}

	/**
	 * Joins the nicknames of the first four selected people with commas and appends "..." when
	 * more than four are selected. With six ids a to f, the loop adds a to d, skips index 4,
	 * breaks at index 5 and returns "a,b,c,d..."; with three ids it returns "a,b,c". The names
	 * come from nameMaps, which the getIdList call has just filled.
	 */
	private String getPersonName() {
		String returnName = "";
		Method.StrList targets = getIdList();
		for (int i = 0; i < targets.size(); i++) {
			if (i < 4) {
				if (returnName.length() == 0) {
					returnName = nameMaps.get(targets.get(i));
				} else {
					returnName += "," + nameMaps.get(targets.get(i));
				}
			}

			if (i > 4) {
				break;
			}
		}

		if (targets.size() > 4) {
			returnName += "...";
		}

		return returnName;
	}

	/**
	 * With an "ids" extra, takes "pid" as the group id and enters add-member mode in IMCache
	 * unless the cache already is in it, so deeper screens keep the group set by the first one.
	 */
	public void addmemberView() {
		String[] ids = getIntent().getStringArrayExtra("ids");
		if (ids != null) {
			groupId = getIntent().getStringExtra("pid");
			if (!TextUtils.isEmpty(groupId)
					&& !IMCache.getInstance().ifAddmenberModel("addperson")) {
				IMCache.getInstance().putAddmemberModel("addperson", groupId);
			}
			for (int i = 0; i < ids.length; i++) {
				idsMap.put(ids[i], true);
			}

		}
	}

	/**
	 * Marks this screen as the sender, shows the spinner, sends the selected ids to the group
	 * stored under "addperson", then arms addtimeOut.
	 */
	private void addMembers() {
		isAddMembers = true;
		waitDialog = new TwDialogBuilder(ChoosePostActivity.this)
				.setTitle("提示").setMessage("正在提交中，请稍后！").setRotate().create();
		waitDialog.show();
		Method.StrList persons = getIdList();
		// 发送添加到群消息请求
		byte[] bodyMsg = SendRequest.AddGroupMember2(MyApp.getInstance()
				.getAccount().getUserid(), IMCache.getInstance()
				.getAddmemberGroupId("addperson"), persons);
		PushSDK.getInstance().sendData(
				getApplication(), bodyMsg);
		mHandler.postDelayed(addtimeOut, 15000);
	}

	/**
	 * Re-syncs check marks after a deeper screen closes, since the choices made there live only in
	 * IMCache.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (rows == null) {
			return;
		}
		List<EmpRow> rowList = null;
		if (null == getIntent().getSerializableExtra("obj")) {
			rowList = rows;
		} else {
			// In post mode the rows are queried again and paired by index with rows, so both lists
			// must share order and rowList must have at least as many entries.
			rowList = DepartPojo.ChooseEmployeeSecond(emprow.getDepartId())
					.getRows();
		}

		for (int i = 0; i < rows.size(); i++) {

			EmpRow temRow = rows.get(i);

			EmpRow tempEmpRow = rowList.get(i);

			// Only post rows (type not 0) change. Their check follows the cache when it holds an
			// entry for the depart id, and second_choose becomes "choose" when something below the
			// post was chosen, otherwise empty.
			if (IMCache.getInstance().isdeptCheck(tempEmpRow.getDepartId())&&tempEmpRow.getType()!=0) {

				temRow.setCheckd(IMCache.getInstance().ifdepttrueOrfalse(tempEmpRow.getDepartId()));
			}
			if (IMCache.getInstance().ischooseSecond(tempEmpRow.getDepartId())&&tempEmpRow.getType()!=0) {
                
				temRow.setSecond_choose("choose");
			}else{
				temRow.setSecond_choose("");
			}
			departAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// The back key does the same as the title-bar back button.
			case KeyEvent.KEYCODE_BACK:
				if (null == getIntent().getSerializableExtra("obj")) {
					clearIMCache();
				}
                ChoosePostEvent userevent = new ChoosePostEvent(num);
                EventBus.getDefault().post(userevent);
                
				finish();
				// Returns false without calling super once the screen has finished itself.
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Counts the keys for which both isdeptCheck and ifdepttrueOrfalse are true. getIdList uses
	 * the same test, so this count equals the size of its list.
	 */
	public int getNumber() {
		int numer=0;
		for (String string : keys) {
			if(IMCache.getInstance().isdeptCheck(string)&&IMCache.getInstance().ifdepttrueOrfalse(string)){
				numer++;
			}
		}
		return numer;
	}
	/**
	 * Resets all shared selection state in IMCache: checks, second-tier marks, add-member mode and
	 * the chosen-department map. Only the root screen calls this, when leaving.
	 */
	public void clearIMCache(){
		IMCache.getInstance().clearCheckRequest();
		IMCache.getInstance().clearSecondRequest();
		IMCache.getInstance().clearAddmenberModel();
		IMCache.getInstance().ClearchoosedeptMap();
	}
}
