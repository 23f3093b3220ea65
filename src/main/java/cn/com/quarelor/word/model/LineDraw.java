/*
 * Models a segment between two LinePointF points and classifies how two segments meet: coincident,
 * collinear overlap, shared endpoint, crossing or apart. The constructor stores the endpoints in
 * LinePointF order, and isOn, compareTo and getIntersect rely on that order. getIntersectPoint
 * turns the classification into a point, using getParam's line coefficients when segments cross.
 */
package cn.com.quarelor.word.model;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.bf.LinePointF;

public class LineDraw implements Comparable<LineDraw> {
	private LinePointF startPoint, endPoint;

	public LinePointF getP1() {return startPoint;}

	public LinePointF getP2() {
		return endPoint;
	}

	/**
	 * Swaps the arguments when needed so startPoint never compares greater than endPoint. Equal
	 * points are rejected, and the error texts come from string resources through MyApplication's
	 * context.
	 */
	public LineDraw(LinePointF startPoint, LinePointF endPoint) throws Exception {
		if (startPoint == null || endPoint == null)
			throw new NullPointerException(MyApplication.getContext().getString(R.string.word_point_empty));
		int c = startPoint.compareTo(endPoint);
		if (c == 0)
			throw new Exception(MyApplication.getContext().getString(R.string.word_line_same_start_end));
		if (c > 0) {
			this.startPoint = endPoint;
			this.endPoint = startPoint;
		} else {
			this.startPoint = startPoint;
			this.endPoint = endPoint;
		}
	}

	/**
	 * True only for a shared endpoint (3) or a crossing (4).
	 */
	public boolean checkOnly(LineDraw l) {
		int k = getIntersect(l);
		return k == 3 || k == 4;
	}

	/**
	 * 返回值：1 重合，2 共线重叠，3 有公共端点，4 相交，-1 不相交
	 */
	public int getIntersect(LineDraw l) {
		if (l == null)
			throw new NullPointerException(MyApplication.getContext().getString(R.string.word_params_not_null));
		int c = compareTo(l);
		LineDraw l1, l2;
		if (c == 0) {
			return 1;
		}

		// l1 is the segment whose start comes first, so the tests below only ask whether l2's
		// start or end lies on l1.
		if (c < 0) {
			l1 = this;
			l2 = l;
		} else {
			l1 = l;
			l2 = this;
		}

		// If l2 starts on l1 and its end is on l1's line, the segments are collinear: they touch
		// only if l1's end is l2's start, otherwise they overlap.
		if (l1.isOn(l2.startPoint)) {
			if (l1.isOnStraightLine(l2.endPoint)) {
				return l1.endPoint.equals(l2.startPoint) ? 3 : 2;
			} else {
				return l1.startPoint.equals(l2.startPoint)
						|| l1.endPoint.equals(l2.startPoint) ? 3 : 4;
			}
		}

		if (l1.isOn(l2.endPoint)) {
			if (l1.isOnStraightLine(l2.startPoint)) {
				return 2;
			} else {
				return l1.endPoint.equals(l2.endPoint) ? 3 : 4;
			}
		}

		//根据叉乘判断两线段是否相交
		//l2的两个端点分别以l1.startPoint为始点，如果都在l1的左手或右手，那么就不相交
		LinePointF v1 = LinePointF.getVector(l1.startPoint, l1.endPoint);
		LinePointF v2 = LinePointF.getVector(l1.startPoint, l2.startPoint);
		LinePointF v3 = LinePointF.getVector(l1.startPoint, l2.endPoint);
		float k1 = LinePointF.mathCrossProduct(v2, v1);
		float k3 = LinePointF.mathCrossProduct(v3, v1);
		// Collinear segments that share no point were not caught by the endpoint checks above.
		if (k1 == 0f && k3 == 0f)
			return -1;
		// A product at or below zero means l2's ends straddle or touch l1's line; the same test
		// with roles swapped must also pass for a crossing.
		k1 *= k3;

		//l1的两个端点分别以l2.startPoint为始点，如果都在l2的左手或右手，那么就不相交
		v1 = LinePointF.getVector(l2.startPoint, l2.endPoint);
		v2 = LinePointF.getVector(l2.startPoint, l1.startPoint);
		v3 = LinePointF.getVector(l2.startPoint, l1.endPoint);
		float k2 = LinePointF.mathCrossProduct(v2, v1);
		k2 *= LinePointF.mathCrossProduct(v3, v1);

		return k1 <= 0 && k2 <= 0 ? 4 : -1;
	}

