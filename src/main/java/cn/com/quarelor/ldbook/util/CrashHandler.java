/*
 * Records each uncaught exception to a timestamped file under the logs folder, then hands it on to
 * whatever handler was installed before. init must run once with a context before any crash,
 * because saveCrashInfo reads the package version through that context. The singleton keeps the
 * previous handler so the chain stays intact.
 */
package cn.com.quarelor.ldbook.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常捕获：未捕获的异常写入日志目录（logs，设置里的日志文件可查看），再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping when this object is already installed stops defaultHandler from pointing back
        // at it, which would make uncaughtException call itself without end.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The file is written before passing on, because the previous handler may end the process.
        saveCrashInfo(ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Throwable ex) {
        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA).format(new Date());
        try {
            File dir = new File(FileUtil.getBasePath(), "logs");
            dir.mkdirs();
            // Names have second resolution and FileWriter truncates, so two crashes in the same
            // second share one file and the later one wins.
            PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                pw.println("versionName=" + pi.versionName + " versionCode=" + pi.versionCode);
                pw.println("model=" + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
                pw.println("time=" + time);
                ex.printStackTrace(pw);
            } finally {
                pw.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "save crash log failed", e);
        }
    }
}
