/*
 * Runs the runnable on the view's next animation frame through View.postOnAnimation, which needs
 * API level 16.
 */
package org.apache.cordova.core;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
	
	public static void postOnAnimation(View view,Runnable r)
	{
		view.postOnAnimation(r);
		
	}

}
