/*
 * Stand-in for daimajia AndroidSwipeLayout (not the real library): a row whose first child (the
 * buttons behind) is hidden until open() and whose last child is the surface; no drag gestures.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode {LayDown, PullOut}

    private boolean open;
    private boolean clickToClose;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowMode(ShowMode mode) {
    }

    public void setClickToClose(boolean clickToClose) {
        this.clickToClose = clickToClose;
    }

    public boolean isClickToClose() {
        return clickToClose;
    }

    private void showBottom(boolean show) {
        if (getChildCount() > 1) {
            getChildAt(0).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showBottom(false);
    }

    public void open() {
        open = true;
        showBottom(true);
    }

    public void close(boolean smooth) {
        open = false;
        showBottom(false);
    }

    public boolean isOpen() {
        return open;
    }
}
