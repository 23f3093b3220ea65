/*
 * Draws count dots in one centred row, with the dot at selection in white and the rest in grey.
 * setCount and setSeletion each store a value and trigger a redraw.
 */
package cn.com.quarelor.ldbook.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播图下方的圆点指示器：count 个圆点，当前页的圆点为白色，其余为灰色。
 */
public class FlowIndicator extends View {

	private int count;
	private int selection;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private final float space;

	public FlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The 3dp radius and 8dp gap are converted to pixels once, here.
		float density = context.getResources().getDisplayMetrics().density;
		radius = 3 * density;
		space = 8 * density;
	}

	public void setCount(int count) {
		this.count = count;
		invalidate();
	}

	public void setSeletion(int index) {
		selection = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example at density 2 with 3 dots: a radius of 6 and a gap of 16 give 3*12 + 2*16 = 68 px
		// plus padding. The max keeps zero dots from producing a negative gap.
		int width = resolveSize((int) (count * 2 * radius + Math.max(0, count - 1) * space) + getPaddingLeft()
				+ getPaddingRight(), widthMeasureSpec);
		int height = resolveSize((int) (2 * radius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float total = count * 2 * radius + Math.max(0, count - 1) * space;
		// drawCircle takes a centre, so the first x is the row's left edge plus one radius.
		float x = (getWidth() - total) / 2 + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == selection ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x, y, radius, paint);
			x += 2 * radius + space;
		}
	}
}
