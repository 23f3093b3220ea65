package cn.com.quarelor.word.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 颜色选择项: 一个色块, 选中时外加一圈边框
 */
public class ColorItemView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int color = Color.BLACK;
	private boolean checked;

	public ColorItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public boolean isChecked() {
		return checked;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (40 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float r = Math.min(cx, cy) * 0.6f;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawCircle(cx, cy, r, paint);
		if (checked) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(r * 0.2f);
			canvas.drawCircle(cx, cy, r * 1.4f, paint);
		}
	}
}
