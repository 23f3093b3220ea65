/*
 * Draws a 2dp-tall rounded strip across the view's width, but only once content is non-null. The
 * content string itself is never drawn. Because setContent does not invalidate, the strip shows up
 * only on the view's next redraw.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.com.quarelor.word.util.DisplayUtil;

public class MergerView extends View {
	private Paint mPaint;

	private RectF mReact;

	private int height;

	private int rwidth;

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	private String content;

	public MergerView(Context context) {
		super(context);
		init();
	}

	public MergerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MergerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		height = DisplayUtil.convertDIP2PX(2);
		rwidth = DisplayUtil.convertDIP2PX(1);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(height);
		mReact = new RectF();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (content == null)
			return;
		mReact.set(0, 0, getWidth(), height);
		mPaint.setColor(Color.WHITE);
		// Both strips use the same rectangle, so the black one is painted exactly over the white
		// one.
		canvas.drawRoundRect(mReact, rwidth, rwidth, mPaint);
		mPaint.setColor(Color.BLACK);
		canvas.drawRoundRect(mReact, rwidth, rwidth, mPaint);
	}

}
