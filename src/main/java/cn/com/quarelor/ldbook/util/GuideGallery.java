/*
 * A Gallery that, on each fling, first sends one D-pad key press to step a single item and then
 * passes the fling to the base class. It intercepts touches only for mostly horizontal drags, so
 * gestures that are not mostly horizontal still reach its children.
 */
package cn.com.quarelor.ldbook.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class GuideGallery extends Gallery {

	public GuideGallery(Context context) {
		super(context);
	}

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GuideGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float x1 = e1.getX();
		float x2 = e2.getX();
		int kEvent;
		// A finger moving right (e2 to the right of e1) maps to DPAD_LEFT, which selects the
		// previous item.
		if (isScrollingLeft(e1, e2)) {
			// Check if scrolling left
			kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			// Otherwise scrolling right
			kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		// A null KeyEvent is passed; only the key code is supplied.
		onKeyDown(kEvent, null);
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	@SuppressWarnings("unused")
	private boolean isScrollingRight(MotionEvent e1, MotionEvent e2) {
		return e1.getX() * 100 > e2.getX();
	}
	
	private float gTouchStartX;
	private float gTouchStartY;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean interceptTag = false;
		switch (ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			gTouchStartX = ev.getX();
			gTouchStartY = ev.getY();
			// The down event is not intercepted, but it is fed to the gallery's own onTouchEvent
			// so the gallery tracks the gesture if it takes over later.
			super.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			final float touchDistancesX = Math.abs(ev.getX() - this.gTouchStartX);
			final float touchDistancesY = Math.abs(ev.getY() - this.gTouchStartY);
			// The gallery intercepts only when horizontal travel exceeds five times the vertical
			// travel. For example, X 30 and Y 5 gives 25 < 30, so it intercepts; X 20 and Y 5
			// gives 25 ≥ 20, so the child keeps the touch.
			if (5 * touchDistancesY >= touchDistancesX){
				interceptTag = false; // 允许Touch
			}else{
				interceptTag = true; // 屏蔽Touch
			}
			break;
		}
		return interceptTag;

	}
}
