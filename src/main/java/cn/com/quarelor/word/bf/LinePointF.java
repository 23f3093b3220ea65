/*
 * Extends Android's PointF with a stroke width, adds vector helpers, and orders points by x then
 * y; equality follows that ordering, so the width never affects compareTo or equals.
 */
package cn.com.quarelor.word.bf;

import android.graphics.Point;
import android.graphics.PointF;

public class LinePointF extends PointF implements Comparable {
	private float strokeWidth;

	public LinePointF() {
		super();
	};

	public LinePointF(float x, float y, float strokeWidth) {
		super(x, y);
		this.strokeWidth = strokeWidth;
	}

	public LinePointF(Point p, float strokeWidth) {
		super(p);
		this.strokeWidth = strokeWidth;
	}

	/**
	 * 两点向量化
	 * 
	 * @param p1
	 * @param p2
	 * @return
	 */
	public static LinePointF getVector(LinePointF p1, LinePointF p2) {
		// Returns p1 minus p2 with width 0; for example (5,3) and (2,1) give (3,2).
		float x = p1.x - p2.x;
		float y = p1.y - p2.y;
		return new LinePointF(x, y, 0);
	}

	/**
	 * 向量求叉积
	 * 
	 * @param p1
	 * @param p2
	 * @return
	 */
	public static float mathCrossProduct(LinePointF p1, LinePointF p2) {
		// The z component of the 2D cross product: its sign tells which side of p1 the vector p2
		// lies on, and zero means they are parallel.
		return p1.x * p2.y - p1.y * p2.x;
	}

	public int compareTo(LinePointF p) {
		if (p == null)
			throw new NullPointerException();
		// Orders by x first, then by y: (1,5) against (1,3) gives 1, and (0,9) against (1,0) gives
		// -1.
		if (this.x > p.x || (this.x == p.x && this.y > p.y))
			return 1;
		else if (this.x == p.x && this.y == p.y)
			return 0;
		else
			return -1;
	}

	@Override
	public int compareTo(Object obj) {
		// An argument that is not a LinePointF fails the cast with ClassCastException.
		return this.compareTo((LinePointF) obj);
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = true;
		if (this != obj) {
			if (obj == null)
				return false;
			// Only an object of exactly this class can be equal, and then only when x and y both
			// match.
			if (this.getClass() != obj.getClass())
				return false;
			if (this.compareTo((LinePointF) obj) != 0)
				return false;
		}
		return result;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

}
