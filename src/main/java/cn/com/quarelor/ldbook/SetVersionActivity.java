/*
 * Lists the address-book versions stored locally for the signed-in account and lets the user act
 * on one of them. getContactVersion reads them from the database and switches between the list and
 * an empty-state text with an update control. It runs on create and again after each dialog that
 * can change the data. Tapping a row opens a dialog, and on its dismissal the code branches on the
 * shared static C.CONTACT_VERSION_OPERATE_TYPE. Each path that changes data sets result code 1
 * with an isRed extra and sends the zwtx_action_refersh_department broadcast.
 */
package cn.com.quarelor.ldbook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.adapter.AddressBookVersionAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ContactVersionModel;
import cn.com.quarelor.ldbook.tools.InternetTool;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.widget.DialogCollect;
import cn.com.quarelor.ldbook.widget.DialogUpdate;
import cn.com.quarelor.word.R;

import com.activeandroid.query.Select;

import java.util.List;

/**
 * Description: 版本管理Activity
 *
 */
public class SetVersionActivity extends BaseActivity implements
		ConfigureTitleBar {

	private ListView versionListView;
	private TextView noVersionTextView;
	private AddressBookVersionAdapter versionAdapter;
	private Context context;

	@Override
	public BarItem getLeft() {
		// The left title-bar item carries only the back drawable; getRight supplies no item.
		BarItem barItem = new BarItem();
		barItem.drawable = R.drawable.back;
		return barItem;
	}

	@Override
	public String getBarTitle() {
		return getString(cn.com.quarelor.spbook.R.string.update_txl);
	}

	@Override
	public BarItem getRight() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(cn.com.quarelor.spbook.R.layout.activity_set_version);
		context = this;
		// The adapter must exist before getAllView, which attaches it to the list, and before
		// getContactVersion, which fills it.
		versionAdapter = new AddressBookVersionAdapter(context);
		getAllView();
		getContactVersion();
	}

	/**
	 * 获取页面资源
	 */
	private void getAllView() {
		versionListView = (ListView) findViewById(cn.com.quarelor.spbook.R.id.set_version_activity_listview);
		noVersionTextView = (TextView) findViewById(cn.com.quarelor.spbook.R.id.set_version_activity_noversion);

		versionListView.setAdapter(versionAdapter);
		versionListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						//更新通讯录1、定位至所更新的位置  2、内存刷新，设置adapter
						C.CONTACT_VERSION_OPERATE_TYPE = 0;
						final ContactVersionModel contactVersion = versionAdapter
								.getItem(position);
						// The operate type was reset to 0 just above. Unless it is changed while
						// the dialog is open, dismissal takes the default branch and nothing
						// happens.
						DialogCollect n_DialogCollect = new DialogCollect(
								context, cn.com.quarelor.spbook.R.style.newdialog, 10, contactVersion);
						n_DialogCollect.show();
						n_DialogCollect
								.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(
											DialogInterface dialog) {
										Log.i("test",
												"ContactVersion.buttontype "
														+ C.CONTACT_VERSION_OPERATE_TYPE);
										// 1 reloads the list in place, 2 hands the version back
										// and may start an update, and any other value, including
										// the reset 0, does nothing.
										switch (C.CONTACT_VERSION_OPERATE_TYPE) {
										//切换通讯录
										case 1:
											//重新加载通讯录，并将列表定位在点击位置
											IMCache.getInstance().clearContactsCache();
											// The contacts cache is cleared before the list is
											// reread. position is the tapped row, kept final by
											// the listener, so the list scrolls back to it.
											getContactVersion();
											versionListView
													.setSelection(position);
											sendBroadcast(new Intent(
													"zwtx_action_refersh_department"));
											//设置返回值，使原Activity刷新界面
											Intent intent = new Intent();
											intent.putExtra("isRed", true);
											// The caller receives result code 1 with isRed true
											// when this activity finishes; case 2 and login send
											// isRed false instead.
											setResult(1, intent);
											break;
										//变更通讯录
										case 2:
											//不刷新内存的广播通知
											Intent intent2 = new Intent();
											intent2.putExtra("vid",
													contactVersion.getVid());
											intent2.putExtra("isRed", false);
											setResult(1, intent2);
											sendBroadcast(new Intent(
													"zwtx_action_refersh_department"));
											// The result and the broadcast above are sent whether
											// or not a network is found.
											if(InternetTool.haveInternet(context)){
												// The update dialog gets the version type and the
												// vid as a string. On its dismissal the versions are
												// reread and the list is scrolled back to the tapped
												// row.
												DialogUpdate updateDialog = new DialogUpdate(
		                                                context, cn.com.quarelor.spbook.R.style.newdialog,
		                                                contactVersion.getVtype(),(contactVersion.getVid() + ""));
		                                        updateDialog.show();
		
		                                        updateDialog
		                                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
		
		                                                    @Override
		                                                    public void onDismiss(
		                                                            DialogInterface dialog) {
		                                                        // 从数据库重新读入版本信息
		                                                        getContactVersion();
		                                                        versionListView
		                                                                .setSelection(position);
		                                                    }
		                                                });
											}else {
												// Offline, only a notice dialog appears and the list
												// is not reread.
												DialogCollect n_DialogCollect = new DialogCollect(
		                                                context, cn.com.quarelor.spbook.R.style.newdialog,
		                                                2, getString(cn.com.quarelor.spbook.R.string.check_net_state));
												n_DialogCollect.show();
											}

											break;
										default:
											break;
										}
									}
								});
					}
				});
	}

	/**
	 * 加载通讯录版本信息
	 */
	private void getContactVersion() {
		// Selects rows whose vid and vcid equal the account's vid and cid.
		List<ContactVersionModel> versions = new Select()
				.from(ContactVersionModel.class)
				.where("vid = ? and vcid=?",
						MyApp.getInstance().getAccount().getVid(),
						MyApp.getInstance().getAccount().getCid()).execute();
		// With no rows, the update control, which leads to login, is shown; the adapter keeps its
		// old items but the list is hidden.
		if (versions.isEmpty()) {
			noVersionTextView.setVisibility(View.VISIBLE);
			versionListView.setVisibility(View.GONE);
			//未下载
			findViewById(cn.com.quarelor.spbook.R.id.set_version_activity_update).setVisibility(
					View.VISIBLE);
		} else {
			noVersionTextView.setVisibility(View.GONE);
			versionListView.setVisibility(View.VISIBLE);
			// Clearing before adding makes each reload replace the items rather than append to
			// them.
			versionAdapter.clear();
			versionAdapter.addItems(versions);
			//已下载
			findViewById(cn.com.quarelor.spbook.R.id.set_version_activity_update).setVisibility(
					View.GONE);
		}
	}

	public void onViewClick(View v) {
		switch (v.getId()) {
		case cn.com.quarelor.spbook.R.id.set_version_activity_update:
			login();
			break;
		default:
			break;
		}
	}

	/**
	 * 登陆获取所有通讯录版本并进行选择
	 */
	private void login() {
			// Without a network only a toast is shown and no dialog opens.
			if (!InternetTool.haveInternet(context)) {
				Toast.makeText(context, getString(cn.com.quarelor.spbook.R.string.check_net_state),
						Toast.LENGTH_SHORT).show();
				return;
			}
			DialogCollect n_DialogCollect = new DialogCollect(context,
					cn.com.quarelor.spbook.R.style.newdialog, 11);
			n_DialogCollect.show();
			// However the dialog ends, its dismissal sets result 1 with isRed false, broadcasts a
			// refresh and rereads the versions, which can switch the empty state to the list.
			n_DialogCollect
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							Intent intent = new Intent();
							intent.putExtra("isRed", false);
							setResult(1, intent);
							// 通知通讯录刷新
							sendBroadcast(new Intent(
									"zwtx_action_refersh_department"));
							// 刷新版本信息
							getContactVersion();
						}
					});
	}

}
