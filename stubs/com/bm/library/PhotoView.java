package com.bm.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for bm PhotoView (not the real library): an ImageView; enable()/disable() switch the
 * zoom gestures flag, which this stand-in only records (no pinch-zoom rendering).
 */
public class PhotoView extends ImageView {

    private boolean zoomEnabled;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enable() {
        zoomEnabled = true;
    }

    public void disable() {
        zoomEnabled = false;
    }

    public boolean isEnable() {
        return zoomEnabled;
    }
}
