package cn.com.quarelor.ldbook.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.push.PushSDK;

/**
 * The app-wide connectivity receiver (MyApp registers it): when a network comes up while a user
 * is logged in, it asks the socket service to check its connection.
 */
public class NetworkChange extends BroadcastReceiver {

    private static NetworkChange instance;

    public static synchronized NetworkChange getInstance() {
        if (instance == null) {
            instance = new NetworkChange();
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected() && !MyApp.getInstance().isLoginOut()) {
            PushSDK.getInstance().checkSocket();
        }
    }
}
