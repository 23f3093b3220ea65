/*
 * Wraps one anti-aliased, round-capped Paint of a fixed color together with a radius, and draws
 * ink onto a Canvas, either as a caller-built Path or as one circle per stroke point.
 */
package cn.com.quarelor.word.bf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class SurperBrush {
	public static int MINI_BRUSH_WIDTH = 1;

	private Paint paint;
	private float width;

	public SurperBrush(int color, float width) {
		this.width = width;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setDither(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	/**
	 * 绘制一个笔迹点
	 * 
	 * @param canvas
	 * @param x
	 * @param y
	 * @param path
	 */
	public void drawCircle(Canvas canvas, float x, float y, Path path) {
		// The circle is added to the caller's Path and the whole Path is drawn, so shapes already
		// in it are drawn again.
		path.addCircle(x, y, width, Path.Direction.CW);
		canvas.drawPath(path, paint);
	}

	/**
	 * 绘制一段线
	 * 
	 * @param canvas
	 * @param path
	 */
	public void drawLinePath(Canvas canvas, Path path) {
		canvas.drawPath(path, paint);
	}

	/**
	 * 绘制一段点
	 * 
	 * @param canvas
	 * @param s
	 * @param startIndex
	 * @param endIndex
	 */
	public void drawPoints(Canvas canvas, InkStroke s, int startIndex,
			int endIndex, int countOfStroke, Path path) {

		int size = s.getPointList().size();
		// An empty stroke, or a range not inside 0..size-1, draws nothing; endIndex is inclusive.
		if (!(size > 0 && startIndex <= endIndex && startIndex >= 0 && endIndex < size))
			return;
		InkPoint tp;
		for (int i = startIndex; i <= endIndex; i++) {
			tp = s.getPointList().get(i);
			// 每个手写点的线宽不同
			path.addCircle(tp.x, tp.y, tp.width / 2, Path.Direction.CW);
		}
		// All the circles, each with a radius of half its point's width, are drawn with a single
		// drawPath call.
		canvas.drawPath(path, paint);
	}

	public float getWidth() {
		return width;
	}
}
