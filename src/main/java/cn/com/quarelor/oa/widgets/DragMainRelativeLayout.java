/*
 * While the attached DragLayout is not closed, takes every touch away from its children and closes
 * the DragLayout when the finger lifts. When it is closed, touches behave as in a normal
 * RelativeLayout. setDragLayout must be called before any touch arrives, since both handlers call
 * dl.getStatus.
 */
package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class DragMainRelativeLayout extends RelativeLayout {
	private DragLayout dl;

	public DragMainRelativeLayout(Context context) {
		super(context);
	}

	public DragMainRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragMainRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

// 设置监听DragLayout.
	public void setDragLayout(DragLayout dl) {
		this.dl = dl;
	}

// 拦截事件用于定制的自己的View.
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting here routes the whole gesture to this view's onTouchEvent instead of the
		// children.
		if (dl.getStatus() != DragLayout.Status.Close) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (dl.getStatus() != DragLayout.Status.Close) {
			// The close happens only on finger lift, so the rest of the gesture is simply
			// consumed.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				dl.close();
			}
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}
}
