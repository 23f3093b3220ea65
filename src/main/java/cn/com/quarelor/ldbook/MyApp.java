/*
 * Sets up app-wide libraries when the process starts, then serves as a shared hub for session
 * state and server settings. onCreate stores this instance and the application context in static
 * fields. It then installs crash reporting, the database, image loading, a connectivity receiver
 * and a foreground/background listener that can open the gesture-password screen after a pause.
 * Addresses and sort or type settings are kept in the "LOGIN_PREFERENCE" shared preferences,
 * except that when the manifest meta-data flag "Customized" is true the address getters return
 * fixed meta-data values. A lazily built thread pool and HTTP client are shared, and
 * getSystemService looks in serviceMap before asking the platform.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.StrictMode;
import android.support.annotation.RequiresApi;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import cn.com.quarelor.ldbook.gesturelogin.CheckGesPwdActivity;
import cn.com.quarelor.ldbook.gesturelogin.ForegroundCallbacks;
import cn.com.quarelor.ldbook.gesturelogin.utils.CacheUtils;
import cn.com.quarelor.ldbook.gesturelogin.utils.L;
import cn.com.quarelor.ldbook.gesturelogin.utils.MyConst;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.push.AutostartServer;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.receiver.MmUtil;
import cn.com.quarelor.ldbook.service.ActionBarService;
import cn.com.quarelor.ldbook.service.NetworkChange;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.CrashHandler;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.PreferencesUtils;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.spbook.R;
import cn.com.quarelor.word.activity.MyApplication;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.util.ReflectionUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tencent.bugly.crashreport.CrashReport;

import iknow.android.utils.BaseUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.leolin.shortcutbadger.ShortcutBadger;

import nl.bravobit.ffmpeg.FFmpeg;

public class MyApp extends MultiDexApplication {

    public static final int UPLOAD = 1;
    public static final int DOWNLOAD = 0;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes. The field is public and not final, so any caller can
     * change this limit for the whole process.
     */
    public static long defaultLimitSize = 10 * 1024 * 1024;
    public static final String TAG = "truewayjbqsy";
    /**
     * Assigned in onCreate to the same application context as the private context field; both are
     * null until onCreate runs.
     */
    public static Context mContext;
    public static final String MARK_TYPE = "mark_type";
    public static final String VERSION_TYPE = "version_type";
    public static final String KEYWORD_TYPE = "keyword_type";
    public static final String SORT_KEY = "sort_key";
    /**
     * Assigned only after the crash handler, Bugly and MyOAApp.onCreate have run in onCreate, so
     * getInstance returns null to anything those calls do before that point.
     */
    private static MyApp app;
    public static final String LOGIN_BASE_URL = "login_base_url";
    public static final String BASE_SOCKET_HOSTNAME = "base_socket_hostname";
    public static final String BASE_SOCKET_PORT = "base_socket_port";
    public static final String FILE_BASE_URL = "file_base_url";
    public static final String BELL_ID = "bell_id";
    public static final String TIME_KEY = "time_key";
    public static final String IS_SHOW_PEDOMETER = "IS_SHOW_PEDOMETER";
    private static Context context;
    /**
     * Consulted by getSystemService before the platform services; onCreate registers the action
     * bar service here.
     */
    private Map<String, Object> serviceMap = new HashMap<String, Object>();
    private PersonModel localAccount;
    private ExecutorService executorService;
    /**
     * Starts as DISCONNECTED and changes only through setServerStatue.
     */
    private Status currentServerStatue = Status.DISCONNECTED;
    private static boolean isEncode;
    private boolean isConnected = false;
    private boolean p2pIngFlag;
    /**
     * Cache of the value saved under TIME_KEY; -1 means "not loaded yet", which makes getTimeDiff
     * read the preferences again.
     */
    private long timeDiff;
    private String currentConversationId;
    private String lastSdb;
    private AsyncHttpClient httpClient;
    private int penWidth ;
    private boolean toLogin;
    public static MyApp getInstance() {
        return app;
    }
    private static String currentCallId;


    /**
     * On the first call, builds the account from "LOGIN_PREFERENCE", turning each missing key into
     * "", then caches it. Later preference writes are not seen until setAccount replaces the
     * cached object.
     */
    public PersonModel getAccount() {
        if (localAccount == null) {
            SharedPreferences loginshare = getApplicationContext().getSharedPreferences("LOGIN_PREFERENCE", Activity.MODE_PRIVATE);

            PersonModel person = new PersonModel(loginshare.getString(
                    "uid", ""),
                    loginshare.getString("urealname", ""));

            person.setUsername(loginshare.getString("username", ""));
            person.setSipname("");
            // Goes through getInstance(), so onCreate must already have run. The host may be null
            // when none was saved and "Customized" is false.
            person.setSiphost(MyApp.getInstance().getSocketHost());
            person.setCid(loginshare.getString("cid", ""));
            person.setCsid(loginshare.getString("csid", ""));
            person.setIcon(loginshare.getString("icon", ""));
            person.setVid(loginshare.getString("new_vid", ""));
            person.setLevel(loginshare.getString("level", ""));
            person.setLevels(loginshare.getString("levels_key", ""));
            person.setOlevels(loginshare.getString("olevels", ""));
            localAccount = person;
        }
        return localAccount;
    }

    public void setAccount(PersonModel account) {
        this.localAccount = account;
    }

    public void setServerStatue(Status connectedServer) {
        this.currentServerStatue = connectedServer;
    }

    /**
     * SDK当前状态
     *
     * @return
     */
    public Status getStatus() {
        return currentServerStatue;
    }

    public String getCurrentConversationId() {
        return currentConversationId;
    }

    public void setCurrentConversationId(String currentConversationId) {
        this.currentConversationId = currentConversationId;
    }

    public static Context getAppContext() {
        return context;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getAppContext works for everything started later in this method.
        context = getApplicationContext();
        //初始化全局异常捕获
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());

        //集成崩溃日志上报
        CrashReport.initCrashReport(getApplicationContext(),"YOUR_BUGLY_APP_ID",true);//Bugly集成
        MyOAApp.onCreate(this);
        // Forces the first getTimeDiff call to load the saved value from preferences.
        timeDiff = -1;
        app = this;
        ReflectionUtils.getMetaData(this, "CUSTOMIZED");
        // The result is unboxed, so the "Encode" meta-data must resolve to a Boolean. A null
        // result would throw here and abort startup.
        isEncode = (Boolean) ReflectionUtils.getMetaData(this, "Encode");
        // 激活ActiveAndroid数据库
        ActiveAndroid.initialize(this);
        // Default pen width before any caller changes it.
        setPenWidth(1);
        // Registering under ACTION_BAR_SERVICE lets getSystemService(ACTION_BAR_SERVICE) return
        // this instance anywhere in the app.
        serviceMap.put(ActionBarService.ACTION_BAR_SERVICE, new ActionBarService(
                this));
        mContext = getApplicationContext();
        // The return value is discarded. The call still unboxes the "ShowPedometer" meta-data, so
        // that entry must resolve to a Boolean for startup to continue.
        getShowPedometer();
        //Utils初始化
        UtilsHelper utilsHelper = new UtilsHelper(mContext);
        // On API 24 and later, builds and installs a VmPolicy from a builder with no detections
        // enabled; detectFileUriExposure is called on the builder after the policy is built and
        // installed.
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        initImageLoader(getApplicationContext());
        Logger.init();
        Fresco.initialize(this); //图片预览

        //手势锁
        gestureLock();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Connectivity changes go to the shared NetworkChange receiver, registered on the
        // application for the life of the process.
        this.registerReceiver(NetworkChange.getInstance(), intentFilter);
        BaseUtils.init(this);

        initFFmpegBinary(this);
    }

    /**
     * 初始化FFmpeg库
     * @param context
     */
    private void initFFmpegBinary(Context context) {
        // A device that fails isSupported only gets an error log; startup continues without
        // stopping.
        FFmpeg ffmpeg = FFmpeg.getInstance(context);
        if (!ffmpeg.isSupported()) {
            // Device CPU architecture not supported by FFmpeg.
            Log.e("ZApplication", "Android cup arch not supported!");
        }
    }

    /**
     * 手势锁
     */
    public void gestureLock() {
        // init must come before get() so that get() returns the instance this listener is added
        // to.
        ForegroundCallbacks.init(this);
        ForegroundCallbacks.get().addListener(new ForegroundCallbacks.Listener() {
            @Override
            public void onBecameForeground() {
                L.d("当前程序切换到前台");
                MyApplication.setIsWPS(false);
                // "backgroud" is 0 while in the foreground and set to 1 in onBecameBackground, so
                // other code can tell which state the app is in.
                CacheUtils.setInt(getApplicationContext(),"backgroud",0);
                // NOW_TIME is written on each move to the background. If it was never written, the
                // default is the current time, the interval is 0 and no lock screen opens. The
                // lock opens only when the interval, in the units DateUtil.getIntervalTime
                // returns, is greater than 14.
                if (CacheUtils.getBoolean(getApplicationContext(), MyConst.GESTRUE_IS_LIVE)){//能活
                    // 能活的判断
                    String current_time = CacheUtils.getString(getApplicationContext(), MyConst.NOW_TIME, DateUtil.msgCurrentTime());
                    long time_difference = DateUtil.getIntervalTime(current_time,DateUtil.msgCurrentTime());
                    if (time_difference > 14) {
                        L.d("已经开启手势锁");
                        Intent gesture = new Intent(getApplicationContext(), CheckGesPwdActivity.class);
                        // NEW_TASK is needed because this starts an activity from the application
                        // context rather than an activity. CLEAR_TOP removes any activities above
                        // an existing CheckGesPwdActivity instead of stacking a second one.
                        gesture.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(gesture);
                    }
                }else{
                    // 不能活的判断
                    String current_time = CacheUtils.getString(getApplicationContext(), MyConst.NOW_TIME, DateUtil.msgCurrentTime());
                    long time_difference = DateUtil.getIntervalTime(current_time,DateUtil.msgCurrentTime());
                    L.d("未开启手势，跳转到登录界面");
                    if (time_difference > 14) {
                    }
                }
            }

            @Override
            public void onBecameBackground() {
                Logger.w("vpn2======2HomeAppNumEvent" + CacheUtils.getInt(getApplicationContext(), "shortcutbadger", 0));
                // Records when the app left the foreground; onBecameForeground compares against
                // this time.
                CacheUtils.setString(getApplicationContext(), MyConst.NOW_TIME, DateUtil.msgCurrentTime());
                CacheUtils.setInt(getApplicationContext(), "backgroud", 1);
                // The badge is cleared on every move to the background, then set again from the
                // "shortcutbadger" count on devices that match the MmUtil system and brand check.
                ShortcutBadger.ClearBadger(getApplicationContext());
                L.d("当前程序切换到后台");
                try {
                    // Any exception from the device check or the badge call is swallowed, so
                    // MyApplication.exit() below still runs.
                    if (MmUtil.getSystem().contains("sys_miui") || MmUtil.getDeviceBrand().equals("Xiaomi")) {
                        //小米手机才执行
                        int num = CacheUtils.getInt(getApplicationContext(), "shortcutbadger", 0);
                        ShortcutBadger.applyCount(getApplicationContext(), num, "您有" + String.valueOf(num) + "条未读消息");
                    }
                } catch (Exception e) {

                }
                // Runs on every move to the background, after the badge handling.
                MyApplication.exit();
            }
        });
    }

    /**
     * Shared image loader settings: 5 loader threads, a 2 * 1024 * 1024 = 2,097,152 byte memory
     * cache and a 50 * 1024 * 1024 = 52,428,800 byte disk cache. Downloads use a 5,000 ms connect
     * and 30,000 ms read timeout. LIFO means the image requested most recently loads first, so
     * views scrolled in last appear before older queued ones. Only one decoded size per image is
     * held in memory.
     */
    public static void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you
        // may tune some of them,
        // or you can create default configuration by
        // ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPoolSize(5)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .imageDownloader(
                        new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // connectTimeout
                // (5
                // s),
                // readTimeout
                // (30s)超时时间
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    public boolean isShowAD() {
        // Like the other flags below, this is read from manifest meta-data on each call and
        // unboxed, so a missing entry would throw instead of reading as false.
        return (Boolean) ReflectionUtils.getMetaData(this, "ShowAD");
    }

    public boolean isShowNotes() {
        return (Boolean) ReflectionUtils.getMetaData(this, "ShowNotes");
    }

    public boolean isCustomized() {
        return (Boolean) ReflectionUtils.getMetaData(this, "Customized");
    }

    public boolean isShowOA() {
        return (Boolean) ReflectionUtils.getMetaData(this, "ShowOA");
    }

    public String getCustomizedID() {
        return (String) ReflectionUtils.getMetaData(this, "CustomizeID");
    }


    public boolean isShowStatement() {
        return (Boolean) ReflectionUtils.getMetaData(this, "ShowStatement");
    }

    /**
     * Expects "host:port"; for example, "chat:9000" stores host "chat" and port 9000. Input with
     * no colon throws ArrayIndexOutOfBoundsException, and a non-numeric port throws
     * NumberFormatException before anything is saved. Text after a second colon is ignored.
     * commit() writes to storage before returning.
     */
    public void parseChatAddress(String otherAddress) {
        // 保存服务器地址
        String[] ipAddress = otherAddress.split(":");
        String socket_host = ipAddress[0];
        int socket_port = Integer.parseInt(ipAddress[1]);
        SharedPreferences pre = getSharedPreferences("LOGIN_PREFERENCE",
                Activity.MODE_PRIVATE);
        pre.edit().putString(BASE_SOCKET_HOSTNAME, socket_host)
                .putInt(BASE_SOCKET_PORT, socket_port).commit();

    }

    /**
     * With "Customized" true, the host comes from meta-data; otherwise it is the value saved by
     * parseChatAddress, or null if none was saved.
     */
    public String getSocketHost() {
        if (isCustomized())
            return (String) ReflectionUtils.getMetaData(this, "CustomizedTcpIP");
        return getSharedPreferences("LOGIN_PREFERENCE",
                Activity.MODE_PRIVATE).getString(BASE_SOCKET_HOSTNAME, null);
    }

    /**
     * Both branches read the same "ShowPedometer" key, so the "Customized" flag does not change
     * the result.
     */
    public boolean getShowPedometer() {
        if (isCustomized())
            return (Boolean) ReflectionUtils.getMetaData(this, "ShowPedometer");
        // 是否显示计步视图
        return (Boolean) ReflectionUtils.getMetaData(this, "ShowPedometer");

    }

    public boolean getShowOrder() {
        return (Boolean) ReflectionUtils.getMetaData(this, "ShowOrder");
    }

    /**
     * Returns 0 when no port was saved and "Customized" is false.
     */
    public int getSocketPort() {
        if (isCustomized())
            return (Integer) ReflectionUtils.getMetaData(this, "CustomizedTcpPort");
        return getSharedPreferences("LOGIN_PREFERENCE",
                Activity.MODE_PRIVATE).getInt(BASE_SOCKET_PORT, 0);
    }

    public void saveHttpBaseUrl(String loginIp) {
        // 保存HTTP BASE URL
        // SERVER IP
        SharedPreferences pre = getSharedPreferences("LOGIN_PREFERENCE",
                Activity.MODE_PRIVATE);
        pre.edit().putString(LOGIN_BASE_URL, "http://" + loginIp + "/")
                .commit();
    }

    public String getHttpBaseUrl() {
        if (isCustomized())
            return (String) ReflectionUtils.getMetaData(this, "CustomizedWEBIP");
        return getSharedPreferences("LOGIN_PREFERENCE",
                Activity.MODE_PRIVATE).getString(LOGIN_BASE_URL, null);
    }

    public void saveP2PIP (String p2pip){
        SharedPreferences pre = getSharedPreferences("LOGIN_PREFERENCE",
                Activity.MODE_PRIVATE);
        pre.edit().putString("p2pip", p2pip)
                .commit();
    }

    /**
     * Returns "" rather than null when no address was saved.
     */
    public String getP2PAddress() {
        return getSharedPreferences("LOGIN_PREFERENCE",
                Activity.MODE_PRIVATE).getString("p2pip", "");
    }

    public void saveFileBaseUrl(String fileIp) {
        // 保存文件服务器 BASE URL
        // SERVER IP
        SharedPreferences pre = getSharedPreferences("LOGIN_PREFERENCE",
                Activity.MODE_PRIVATE);
        pre.edit().putString(FILE_BASE_URL, "http://" + fileIp + "/")
                .commit();
    }

    public String getFileBaseUrl(int type) {
        String url = null;
        if (isCustomized()) {
            url = type == 0 ? (String) ReflectionUtils.getMetaData(this, "CustomizedWEBIP")
                    : (String) ReflectionUtils.getMetaData(this, "CustomizedWEBIP") + "file/";
        } else {
            SharedPreferences pre = getSharedPreferences("LOGIN_PREFERENCE",
                    Activity.MODE_PRIVATE);
            String base = pre.getString(FILE_BASE_URL, null);
            url = type == 0 || base == null ? base : base + "file/";
        }
        return url;
    }

    public boolean isLoginOut() {
        // Defaults to true, so the app counts as logged out until setLoginOut(false) has been
        // stored under "Login".
        return PreferencesUtils.getBoolean(this, "Login", true);
    }

    public void setLoginOut(boolean isLoginOut) {
        PreferencesUtils.putBoolean(this, "Login", isLoginOut);
    }

    public boolean isEncode() {
        return isEncode;
    }

    /**
     * The pool has 20 fixed threads, is created on first use, is shared by sendTCPRequest and is
     * shut down in onTerminate.
     */
    public ExecutorService getExcutorService() {
        if (executorService == null)
            executorService = Executors.newFixedThreadPool(20);
        return executorService;
    }

    public static Context getContext() {
        return mContext;
    }

    @Override
    public Object getSystemService(String name) {
        // Custom keys are checked first, so a key equal to a platform service name would hide the
        // platform service.
        if (serviceMap != null && serviceMap.containsKey(name)) {
            return serviceMap.get(name);
        }
        return super.getSystemService(name);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Marks the session as logged out before releasing the OA module, the database and the
        // thread pool.
        getInstance().setLoginOut(true);
        MyOAApp.onTerminate();
        ActiveAndroid.dispose();
        // shutdown() stops new tasks but lets queued ones finish. If no pool existed yet,
        // getExcutorService creates one just to shut it down.
        getExcutorService().shutdown();
    }

    /**
     * Connection state of the SDK, stored through setServerStatue and read through getStatus.
     */
    public enum Status {
        CONNECTED, CONNECTING, DISCONNECTED
    }

    private void push() {
        // Starts AutostartServer by explicit class, limited to this app's package.
        Intent intent1 = new Intent(this, AutostartServer.class);
        intent1.setPackage(getPackageName());
        startService(intent1);
    }


    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public boolean isP2pIngFlag() {
        return p2pIngFlag;
    }

    public void setP2pIngFlag(boolean p2pIngFlag) {
        this.p2pIngFlag = p2pIngFlag;
    }

    public int getBellID() {
        SharedPreferences pre = getSharedPreferences("LOGIN_PREFERENCE",
                Activity.MODE_PRIVATE);
        // Returns the R.raw.system resource id when no bell has been chosen.
        return pre.getInt(BELL_ID, R.raw.system);
    }

    public void setBellID(int resId) {
        SharedPreferences pre = getSharedPreferences("LOGIN_PREFERENCE",
                Activity.MODE_PRIVATE);
        pre.edit().putInt(BELL_ID, resId).commit();
    }

    public void setTimeDiff(long timeDiff) {
        SharedPreferences pre = getSharedPreferences("LOGIN_PREFERENCE",
                Activity.MODE_PRIVATE);
        pre.edit().putLong(TIME_KEY, timeDiff).commit();
        // The cache is reset to -1 rather than set to the new value, so the next getTimeDiff reads
        // it back from preferences.
        this.timeDiff = -1;
    }

    public long getTimeDiff() {
        if (timeDiff == -1) {
            SharedPreferences pre = getSharedPreferences("LOGIN_PREFERENCE",
                    Activity.MODE_PRIVATE);
            // Returns 0 when nothing is stored. A stored -1 cannot be told apart from "not
            // loaded", so it is read again on every call.
            timeDiff = pre.getLong(TIME_KEY, 0);
        }
        return timeDiff;
    }

    public long getCurrentTime() {
        String tz = TimeZone.getDefault().getID();
        // Subtracts the saved server offset and the zone's raw offset from the device clock. For
        // example, with clock N, a difference of 500 and a UTC+8 zone (28,800,000 ms), the result
        // is N − 28,800,500. The raw offset leaves out daylight saving.
        return System.currentTimeMillis() - getTimeDiff() - TimeZone.getTimeZone(tz).getRawOffset();
    }

    public String getLastSdb() {
        return lastSdb;
    }

    public void setLastSdb(String lastSdb) {
        this.lastSdb = lastSdb;
    }

    public AsyncHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new AsyncHttpClient();
            // 1000 * 15 = 15,000 ms; the client is created once on first use and shared
            // afterwards.
            httpClient.setTimeout(1000 * 15);
        }
        return httpClient;
    }

    public void setSortKey(String sortKey) {
        SharedPreferences pre = getSharedPreferences("LOGIN_PREFERENCE", Activity.MODE_PRIVATE);
        pre.edit().putString(SORT_KEY, sortKey).commit();
    }

    public String getSortKey() {
        SharedPreferences pre = getSharedPreferences("LOGIN_PREFERENCE", Activity.MODE_PRIVATE);
        // The sort key is stored as a string and defaults to "0".
        return pre.getString(SORT_KEY, "0");
    }

    /**
     * The parameter is named sortKey, but the value is stored under VERSION_TYPE; the same holds
     * for setMarkType and setKeywordType under their own keys.
     */
    public void setVersionType(int sortKey) {
        SharedPreferences pre = getSharedPreferences("LOGIN_PREFERENCE", Activity.MODE_PRIVATE);
        pre.edit().putInt(VERSION_TYPE, sortKey).commit();
    }

    public int getVersionType() {
        SharedPreferences pre = getSharedPreferences("LOGIN_PREFERENCE", Activity.MODE_PRIVATE);
        return pre.getInt(VERSION_TYPE, 0);
    }

    public void setMarkType(int sortKey) {
        SharedPreferences pre = getSharedPreferences("LOGIN_PREFERENCE", Activity.MODE_PRIVATE);
        pre.edit().putInt(MARK_TYPE, sortKey).commit();
    }

    public int getMarkType() {
        SharedPreferences pre = getSharedPreferences("LOGIN_PREFERENCE", Activity.MODE_PRIVATE);
        return pre.getInt(MARK_TYPE, 0);
    }

    public void setKeywordType(int sortKey) {
        SharedPreferences pre = getSharedPreferences("LOGIN_PREFERENCE", Activity.MODE_PRIVATE);
        pre.edit().putInt(KEYWORD_TYPE, sortKey).commit();
    }

    public int getKeywordType() {
        SharedPreferences pre = getSharedPreferences("LOGIN_PREFERENCE", Activity.MODE_PRIVATE);
        return pre.getInt(KEYWORD_TYPE, 0);
    }

    public boolean isToLogin() {
        return toLogin;
    }

    public void setToLogin(boolean toLogin) {
        this.toLogin = toLogin;
    }

    public int getPenWidth() {
        return penWidth;
    }

    public void setPenWidth(int penWidth) {
        this.penWidth = penWidth;
    }

    public static void sendAlarmEveryday(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The first trigger is today at 00:01:10. If that time has already passed, the first
        // trigger moves to tomorrow, and the alarm then repeats daily.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 01);
        calendar.set(Calendar.SECOND, 10);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        Intent intent = new Intent();
        intent.setAction("stepsalarm");
        // With request code 0 and action "stepsalarm", FLAG_CANCEL_CURRENT replaces any earlier
        // pending intent, so calling this again keeps one daily alarm instead of adding another.
        // RTC_WAKEUP wakes the device at that time.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public static void uploadAlarmEveryday(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 58);
        calendar.set(Calendar.SECOND, 12);
        calendar.set(Calendar.MILLISECOND, 0);
        Intent intent = new Intent();
        // A different action from "stepsalarm" keeps this pending intent separate, even though
        // both use request code 0 and FLAG_CANCEL_CURRENT. The first trigger is set to 23:58:12
        // today and then repeats every INTERVAL_DAY.
        intent.setAction("uploadsteps");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }
    /**
     * 记录通知的IM时间（毫秒）
     */
    private long lastMsgTime;

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public void setLastMsgTime(long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    /**
     * 记录通知的IM的ID
     */
    private String lastMsgTmpStr;

    public String getLastMsgTmpStr() {
        return lastMsgTmpStr;
    }

    public void setLastMsgTmpStr(String lastMsgTmpStr) {
        this.lastMsgTmpStr = lastMsgTmpStr;
    }

    /**
     * 记录通知的STR_LOG_ID
     */
    private String szChatIdTMPStr;

    public String getSzChatIdTMPStr() {
        return szChatIdTMPStr;
    }

    public void setSzChatIdTMPStr(String szChatIdTMPStr) {
        this.szChatIdTMPStr = szChatIdTMPStr;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before onCreate, so classes stored there can be loaded
        // during startup.
        MultiDex.install(this);
    }

    public void sendTCPRequest(final byte [] data) {

        // The send runs on the shared pool rather than the calling thread. The array is captured
        // by reference, so changes the caller makes before the task runs are sent too. mContext
        // must already be set by onCreate.
        getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                PushSDK.getInstance().sendData(mContext,data);
            }
        });

    }
}
