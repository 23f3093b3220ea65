/*
 * Broadcast receiver that, on any intent it receives, passes the context to TrafficModel.shutDown
 * and does nothing else.
 */
package cn.com.quarelor.traffic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.quarelor.oa.models.TrafficModel;

public class ShutDownReceiver extends BroadcastReceiver{

    @Override
    public void onReceive( Context context,  Intent intent) {
        TrafficModel.shutDown(context);
    }

}
