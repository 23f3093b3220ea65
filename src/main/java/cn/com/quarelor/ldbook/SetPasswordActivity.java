/*
 * Changes the signed-in user's password on the server and then signs the user out. On a tap,
 * validateResult checks the three fields and compares the old password with the one stored under
 * lastpass in LOGIN_PREFERENCE. The first failing rule is toasted and nothing is sent. Otherwise a
 * progress dialog shows and the user id and both passwords are posted. A zero errorID in the JSON
 * reply turns off push, clears login preferences and caches, resets the gesture flag, opens the
 * login screen and posts FinishMainTabEvent. Any other reply or failure only shows a message.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.quarelor.ldbook.event.FinishMainTabEvent;
import cn.com.quarelor.ldbook.gesturelogin.utils.CacheUtils;
import cn.com.quarelor.ldbook.gesturelogin.utils.MyConst;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.DraftCache;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.push.TruePushManager;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.widget.CustomProgressDialog;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.spbook.R;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONObject;

public class SetPasswordActivity extends BaseActivity implements ConfigureTitleBar {

	private EditText oldPassText;
	private EditText newPassText;
	private EditText passwordText;
	private AsyncHttpClient httpClient;
	
	// 进度条
	public static CustomProgressDialog dialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_password_activity);
		oldPassText = (EditText) findViewById(R.id.old_pass);
		newPassText = (EditText) findViewById(R.id.new_pass);
		passwordText = (EditText) findViewById(R.id.pass);
		httpClient = new AsyncHttpClient();
		// Timeout of 30000 ms, that is 30 seconds.
		httpClient.setTimeout(30000);
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pass_OA();
			}
		});
	}

	private void showEmpsUpdateDialog() {
		dialog = CustomProgressDialog.createDialog(this);
		dialog.setMessage(getResources().getString(R.string.loading_msg_03));
		dialog.show();
	}
	
	/**
	 * OA接口调用：ls_updatePassword.do
	 */
	public void pass_OA() {
		
		// Validation runs before the dialog is shown, so a rejected form never starts a request.
		String tip = validateResult();
		if (tip!=null) {
			Toast.makeText(this,tip, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// 显示进度条
		showEmpsUpdateDialog();

		JsonHttpResponseHandler handler_OA = new JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
				try {
					// 关闭进度条
					dialog.dismiss();
					// The reply must carry an error object with an errorID. A missing key throws,
					// and the catch below shows the generic failure toast after the dialog has
					// already been dismissed.
					JSONObject error = json.getJSONObject("error");
					if(error.getInt("errorID")==0){
						// 如果密码更改成功，则退出该用户，使其重新登录.即退出当前主界面，进入登录界面
						TruePushManager.getInstance().off();
						PushSDK.getInstance().logout(SetPasswordActivity.this);
						SharedPreferences loginshare = getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
						SharedPreferences.Editor editor = loginshare.edit();
						// rememberFlag defaults to true, so the saved username is dropped only
						// when remembering was explicitly turned off. The session keys below are
						// removed in every successful case.
						if (!loginshare.getBoolean("rememberFlag", true)) {
							editor.remove("username");
							editor.remove("rememberFlag");
						}
						editor.putBoolean("hasquitlog", true);
						editor.putBoolean("isOpengesture", true);	// 退出登录，把手势密码打开
						editor.remove("uid");
						editor.remove("pass");
						editor.remove("lastpass");
						editor.remove("urealname");
						editor.remove("csid");
						editor.remove("version_id");
						// commit writes synchronously, so the cleared values are stored before the
						// login screen starts.
						editor.commit();
						MyApp.getInstance().setLoginOut(true);
						// 清除缓存的个人信息、联系人和草稿箱
						IMCache.getInstance().clearPersons();
						IMCache.getInstance().clearContactsCache();
						DraftCache.getInstance().clearDraftCache();
						CacheUtils.setBoolean(SetPasswordActivity.this.getApplicationContext(),MyConst.GESTRUE_IS_LIVE,false); // 退出后清除手势数据
						IMCache.getInstance().clearAll();
						IMCache.getInstance().clearRequest();
						
						// The login screen starts and this activity finishes before
						// FinishMainTabEvent is posted to its subscribers.
						Intent intent = new Intent(SetPasswordActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
						
						EventBus.getDefault().post(new FinishMainTabEvent());
						ToastUtil.showMessage(SetPasswordActivity.this, getString(R.string.toast_succes_pwd));
					}else{
						ToastUtil.showMessage(SetPasswordActivity.this, error.getString("errorMessage"));
					}
				} catch (Exception e) {
					ToastUtil.showMessage(SetPasswordActivity.this, getString(R.string.toast_fail_pwd));
				}
			}
			
			// Called when the failure body is plain text. It dismisses the dialog and shows the
			// failure toast, ignoring any exception.
			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				try {
					dialog.dismiss();
					ToastUtil.showMessage(SetPasswordActivity.this, getString(R.string.toast_fail_pwd));
				} catch (Exception e) {
				}
			}
			
			// Same handling for a failure whose body parsed as JSON.
			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				try {
					dialog.dismiss();
					ToastUtil.showMessage(SetPasswordActivity.this, getString(R.string.toast_fail_pwd));
				} catch (Exception e) {
				}
			}
			
		};
		
		RequestParams params = new RequestParams();
		// Both passwords are sent exactly as typed, without trimming.
		params.put("teacherId", MyApp.getInstance().getAccount().getUserid());
		params.put("newPassword", passwordText.getText().toString());
		params.put("oldPassword", oldPassText.getText().toString());
		httpClient.post(this, Constant.API_URL() + "ls_updatePassword.do", params, handler_OA);
	}

	@Override
	public BarItem getLeft() {
		BarItem item = new BarItem();
		item.drawable = cn.com.quarelor.word.R.drawable.back;
		return item;
	}

	@Override
	public String getBarTitle() {
		return getString(R.string.chg_pwd);
	}

	@Override
	public BarItem getRight() {
		return null;
	}

	/**
	 * Returns the message for the first rule that fails, or null if all pass. Whitespace-only
	 * fields count as empty, the new password and its confirmation must match, and the old
	 * password must equal the stored one. The confirmation must be 6 to 16 characters with no
	 * spaces, so a 5-character password gets the minimum-length message and a 17-character one the
	 * maximum.
	 */
	private String validateResult() {
		String tip = null;
		if (TextUtils.isEmpty(oldPassText.getText())||TextUtils.isEmpty(oldPassText.getText().toString().trim())) {
			tip = getString(R.string.old_pwd_noempty);					
		} else if (TextUtils.isEmpty(newPassText.getText())||TextUtils.isEmpty(newPassText.getText().toString().trim())) {
			tip = getString(R.string.new_pwd_noempty);
		} else if (TextUtils.isEmpty(passwordText.getText())||TextUtils.isEmpty(passwordText.getText().toString().trim())) {
			tip = getString(R.string.twice_pwd_noempty);
		} else if (!newPassText.getText().toString().equals(passwordText.getText().toString())) {
			tip = getString(R.string.new_pwd_byz);
		} else if (!checkOldPass()) {
			tip = getString(R.string.old_pwd_byz);
		} else if (passwordText.getText().toString().length() < 6) {
			tip = getResources().getString(R.string.pwd_min_six);
		} else if (passwordText.getText().toString().length() > 16) {
			tip = getResources().getString(R.string.pwd_max_sixty);
		}else if(passwordText.getText().toString().contains(" ")){
			tip = getResources().getString(R.string.toast_fail_pwd_02);
		}
		
		return tip;
	}

	/**
	 * Compares the trimmed old-password field with the lastpass value saved at login.
	 */
	private boolean checkOldPass() {
		SharedPreferences loginshare = getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
		String userpassword = loginshare.getString("lastpass", "");
		String oldPass = oldPassText.getText().toString().trim();
		if (oldPass.equals(userpassword)){
			return true;
		}
		return false;
	}
}
