/*
 * Builds one of three dialog layouts, picked by the type code given at construction. Type 2 shows
 * a text message with a close button, and type 10 offers delete, update or cancel for one stored
 * contact version. Type 11 lists server versions that have no local row. In list mode the server
 * list is fetched, filtered against the local version table and shown; tapping an entry runs
 * DialogUpdate and saves that version once the update dialog closes. Version-manage mode reports
 * the choice through C.CONTACT_VERSION_OPERATE_TYPE and then dismisses.
 */
package cn.com.quarelor.ldbook.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.adapter.AddressBookVersionAdapter;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.ContactVersionModel;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.tools.ConnectWebDialogTool;
import cn.com.quarelor.ldbook.tools.InternetTool;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: DialogCollect
 * @Description: 实现比较美观的弹出框，有 解析服务器返回更新的错误 的异常框 和 有设置各种操作 的Dialog框
 * 
 */
public class DialogCollect extends Dialog {
	
	/**
	 * Type 10 reads this, so that mode must be built with the four-argument constructor.
	 */
	private ContactVersionModel contactVersion;
	/**
	 * Server versions with no local row; the adapter is filled from this list, and the click
	 * handler uses the tapped position as an index into it.
	 */
	private List<ContactVersionModel> noDataList = new ArrayList<ContactVersionModel>();
	
	/**
	 * Mode code read once in onCreate: 2, 10 or 11; any other value leaves the dialog without
	 * content.
	 */
	private int d_type;
	/**
	 * Message text for type 2.
	 */
	private String d_text;
	private Context d_context;
	
	private com.loopj.android.http.AsyncHttpClient client;
	// get dialog_show_version
	private AddressBookVersionAdapter dialogVersionListAdapter;
	
	private ListView listview;
	
	private Button but_cancel;
	
	// get dialog_version_manage
	private TextView versionTextView;
	private Button versionUpdateButton;
	private Button versionDeleteButton;
	private Button versionCancelButton;
	
	//get alarm
	ImageView d_a_imageview;
	TextView d_a_textview;
	Button d_a_button;

	public DialogCollect(Context context, int d_theme, int type) {
		super(context, d_theme);
		this.d_context = context;
		this.d_type = type;
	}

	public DialogCollect(Context context, int d_theme, int type, ContactVersionModel contactVersion) {
		super(context, d_theme);
		this.d_context = context;
		this.d_type = type;
		this.contactVersion = contactVersion;
	}

	public DialogCollect(Context context, int d_theme, int type, String d_text) {
		super(context, d_theme);
		this.d_context = context;
		this.d_type = type;
		this.d_text = d_text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		switch (d_type) {
		case 2:
			creatDialogAlarm();
			break;
		case 10:
			editVersionManage();
			break; 
		case 11:
			editShowVersion();
			break;
		default:
			break;
		}
	}

	/*****************************
	 * 功能描述：显示服务器上尚未下载的版本列表
	 *****************************/
	private void editShowVersion() {
		setContentView(R.layout.dialog_show_version); 

		dialogVersionListAdapter = new AddressBookVersionAdapter(d_context);
		client = new com.loopj.android.http.AsyncHttpClient();
		client.setTimeout(30000);
		editShowVersion_getAllView();
		// Views and the adapter must exist before the fetch, because its callback fills the
		// adapter.
		editShowVersion_getAllDate();
	}

