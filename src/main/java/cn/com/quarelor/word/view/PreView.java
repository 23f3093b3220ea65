/*
 * Draws a sample with ToolBox's shared paints and redraws whenever setType changes the type; TEXT
 * shows sample text, any other type a curve.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import cn.com.quarelor.word.tools.ToolBox;

/**
 * 画笔/字体设置的预览: 按当前颜色与粗细画一段曲线, 或按当前字号写一段文字
 */
public class PreView extends View {
	private ToolBox.ToolName type = ToolBox.ToolName.LINE;

	public PreView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setType(ToolBox.ToolName type) {
		this.type = type;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (type == ToolBox.ToolName.TEXT) {
			Paint paint = new Paint(ToolBox.getInstance().getTextPaint());
			// Adding a third of the text size to mid-height puts the baseline below centre, so the
			// glyphs sit roughly centred.
			canvas.drawText("文字预览", getWidth() / 10f, getHeight() / 2f + paint.getTextSize() / 3, paint);
		} else {
			// Works on a copy, so forcing STROKE here leaves ToolBox's paint untouched.
			Paint paint = new Paint(ToolBox.getInstance().getDrawPaint());
			paint.setStyle(Paint.Style.STROKE);
			Path path = new Path();
			float h = getHeight(), w = getWidth();
			path.moveTo(w / 10, h / 2);
			// S-curve across 10% to 90% of the width; at 200×100 it runs from (20,50) through
			// controls (70,20) and (130,80) to (180,50).
			path.cubicTo(w * 0.35f, h / 5, w * 0.65f, h * 4 / 5, w * 0.9f, h / 2);
			canvas.drawPath(path, paint);
		}
	}
}
