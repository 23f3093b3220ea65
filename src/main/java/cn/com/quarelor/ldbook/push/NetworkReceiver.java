/*
 * Turns system broadcasts into EventBus events. After boot it schedules the daily pedometer alarms
 * if the pedometer is shown, then posts ConnectEvent when online. Every other action posts
 * ConnectEvent when online, or a NO_NETWORK ConnectStatusEvent followed by DisconnectEvent when
 * offline.
 */
package cn.com.quarelor.ldbook.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.ConnectEvent;
import cn.com.quarelor.ldbook.event.ConnectStatusEvent;
import cn.com.quarelor.ldbook.event.DisconnectEvent;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.UtilsHelper;

import de.greenrobot.event.EventBus;

public class NetworkReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {

			// An alarm setup failure is logged and swallowed, so the connectivity check below
			// still runs.
			try {
				if (MyApp.getInstance().getShowPedometer()) {
					MyApp.sendAlarmEveryday(context);
					MyApp.uploadAlarmEveryday(context);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(e.getMessage());
			}
			
			if (UtilsHelper.haveInternet()) {
				EventBus.getDefault().post(new ConnectEvent());
			}

		} else {
			if (UtilsHelper.haveInternet()) {
				EventBus.getDefault().post(new ConnectEvent());
			} else {
				EventBus.getDefault().post(new ConnectStatusEvent(ConnectStatusEvent.ConnectStatus.NO_NETWORK, null));
				EventBus.getDefault().post(new DisconnectEvent());
			}
		}
	}
}
