/*
 * Oval draws and serializes an ellipse fitted between a start and an end corner, held in local
 * coordinates. Either constructor stores the corners and widens the inherited shapeSize bounds by
 * the stroke width. drawPath builds a cached Path and a Paint copied from the shared base paint.
 * Each draw variant copies that cached path, scales and shifts the copy, and scales the stroke
 * width to match, so the cache stays unscaled. moveTo, scaleTo and transformScreen change the
 * corners and set the cache to null so the next draw rebuilds it.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import cn.com.quarelor.word.util.DisplayUtil;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 椭圆形
 * 
 */
public class Oval extends Shape {
	private float startX;
	private float startY;
	private float endX;
	private float endY;

	/**
	 * Outline cached in unscaled coordinates; null means it must be rebuilt from the current
	 * corners before drawing.
	 */
	private Path linePath;
	/**
	 * Per-shape copy of the shared paint with this shape's color; created together with linePath,
	 * so it is non-null whenever linePath is.
	 */
	private Paint mPaint;
	private Matrix matrix = new Matrix();

	public Oval(float startX, float startY, float startX2, float startY2,
			int color, float strokeWidth) {
		super(color, strokeWidth);
		this.startX = startX;
		this.startY = startY;
		this.endX = startX2;
		this.endY = startY2;
		// The corners are padded by strokeWidth so the bounds cover the drawn stroke, e.g. start
		// (10,20), end (110,80) and width 3 give bounds (7,17,113,83) when starting from the
		// inverted initial bounds set up in Shape.
		compareShapeSize(startX - strokeWidth, startY - strokeWidth);
		compareShapeSize(endX + strokeWidth, endY + strokeWidth);
	}

	/**
	 * 由json数据创建
	 * @param item
	 * @param originScale
	 */
	public Oval(JSONObject item, float originScale) {
		JSONObject itemValue = item;
		try {
			// Every value is multiplied by originScale to reach local coordinates, and a width of
			// 0 becomes 1. If a key is missing, the JSONException is caught, later fields keep
			// their defaults and the bounds are not widened.
			strokeWidth = Float.parseFloat(itemValue.getString(WIDTH))
					* originScale;
			if (strokeWidth == 0) {
				strokeWidth = 1;
			}
			int red = itemValue.getInt(RED);
			int green = itemValue.getInt(GREEN);
			int blue = itemValue.getInt(BLUE);
			color = Color.rgb(red, green, blue);
			startX = Float.parseFloat(itemValue.getString("x1"))
					* originScale;
			startY = Float.parseFloat(itemValue.getString("y1"))
					* originScale;
			endX = Float.parseFloat(itemValue.getString("x2"))
					* originScale;
			endY = Float.parseFloat(itemValue.getString("y2"))
					* originScale;
			String type = "oval";
			if (itemValue.has(TYPE)) {
				type = itemValue.getString(TYPE);
			}
			// Bounds are widened only when type is absent or exactly "oval"; any other type string
			// leaves shapeSize at its initial value.
			if ("oval".equals(type)) {
				compareShapeSize(startX - strokeWidth, startY - strokeWidth);
				compareShapeSize(endX + strokeWidth, endY + strokeWidth);
			}
		} catch (JSONException e) {
		}
	}

	@Override
	public void transformScreen(float msource, float msTarget) {
		super.transformScreen(msource, msTarget);
		// Dividing by msource and multiplying by msTarget rescales a coordinate between screens,
		// e.g. 540 going from 1080 to 720 becomes 360; msource must be non-zero.
		startX = startX / msource * msTarget;
		startY = startY / msource * msTarget;
		endX = endX / msource * msTarget;
		endY = endY / msource * msTarget;
		if (linePath != null) {
			linePath.reset();
			linePath = null;
		}
	}

	private void drawPath() {
		// Path and paint are built only on the first call after a reset; addOval fits the ellipse
		// to RectF(startX, startY, endX, endY).
		if (linePath == null) {
			mPaint = new Paint(paint);
			mPaint.setColor(color);
			linePath = new Path();
			linePath.addOval(new RectF(startX, startY, endX, endY),
					Path.Direction.CCW);
		}
	}

	@Override
	public void draw(Canvas canvas, float scale) {
		if (!isErased) {// 判断是否已经被删除
			drawPath();
			matrix.reset();
			matrix.postScale(scale, scale);
			// Transforming a copy keeps linePath unscaled. Path.transform does not change the
			// stroke width, so that is scaled separately on the next line.
			Path temp = new Path(linePath);
			temp.transform(matrix);
			mPaint.setStrokeWidth(strokeWidth * scale);
			canvas.drawPath(temp, mPaint);
		}
	}

	@Override
	public void draw(Canvas canvas, float scale, RectF currentRectF) {
		if (!isErased) {
			drawPath();
			matrix.reset();
			matrix.postScale(scale, scale);
			// Scaling first and then shifting by the scaled corner maps currentRectF's top-left to
			// the canvas origin, e.g. scale 2, left 100 and x 150 give 300 - 200 = 100.
			matrix.postTranslate(-currentRectF.left * scale, -currentRectF.top
					* scale);
			Path temp = new Path(linePath);
			temp.transform(matrix);
			mPaint.setStrokeWidth(strokeWidth * scale);
			canvas.drawPath(temp, mPaint);
		}
	}

