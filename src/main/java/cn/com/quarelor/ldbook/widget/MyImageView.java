/*
 * Draws a pie sector that starts at twelve o'clock and sweeps clockwise by angle degrees. It
 * paints a blue sector with radius 25dp plus 8px, then a light grey sector with radius 25dp plus
 * 4px on top. This leaves a 4px blue band along the curved edge. The centre comes from the screen
 * size, not the view's own bounds. angle must be set before the first draw, since unboxing a null
 * Float throws.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.com.quarelor.word.util.DisplayUtil;

public class MyImageView extends View {

	int layoutwidth, layoutheight;

	private Float angle;

	private LinearLayout temperLayout;
	private int height;
	private int width;
	private Context context;

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

	}

	public MyImageView(Context context) {
		super(context);
		this.context = context;
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setAngle(Float angle) {
		this.angle = angle;

	}

	/**
	 * Unboxes the stored Float, so this throws if setAngle was never called or was given null.
	 */
	public float getAngle() {
		return angle;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// width is half the screen width and the centre x is half of that again, e.g. a 1080px
		// screen gives width 540 and a centre at x 270; the centre y is always 50dp.
		width = wm.getDefaultDisplay().getWidth()/2;
		height = DisplayUtil.dip2px(100);

		/** 创建画笔 */
		Paint paintA = new Paint();
		paintA.setStrokeWidth(8);
		paintA.setStyle(Paint.Style.FILL);
		paintA.setAntiAlias(true);
		paintA.setColor(0xff2D81C9);  //边框颜色

		RectF rectA = new RectF();
		// The outer sector's radius is 25dp plus 8px, so it extends 4px beyond the grey sector
		// drawn next.
		rectA.left = width / 2 - DisplayUtil.dip2px(25) - 8;
		rectA.right = width / 2 + DisplayUtil.dip2px(25) + 8;
		rectA.top = height / 2 - DisplayUtil.dip2px(25) - 8;
		rectA.bottom = height / 2 + DisplayUtil.dip2px(25) + 8;

		canvas.drawArc(rectA, -90, angle, true, paintA);  //绘制扇形

		Paint paintB = new Paint();
		paintB.setStyle(Paint.Style.FILL);
		paintB.setAntiAlias(true);
		paintB.setDither(true);
		paintB.setColor(0xffebebeb); //背景颜色
		paintB.setStrokeCap(Paint.Cap.SQUARE);
		/** 创建矩形 */
		RectF rectB = new RectF();
		// Drawn second with the same start and sweep, the grey sector covers the blue except for
		// the outer 4px ring, which gives the border effect.
		rectB.left = width / 2 - DisplayUtil.dip2px(25) - 4;
		rectB.right = width / 2 + DisplayUtil.dip2px(25) + 4;
		rectB.top = height / 2 - DisplayUtil.dip2px(25) - 4;
		rectB.bottom = height / 2 + DisplayUtil.dip2px(25) + 4;

		/** 绘制扇形 */

			canvas.drawArc(rectB, -90, angle, true, paintB);


	}

}
