/*
 * Bound service that returns null from onBind and has no other behavior.
 */
package cn.com.quarelor.ldbook.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class P2PService extends Service{

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

}
