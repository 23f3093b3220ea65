/*
 * Tracks a drag as a start point and a current point and previews the straight line between them
 * with the toolbox's paint.
 */
package cn.com.quarelor.word.tools;

import android.graphics.Canvas;

/**
 * 画线工具(画笔、橡皮擦): 记录拖动的起点与当前点
 */
public class LineTool extends Tool {
	private ToolBox mToolBox;

	public LineTool(ToolBox toolBox, ToolBox.ToolName name) {
		super(name);
		mToolBox = toolBox;
	}

	@Override
	public void drawPreview(Canvas canvas, float scale) {
		// Points are in unscaled page units; scale maps them onto the canvas.
		canvas.drawLine(x1 * scale, y1 * scale, x2 * scale, y2 * scale, mToolBox.getDrawPaint());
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
