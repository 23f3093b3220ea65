/*
 * Opens a fragment in one of two ways. It can replace the container in the current activity, with
 * slide animations and a back-stack entry. Or it can launch FragmentHostActivity with the
 * fragment's class name, title and arguments as extras.
 */
package cn.com.quarelor.ldbook.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.com.quarelor.ldbook.FragmentHostActivity;
import cn.com.quarelor.spbook.R;

/**
 * 片段之间的跳转：在当前界面中替换，或在新的宿主界面中打开。
 */
public class FragmentUtil {

	/** 在当前宿主界面中显示片段，返回键回到前一个 */
	public static void navigateTo(FragmentManager manager, Fragment fragment, Bundle args) {
		if (args != null) {
			fragment.setArguments(args);
		}
		// The current activity's layout must contain R.id.frame. commitAllowingStateLoss lets this
		// run after state is saved, though the change can then be lost on restore.
		manager.beginTransaction()
				.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out)
				.replace(R.id.frame, fragment)
				.addToBackStack(fragment.getClass().getName())
				.commitAllowingStateLoss();
	}

	public static void navigateToInNewActivity(Context context, Class<?> fragmentClass, Bundle args) {
		navigateToInNewActivity(context, fragmentClass, null, args);
	}

	/** 在新的宿主界面中打开该类的片段，标题为 title */
	public static void navigateToInNewActivity(Context context, Class<?> fragmentClass, String title, Bundle args) {
		Intent intent = new Intent(context, FragmentHostActivity.class);
		intent.putExtra(FragmentHostActivity.EXTRA_FRAGMENT, fragmentClass.getName());
		intent.putExtra(FragmentHostActivity.EXTRA_TITLE, title);
		if (args != null) {
			intent.putExtra(FragmentHostActivity.EXTRA_ARGS, args);
		}
		// A context that is not an activity, such as the application, can only start an activity
		// into a new task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
