/*
 * Tracks a drag's two corners and previews their rectangle with the toolbox's paint.
 */
package cn.com.quarelor.word.tools;

import android.graphics.Canvas;

/**
 * 矩形工具: 记录拖动的起点与当前点
 */
public class RectangleTool extends Tool {
	private ToolBox mToolBox;

	public RectangleTool(ToolBox toolBox, ToolBox.ToolName name) {
		super(name);
		mToolBox = toolBox;
	}

	@Override
	public void drawPreview(Canvas canvas, float scale) {
		// min and max order the corners, so a drag from (50, 80) to (10, 20) draws the box (10,
		// 20)-(50, 80), times scale.
		canvas.drawRect(Math.min(x1, x2) * scale, Math.min(y1, y2) * scale,
				Math.max(x1, x2) * scale, Math.max(y1, y2) * scale, mToolBox.getDrawPaint());
	}

	@Override
	public void touchStart(float x, float y) {
		x1 = x;
		y1 = y;
		x2 = x;
		y2 = y;
	}

	@Override
	public void touchMove(float x, float y) {
		x2 = x;
		y2 = y;
	}

	@Override
	public void touchEnd(float x, float y) {
		x2 = x;
		y2 = y;
	}
}
