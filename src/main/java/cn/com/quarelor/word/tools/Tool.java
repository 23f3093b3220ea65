/*
 * Base for drag tools: subclasses fill the public x1, y1, x2, y2 from the touch callbacks and draw
 * a preview from them at a scale.
 */
package cn.com.quarelor.word.tools;

import android.graphics.Canvas;

/**
 * 绘图工具: 记录拖动的起点(x1, y1)与当前点(x2, y2)
 */
public abstract class Tool {
	public float x1, y1, x2, y2;
	private ToolBox.ToolName name;

	public Tool(ToolBox.ToolName name) {
		this.name = name;
	}

	public ToolBox.ToolName getName() {
		return name;
	}

	public abstract void drawPreview(Canvas canvas, float scale);

	public abstract void touchStart(float x, float y);

	public abstract void touchMove(float x, float y);

	public abstract void touchEnd(float x, float y);
}
