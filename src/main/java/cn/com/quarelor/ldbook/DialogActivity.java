/*
 * Shown when the session is ended from elsewhere. It resets the launcher badge, posts a
 * DisconnectEvent on the EventBus, and shows a non-cancelable dialog with the passed message or
 * the default kicked text. Its OK button runs goToLogin, which wipes the saved login, clears the
 * IM caches, closes the activities and opens LoginActivity. onKeyDown consumes every key press, so
 * the dialog button is the way out.
 */
package cn.com.quarelor.ldbook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.com.quarelor.ldbook.event.DisconnectEvent;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.push.TruePushManager;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.spbook.R;

import de.greenrobot.event.EventBus;

import me.leolin.shortcutbadger.ShortcutBadger;

public class DialogActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ShortcutBadger.applyCount(this, 0, "");

		//断开连接
		EventBus.getDefault().post(new DisconnectEvent());
		
		// With a "model" message, push is turned off through TruePushManager; without one, the
		// default kicked text is used and push is left as is.
		String msginfo = getIntent().getStringExtra("model");
		if(TextUtils.isEmpty(msginfo)) {
			msginfo = getResources().getString(R.string.kicked);
		} else {
			TruePushManager.getInstance().off();
		}
		Dialog dialog = new TwDialogBuilder(this)
			.setTitle(R.string.attention)
			.setMessage(msginfo)
			.setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					goToLogin();
				}
			})
			.setCancelable(false)
			.create();
		
		dialog.show();
	}
	
	@SuppressLint("NewApi")
	private void goToLogin() {
		// Removes the saved identity fields, blanks the password, turns off remember-me and sets
		// isKick for the login screen to read.
		SharedPreferences loginshare = getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
		SharedPreferences.Editor editor = loginshare.edit();
		editor.remove("uid");
		editor.remove("urealname");
		editor.remove("csid");
		editor.remove("version_id");
		editor.putBoolean("isKick", true);
		editor.putString("pass", "");
		editor.putBoolean("rememberFlag", false);
		MyApp.getInstance().setLoginOut(true);

		// commit writes synchronously, so the cleared login is stored before the caches are
		// cleared and the login screen starts.
		editor.commit();
		
		//清理缓存
		IMCache.getInstance().clearPersons();
		IMCache.getInstance().clearContactsCache();
		IMCache.getInstance().clearAll();

		Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
		// From API 16 finishAffinity closes this activity and those below it in the task. Older
		// versions instead start login in a new, cleared task.
		if(Build.VERSION.SDK_INT >= 16) {
			finishAffinity();
		} else {
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			finish();
		}
		// Launched after finishing; finishing only schedules the close, so this start still runs.
		startActivity(loginIntent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;//don't handle back pressed
	}
}
