/*
 * Scrolls its text leftward as a marquee by moving the view's own left edge. setText places that
 * edge at the view's width and measures the text; run steps it left every 40 ms until the text's
 * right end passes zero, then either lets the listener react and repeats from zero, or stops.
 * Steps run through the view's message queue and end on the flag stopMarqueen sets.
 */
package cn.com.quarelor.oalibrary.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 滚动公告。用于拓展横幅
 */
public class ScrollTextView extends TextView implements Runnable{
		
	private int mCurrentScrollX;// 当前滚动的位置
	private boolean mIsStop = true;
	private int mTextWidth;
	private boolean mIsMeasure = false;
		
	public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public ScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ScrollTextView(Context context) {
		super(context);
	}
	
	private int mBaseScrollX;// 初始X
	private boolean mInitialized = false;
	private ChangeListener listener;
	private int mInitialScrollX;
	
	public void setChangeListener(ChangeListener listener) {
		this.listener = listener;
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// On a changed layout the left edge is kept at the scroll position, so a layout pass does
		// not move the text back.
		int y = mCurrentScrollX;
		if (changed) {
			layout(y, top, right, bottom);
		} 
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		mIsMeasure = false;
		getTextWidth();
		mCurrentScrollX = getWidth();
		setLeft(getWidth());
	}
	
	private void getTextWidth() {
		Paint paint = this.getPaint();
		String str = this.getText().toString();
		mTextWidth = (int) paint.measureText(str);
	}
	
	@Override
	public void run() {
		if (mIsStop) {
			removeCallbacks(this);
		} else {
			// With width 300 and text width 200, steps of 4 reach -200 after 125 calls, about 5
			// seconds at 40 ms each.
			if (mCurrentScrollX + mTextWidth <= 0) {
				if (listener != null) {
					post(new Runnable() {
						@Override
						public void run() {
							mCurrentScrollX = 0;
							setLeft(0);
							listener.change();
							mIsMeasure = true;
							postDelayed(ScrollTextView.this, 500);
						}
					});
				} else {
					// Without a listener the text scrolls once; startMarqueen must be called again
					// to repeat it.
					mIsStop = true;
				}
			} else {
				mCurrentScrollX -= 4;
				setLeft(mCurrentScrollX);
				postDelayed(this, 40);
			}
		}
	}
	
	public void stopMarqueen()
	{
		mIsStop = true;
	}
	public void startMarqueen() {
		if(!TextUtils.isEmpty(getText())){
			if (mIsStop) {
				mIsStop = false;
				// Removing pending calls first keeps two stepping chains from running at once.
				removeCallbacks(this);
				post(this);
			}
		}
	}
	public void restartMarqueen(String txt) {
		stopMarqueen();
		setText(txt, BufferType.NORMAL);
		// The old chain sees the stop flag on its next 40 ms step, well within this delay, before
		// startMarqueen begins a new one.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startMarqueen();
			}
		}, 300);
	}
	
	public interface ChangeListener {
		void change();
	}
}
