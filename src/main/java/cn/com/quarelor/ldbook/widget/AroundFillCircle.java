/*
 * Draws a filled disc in one color inside a ring of another, both centered in the view and sized
 * from its shorter side. init reads the colors once, onMeasure caches the size, and onDraw draws
 * the ring and then the disc.
 */
package cn.com.quarelor.ldbook.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.com.quarelor.spbook.R;

public class AroundFillCircle extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int strokeW = 10;// 外框宽度
	private int cColor;// 外框颜色
	private int aColor;// 内圆颜色
	private int myWidth;// 自己的宽度
	private int myHeight;// 自己的高度

	public AroundFillCircle(Context context) {
		super(context);

	}

	public AroundFillCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	/**
	 * 得到默认属性值
	 * 
	 * @param attrs
	 */
	@SuppressLint("Recycle")
	private void init(AttributeSet attrs) {
		// Ring color comes from index 3 and disc color from index 2 of AroundCircleStyle; the
		// single-argument constructor skips this and both stay 0.
		TypedArray t = getContext().obtainStyledAttributes(attrs,
				R.styleable.AroundCircleStyle);
		// AroundCircleStyle中第3、2个属性
		cColor = t.getColor(3, 999);
		aColor = t.getColor(2, 999);
		t.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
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
		paint.setStrokeWidth(strokeW);
		paint.setStyle(Paint.Style.STROKE);

		// Ring radius is (shorter side - strokeW)/2: in a 100x80 view it is 35, and the 10px
		// stroke, centered on that radius, spans 30 to 40, so its outer edge meets the shorter
		// edges.
		canvas.drawCircle(myWidth / 2, myHeight / 2,
				(myWidth < myHeight ? myWidth - strokeW : myHeight - strokeW) / 2, paint);

		paint.setColor(aColor);
		paint.setStyle(Paint.Style.FILL);
		// Disc radius (shorter side - 2*strokeW)/2 is 30 for the same view, reaching exactly the
		// ring's inner edge, so no gap shows between them.
		canvas.drawCircle(myWidth / 2,
				myHeight / 2,
				(myWidth < myHeight ? myWidth - strokeW*2: myHeight - strokeW*2 ) / 2,
				paint);
	}
}
