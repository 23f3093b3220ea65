/*
 * Draws a rounded horizontal bar filled in the ratio progress / totalSize, with "done/total" size
 * text drawn over it. setUpload picks the colour pair; until it is called, both colours stay 0.
 * Nothing is drawn until totalSize is positive.
 */
package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.word.util.DisplayUtil;

public class LineProgress extends View {
	
	private int height;
	private int lineHeight;
	private RectF mReact;
	private long progress;
	private long totalSize;
	private int backgroundColor;
	private int progressColor;
	private int rwidth;
	private Paint mPaint;
	private Paint textPaint;
	/**
	 * true picks the upload colours and false the download colours. No redraw is triggered here.
	 */
	public void setUpload(boolean uploadOrDown){
		if(uploadOrDown){
			backgroundColor = getResources().getColor(R.color.oa_upload_line_gray);
			progressColor = getResources().getColor(R.color.oa_upload_line_green);
		}else{
			backgroundColor = getResources().getColor(R.color.oa_download_line_gray);
			progressColor = getResources().getColor(R.color.oa_download_line_green);
		}
	}
	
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
	 * The sizes are fixed: the view is 20dp tall, the bar 10dp, and the corner radius 3dp.
	 */
	private void init(){
		height = Utils.convertDIP2PX(getContext(), 20);
		lineHeight = Utils.convertDIP2PX(getContext(), 10);
		rwidth = Utils.convertDIP2PX(getContext(), 3);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(lineHeight);
		mReact = new RectF();
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(getResources().getColor(R.color.oa_text_dark));
		textPaint.setTextSize(DisplayUtil.sp2px(10));
	}
	
	/**
	 * This overload redraws at once and must be called on the UI thread.
	 */
	public void setProgress(long progress){
		this.progress = progress;
		invalidate();
	}
	
	/**
	 * This overload only stores the values. Call validate afterwards; it uses postInvalidate, so
	 * it works from a background thread.
	 */
	public void setProgress(long progress,long total){
		this.progress = progress;
		this.totalSize = total;
	}
	
	public void validate(){
		postInvalidate();
	}
	
	public void setTotalSize(long totalSize){
		this.totalSize = totalSize;
	}
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {	
		// Height is always the 20dp set in init, whatever the parent requests.
		setMeasuredDimension(widthMeasureSpec, height);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		if(totalSize > 0){
			mReact.set(0, 0, getWidth(), lineHeight);
			mPaint.setColor(backgroundColor);
			canvas.drawRoundRect(mReact, rwidth, rwidth, mPaint);
			mPaint.setColor(progressColor);
			// The float cast prevents integer division, which would give 0 for any partial
			// progress. For example, width 400, progress 25 and total 100 fill 100px.
			mReact.set(0, 0, ((float)progress / totalSize) * mReact.width(), lineHeight);
			canvas.drawRoundRect(mReact, rwidth, rwidth, mPaint);
			
			String msg = Utils.formatFileSize(progress)
					+ "/"
					+ Utils.formatFileSize(totalSize);
			// x is the horizontal centre and the baseline sits at the bar's bottom edge. With the
			// paint's default left alignment, the text starts at the centre.
			canvas.drawText(msg, getWidth()/2, lineHeight, textPaint);
		}
		
	}
	
}
