/*
 * Wraps a Dialog that shows the process_dialog layout with its main view hidden. The setters
 * return the builder for chaining, and create returns the same Dialog instance on each call.
 */
package cn.com.quarelor.ldbook.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.com.quarelor.spbook.R;

public class ProcessDBuilder {

	private Context mContext;

	private final Dialog dialog;

	public ProcessDBuilder(Context context) {
		mContext = context;
		dialog = new Dialog(context, R.style.IgDialog);
		dialog.setContentView(R.layout.process_dialog);
		dialog.findViewById(R.id.main).setVisibility(View.GONE);
	}

	/**
	 * Reveals the refresh icon and starts a spin animation, loaded from resources, on it.
	 */
	public ProcessDBuilder setNormalRotate() {
		ImageView rotateImg = (ImageView) dialog.findViewById(R.id.refresh_icon);
		rotateImg.setVisibility(View.VISIBLE);
		Animation rotateAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_spinner);
		rotateAnim.reset();
		rotateImg.startAnimation(rotateAnim);
		return this;
	}
	
	public Dialog create(){
		return dialog;
	}
	
	public ProcessDBuilder setCancelable(boolean _true){
		dialog.setCancelable(_true);
		return this;
	}
	
}