	private void editShowVersion_getAllView() {
		listview = (ListView) findViewById(R.id.listview); 
		but_cancel = (Button)findViewById(R.id.but_cancel);
		but_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		listview.setAdapter(dialogVersionListAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int itemid, long arg3) {

				// The vid is passed on as a string, and vtype selects which download DialogUpdate
				// runs.
				int vid = noDataList.get(itemid).getVid();
				final DialogUpdate updateDailog = new DialogUpdate(d_context, R.style.newdialog,
						noDataList.get(itemid).getVtype(), String.valueOf(vid));
				updateDailog.show();

				// The row is saved when the update dialog closes, after either a finished load or
				// its no-data message, so that version no longer counts as missing next time.
				updateDailog.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface arg0) {
						noDataList.get(itemid).save();
						dismiss();
					}
				});
			}

		});

	}

	private void editShowVersion_getAllDate() {
		// Without a connection nothing is requested and the list stays empty.
		if (InternetTool.haveInternet(d_context)) {
			ConnectWebDialogTool.showDialog(d_context);
			// Only the user id is URL-encoded into the query.
			String urlStr = String.format(MyApp.getInstance().getHttpBaseUrl()
					+ "api/versionslist?uid=%s",
					URLEncoder.encode(MyApp.getInstance().getAccount().getUserid()));
			client.get(d_context, urlStr, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
					ConnectWebDialogTool.disMissDialog();
					try {
						if (result.getBoolean("success")) {
							JSONArray serviceJSONArray = result.getJSONArray("data");
							// Keyed by vid, so a duplicate vid in the response keeps only the last
							// object.
							Map<Integer, JSONObject> map = new HashMap<Integer, JSONObject>();
							for (int i = 0; i < serviceJSONArray.length(); i++) {
								JSONObject jSONObject = serviceJSONArray.getJSONObject(i);
								map.put(jSONObject.getInt("vid"), jSONObject);
							}
							// Local versions for the account's cid (column vcid); each vid that is
							// also on the server is removed from the map.
							List<ContactVersionModel> versionlist = new Select()
									.from(ContactVersionModel.class).where("vcid = ?", MyApp.getInstance().getAccount().getCid())
									.execute();
							// For example, server vids 3, 5 and 7 with local vid 5 leave 3 and 7
							// in the map.
							for (ContactVersionModel versionModel : versionlist) {
								JSONObject sObject = map.get(versionModel.getVid());
								if (sObject != null) {
									map.remove(sObject.getInt("vid"));
								}
							}
							// HashMap values come back in no fixed order, so the listed order need
							// not match the server's.
							Collection<JSONObject> remaining = map.values();
							for (JSONObject sObject : remaining) {
								ContactVersionModel versionModel = new ContactVersionModel(sObject.getString("vname"),
										sObject.getInt("vid"), 1, 1, sObject.getInt("vutimes"), sObject.getInt("cid"));
								// A missing or null vtype becomes 0, which DialogUpdate treats as
								// the contacts download.
								if (sObject.isNull("vtype")) {
									versionModel.setVtype(0);
								}
								else {
									versionModel.setVtype(sObject.getInt("vtype"));
								}
								noDataList.add(versionModel);
							}
							editShowVersion_setAllView();
						}
						else {
							// A false success flag shows a plain alert, and the list stays empty.
							Dialog dialog = new AlertDialog.Builder(d_context)
									.setTitle(R.string.attention_str)
									.setMessage(
											MyApp.getContext().getResources().getString(R.string.getserverurlfail))
									.setPositiveButton(R.string.shi, null).create();
							dialog.show();
						}

					} catch (Exception e) {
						// A parse or database error is logged, and the adapter is not refreshed.
						e.printStackTrace();
						Logger.e(e.getMessage());
						ConnectWebDialogTool.disMissDialog();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					// On network failure only the progress dialog closes; the list stays empty.
					super.onFailure(statusCode, headers, responseString, throwable);
					ConnectWebDialogTool.disMissDialog();
				}
			});
		}
	}

	private void editShowVersion_setAllView() {
		// Clearing first keeps the adapter in step with noDataList, whose positions the click
		// handler relies on.
		dialogVersionListAdapter.clear();
		dialogVersionListAdapter.addItems(noDataList);
	}

	/*****************************
	 * 功能描述：版本管理（删除、更新、取消）
	 *****************************/
	private void editVersionManage() {
		setContentView(R.layout.dialog_version_manage);
		editVersionManage_getAllView();
		editVersionManage_getAllDate();
		editVersionManage_setAllView();
	}

	private void editVersionManage_getAllView() {
		versionTextView = (TextView) findViewById(R.id.dvm_version);
		versionDeleteButton = (Button) findViewById(R.id.dvm_button_delete);
		versionUpdateButton = (Button) findViewById(R.id.dvm_button_update);
		versionCancelButton = (Button) findViewById(R.id.dvm_button_cancel);
	}

	private void editVersionManage_getAllDate() {
	}

	private void editVersionManage_setAllView() {

		versionTextView.setText(contactVersion.getVnumber());
		versionDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Code 1 marks a delete: the version row, its contacts and its departments for the
				// account's cid are removed before closing.
				C.CONTACT_VERSION_OPERATE_TYPE = 1;
				// The version table holds the account's cid in vcid; contacts key the version by
				// pversionnumber, and departments key it by vid.
				new Delete().from(ContactVersionModel.class).where("vid = ? and vcid = ?", contactVersion.getVid(), MyApp.getInstance().getAccount().getCid()).execute();
				new Delete().from(ContactModel.class).where("cid = ? and pversionnumber = ?",
						MyApp.getInstance().getAccount().getCid(), contactVersion.getVid()).execute();
				new Delete().from(DepartPojo.class).where("cid=? and vid=?", MyApp.getInstance().getAccount().getCid(),
						contactVersion.getVid()).execute();
				dismiss();
			}
		});
		versionUpdateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Code 2 marks an update, and nothing else is done here.
				C.CONTACT_VERSION_OPERATE_TYPE = 2;
				dismiss();
			}
		});
		versionCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Code 3 marks a cancel.
				C.CONTACT_VERSION_OPERATE_TYPE = 3;
				dismiss();
			}
		});
	}

	/*****************************
	 * 功能描述：提示框
	 *****************************/
	private void creatDialogAlarm() {
		// DialogUpdate uses this mode for its no-data message; closing it also closes that dialog
		// through its dismiss listener.
		setContentView(R.layout.dialog_alarm);
		d_a_textview = (TextView) findViewById(R.id.d_a_textview);
		d_a_textview.setText(d_text);
		d_a_button = (Button) findViewById(R.id.d_a_button);
		d_a_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
	}
}
