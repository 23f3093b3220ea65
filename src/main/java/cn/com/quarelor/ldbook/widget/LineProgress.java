/*
 * Draws a thin progress bar: a rounded background strip across the full width, then a rounded
 * strip over it whose width is progress divided by totalSize. setUpload picks one of two colour
 * resource pairs. Until setUpload is called, both colour fields stay 0. The bar is always 2dp
 * tall. setProgress(long) redraws at once, but setProgress(long, long) and setTotalSize only store
 * values, so callers follow them with validate(), which posts a redraw and works from any thread.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.spbook.R;

public class LineProgress extends View {
	private Paint mPaint;
	private RectF mReact;
	private long totalSize;
	private long progress;

	public void setUpload(boolean flag) {
		if (flag) {
			backgroundColor = getResources().getColor(
					R.color.upload_line_gray);
			progressColor = getResources().getColor(
					R.color.upload_line_green);
		} else {
			backgroundColor = getResources().getColor(R.color.download_line_gray);
			progressColor = getResources().getColor(
					R.color.download_line_green);
		}
	}

	private int backgroundColor;

	private int progressColor;

	private int height;
	private int rwidth;

	public LineProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LineProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LineProgress(Context context) {
		super(context);
		init();
	}

	/**
	 * The stroke width is set, but both rectangles are filled with the default paint style, so
	 * their size comes only from mReact.
	 */
	private void init() {
		height = DisplayUtil.convertDIP2PX(2);
		rwidth = DisplayUtil.convertDIP2PX(1);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(height);
		mReact = new RectF();
	}

	public void setProgress(long progress) {
		this.progress = progress;
		invalidate();
	}

	public void setProgress(long progress, long total) {
		this.progress = progress;
		totalSize = total;
	}

	public void validate() {
		postInvalidate();
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec is passed through as given, and the height is forced to the 2dp bar
		// height whatever the layout asks for.
		setMeasuredDimension(widthMeasureSpec, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// While totalSize is 0 or less nothing is drawn at all, which also keeps the division
		// below from running on a zero total.
		if (totalSize > 0) {
			mReact.set(0, 0, getWidth(), height);
			mPaint.setColor(backgroundColor);
			canvas.drawRoundRect(mReact, rwidth, rwidth, mPaint);
			mPaint.setColor(progressColor);
			// For example, progress 30 of total 120 gives 0.25, so the front strip covers a
			// quarter of the background's width.
			float percent = (float) progress / (float) totalSize;
			mReact.set(0, 0, percent * mReact.width(), height);
			canvas.drawRoundRect(mReact, rwidth, rwidth, mPaint);
		}
	}

}
