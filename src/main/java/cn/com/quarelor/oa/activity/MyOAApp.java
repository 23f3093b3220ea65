/*
 * Keeps app-wide state in a singleton that the static onCreate builds from the Application, and
 * sets up speech, the word module, the image loader and the shared OkHttp client in the same call.
 * The instance caches the logged-in account, which is stored with Java serialization and Base64
 * under "login" in the "oa_preference" preferences, and a stored time offset used for a corrected
 * clock. A fixed pool of 10 threads is created on first request and shut down by onTerminate.
 * getInstance returns null until onCreate has run, so every instance method needs that call first.
 */
package cn.com.quarelor.oa.activity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import cn.com.quarelor.oa.models.PersonModel;
import cn.com.quarelor.oa.tools.AuthImageDownloader;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.word.activity.MyApplication;

import com.activeandroid.ActiveAndroid;
import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.cookie.CookieJarImpl;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 全局的app管理类。
 *
 */
public class MyOAApp {
    /**
     * Set only by onCreate; later onCreate calls keep this first instance.
     */
    private static MyOAApp app;
    /**
     * Cache for getAccount; null means the preferences have not been read yet, and setAccount
     * replaces it directly.
     */
    private PersonModel model;
    /**
     * Changed only through setCookieStore; initHttp builds its own PersistentCookieStore and does
     * not put it here.
     */
    private PersistentCookieStore cookieStore;
    private Application myapp;
    // -1 表示尚未从配置中读取
    private long timeDiff = -1L;
    /**
     * Milliseconds, used for the connect, read and write timeouts alike, so each waits up to 20
     * seconds.
     */
    private static final int NETWORK_TIMEOUT = 20000;


    public static MyOAApp getInstance() {
        return app;
    }

    private MyOAApp(Application application) {
        myapp = application;
    }


    public Application getAPP() {
        return myapp;
    }

    /**
     * Must run before any image is requested; downloads go through AuthImageDownloader, and LIFO
     * ordering loads the most recently requested images first.
     */
    public static void initImageLoader(Context context) {

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSizePercentage(13)
                .memoryCacheSize(2 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new AuthImageDownloader(context))
                .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * 全局变量的初始化。
     *
     * @param application
     */
    public static void onCreate(Application application) {
        // Only the singleton is guarded; the library setup below runs again on every call.
        if (app == null) {
            app = new MyOAApp(application);
        }
        // 将“YOUR_APP_ID”替换成您申请的APPID
        // 请勿在“=”与appid之间添加任务空字符或者转义符
        SpeechUtility.createUtility(application, "appid="
                + "YOUR_APP_ID");
        MyApplication.init(application, Constant.getValue("APP_NAME"));
        initImageLoader(application.getApplicationContext());
        initHttp(application);
    }

    /**
     * Builds the one client OkHttpUtils uses; cookies go to a PersistentCookieStore so they
     * outlast a restart of the process.
     */
    public static void initHttp(Context context) {
        CookieJarImpl cookieJar1 =
                new CookieJarImpl(new PersistentCookieStore(context));
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cookieJar(cookieJar1)   //持久化cookies的具体方法
                .connectTimeout(NETWORK_TIMEOUT, TimeUnit.MILLISECONDS)  //设置连接超时时间
                .readTimeout(NETWORK_TIMEOUT, TimeUnit.MILLISECONDS)     //设置读取时间
                .writeTimeout(NETWORK_TIMEOUT, TimeUnit.MILLISECONDS);
        OkHttpClient okHttpClient = builder.build();
        OkHttpUtils.initClient(okHttpClient);
    }

    /**
     * 全局资源的销毁
     */
    public static void onTerminate() {
        // Releases the ActiveAndroid database before the pool is stopped.
        ActiveAndroid.dispose();
        if (executorService != null) {
            executorService.shutdown();
            // Clearing the field lets getExcutorService build a new pool if it is asked for again
            // after shutdown.
            executorService = null;
        }
    }

    private static ExecutorService executorService;

    /**
     * 返回全局唯一的线程池，采用共享线程池的设计,工作线程数目为10
     *
     * @return ExecutorService
     */
    public ExecutorService getExcutorService() {
        // The pool is made on the first call, and every caller then shares the same 10 worker
        // threads.
        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(10);
        }
        return executorService;
    }

    public PersonModel getAccount() {
        // Preferences are read once; later calls return the cached model until setAccount changes
        // it.
        if (model == null) {
            SharedPreferences loginshare = myapp.getApplicationContext().getSharedPreferences("oa_preference", Context.MODE_PRIVATE);
            String userStr = loginshare.getString("login", "");
            byte[] base64 = userStr.getBytes();
            // Flag 0 is Base64.DEFAULT, the same flag setAccount encodes with.
            byte[] userByte = Base64.decode(base64, 0);
            ByteArrayInputStream bais = null;
            ObjectInputStream bis = null;
            try {
                //反序列化
                bais = new ByteArrayInputStream(userByte);
                bis = new ObjectInputStream(bais);
                model = (PersonModel) bis.readObject();
            } catch (Exception e) {
                // When nothing is stored or the bytes do not deserialize, callers get a model with
                // an empty user id rather than null.
                model = new PersonModel();
                model.setUserId("");
            } finally {
                try {
                    if (bis != null)
                        bis.close();
                    if (bais != null)
                        bais.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return model;
    }

    /**
     * A null account removes the stored login; otherwise the account is serialized, so PersonModel
     * must be Serializable for the write to succeed. The cached model is updated in both cases.
     */
    public void setAccount(PersonModel account) {
        if (account != null) {
            SharedPreferences loginshare = myapp.getApplicationContext().getSharedPreferences("oa_preference", Context.MODE_PRIVATE);
            ObjectOutputStream ooS = null;
            ByteArrayOutputStream bos = null;
            try {
                bos = new ByteArrayOutputStream();
                ooS = new ObjectOutputStream(bos);
                ooS.writeObject(account);
                // This text is what getAccount later decodes and deserializes.
                String loginMsg = new String(Base64.encode(bos.toByteArray(), 0));
                // commit writes synchronously, so a later getAccount in a new process sees the
                // value.
                loginshare.edit().putString("login", loginMsg).commit();
            } catch (Exception e) {
            } finally {
                try {
                    if (ooS != null) {
                        ooS.flush();
                        ooS.close();
                    }
                    if (bos != null) {
                        bos.close();
                    }
                } catch (Exception e) {
                }
            }
        } else {
            SharedPreferences loginshare = myapp.getApplicationContext().getSharedPreferences("oa_preference", Context.MODE_PRIVATE);
            loginshare.edit().remove("login").commit();
        }
        model = account;
    }

    public PersistentCookieStore getCookieStore() {
        return cookieStore;
    }

    public void setCookieStore(PersistentCookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    /**
     * Reads "time_key" once, and a missing key gives 0; -1 marks "not read", so a stored -1 is
     * read again on each call.
     */
    public long getTimeDiff() {
        if (timeDiff == -1) {
            timeDiff = myapp.getSharedPreferences("oa_preference", Context.MODE_PRIVATE).getLong("time_key", 0);
        }
        return timeDiff;
    }

    public long getCurrentTime() {
        String t_id = TimeZone.getDefault().getID();
        // Subtracts the stored offset and the default zone's raw offset, which excludes daylight
        // saving; in a zone at UTC+8 with an offset of 0, the result is 28,800,000 ms less than
        // currentTimeMillis.
        return System.currentTimeMillis() - getTimeDiff() - TimeZone.getTimeZone(t_id).getRawOffset();
    }
}
