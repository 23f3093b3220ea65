/*
 * Holds a straight segment between two end points in model coordinates, optionally dashed or
 * ending in an arrowhead. Both constructors widen the shape bounds by the stroke width. Drawing
 * calls drawPath first, which builds linePath and its paint only when no path is cached. Each draw
 * then transforms a copy, so the cached path stays unscaled. Moves, rescales, screen transforms
 * and setFlag clear the cache so the next draw rebuilds it, and the streaming obj2Json writes the
 * keys the JSON constructor reads.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import cn.com.quarelor.word.util.DisplayUtil;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONException;
import org.json.JSONObject;

public class StraightLine extends Shape {
	private float startX;
	private float startY;
	private float endX;
	private float endY;
	private boolean arrow;
	private PointF p1, p2;
	private Path linePath;
	/**
	 * Line style read from the JSON flag key: 1 draws dashed and any other value draws solid. It
	 * stays 0 when the key is absent.
	 */
	private int flag;

	/**
	 * A copy of the base paint made in drawPath; it is null until drawPath first runs, which is
	 * why every draw method calls drawPath before using it.
	 */
	private Paint mPaint;
	private Matrix matrix = new Matrix();

	public StraightLine(float x1, float y1, float x2, float y2, int color,
			float strokewidth, boolean isarrow) {
		super(color, strokewidth);
		this.startX = x1;
		this.startY = y1;
		this.endX = x2;
		this.endY = y2;
		this.arrow = isarrow;

		// Pads the bounds by the stroke width, moving the start up-left and the end down-right,
		// e.g. (10,20)-(50,60) with width 2 passes (8,18) and (52,62).
		compareShapeSize(x1 - strokewidth, y1 - strokewidth);
		compareShapeSize(x2 + strokewidth, y2 + strokewidth);
	}

	public StraightLine(JSONObject obj, float scale) {
		try {
			strokeWidth = Float.parseFloat(obj.getString("width")) * scale;
			// A width that is zero, or scales to zero, is replaced by 1.
			if (strokeWidth == 0)
				strokeWidth = 1;

			int red = obj.getInt("red");
			int green = obj.getInt("green");
			int blue = obj.getInt("blue");
			color = Color.rgb(red, green, blue);

			startX = Float.parseFloat(obj.getString("x1")) * scale;
			startY = Float.parseFloat(obj.getString("y1")) * scale;
			endX = Float.parseFloat(obj.getString("x2")) * scale;
			endY = Float.parseFloat(obj.getString("y2")) * scale;
			if (obj.has("flag")) {
				flag = obj.getInt("flag");
			}

			compareShapeSize(startX - strokeWidth, startY - strokeWidth);
			compareShapeSize(endX + strokeWidth, endY + strokeWidth);

			if (obj.has("type")) {
				String str = obj.getString("type");
				arrow = str.equals("arrow");
			}

		} catch (JSONException e) {
			// A missing or mistyped key stops parsing here; fields not yet read keep their
			// defaults.
			e.printStackTrace();
		}
	}

	@Override
	public void json2Obj() {

	}

	@Override
	public void transformScreen(float x, float y) {
		super.transformScreen(x, y);
		// Multiplies both end points by y/x (x 2 and y 1 halves them), then drops the path built
		// from the old coordinates.
		startX = startX / x * y;
		startY = startY / x * y;
		endX = endX / x * y;
		endY = endY / x * y;
		if (linePath != null) {
			linePath.reset();
			linePath = null;
		}

	}

	private void setArrow() {
		p1 = new PointF();
		p2 = new PointF();

		// Arrowhead from legs 10 and 20: length sqrt(500), about 22.36, and half-angle atan(0.5),
		// about 0.464 radians.
		double arrowLen = Math.sqrt(10 * 10 + 20 * 20);
		double angle = Math.atan(10 / 20.);

		// The line's direction is rotated by +angle and -angle, with the arrowhead length passed
		// along; each result is subtracted from the end point to give a barb tip.
		float[] rotVec = DisplayUtil.rotateVec(endX - startX,
				endY - startY, angle, true, arrowLen);

		float[] rotVec2 = DisplayUtil.rotateVec(endX - startX,
				endY - startY, -angle, true, arrowLen);

		p1.x = endX - rotVec[0];
		p1.y = endY - rotVec[1];

		p2.x = endX - rotVec2[0];
		p2.y = endY - rotVec2[1];

	}

	private void drawPath() {
		if (linePath == null) {
			mPaint = new Paint(paint);
			mPaint.setColor(color);
			if (flag == 1) {
				PathEffect effects = new DashPathEffect(new float[] { 15, 15 },
						1);
				mPaint.setPathEffect(effects);
			}
			linePath = new Path();
			linePath.moveTo(startX, startY);
			linePath.lineTo(endX, endY);
			// The barbs are extra subpaths from the end point, so a single drawPath call strokes
			// the shaft and both barbs with one paint.
			if (arrow) {
				setArrow();
				linePath.moveTo(endX, endY);
				linePath.lineTo(p1.x, p1.y);

				linePath.moveTo(endX, endY);
				linePath.lineTo(p2.x, p2.y);
			}
		}
	}

	@Override
	public void draw(Canvas canvas, float scale) {
		if (!isErased) {
			drawPath();
			mPaint.setStrokeWidth(strokeWidth * scale);
			matrix.reset();
			matrix.postScale(scale, scale);
			// Transforming a copy keeps linePath in model coordinates for later draws.
			Path path = new Path(linePath);
			path.transform(matrix);
			canvas.drawPath(path, mPaint);
		}

	}

	@Override
	public void draw(Canvas canvas, float scale, RectF mSectionRect) {
		if (!isErased) {
			drawPath();
			matrix.reset();
			matrix.postScale(scale, scale);
			// Scales, then shifts so the section's top-left lands at the canvas origin; the stroke
			// width here is left unscaled.
			matrix.postTranslate(-mSectionRect.left * scale, -mSectionRect.top
					* scale);
			Path path = new Path(linePath);
			path.transform(matrix);
			mPaint.setStrokeWidth(strokeWidth);
			canvas.drawPath(path, mPaint);
		}		
	}
	
	@Override
	public boolean drawBigger(Canvas canvas, RectF rectCrop) {
		if(!isErased) {
			drawPath();
			matrix.reset();
			matrix.postScale(FACTOR, FACTOR);
			matrix.postTranslate(-rectCrop.left * FACTOR, -rectCrop.top * FACTOR);
			Path path = new Path(linePath);
			path.transform(matrix);
			mPaint.setStrokeWidth(strokeWidth);
			canvas.drawPath(path, mPaint);
		}
		return true;
	}
	
	@Override
	public boolean drawBigger(Canvas canvas, RectF rectCrop, float oScale) {
		if(!isErased) {
			drawPath();
			matrix.reset();
			matrix.postScale(FACTOR * oScale, FACTOR * oScale);
			matrix.postTranslate(-rectCrop.left * FACTOR, -rectCrop.top * FACTOR);
			Path path = new Path(linePath);
			path.transform(matrix);
			mPaint.setStrokeWidth(strokeWidth);
			canvas.drawPath(path, mPaint);
		}
		return true;
	}

	@Override
	public void obj2Json(JsonGenerator g) throws Exception {
		if (isErased)
			return;
		g.writeStartObject();
		g.writeNumberField("width", strokeWidth * DisplayUtil.getScaleXLocalToWeb());
		// Channels come from the packed color by mask and shift, e.g. 0xFF336699 gives 51, 102 and
		// 153; alpha is not written.
		int red = (color & 0xFF0000) >> 16;
		int green = (color & 0xFF00) >> 8;
		int blue = (color & 0xFF);
		g.writeNumberField("red", red);
		g.writeNumberField("green", green);
		g.writeNumberField("blue", blue);
		// Arrow lines write no flag key, so reading one back leaves flag at 0.
		if (arrow)
			g.writeStringField("type", "arrow");
		else {
			g.writeStringField("type", "straight");
			g.writeNumberField("flag", flag);
		}

		// Coordinates are written as formatted strings scaled to web units, which the JSON
		// constructor parses with getString.
		g.writeStringField("x1",decimalFormat.format(startX* DisplayUtil.getScaleXLocalToWeb() ));
		g.writeStringField("y1",decimalFormat.format(startY* DisplayUtil.getScaleXLocalToWeb() ));
		g.writeStringField("x2",decimalFormat.format(endX* DisplayUtil.getScaleXLocalToWeb() ));
		g.writeStringField("y2",decimalFormat.format(endY* DisplayUtil.getScaleXLocalToWeb() ));
		
		g.writeEndObject();
	}

	@Override
	public JSONObject obj2Json() throws Exception {
		return null;
	}

	@Override
	public void moveTo(float x, float y) {
		startX += x;
		startY += y;
		endX += x;
		endY += y;
		shapeSize.left += x;
		shapeSize.right += x;
		shapeSize.top += y;
		shapeSize.bottom += y;
		linePath = null;
		
	}

	@Override
	public void scaleTo(float ffscale, RectF mTransformRect) {
		// Only the end point scales about the transform rectangle's top-left and the start stays
		// put, e.g. left 0, endX 100, factor 1.5 gives 150. The bounds' right and bottom then
		// follow the end point.
		strokeWidth *= ffscale;
		endX = mTransformRect.left + ((endX - mTransformRect.left) * ffscale);
		endY = mTransformRect.top + ((endY - mTransformRect.top) * ffscale);
		shapeSize.right = endX;
		shapeSize.bottom = endY;
		linePath = null;
	}

	@Override
	public void scaleEnd() {

	}

	@Override
	public boolean isContainPoints(float x1, float y1, float x2, float y2) {
		boolean isContain = false;
		// True only when the line's whole box lies inside the query rectangle. The rectangle is
		// used as given, so x1 must be below x2 and y1 below y2, because RectF.contains returns
		// false for an empty rectangle.
		RectF rect = new RectF(x1, y1, x2, y2);
		// Uses the smaller coordinates as the inner rectangle's top-left and the larger as its bottom-right.
		isContain = rect.contains(Math.min(startX, endX), Math.min(startY, endY),
				Math.max(startX, endX), Math.max(startY, endY));
		return isContain;

	}

	@Override
	public boolean isContainPath(Region mRe) {
		boolean flag;
		Region re = new Region();
		RectF r = new RectF();
		Path mPath = new Path();
		// Outlines the line as a quadrilateral whose corners are both end points shifted
		// diagonally by the stroke width each way.
		mPath.moveTo(startX - strokeWidth, startY - strokeWidth);
		mPath.lineTo(endX - strokeWidth, endY - strokeWidth);
		mPath.lineTo(endX + strokeWidth, endY + strokeWidth);
		mPath.lineTo(startX + strokeWidth, startY + strokeWidth);
		mPath.lineTo(startX - strokeWidth, startY - strokeWidth);

		mPath.computeBounds(r, true);
		re.setPath(mPath, new Region((int) r.left, (int) r.top, (int) r.right,
				(int) r.bottom));
		// When quickReject finds that the regions clearly don't touch, the result is false.
		// Otherwise op leaves the intersection in re and returns whether it is non-empty.
		flag = re.quickReject(mRe);
		return !flag && re.op(mRe, Region.Op.INTERSECT);
	}

	/**
	 * 1 means dashed. The cached path is cleared so the next draw rebuilds it.
	 */
	public void setFlag(int flag) {
		this.flag = flag;
		linePath = null;
	}

}
