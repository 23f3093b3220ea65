package cn.com.quarelor.oa.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.FragmentHostActivity;

/** Every hop between OA fragments: in the same screen, or in a new host screen. */
public class FragmentUtil {

	/** Shows fragment in the current host screen; back returns to the one before. */
	public static void navigateTo(FragmentManager manager, Fragment fragment, Bundle args) {
		if (args != null) {
			fragment.setArguments(args);
		}
		manager.beginTransaction()
				.setCustomAnimations(R.anim.oa_push_left_in, R.anim.oa_push_left_out,
						R.anim.oa_push_right_in, R.anim.oa_push_right_out)
				.replace(R.id.frame, fragment)
				.addToBackStack(fragment.getClass().getName())
				.commitAllowingStateLoss();
	}

	/** Opens the fragment of this class in a new host screen. */
	public static void navigateToInNewActivity(Context context, Class<?> fragmentClass, Bundle args) {
		Intent intent = new Intent(context, FragmentHostActivity.class);
		intent.putExtra(FragmentHostActivity.EXTRA_FRAGMENT, fragmentClass.getName());
		if (args != null) {
			intent.putExtra(FragmentHostActivity.EXTRA_ARGS, args);
		}
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Same as navigateToInNewActivity, for fragments holding a web view with plug-ins (the host serves them). */
	public static void navigateToInWebviewActivity(Context context, Class<?> fragmentClass, Bundle args) {
		navigateToInNewActivity(context, fragmentClass, args);
	}
}
