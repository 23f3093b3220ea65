/*
 * Draws a ring in one color with a quarter arc in a second color over it, as a progress-style
 * indicator. init reads both colors from the AroundCircleStyle attributes, onMeasure caches the
 * view size, and onDraw uses that size to center both shapes.
 */
package cn.com.quarelor.ldbook.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.com.quarelor.spbook.R;

/**
 * 自定义进度控件
 * 
 */
public class AroundCircle extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int pad = 10;
	private int cColor;
	private int aColor;
	private int myWidth;// 自己的宽度
	private int myHeight;// 自己的高度

	public AroundCircle(Context context) {
		super(context);

	}

	public AroundCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	/**
	 * 得到默认属性值
	 * @param attrs
	 */
	@SuppressLint("Recycle")
	private void init(AttributeSet attrs) {
		// Attributes at index 0 and 1 give the ring and arc colors; the single-argument
		// constructor skips this, so both colors stay 0.
		TypedArray t = getContext().obtainStyledAttributes(attrs,
				R.styleable.AroundCircleStyle);
		// AroundCircleStyle中第0、1个属性
		cColor = t.getColor(0, 999);
		aColor = t.getColor(1, 999);
		t.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// getMeasuredWidth/getMeasuredHeight report the size set by this measure.
		myWidth = this.getMeasuredWidth();
		// 计算内容所占的高度
		myHeight = this.getMeasuredHeight();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 设置画笔相关属性
		paint.setAntiAlias(true);
		paint.setColor(cColor);
		canvas.drawColor(Color.TRANSPARENT);
		paint.setStrokeWidth(20);
		paint.setStyle(Paint.Style.STROKE);

		// Radius is half the shorter side minus pad: a 200x100 view gives 100/2 - 10 = 40,
		// centered at (100, 50), and with stroke 20 the ring spans 30 to 50, touching the shorter
		// edges.
		canvas.drawCircle(myWidth / 2,
				myHeight / 2,
				(myWidth < myHeight ? myWidth : myHeight) / 2 - pad, paint);

		paint.setColor(aColor);
		RectF oval = new RectF();
		// Same radius as the ring, so for the 200x100 view the oval is left 60, top 10, right 140,
		// bottom 90.
		int r = (myWidth < myHeight ? myWidth : myHeight) / 2 - pad;
		oval.left = myWidth / 2 - r;
		oval.top = myHeight / 2 - r;
		oval.right = myWidth / 2 + r;
		oval.bottom = myHeight / 2 + r;
		// Sweeps 90° clockwise from 270° (12 o'clock) to 3 o'clock. The oval bounds the same
		// circle drawn above.
		canvas.drawArc(oval, 270, 90, false, paint);
	}
}
