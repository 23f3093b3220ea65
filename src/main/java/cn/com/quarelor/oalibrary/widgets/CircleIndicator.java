/*
 * Draws one dot per page in a row, filling the dot at currentPosition with one colour and the rest
 * with another; setTotal sets the count and the pager picks the filled dot.
 */
package cn.com.quarelor.oalibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.com.quarelor.oalibrary.R;

/**
 * 圆点
 */
public class CircleIndicator extends View {
	private int radius = getResources().getDimensionPixelSize(R.dimen.lib_default_circle_indicator_radius);
	private int total;
	private int lastPosition = 0;
	private int currentPosition = 0;
	
	private Paint mPaint = new Paint();

	public CircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
	}
	
	public void setTotal(int total){
		this.total = total;
	}
	/**
	 * Takes the pager's one-based position (1 for the first real page) and stores it zero-based.
	 */
	public void setCurrentItem(int position){
		currentPosition = position-1;
		invalidate();
	}
	
	/**
	 * Wraps at both ends: forward from total-1 gives 0, back from 0 gives total-1.
	 */
	private void move(boolean flag) {
		if(flag){
			if (currentPosition == total-1) {
				currentPosition = 0;
			} else {
				currentPosition++;
			}
		}else{
			if (currentPosition == 0) {
				currentPosition = total-1;
			} else {
				currentPosition--;
			}
		}
		invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// Each dot takes four radii of width; total 3 with radius 5 gives 60 px.
		int mViewWidth = total*radius + radius*total*3;
		
		setMeasuredDimension(mViewWidth, resolveSize(radius * 2, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int start  = radius;
		
		for(int i=0; i<total; i++){
			if(i==currentPosition){
				mPaint.setColor(getResources().getColor(R.color.lib_default_circle_indicator_fill_color));
			}else{
				mPaint.setColor(getResources().getColor(R.color.lib_default_circle_indicator_page_color));
			}
			canvas.drawCircle(start, getHeight()/2, radius, mPaint);
			
			// Centres start one radius in and sit four radii apart: with radius 5 they fall at 5,
			// 25 and 45.
			start += radius+radius*3;
		};
	}
}
