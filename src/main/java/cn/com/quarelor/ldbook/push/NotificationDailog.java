/*
 * An activity that finishes as soon as it is created, so starting it shows nothing.
 */
package cn.com.quarelor.ldbook.push;

import android.app.Activity;
import android.os.Bundle;

public class NotificationDailog extends Activity {
	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  finish();
	    }
}