	@Override
	public boolean drawBigger(Canvas canvas, RectF currentRectF) {
		if (!isErased) {
			drawPath();
			matrix.reset();
			// FACTOR, 5 by default, is a fixed magnification; the method returns true whether or
			// not the shape was drawn.
			matrix.postScale(FACTOR, FACTOR);
			matrix.postTranslate(-currentRectF.left * FACTOR, -currentRectF.top
					* FACTOR);
			Path temp = new Path(linePath);
			temp.transform(matrix);
			mPaint.setStrokeWidth(strokeWidth * FACTOR);
			canvas.drawPath(temp, mPaint);
		}
		return true;

	};
	
	@Override
	public boolean drawBigger(Canvas canvas, RectF currentRectF, float scale) {
		if (!isErased) {
			drawPath();
			matrix.reset();
			// Coordinates are scaled by FACTOR times scale, while the offset and the stroke width
			// use FACTOR alone.
			matrix.postScale(FACTOR*scale, FACTOR*scale);
			matrix.postTranslate(-currentRectF.left * FACTOR, -currentRectF.top
					* FACTOR);
			Path temp = new Path(linePath);
			temp.transform(matrix);
			mPaint.setStrokeWidth(strokeWidth * FACTOR);
			canvas.drawPath(temp, mPaint);
		}
		return true;

	};

	@Override
	public void json2Obj() {

	}
	
	@Override
	public JSONObject obj2Json() throws Exception {
		return null;
	}

	@Override
	public void obj2Json(JsonGenerator jsonGenerator) throws Exception {
		// Erased shapes write nothing, so they drop out of the saved output.
		if (isErased)
			return;
		jsonGenerator.writeStartObject();
		jsonGenerator.writeNumberField("width", strokeWidth
				* DisplayUtil.getScaleXLocalToWeb());// 轨迹的线宽
		// Masks pull the RGB bytes out of the ARGB int, e.g. 0xFF336699 gives red 51, green 102
		// and blue 153; alpha is not written.
		int red = (color & 0x00ff0000) >> 16;
		int green = (color & 0x0000ff00) >> 8;
		int blue = color & 0x000000ff;
		jsonGenerator.writeNumberField("red", red);// 轨迹颜色对应的RGB值
		jsonGenerator.writeNumberField("green", green);
		jsonGenerator.writeNumberField("blue", blue);
		jsonGenerator.writeStringField("type", "oval");// 轨迹类型
		// Coordinates, y values included, are multiplied by the same X factor as the width and
		// written as strings with one decimal, e.g. 12.34 becomes "12.3".
		jsonGenerator.writeStringField("x1", decimalFormat.format(startX
				* DisplayUtil.getScaleXLocalToWeb()));// 轨迹的起始坐标
		jsonGenerator.writeStringField("y1", decimalFormat.format(startY
				* DisplayUtil.getScaleXLocalToWeb()));
		jsonGenerator.writeStringField("x2", decimalFormat.format(endX
				* DisplayUtil.getScaleXLocalToWeb()));// 轨迹的结束坐标
		jsonGenerator.writeStringField("y2", decimalFormat.format(endY
				* DisplayUtil.getScaleXLocalToWeb()));
		jsonGenerator.writeEndObject();
	}

	@Override
	public void moveTo(float absoluteX, float absoluteY) {
		// The arguments are offsets, not a target position: both corners and all bounds edges
		// shift by the same amount, which keeps them in step.
		startX += absoluteX;
		startY += absoluteY;
		this.endX += absoluteX;
		this.endY += absoluteY;
		shapeSize.left += absoluteX;
		shapeSize.right += absoluteX;
		shapeSize.top += absoluteY;
		shapeSize.bottom += absoluteY;
		this.linePath = null;
	}

	@Override
	public void scaleTo(float value, RectF currentRectF) {
		// Only the end corner is scaled about currentRectF's top-left, so the start corner stays
		// fixed, e.g. left 100, endX 200 and value 1.5 give 250. The bounds' right and bottom
		// become the end corner itself, without the stroke margin the constructors add.
		this.strokeWidth *= value;
		endX = currentRectF.left + (endX - currentRectF.left) * value;
		endY = currentRectF.top + (endY - currentRectF.top) * value;
		shapeSize.right = endX;
		shapeSize.bottom = endY;
		this.linePath = null;
	}

	@Override
	public void scaleEnd() {
	}

	@Override
	public boolean isContainPoints(float startX, float startY, float endXy,
			float endY) {
		// RectF.contains with four values is true only when the selection is non-empty, its left
		// and top are at most startX and startY, and its right and bottom are at least endX and
		// endY.
		RectF rect = new RectF(startX, startY, endXy, endY);
		return rect.contains(this.startX, this.startY, this.endX, this.endY);
	}

	@Override
	public boolean isContainPath(Region mre) {
		// Returns true when the filled ellipse overlaps mre. setPath turns the path into a region
		// clipped to its bounds truncated to ints, quickReject rules out disjoint regions, and op
		// leaves the intersection in re and reports whether it is non-empty.
		Region re = new Region();
		RectF r = new RectF();
		Path mPath = new Path();
		mPath.moveTo(startX, startY);
		mPath.addOval(new RectF(startX, startY, endX, endY),
				Path.Direction.CCW);
		mPath.computeBounds(r, true);
		re.setPath(mPath, new Region((int) r.left, (int) r.top, (int) r.right,
				(int) r.bottom));
		if (!re.quickReject(mre) && re.op(mre, Region.Op.INTERSECT)) {
			return true;
		}
		return false;
	}
}
