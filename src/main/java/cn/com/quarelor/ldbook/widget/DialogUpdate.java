/*
 * Downloads one version's data from the server and stores it locally, showing progress text
 * meanwhile. onCreate sets up the HTTP client and views, then starts the request chosen by type.
 * Type 0 replaces that version's contacts; any other value loads departments, plus employees for
 * version types 4 and 5. Results reach the UI as handler messages. LOAD_COMPLETE closes the
 * dialog; GET_NO_DATA first shows a DialogCollect message, and closing that message closes this
 * dialog too.
 */
package cn.com.quarelor.ldbook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.MsgTool;
import cn.com.quarelor.spbook.R;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogUpdate extends Dialog {
	private Context context;
	private TextView text_title;
	private TextView text_update;
	private com.loopj.android.http.AsyncHttpClient client;
	/**
	 * Version id held as a string; it goes into the request URL, the contacts delete and the
	 * title.
	 */
	private String vnumber;
	private int type;
	/**
	 * Static, so the progress count is shared by every instance and kept between dialogs.
	 */
	public static int now_num = 0;

	public static final int LOAD_PROGRESS = 0;
	public static final int LOAD_COMPLETE = 1;
	public static final int LOAD_OVER = 2;
	public static final int GET_DATA_ING = 3;
	public static final int GET_NO_DATA = 5;

	/**
	 * Bound to the looper of the thread that constructs the dialog, so messages posted from the
	 * worker thread below are handled there, where the views may be touched.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_PROGRESS:
				now_num++;
				text_update.setText(MyApp.getContext().getResources().getString(R.string.zzjzd) + now_num + MyApp.getContext().getResources().getString(R.string.sjqsh));
				break;
			case LOAD_COMPLETE:
				text_update.setText(MyApp.getContext().getResources().getString(R.string.updatefinish));
				dismiss();
				break;
			case GET_DATA_ING:
				text_update.setText(MyApp.getContext().getResources().getString(R.string.getnetdataing));
				break;
			case GET_NO_DATA:
				DialogCollect dialog = new DialogCollect(context, R.style.newdialog,
						2, MyApp.getContext().getResources().getString(R.string.cannotgetdata));
				dialog.show(); 
				dialog.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface arg0) {
						dismiss();
					}
				});

				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}

	};

	public DialogUpdate(Context context, int theme) {
		super(context, theme);
	}

	public DialogUpdate(Context context, int d_theme, int type, String versionNumber) {
		super(context, d_theme);
		this.context = context;
		this.type = type;
		this.vnumber = versionNumber;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		client = new com.loopj.android.http.AsyncHttpClient();
		client.setTimeout(30000);
		setContentView(R.layout.dialog_update_mode_one);

		// Views must be found before the request starts, because it sets text_update at once and
		// its callbacks write to it.
		getUpdateAllView();
		getUpdateAllDate();
		setUpdateAllView();
	}

	private void getUpdateAllView() {
		text_title = (TextView) findViewById(R.id.text_title);
		text_update = (TextView) findViewById(R.id.text_update);
	}

	private void getUpdateAllDate() {

		if (type == 0) {

			// Asks for every contact of this version, sending the user id and the account's levels
			// value.
			final String urlString = String.format(MyApp.getInstance().getHttpBaseUrl() + "api/contactslist?uid=%s&vid=%s&level=%s",
					MyApp.getInstance().getAccount().getUserid(), vnumber, MyApp.getInstance().getAccount().getLevels());// 根据版本号取出该版本的所有记录
			Log.d("urlString--->>", urlString);
			
			text_update.setText(R.string.getnetdataing);
			
			client.get(context, urlString, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, final String msg) {
					try {
						
						// The database write runs on a new thread, and its outcome comes back
						// through the handler.
						new Thread(
								new Runnable() {
									@Override
									public void run() {
										// In one transaction the version's old contacts are
										// deleted and the new ones inserted, so a parse or insert
										// failure rolls back the delete and the previous contacts
										// remain.
										ActiveAndroid.beginTransaction();
										try {
											new Delete().from(ContactModel.class).where("cid = ? and pversionnumber = ?",
													MyApp.getInstance().getAccount().getCid(), vnumber).execute();
											ContactModel.batch(new JSONObject(msg).getJSONArray("data"));
											ActiveAndroid.setTransactionSuccessful();
										} catch (Exception e) {
											// The return skips the cache clear and LOAD_COMPLETE;
											// finally still ends the transaction without marking
											// it successful.
											handler.obtainMessage(GET_NO_DATA).sendToTarget();
											return;
										} finally {
											ActiveAndroid.endTransaction();
										}
										// The contacts cache is cleared only after a committed
										// write, so later reads load the new data.
										IMCache.getInstance().clearContactsCache();
										MsgTool.sendMessage(handler, LOAD_COMPLETE);
									}
								})
						.start();
					} catch (Exception e) {
						e.printStackTrace();
						Logger.e(e.getMessage());
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					MsgTool.sendMessage(handler, GET_NO_DATA);
				}
			});
		}
		else {
			String urlString = "";
			// The URL is built only for version types 4 and 5.
			if (MyApp.getInstance().getVersionType() == 4 || MyApp.getInstance().getVersionType() == 5) {
				urlString = String.format(MyApp.getInstance().getHttpBaseUrl() + "api/emps?vid=%s&uid=%s&all=true",
						vnumber, MyApp.getInstance().getAccount().getUserid());
			}

			client.get(context, urlString, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String msg) {
					JSONObject obj;
					try {
						obj = new JSONObject(msg);
						// Departments are stored for any version type that reaches here; a missing
						// array or bad text throws JSONException, which reports GET_NO_DATA.
						DepartPojo.batchJson(context, obj.getJSONArray("depts"));
						if (MyApp.getInstance().getVersionType() == 4 || MyApp.getInstance().getVersionType() == 5) {
							EmployeePojo.batchJson(obj.getJSONArray("emps"));
						}
						MsgTool.sendMessage(handler, LOAD_COMPLETE);
					} catch (JSONException e) {
						e.printStackTrace();
						Logger.e(e.getMessage());
						MsgTool.sendMessage(handler, GET_NO_DATA);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					MsgTool.sendMessage(handler, GET_NO_DATA);
				}

			});
		}
	}

	private void setUpdateAllView() {
		text_title.setText(MyApp.getContext().getResources().getString(R.string.version_num)+"："+vnumber);
	}

	/**
	 * Parses a response body and stores its data array as contacts, posting GET_NO_DATA on any
	 * failure; older contacts are not deleted first.
	 */
	public void dealWithjson(String jsonString) {
		try {
			ContactModel.batch(new JSONObject(jsonString).getJSONArray("data"));
		} catch (Exception e) {
			handler.obtainMessage(GET_NO_DATA).sendToTarget();
		}
	}

}
