package com.skd.androidrecording.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for skd androidrecording (not the real library): the surface the camera preview and
 * the playback draw on; a plain SurfaceView.
 */
public class AdaptiveSurfaceView extends SurfaceView {

	public AdaptiveSurfaceView(Context context) {
		super(context);
	}

	public AdaptiveSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
