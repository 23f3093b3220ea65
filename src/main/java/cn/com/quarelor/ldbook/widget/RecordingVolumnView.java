/*
 * Draws one filled bar rising from the bottom, with a height that follows a level from 0 to 20.
 * setValue only stores the level, so callers must request the redraw themselves.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class RecordingVolumnView extends View {

	private Paint paint;
	
	private Rect rect = new Rect();
	
	private int value;

	public RecordingVolumnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public RecordingVolumnView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		paint = new Paint();
		paint.setStrokeWidth(8);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#B9D425"));
	}

	public void setValue(int x) {
		Log.e("DemoLayout", "setValue..." + " value:" + x);
		value = x;
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.e("DemoLayout", "onDraw...");
		
		// Integer division comes first: with viewHeight 150 each step is 7px, so level 20 fills
		// 140px and leaves 10px empty at the top. Before measuring, viewHeight is 0 and nothing
		// shows.
		int voiceHeight = viewHeight / 20 * value; 
		rect.left = 0;
		rect.top = viewHeight - voiceHeight;
		rect.right = viewWidth;
		rect.bottom = viewHeight;
		
		canvas.drawRect(rect, paint);
		
		Log.e("DemoLayout", "onDraw--rect.top:" + rect.top);
		Log.e("DemoLayout", "onDraw--voiceHeight:" + voiceHeight + ";viewHeight:" + viewHeight);
		Log.e("DemoLayout", "onDraw--finish");
	}
	
	private int viewHeight;
	
	private int viewWidth;
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Log.e("DemoLayout", "onMeasure...");
		// Sizes come from the measure specs, not from the measured dimensions.
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		Log.e("DemoLayout", "onMeasure, viewHeight:" + viewHeight + "; viewWidth :" + viewWidth);
	}
	
}
