/*
 * Picks a push channel from the system string reported by MmUtil. On a Huawei system it builds an
 * HMS client and connects. onConnected then requests a token, which is kept in mToken, saved to
 * LOGIN_PREFERENCE with client type "1" and sent to the server through PushSDK. Every other system
 * registers with Xiaomi MiPush. off deletes the Huawei token on a background thread, except on
 * MIUI, where it does nothing. Connection failures are posted as ResolveHuaweiEvent while
 * mResolvingError is false.
 */
package cn.com.quarelor.ldbook.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.ResolveHuaweiEvent;
import cn.com.quarelor.ldbook.receiver.MmUtil;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.web.SendRequest;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.entity.push.TokenResp;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.xiaomi.mipush.sdk.MiPushClient;

import de.greenrobot.event.EventBus;

/**
 * 用于选择推送， 小米，华为，个推
 * 
 */
public class TruePushManager implements HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener, HuaweiApiAvailability.OnUpdateListener {
	
	// "1"为华为推送；"2"为小米推送
	public static final String HUAWEI_PUSH = "1";
	public static final String XIAOMI_PUSH = "2";
	
    /**
     * Created when the class loads, so every caller shares one instance, and all of them share the
     * static HMS client below.
     */
    private static TruePushManager instance = new TruePushManager();
    private static HuaweiApiClient huawei;
    /**
     * While this is true, onConnectionFailed posts no event; onUpdateFailed sets it back to false.
     */
    public static boolean mResolvingError = false;
    /**
     * Stays empty until a non-empty token arrives, and off deletes nothing while it is empty.
     */
    public static String mToken = "";
    
    
    public static TruePushManager getInstance(){
        Logger.e("推送接收方");
        return instance;
    }
    
    public void on(){
    	Logger.e("推送接收方2" + MmUtil.getSystem());
    	Logger.e("推送接收方22" + MmUtil.getDeviceBrand()); 
        // The Huawei check comes first, so a string that contains both markers takes the HMS path;
        // the MIUI branch and the fallback both register with Xiaomi.
        if(MmUtil.getSystem().contains("华为")){
            Logger.e("华为推送1！");
            trunOnHuaWei();
        }else if (MmUtil.getSystem().contains("sys_miui")) {
			Logger.e("小米推送1！");
			trueOnXiaomi();
		}else {
			trueOnXiaomi();
        }
    }
    
    public void off(){
        // On MIUI nothing is undone. The fallback calls trunOffHuaWei, which only logs unless an
        // HMS client and a token exist.
        if(MmUtil.getSystem().contains("华为")){
        	trunOffHuaWei();
        }else if (MmUtil.getSystem().contains("sys_miui")) {
			
		}else {
			trunOffHuaWei();
        }
    }

    private void trunOnHuaWei(){
        Logger.e("打开华为推送1！");
        // Each call replaces the static client with a new one; this instance receives its connect,
        // failure and update callbacks.
        huawei = new HuaweiApiClient.Builder(MyApp.getContext())
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        huawei.connect();    //client与华为的服务建立连接，此为在client连接成功的回调中进行业务操作的前提
    }
    
    private void trueOnXiaomi(){
        Logger.e("打开小米推送1！");
        MiPushClient.registerPush(MyApp.getContext(), "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
    }

    private void trunOffHuaWei(){
        // Deletion runs on a new thread so off returns at once, and any exception there is only
        // logged.
        new Thread(){
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(mToken) && huawei != null) {
                        HuaweiPush.HuaweiPushApi.deleteToken(huawei, mToken);
                    } else {
                        Logger.e("delete token's params is invalid.");
                    }
                } catch (Exception e) {
                    Logger.e("delete token exception : " + e.toString());
                }
            }
        }.start();
    }

    private void turnOnGeTui(){
    }

    private void trunOffGeTui(){
    }
    
    public static boolean isConnectedd(){
        return huawei != null && huawei.isConnected();
    }

    private void getHuaWaiToken(){
        // Without a connected client no token is requested, and mToken, the preferences and the
        // server stay unchanged.
        if (isConnectedd()) {
            PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(huawei);
            tokenResult.setResultCallback(new ResultCallback<TokenResult>() {
                @Override
                public void onResult(TokenResult result) {
                    TokenResp tokenResp = result.getTokenRes();
                    String token = tokenResp.getToken();
                    // An empty token is ignored, so a failed lookup leaves any earlier token in
                    // place.
                    if (!TextUtils.isEmpty(token)) {
                        mToken = token;
                        String uid = MyApp.getInstance().getAccount().getUserid();
                        
                        SharedPreferences loginshare = MyApp.getInstance().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
    					SharedPreferences.Editor editor = loginshare.edit();
    					editor.putString("client_id", token);
    					editor.putString("client_type", "1");
    					editor.commit();
    					
                        // The type argument 1 matches HUAWEI_PUSH and the client_type stored
                        // above; the send does nothing while PushSDK has no bound service.
                        PushSDK.getInstance().sendData(MyApp.getContext(), SendRequest.SetAndoridDeviceType(uid, token, 1));
                    }
                }
            });
        }
    }

    @Override
    public void onConnected() {
        Logger.e("连接成功");
    	getHuaWaiToken();	//连接成功后才能获取token
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    	Logger.e("推送连接失败1！" +connectionResult);
        // Only the error code is passed on, so the event's subscriber must resolve the failure
        // with the HMS availability API.
        if (!mResolvingError) {
            int errorCode = connectionResult.getErrorCode();
            
        	Logger.e("推送连接失败1！" +connectionResult);
        	EventBus.getDefault().post(new ResolveHuaweiEvent(errorCode));
        }
    }
    
    /**
     * Upgrade mobile service fail
     *
     * @param connectionResult result
     */
    @Override
    public void onUpdateFailed(@NonNull ConnectionResult connectionResult) {
        mResolvingError = false;
        Logger.e("下载安装华为移动服务失败，继续使用个推！");
    }
}
