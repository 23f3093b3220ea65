/*
 * Builds a progress dialog from a fixed layout with its main content view hidden. setNormalRotate
 * shows a spinning refresh icon, and the chainable setters configure the same dialog that create
 * returns.
 */
package org.apache.cordova.core;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.com.quarelor.oa.R;

public class ProcessDBuilder {
	private final Dialog dialog;
	private Context mContext;
	
	public ProcessDBuilder(Context context) {
		mContext = context;
		dialog = new Dialog(context, R.style.oa_IgDialog);
		dialog.setContentView(R.layout.oa_process_dialog);
		dialog.findViewById(R.id.main).setVisibility(View.GONE);
	}
	public ProcessDBuilder setNormalRotate(){
		ImageView rotateImg = (ImageView) dialog.findViewById(R.id.refresh_icon);
		rotateImg.setVisibility(View.VISIBLE);
		Animation localAnimation = AnimationUtils.loadAnimation(mContext, R.anim.oa_rotate_spinner);
		localAnimation.reset();
		rotateImg.startAnimation(localAnimation);
		return this;
	}
	
	/**
	 * Returns the same instance on every call, so repeated calls share one dialog.
	 */
	public Dialog create() {
		return dialog;
	}

	public ProcessDBuilder setCancelable(boolean flag) {
		dialog.setCancelable(flag);
		return this;
	}

}
