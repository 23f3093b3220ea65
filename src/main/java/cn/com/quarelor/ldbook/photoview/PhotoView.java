/*
 * ImageView that zooms by scaling the whole view: a double tap toggles between 1x and 2x around
 * the tapped point, and no other gesture here changes the scale.
 */
package cn.com.quarelor.ldbook.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可缩放的图片视图：双击在原始大小和两倍之间切换
 */
public class PhotoView extends ImageView {

	private final GestureDetector detector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any scale above 1 counts as zoomed, so a tap at 2 returns to 1 and a tap at 1
				// goes to 2.
				float scale = getScaleX() > 1f ? 1f : 2f;
				setPivotX(e.getX());
				setPivotY(e.getY());
				setScaleX(scale);
				setScaleY(scale);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
