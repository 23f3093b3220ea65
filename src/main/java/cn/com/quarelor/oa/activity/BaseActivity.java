/*
 * Base for screens that share a custom ActionBar and the ActionBarListener operations. onCreate
 * fixes portrait orientation unless Constant.PAD_FLAG is set, calls the subclass's initLayout, and
 * then looks up the bar. The action-bar methods simply delegate to it. Back presses also notify an
 * optional BackListener and play a slide animation.
 */
package cn.com.quarelor.oa.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.listener.ActionBarListener;
import cn.com.quarelor.oa.listener.BackListener;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.widgets.ActionBar;

import com.zhy.http.okhttp.OkHttpUtils;

public abstract class BaseActivity extends FragmentActivity implements
		ActionBarListener {

	/**
	 * Null until onCreate has run initLayout; the layout must contain R.id.actionBar, or every
	 * delegating method throws a NullPointerException.
	 */
	protected ActionBar actionBar;
	/**
	 * Holds one listener at most; adding another replaces the previous one.
	 */
	private BackListener backListener;

	@Override
	public OkHttpUtils getHttpClient() {
		return OkHttpUtils.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Constant.PAD_FLAG) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Subclasses must call setContentView here, because the action bar is looked up
		// immediately afterwards.
		initLayout();
		actionBar = (ActionBar) findViewById(R.id.actionBar);
	}

	/**
	 * Called from onCreate before the action bar lookup; it must set the content view.
	 */
	public abstract void initLayout();

	@Override
	public void changeTitle(String txt) {
		actionBar.setTitle(txt);
	}

	@Override
	public void setHomeAction(ActionBar.Action mAction) {
		actionBar.setHomeAction(mAction);
	}

	@Override
	public View addRightAction(ActionBar.Action mAction) {
		return actionBar.addRightAction(mAction);
	}

	@Override
	public EditText setSearch(ActionBar.Action mAction) {
		return actionBar.setSearchAction(mAction);
	}

	@Override
	public void removeRightActions() {
		actionBar.removeRightActions();
	}

	@Override
	public void addBaclListener(BackListener backListener) {
		this.backListener = backListener;
	}

	@Override
	public void removeBaclListener() {
		backListener = null;
	}

	@Override
	public void onBackPressed() {
		// The default back handling runs first, then the listener, then the transition that
		// replaces the default animation.
		super.onBackPressed();
		if (backListener != null) {
			backListener.onBackListener();
		}
		this.overridePendingTransition(R.anim.oa_slide_up_in,
				R.anim.oa_slide_down_out);
	}

	public void showToast(String txt) {
		Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int txt) {
		Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void hideActionBar() {
		actionBar.hideActionBar();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

}
