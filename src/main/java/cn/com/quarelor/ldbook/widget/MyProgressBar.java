/*
 * Shows a recording timer of up to 30 seconds. The view fills green from the left in proportion to
 * the elapsed seconds and prints the count in the middle. startTimer resets the count and starts a
 * java.util.Timer. Each tick on that background thread adds one second and posts a redraw. From
 * the 31st tick on, the tick calls listener.finish() instead of redrawing. This repeats every
 * second until endTimer cancels the timer, so a listener must be set before then.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.spbook.R;

import java.util.Timer;
import java.util.TimerTask;

public class MyProgressBar extends View {
	private MediaRecordListener listener;

	public interface MediaRecordListener {
		void finish();
	}
	/**
	 * 给指定控件设置监听对象
	 */
	public void setListener(MediaRecordListener listener) {
		this.listener = listener;
	}


	private Paint greenPaint;
	private Paint textPaint;
	private Timer timer;
	private int second = 0;
	private static final String TIMER_FORMAT = "%s″";
	private Rect mRect = new Rect();
	private Rect mTextRect = new Rect();

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		greenPaint = new Paint();
		greenPaint.setAntiAlias(true);
		greenPaint.setColor(getResources().getColor(R.color.green));

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(getResources().getColor(cn.com.quarelor.oa.R.color.white));
		textPaint.setTextSize(DisplayUtil.sp2px(16));
	}


	 /**
	  * Resets the count to zero. A running timer is cancelled first, and the new one ticks once a
	  * second after a one-second delay.
	  */
	 public void startTimer(){
		 second = 0;
		 if (timer != null) {
			 timer.cancel();
			 timer.purge();
			 timer = null;
		 }
		 timer = new Timer();
		 timer.schedule(new ClockTask(), 1000, 1000);
	 }

	/**
	 * Stops the ticks without resetting second or redrawing, so the bar stays as last drawn.
	 */
	public void endTimer(){
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}



	
	
	

	private class ClockTask extends TimerTask {

		@Override
		public void run() {
			// run() executes on the Timer's own thread, so it must use postInvalidate rather than
			// invalidate; listener.finish() is also called on this thread.
			second++;
			if (second > 30) {
				listener.finish();
			}else {
				postInvalidate();
			}
		}

	}
	
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// Integer division happens first: a 300px width gives 10px per second, but 290px gives 9,
		// so after 30 seconds the fill reaches 270px, not the full width.
		mRect.set(0, 0, width / 30 * second, height);
		canvas.drawRect(mRect, greenPaint);
		String text = String.format(TIMER_FORMAT, second);
		textPaint.getTextBounds(text, 0, text.length(), mTextRect);
		// The text is centred by moving left half its measured width and moving the baseline down
		// half its measured height.
		canvas.drawText(text, width / 2 - mTextRect.width() / 2, height / 2
				+ mTextRect.height() / 2, textPaint);
	}
}
