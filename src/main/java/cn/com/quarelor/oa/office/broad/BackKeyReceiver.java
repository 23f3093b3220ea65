/*
 * Broadcast receiver whose onReceive ignores every intent, so receiving a broadcast has no effect.
 */
package cn.com.quarelor.oa.office.broad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BackKeyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
