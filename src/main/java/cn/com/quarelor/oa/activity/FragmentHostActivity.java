/*
 * An activity that hosts a single fragment, whose class name and arguments come from the intent.
 * It also acts as the Cordova interface for web views inside the fragment: it keeps the plugin
 * that started an activity and passes the result back to it.
 */
package cn.com.quarelor.oa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

import java.util.concurrent.ExecutorService;

import cn.com.quarelor.oa.R;

/**
 * Host screen of the OA fragments (FragmentUtil): the action bar over one fragment, named by
 * class in the intent; it also serves the plug-ins of a fragment's web view.
 */
public class FragmentHostActivity extends BaseActivity implements CordovaInterface {

	public static final String EXTRA_FRAGMENT = "fragment";
	public static final String EXTRA_ARGS = "args";

	/**
	 * The plugin to receive the next activity result; each new request replaces it.
	 */
	private CordovaPlugin activityResultCallback;

	@Override
	public void initLayout() {
		setContentView(R.layout.oa_fragment_host);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the fragment, so a new one is added only on
		// first creation.
		if (savedInstanceState == null) {
			try {
				// The class must have a public no-argument constructor and be a support Fragment.
				Fragment fragment = (Fragment) Class.forName(getIntent().getStringExtra(EXTRA_FRAGMENT)).newInstance();
				fragment.setArguments(getIntent().getBundleExtra(EXTRA_ARGS));
				getSupportFragmentManager().beginTransaction().add(R.id.frame, fragment).commit();
			} catch (Exception e) {
				// A missing, unknown or failing class closes the screen.
				finish();
			}
		}
	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		// Stored before launching, so the result finds the plugin.
		activityResultCallback = command;
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		activityResultCallback = plugin;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Object onMessage(String id, Object data) {
		// Messages from plugins are not handled.
		return null;
	}

	@Override
	public ExecutorService getThreadPool() {
		// Plugins run background work on the app-wide executor.
		return MyOAApp.getInstance().getExcutorService();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (activityResultCallback != null) {
			// Results are forwarded whatever their request code, to the plugin stored last.
			activityResultCallback.onActivityResult(requestCode, resultCode, data);
		}
	}
}
