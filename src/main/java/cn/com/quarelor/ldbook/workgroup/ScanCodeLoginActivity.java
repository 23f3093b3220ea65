/*
 * Asks the user to confirm a login request identified by a scanned code and reports the
 * confirmation to the server. The uuid and display name come from the launching intent, and the
 * name fills both text views. Confirming shows a non-cancelable progress dialog and posts the uuid
 * with the stored mobile number. Both response callbacks dismiss the dialog; success closes the
 * screen and failure shows a toast. onDestroy cancels pending requests and dismisses the dialog if
 * it is still showing.
 */
package cn.com.quarelor.ldbook.workgroup;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.spbook.R;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 扫码登录
 * 
 */
public class ScanCodeLoginActivity extends Activity{
	private TextView backBtn,okLogin,cancelLogin,name,name2;
	private ImageView imageIcon;
	/**
	 * One client per screen, so onDestroy can cancel the requests this activity started.
	 */
	private AsyncHttpClient client = new AsyncHttpClient();
	private Dialog loginProgressdialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scancode_login);
		backBtn = (TextView) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The user cannot cancel this dialog, so it stays until a response callback or onDestroy
		// dismisses it.
		loginProgressdialog = new TwDialogBuilder(this).setTitle("提示").setMessage("登录中...").setCancelable(false).setRotate().create();;
		imageIcon = (ImageView) findViewById(R.id.imageIcon);
		okLogin = (TextView) findViewById(R.id.okLogin);
		cancelLogin = (TextView) findViewById(R.id.cancelLogin);
		// This id comes from cn.com.quarelor.word.R, so activity_scancode_login must contain a view
		// with it.
		name = (TextView) findViewById(cn.com.quarelor.word.R.id.name);
		name2 = (TextView) findViewById(R.id.name2);
		name.setText(getIntent().getStringExtra("name"));
		name2.setText("即将登录"+getIntent().getStringExtra("name")+",请确认是本人操作");
		cancelLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		okLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loginProgressdialog.show();
				RequestParams params = new RequestParams();
				SharedPreferences sp = getSharedPreferences(
						"LOGIN_PREFERENCE", MODE_PRIVATE);
				// Mobile number saved under username in the login preferences; an empty string is
				// sent when none is stored.
				String mobileNum = sp.getString("username", "");
				String url = Constant.FUNCTION_URL()+"phonelogin_addCode.do?uuid="
						+ getIntent().getStringExtra("uuid") + "&mobile=" + mobileNum;
				// Both values travel in the query string; the request params are empty.
				client.post(ScanCodeLoginActivity.this, Constant.FUNCTION_URL()+"phonelogin_addCode.do?uuid="
						+ getIntent().getStringExtra("uuid") + "&mobile=" + mobileNum, params, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int i, Header[] headers,
									byte[] response) {
								try {
									loginProgressdialog.dismiss();
									finish();
								} catch (Exception e) {
									loginProgressdialog.dismiss();
									e.printStackTrace();
								}
							}
							@Override
							public void onFailure(int i, Header[] headers,
									byte[] response, Throwable arg3) {
								loginProgressdialog.dismiss();
								ToastUtil.showMessage(ScanCodeLoginActivity.this, "登录失败,请确认网络后重试");
							}
				});
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancels requests started with this activity as their context, allowing running ones to
		// be interrupted, before the screen is torn down.
		client.cancelRequests(this, true);
		if (loginProgressdialog != null && loginProgressdialog.isShowing()) {
			loginProgressdialog.dismiss();
		}
		super.onDestroy();
	}
}
