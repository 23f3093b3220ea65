/*
 * AsyncTask base whose executeExpand runs tasks on the executor shared through MyOAApp where the
 * platform supports it.
 */
package cn.com.quarelor.oa.tools;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import cn.com.quarelor.oa.activity.MyOAApp;

/**
 * AsyncTask三个参数的含义为:
 * Params:传入参数
 * Progress:后台任务执行百分比
 * Result:返回结果
 *
 * @param <Params>
 * @param <Progress>
 * @param <Result>
 */
public abstract class ExpandAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private static int currentapiVersion = Build.VERSION.SDK_INT;

    @SuppressLint("NewApi")
    public final void executeExpand(Params... params) {
        // executeOnExecutor exists from API level 11; older devices fall back to execute.
        if (currentapiVersion >= 11)
            executeOnExecutor(MyOAApp.getInstance().getExcutorService(), params);
        else
            execute(params);
    }
}
