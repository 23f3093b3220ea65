/*
 * Paints with one anti-aliased, round-capped, round-joined paint of a fixed color, adding circles
 * to a path the caller supplies and then drawing it.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import cn.com.quarelor.word.view.InkStroke;

public class SurperBrush {
	public static int MINI_BRUSH_WIDTH = 1;

	
	private float width;

	private Paint mPaint;

	
	public SurperBrush(int color, float strokeWidth) {
		width = strokeWidth;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(color);

		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setDither(true);

		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}


	/**
	 * Adds a circle for each point from start through end inclusive, with diameter equal to that
	 * point's width, then draws the path once. An empty list or out-of-range indices draw nothing.
	 */
	public void drawPoints(Canvas canvas, InkStroke stroke, int start, int end,
			int nScale, Path cachePath) {
		
		int totalPoint = stroke.getPointList().size();
		if (totalPoint > 0 && start <= end && start >= 0 && end < totalPoint) {
			for (int i = start; i <= end; i++) {
				InkPoint p = stroke.getPointList().get(i);
				float x = p.x;
				float y = p.y;
				float w = p.width;
				cachePath.addCircle(x, y, w / 2, Path.Direction.CW);
			}
			canvas.drawPath(cachePath, mPaint);
		}
	}

	public void drawLinePath(Canvas canvas, Path pPath) {
		canvas.drawPath(pPath, mPaint);
	}
	
	public void drawCircle(Canvas canvas, float x, float y, Path mPath) {
		// The radius here is the full stored width, not half of it as in drawPoints.
		mPath.addCircle(x, y, width, Path.Direction.CW);
		canvas.drawPath(mPath, mPaint);
	}
	
	public float getWidth() {
		return width;
	}

}
