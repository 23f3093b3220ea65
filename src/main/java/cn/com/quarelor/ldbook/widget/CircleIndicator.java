/*
 * Draws a row of total dots and highlights the one at currentPosition, for paging. setTotal
 * changes the width, so it asks for a new layout, while setCurrentItem only repaints.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.spbook.R;

/**
 * 滚动的小圆点控件
 */
public class CircleIndicator extends View {
	private int currentPosition;
	private Paint mPaint;
	private int total = 2;
	private int radius = DisplayUtil.convertDIP2PX(5);

	public CircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(this.getResources().getColor(R.color.name));

	}

	public void setTotal(int total) {
		this.total = total;
		radius = DisplayUtil.convertDIP2PX(5);
		requestLayout();
	}

	public void setCurrentItem(int position) {
		currentPosition = position;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot takes 3*radius of width, one diameter plus a one-radius gap: with total 3 and
		// radius 10px the width is 90.
		int mViewWidth = total * radius + radius * total * 2;
		setMeasuredDimension(mViewWidth, resolveSize(radius * 2, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		int start = radius;

		// Centers start at radius and step by 3*radius, giving 10, 40 and 70 in the example above;
		// a position outside 0..total-1 leaves every dot unhighlighted.
		for (int i = 0; i < total; i++) {
			if (i == currentPosition)
				mPaint.setColor(this.getResources().getColor(R.color.text_dark));
			else
				mPaint.setColor(this.getResources().getColor(R.color.name));

			canvas.drawCircle(start, this.getHeight() / 2, radius, mPaint);
			start += (radius + radius * 2);
		}

	}

}
