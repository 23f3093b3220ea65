/*
 * Turns sampled pen points into variable-width ink. The realtime helper interpolates quadratic
 * Bezier points between the latest samples. calPointParam derives each point's velocity from its
 * distance to the previous point, then its width from getPenSize. The drawPath methods walk a
 * point list forwards and then backwards, offsetting with BfTool.ot, to trace both edges of a
 * stroke outline as quadratic curves. Points are added and measured one at a time in order,
 * because calPointParam reads the point at index-1.
 */
package cn.com.quarelor.word.bf;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class StrokeTool {

	public static final int FACTOR = 5;

	public static float minPenWidth = 2.0f;

	/**
	 * 系统频率
	 */
	public static int dtime = 10;
	/**
	 * Created on the first getPaint call and reused afterwards, so any change a caller makes to it
	 * affects every later user.
	 */
	private static Paint paint;

	public static int alpha = 255; // 笔迹透明度

	/**
	 * 计算两点间的距离。
	 * 
	 * @param startx
	 *            起点x。
	 * @param starty
	 *            起点y。
	 * @param endx
	 *            终点x。
	 * @param endy
	 *            终点y。
	 * @return 两点间距离。
	 */
	private static float distance(float startx, float starty, float endx,
			float endy) {

		float x = Math.abs(endx - startx);
		float y = Math.abs(endy - starty);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 计算点集。
	 * 
	 * @param startPoint
	 *            起点。
	 * @param ctrlPoint
	 *            控制点。
	 * @param endPoint
	 *            终点。
	 * @param step
	 *            步骤。
	 */
	public static ArrayList bezierPoints(InkPoint startPoint,
			InkPoint ctrlPoint, InkPoint endPoint, float step,
			float interpolationFactor) {

		ArrayList pList = new ArrayList();

		// The sample grid is the larger pixel extent of the chord. From (0,0) to (10,4) the size
		// is 10, so t advances by 0.1 per index, and step 0.5 gives (int)(5+0.45) = 5 indexes. A
		// zero extent makes pointsSum 0 and returns an empty list.
		int sizeX = (int) Math.abs(endPoint.x - startPoint.x);
		int sizeY = (int) Math.abs(endPoint.y - startPoint.y);
		int size = Math.max(sizeX, sizeY);
		float inc = 1.0f / size;// 步长
		int pointsSum = (int) (size * step + 0.45); // 插值粒度
		InkPoint preP = new InkPoint();
		// 下标按浮点累加后取整
		float position = 0;
		int i = 0;
		// The index advances by interpolationFactor, accumulated as a float and truncated. With
		// 0.8 the indexes run 0,0,1,2,3,4,4 and stop at 5. Repeated indexes produce a repeated
		// point that the pixel check drops, so the example above keeps t = 0, 0.1, 0.2, 0.3 and
		// 0.4.
		while (i < pointsSum) {
			InkPoint p = new InkPoint();
			float tt = i * inc;
			p.x = calBezierMeta(startPoint.x, ctrlPoint.x, endPoint.x, tt);
			p.y = calBezierMeta(startPoint.y, ctrlPoint.y, endPoint.y, tt);
			// A point landing on the same whole-pixel coordinates as the last kept point is
			// skipped before its width and velocity are computed; the index still advances.
			if ((int) p.x == (int) preP.x && (int) p.y == (int) preP.y) {
				position += interpolationFactor;
				i = (int) position;
				continue;
			}
			// Width and velocity are blended along the same curve as position, so they change
			// smoothly across the three input points.
			p.width = calBezierMeta(startPoint.width, ctrlPoint.width,
					endPoint.width, tt);
			p.velocity = calBezierMeta(startPoint.velocity, ctrlPoint.velocity,
					endPoint.velocity, tt);

			pList.add(p);
			position += interpolationFactor;
			i = (int) position;
			preP = p;
		}
		return pList;
	}

	/**
	 * 二次贝塞尔公式
	 * 
	 * @param p0
	 * @param p1
	 * @param p2
	 * @param t
	 * @return
	 */
	public static float calBezierMeta(float p0, float p1, float p2, float t) {
		// Quadratic Bezier blend: t = 0 gives p0, t = 1 gives p2, and t = 0.5 gives (p0 + 2*p1 +
		// p2)/4.
		return (1 - t) * (1 - t) * p0 + 2 * t * (1 - t) * p1 + t * t * p2;

	}

	/**
	 * 计算笔画点的笔宽和速度属性
	 * 
	 * @param doodleStroke
	 * @param index
	 */
	public static void calPointParam(InkStroke doodleStroke, int index,
			float textSize, int type, float scale) {
		// A null stroke or an index outside the point list leaves everything unchanged.
		if (doodleStroke == null
				|| !(index < doodleStroke.getPointList().size() && index >= 0))
			return;
		// 初始笔画宽度
		float initStrokeWidth = 11 * scale / textSize;
		// 最大笔宽
		float lmtPenWidth = 26 * scale;

		// The divisor 11*scale/textSize is 2 for scale 1 and textSize 5.5, which halves the width
		// returned by getPenSize; the width limit passed on is 26*scale.
		InkPoint doodlePoint = doodleStroke.getPointList().get(index);
		int stokeSize = doodleStroke.getPointList().size();
		// The first point, or a lone point, gets no velocity and takes the width getPenSize gives
		// for index 0.
		if (index == 0 || stokeSize <= 1) {
			doodlePoint.width = getPenSize(doodleStroke, 0, lmtPenWidth)
					/ initStrokeWidth;
		} else if (stokeSize > 1) {

			// Velocity must be set before the width, because getPenSize reads this point's
			// velocity and the previous point's width. getPenSize also stores its undivided result
			// in the point, and the division below then replaces it.
			InkPoint previousPoint = doodleStroke.getPointList()
					.get(index - 1);
			// Type 1 uses a fixed factor of 5 in place of scale. With distance 3 and dtime 10 the
			// velocity is 3*5*100/10 = 150, and a dtime of 0 makes it infinite.
			if (type == 1) {
				doodlePoint.velocity = previousPoint.distance(doodlePoint)
						* 5 * 100 / dtime;
			} else {

				doodlePoint.velocity = previousPoint.distance(doodlePoint)
						* scale * 100 / dtime;
			}

			// 笔画宽度
			doodlePoint.width = getPenSize(doodleStroke, index, lmtPenWidth)
					/ initStrokeWidth;
		}
	}

	/**
	 * 绘制Path路径
	 * 
	 * @param steroke
	 * @param mStrokeWidth
	 * @param isRealTime
	 *            ：是不是实时笔迹
	 * @param opsf
	 */
	public static Path drawPath(List steroke, float mStrokeWidth,
			boolean isRealTime, float strokeInc, float opsf) {
		// Requires a non-empty list of PointF. The outline runs out along one edge and back along
		// the other, starting and ending at the first point.
		Path strokePath = new Path();

		int len = steroke.size();
		PointF tmpPoint;
		
		tmpPoint = (PointF) steroke.get(0);
		InkPoint pi = new InkPoint(tmpPoint.x, tmpPoint.y);
		InkPoint pi_1 = new InkPoint(pi.x, pi.y);

		InkPoint p = null;

		strokePath.moveTo(tmpPoint.x, tmpPoint.y);

		InkStroke doodleStroke;

		// Both stroke ends get width 2*mStrokeWidth; calPointParam is never run on them, so they
		// keep that width.
		pi.width = 2 * mStrokeWidth;

		doodleStroke = new InkStroke();
		doodleStroke.addPoint(pi);
		for (int i = 1; i < len; i++) {
			tmpPoint = (PointF) steroke.get(i);
			p = new InkPoint(tmpPoint.x, tmpPoint.y);
			// A point closer than 1 to the last kept point is dropped; pi only moves on when a
			// point is kept.
			if (distance(tmpPoint.x, tmpPoint.y, pi.x, pi.y) < 1) {
				continue;
			}

			doodleStroke.addPoint(p);
			// calPointParam receives mStrokeWidth as its textSize and strokeInc*opsf as its scale;
			// realtime strokes use the fixed velocity factor.
			int index = doodleStroke.getPointList().size();
			if (isRealTime) {
				calPointParam(doodleStroke, index - 1, mStrokeWidth,
						1, strokeInc * opsf);
			} else {
				calPointParam(doodleStroke, index - 1, mStrokeWidth,
						0, strokeInc * opsf);
			}

			// BfTool.ot takes the new point and the last kept point with their half-widths. Its
			// third and fourth values become the curve's control point, and the midpoint of its
			// first pair and second pair ends the segment.
			float[] ot = BfTool.ot(p.x, p.y, p.width / 2, pi.x, pi.y,
					pi.width / 2);
			float centerX = (ot[0] + ot[2]) / 2;
			float centerY = (ot[1] + ot[3]) / 2;
			strokePath.quadTo(ot[2], ot[3], centerX, centerY);
			pi = p;
		}

		// The backward pass starts a fresh stroke at the last point, so widths are recomputed from
		// that end while the opposite edge is traced.
		tmpPoint = (PointF) steroke.get(len - 1);
		pi = new InkPoint(tmpPoint.x, tmpPoint.y);
		pi.width = 2 * mStrokeWidth;// 末尾的宽度
		doodleStroke = new InkStroke();
		doodleStroke.addPoint(pi);
		strokePath.lineTo(pi.x, pi.y);
		for (int i = len - 1; i >= 0; i--) {
			tmpPoint = (PointF) steroke.get(i);
			p = new InkPoint(tmpPoint.x, tmpPoint.y);

			if (distance(tmpPoint.x, tmpPoint.y, pi.x, pi.y) < 1) {
				continue;
			}
			doodleStroke.addPoint(p);
			int index = doodleStroke.getPointList().size();
			if (isRealTime) {
				calPointParam(doodleStroke, index - 1, mStrokeWidth,
						1, strokeInc * opsf);
			} else {
				calPointParam(doodleStroke, index - 1, mStrokeWidth,
						0, strokeInc * opsf);
			}

			float[] ot = BfTool.ot(p.x, p.y, p.width / 2, pi.x, pi.y,
					pi.width / 2);
			float centerX = (ot[0] + ot[2]) / 2;
			float centerY = (ot[1] + ot[3]) / 2;

			strokePath.quadTo(ot[2], ot[3], centerX, centerY);
			pi = p;
		}

		// If the backward pass kept only the end point, every point lay within 1 of it, and a
		// circle of radius mStrokeWidth is drawn at the first point. Otherwise a line closes the
		// outline back to the first point.
		if (doodleStroke.getPointList().size() > 1) {
			strokePath.lineTo(pi_1.x, pi_1.y);
		} else {
			strokePath.addCircle(pi_1.x, pi_1.y, mStrokeWidth,
					Path.Direction.CW);
		}

		return strokePath;
	}

	/**
	 * 绘制Path路径
	 * 
	 * @param stroke
	 * @param p
	 */
	public static void drawPath(List stroke, Path p, float mStrokeWidth) {
		// Appends the same forward-and-back outline to the caller's Path. Unlike the other
		// drawPath, it drops points within 5 of the last kept one, uses scale 1, and adds no
		// closing line or circle. Requires a non-empty list.
		int size = stroke.size();
		PointF pf;

		pf = (PointF) stroke.get(0);
		InkPoint pi = new InkPoint(pf.x, pf.y);
		InkPoint pi_1 = pi;

		InkPoint tp;

		p.moveTo(pf.x, pf.y);

		InkStroke sd = new InkStroke();

		pi.width = 2 * mStrokeWidth;
		sd.addPoint(pi);
		for (int i = 1; i < size; i++) {
			pf = (PointF) stroke.get(i);
			tp = new InkPoint(pf.x, pf.y);
			if (distance(pf.x, pf.y, pi_1.x, pi_1.y) < 5) {
				pi = pi_1;
				continue;
			}

			sd.addPoint(tp);

			// The stroke holds only kept points, so size minus one is the new point's index, and
			// the entry before it is the previous kept point.
			calPointParam(sd, sd.getPointList().size() - 1, mStrokeWidth, 0, 1);

			float[] xy = BfTool.ot(tp.x, tp.y, tp.width / 2, pi_1.x, pi_1.y,
					pi_1.width / 2);
			float dx = xy[0];
			float dy = xy[1];
			float centerx = (dx + xy[2]) / 2;
			float centery = (dy + xy[3]) / 2;
			p.quadTo(xy[2], xy[3], centerx, centery);

			pi = tp;
			pi_1 = pi;
		}

		pf = (PointF) stroke.get(size - 1);
		pi = new InkPoint(pf.x, pf.y);
		pi.width = 2 * mStrokeWidth;
		pi_1 = pi;
		// Clearing lets the stroke be reused for the backward pass, so velocities and widths start
		// again from the last point.
		sd.clearPointList();
		sd.addPoint(pi);
		p.lineTo(pi.x, pi.y);
		for (int i = size - 1; i >= 0; i--) {

			pf = (PointF) stroke.get(i);
			tp = new InkPoint(pf.x, pf.y);

			if (distance(pf.x, pf.y, pi_1.x, pi_1.y) < 5) {
				pi = pi_1;
				continue;
			}

			sd.addPoint(tp);

			calPointParam(sd, sd.getPointList().size() - 1, mStrokeWidth, 0, 1);
			float[] xy = BfTool.ot(tp.x, tp.y, tp.width / 2, pi_1.x, pi_1.y,
					pi_1.width / 2);

			float dx = xy[0];
			float dy = xy[1];
			float centerx = (dx + xy[2]) / 2;
			float centery = (dy + xy[3]) / 2;

			p.quadTo(xy[2], xy[3], centerx, centery);

			pi = tp;
			pi_1 = pi;
		}
	}

	/**
	 * 获得画笔
	 * 
	 * @return 复用画笔
	 */
	public static Paint getPaint() {
		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.BLACK);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setDither(true);
			paint.setStrokeCap(Paint.Cap.ROUND);
		}
		return paint;
	}

	/**
	 * 产生笔互动画效果 笔锋
	 * 
	 * @param doodleStroke
	 * @param index
	 * @param lmtPenWidth
	 * @return
	 */
	public static float getPenSize(InkStroke doodleStroke, int index,
			float lmtPenWidth) {

		float penWidth = 0;

		// A non-first point of a multi-point stroke gets its width from its own velocity, the
		// previous point's width and the limit, and the result is written into that point.
		// Otherwise BfTool.getPenWidth(0, 0, 0) gives the start width and nothing is stored.
		if (index != 0 && doodleStroke.getPointList().size() > 1) {
			InkPoint p0 = doodleStroke.getPointList().get(index);

			InkPoint p1 = doodleStroke.getPointList().get(index - 1);
			penWidth = BfTool.getPenWidth(p0.velocity, p1.width, lmtPenWidth);
			doodleStroke.getPointList().get(index).width = penWidth;

		} else {
			penWidth = BfTool.getPenWidth(0, 0, 0);

		}
		return penWidth;
	}

	/**
	 * 在线算法
	 * 
	 * @param doodleStroke
	 * @param allPoints
	 * @param type
	 * @return
	 */
	public static List getRealtimePoints(InkStroke doodleStroke,
			InkStroke allPoints, int type) {
		// With three or more points, the curve starts at the last output point (or at the
		// third-last input when allPoints is empty), bends toward the second-last input and ends
		// at the newest one.
		List toPoints = new ArrayList();
		if (doodleStroke.getPointList().size() >= 3) {
			int allPtSize = doodleStroke.getPointList().size();

			int size = allPtSize - 1;

			InkPoint startPoint;

			doodleStroke.getPointList().get(0);

			if (allPoints.getPointList().size() <= 0)
				startPoint = doodleStroke.getPointList().get(
						allPtSize - 3);
			else
				startPoint = allPoints.getPointList().get(
						allPoints.getPointList().size() - 1);

			InkPoint middlePoint = doodleStroke.getPointList().get(
					size - 1);
			InkPoint endPoint = doodleStroke.getPointList()
					.get(size);

			// 不管来的时候如何，补上正在画的点，    毕塞尔插值
			if (type == 2) {
				// Type 2 samples at full step. Other types use half a step, which covers about
				// half the curve, as traced in bezierPoints.
				toPoints = bezierPoints(startPoint, middlePoint, endPoint, 1,
						0.8f);
			}
			// 不管来的时候如何，补上正在画的点，    半步长插值
			else {
				toPoints = bezierPoints(startPoint, middlePoint, endPoint, 0.5f,
						0.8f);
			}
		} else {
			// Below three points only type 2 gives output. One point is returned as is. Two points
			// give a curve from the first to the second, with the first as control, followed by
			// the second point itself. Other types return an empty list.
			if (type == 2) {
				// 前三个点来的时候，都是直接保存
				if (doodleStroke.getPointList().size() == 1) {
					toPoints.add(doodleStroke.getPointList().get(0));
				} else if (doodleStroke.getPointList().size() >= 2) {
					// 补上第一个点和第二个点之间的，然后加上第二个点。
					toPoints = bezierPoints(doodleStroke
							.getPointList().get(0), doodleStroke
							.getPointList().get(0), doodleStroke
							.getPointList().get(1), 1, 0.8f);
					toPoints.add(doodleStroke.getPointList().get(1));
				}
			}
		}
		return toPoints;
	}
}
