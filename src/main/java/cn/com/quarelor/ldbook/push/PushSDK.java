/*
 * A lazily created singleton that starts and binds the AutostartServer service and calls it
 * through the ISocketService binder. registerApp binds, and the ServiceConnection callbacks set or
 * clear mService. sendData, logout and checkSocket call the service only while mService is
 * non-null. A failed send, or checkSocket with no handle, calls registerApp(false) to bind again.
 * When the version type is 5, registerApp, logout and unRegisterApp return without touching the
 * service.
 */
package cn.com.quarelor.ldbook.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.tools.Logger;

public class PushSDK {
    public static final String IS_LOGIN = "login_key";
	
    /** 实例 **/
    private static PushSDK ins = null;
    
    /** 入口 **/
    private PushSDK() {

    }

    /**
     * 获取单例
     */
    public static PushSDK getInstance() {
        if (ins == null) {
            ins = new PushSDK();
        }
        return ins;
    }

    /** 服务句柄 **/
    private ISocketService mService = null;
    /** 上下文 **/
    private Context mContext = null;

    /**
     * 服务连接
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ISocketService.Stub.asInterface(service);
        }
    };

    /**
     * 注册应用
     */
    public boolean registerApp(boolean isLogin) {
    	// Stays true in the version-type-5 case and when no bind is attempted; otherwise it holds
    	// bindService's result, which is false if the bind could not be started.
    	boolean rtn = true;
    	if (MyApp.getInstance().getVersionType() == 5) {
    		return rtn;
    	}
    	
        // Passing true skips rebinding while a handle exists; passing false always starts and
        // binds again.
        if (!isLogin || mService == null) {
            mContext = MyApp.getInstance().getApplicationContext();
            // The service's class name is used as the intent action, and setPackage limits
            // resolution to this app.
            Intent mIntent = new Intent(AutostartServer.class.getName());
            mIntent.setPackage(mContext.getPackageName());
            mContext.startService(mIntent);
            rtn = mContext.bindService(mIntent, conn, Context.BIND_AUTO_CREATE);
        }
        
        return rtn;
    }

    /**
     * 发送数据
     */
    public int sendData(Context context, byte[] data) {
    	// Returns 0 when no service is bound or the call throws; otherwise it returns the
    	// service's result.
    	int rtn = 0;

        try {
            if (mService != null) {
            	Bundle mBundle = new Bundle();
            	mBundle.putByteArray("data", data);
            	rtn = mService.request(mBundle);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
            // A remote failure usually means the service died, so it is started and bound again
            // before the caller retries.
            registerApp(false);
        } catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
            registerApp(false);
		}
        
        return rtn;
    }

    public void logout(Context context) {
    	if (MyApp.getInstance().getVersionType() == 5) {
    		return;
    	}
    	
        if (mService != null) {
            try {
            	mService.logout();
            } catch (RemoteException e) {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
        }
    }
    
    public void checkSocket() {
        if (mService != null) {
            try {
            	mService.checkSocket();
            } catch (RemoteException e) {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
        } else {
        	registerApp(false);
        }
    }

    /**
     * 注销应用
     */
    public void unRegisterApp() {
    	if (MyApp.getInstance().getVersionType() == 5) {
    		return;
    	}
    	
        try {
            if (mContext != null) {
                // Unbinds whenever registerApp has bound, connected or not. mContext is cleared
                // either way and is set again by registerApp.
                mContext.unbindService(conn);
                mService = null;
            }
        } catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
        
        // Cleared even when unbinding throws, so the next registerApp obtains the application
        // context again.
        mContext = null;
    }
}
