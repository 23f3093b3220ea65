/*
 * Paints a filled circle centred in the view, then the TextView's own centred text on top of it;
 * setColor changes the circle's colour and redraws.
 */
package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** Text on a filled circle of the given colour (leaders' schedule badges). */
public class CircleWidget extends TextView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		// Colour 0 is fully transparent, so no circle shows until setColor is called.
		paint.setColor(0);
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
		super.onDraw(canvas);
	}
}
