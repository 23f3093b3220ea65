/*
 * Base class for async tasks whose executeExpand runs them on the application's shared executor on
 * API level 11 and later. On older platforms it falls back to plain execute.
 */
package cn.com.quarelor.ldbook.tools;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import cn.com.quarelor.ldbook.MyApp;

abstract public class ExpandAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {
	private static int currentapiVersion =android.os.Build.VERSION.SDK_INT;
	
	@SuppressLint("NewApi")
	public final void executeExpand(Params... params) {
	    // The SDK level is read once into a static field when the class loads, and that stored
	    // value decides which path is taken here.
	    if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB){
	        executeOnExecutor(MyApp.getInstance().getExcutorService(), params);
	    } else {
	        execute(params);
	    }
	}
}