	/**
	 * 获取两条直线交点坐标
	 */
	public static LinePointF getIntersectPoint(LineDraw l1, LineDraw l2) {
		int i = l1.getIntersect(l2);
		if (i == 3) {//有公共端点
			if (l1.startPoint.equals(l2.startPoint)
					|| l1.startPoint.equals(l2.endPoint)) {
				return l1.startPoint;
			} else if (l1.endPoint.equals(l2.startPoint)
					|| l1.endPoint.equals(l2.endPoint)) {
				return l1.endPoint;
			}
		}
		LinePointF f = null;
		if (i == 4) {//两线段有交点时求出交点
			float[] par1 = l1.getParam();
			float[] par2 = l2.getParam();
			float a1 = par1[0];
			float b1 = par1[1];
			float c1 = par1[2];
			float a2 = par2[0];
			float b2 = par2[1];
			float c2 = par2[2];

			// Solves both a*x+b*y+c=0 equations by Cramer's rule. For (0,0)-(2,2) {-2,2,0} and
			// (0,2)-(2,0) {2,2,-4}, m=-8, and x and y are both -8/-8=1.
			float m = (a1 * b2 - a2 * b1);
			if (m == 0f) {
				return null;
			} else {
				float x = (c2 * b1 - c1 * b2) / m;
				float y = (c1 * a2 - c2 * a1) / m;
				f = new LinePointF(x, y, 0f);
				return f;
			}
		}
		return null;
	}

	/**
	 * 参数，依次为a,b,c
	 */
	public float[] getParam() {
		float x1 = startPoint.x;
		float x2 = endPoint.x;
		float y1 = startPoint.y;
		float y2 = endPoint.y;
		//参数
		float a1 = y2 - y1;
		float b1 = (x1 - x2);
		float c1 = (x2 - x1) * y1 - (y2 - y1) * x1;
		// Makes b non-negative, or a non-negative when b is zero; (0,2)-(2,0) first gives
		// {-2,-2,4} and becomes {2,2,-4}.
		if (b1 < 0) {
			a1 *= -1;
			b1 *= -1;
			c1 *= -1;
		} else if (b1 == 0 && a1 < 0) {
			a1 *= -1;
			c1 *= -1;
		}
		return new float[]{a1, b1, c1};
	}

	@Override
	public int compareTo(LineDraw o) {
		if (o == null)
			throw new NullPointerException();
		int c = this.startPoint.compareTo(o.startPoint);
		return c < 0 ? -1 : (c == 0 ? this.endPoint.compareTo(o.endPoint) : 1);
	}

	/**
	 * 某一点是否在这条直线上
	 */
	public boolean isOnStraightLine(LinePointF point) {
		// An infinite gradient means a vertical segment, tested by x alone; otherwise the point
		// must satisfy dy equal to dx times k, compared exactly.
		float k = getGradient();
		return k == Double.POSITIVE_INFINITY || k == Double.NEGATIVE_INFINITY ? startPoint.x == point.x
				: (k == 0f ? startPoint.y == point.y
				: point.y - startPoint.y == (point.x - startPoint.x) * k);
	}

	/**
	 * 某一点是否在这条线段上
	 */
	public boolean isOn(LinePointF point) {
		// The point must also fall between startPoint and endPoint inclusive by LinePointF order.
		return isOnStraightLine(point) && startPoint.compareTo(point) <= 0
				&& endPoint.compareTo(point) >= 0;
	}

	//斜率
	public float getGradient() {
		return (endPoint.y - startPoint.y) / (endPoint.x - startPoint.x);
	}

	public static float mathCrossProduct(LineDraw l1, LineDraw l2) {
		return LinePointF.mathCrossProduct(l1.getVector(), l2.getVector());
	}

	public LinePointF getVector() {
		return LinePointF.getVector(startPoint, endPoint);
	}

}
