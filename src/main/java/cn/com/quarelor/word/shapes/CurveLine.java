/*
 * Represents a freehand stroke as a list of LinePointF points, each with its own width, plus the
 * colour and stroke width kept by Shape. drawPath lazily builds a cached Path of quadratic
 * segments through the midpoints of the points, with an arrowhead at the last point. Each draw or
 * drawBigger copies that path, maps it through the reused matrix and strokes it. Methods that move
 * or rescale points clear curvePath so the next draw rebuilds it. The JSON constructor and
 * obj2Json convert coordinates between local and web units, and modes 9 and 10 switch colour
 * channels to fractions.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import cn.com.quarelor.word.bf.LinePointF;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurveLine extends Shape {
	/**
	 * The list passed to the list constructor is kept, not copied, so moveTo, transformScreen and
	 * scaleTo change the caller's LinePointF objects in place.
	 */
	private List<LinePointF> points = new ArrayList<LinePointF>();

	/**
	 * Shared by all draw methods and reset at the start of each.
	 */
	Matrix matrix = new Matrix();
	private Paint mPaint;
	/**
	 * Cached outline in local unscaled coordinates; null means it must be rebuilt, and mPaint is
	 * created alongside it.
	 */
	private Path curvePath;

	public CurveLine() {
		super(0, 0);
	}

	/**
	 * A single point gets bounds extended by its own stroke width each way, so (10,10) with width
	 * 3 passes (7,7) and (13,13) to compareShapeSize; longer strokes pass each point as it is.
	 */
	public CurveLine(List<LinePointF> points, int color, float strokewidth, boolean isbig, float factor) {
		super(color, strokewidth);
		this.points = points;
		for (LinePointF pointF : points) {
			if (points.size() == 1) {
				compareShapeSize(pointF.x-pointF.getStrokeWidth(), pointF.y-pointF.getStrokeWidth());
				compareShapeSize(pointF.x+pointF.getStrokeWidth(), pointF.y+pointF.getStrokeWidth());
			} else
				compareShapeSize(pointF.x, pointF.y);
		}
	}

	public CurveLine(JSONObject jsonObject, float scaleValue) {
		super();
		try {
			// The stored width is multiplied by scaleValue; a zero result becomes 1.
			strokeWidth = Float.parseFloat(jsonObject.getString("width"))
					* scaleValue;
			if (strokeWidth == 0) {
				strokeWidth = 1;
			}
			
			// modes 9 and 10 store colour channels as fractions of 1
			if(ToolBox.getInstance().getFileObject().getMode() != 9 
									&& ToolBox.getInstance().getFileObject().getMode() != 10){
				int red = jsonObject.getInt("red");
				int green = jsonObject.getInt("green");
				int blue = jsonObject.getInt("blue");
				color = Color.rgb(red, green, blue);
			}else{
				// Fractions are rounded after scaling: 0.5 gives 128.
				double red = jsonObject.getDouble("red")*255;
				double green = jsonObject.getDouble("green")*255;
				double blue = jsonObject.getDouble("blue")*255;
				color = Color.rgb((int)Math.round(red), (int)Math.round(green), (int)Math.round(blue));
			}
			JSONArray jsonArray = jsonObject.getJSONArray("points");

			// cx and cy are numeric strings parsed with Float.parseFloat, whose
			// NumberFormatException is not caught here; a point whose width is missing or null
			// gets width 0.
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject object = jsonArray.getJSONObject(i);
				float cx = Float.parseFloat(object.getString("cx"))
						* scaleValue;
				float cy = Float.parseFloat(object.getString("cy"))
						* scaleValue;
				if(object.isNull("width"))
					points.add(new LinePointF(cx, cy, 0f));
				else
					points.add(new LinePointF(cx, cy, (float)object.getDouble("width")*scaleValue));
				// A lone point gets bounds grown by its own width, or by strokeWidth when that
				// width is null, as the list constructor does.
				if (jsonArray.length() == 1) {
					compareShapeSize(
							//prev
							cx - (object.isNull("width")?strokeWidth: ((float) object.getDouble("width")*scaleValue)),
							cy - (object.isNull("width")?strokeWidth: ((float) object.getDouble("width")*scaleValue)) );
					compareShapeSize(
							//next
							cx + (object.isNull("width")?strokeWidth: ((float) object.getDouble("width")*scaleValue)),
							cy + (object.isNull("width")?strokeWidth: ((float) object.getDouble("width")*scaleValue)) );

				} else {
					compareShapeSize(cx, cy);
				}
			}

		} catch (JSONException e) {
			// Points parsed before a failing key stay in the list.
			e.printStackTrace();
		}
	}

	public void resetPath() {
		curvePath = null;
	}

	public List<LinePointF> getPoints() {
		return points;
	}

	/**
	 * Points are rescaled from the old zoom to the new one, so lastScale 2, scale 3 and x 40 give
	 * 60; a lastScale of 0 yields infinite coordinates. The cached path is dropped afterwards.
	 */
	@Override
	public void transformScreen(float lastScale, float scale) {
		super.transformScreen(lastScale, scale);
		
		for(LinePointF pointF : points){
			pointF.x = pointF.x/lastScale*scale;
			pointF.y = pointF.y/lastScale*scale;
		}
		if(curvePath!=null){
			curvePath.reset();
			curvePath = null;
		}
	}

	/**
	 * Needs at least one point, since points.get(0) throws on an empty list. Each segment uses the
	 * previous point as control and the midpoint to the next point as its end, so
	 * (0,0),(10,0),(10,10) gives ends (5,0) then (10,5), and the curve stops short of the last
	 * point.
	 */
	private void drawPath() {
		if (null == curvePath) {
			mPaint = new Paint(paint);
			mPaint.setColor(color);
			curvePath = new Path();
			float preX = points.get(0).x;
			float preY = points.get(0).y;
			curvePath.moveTo(preX, preY);
			for (int i = 1; i <= points.size() - 1; i++) {
				LinePointF linePointF = points.get(i);
				float newX = linePointF.x;
				float newY = linePointF.y;
				curvePath.quadTo(preX, preY, (newX + preX) / 2, (newY + preY) / 2);
				preX = newX;
				preY = newY;
			}
			
			// Added only for two or more points. rotateVec gets the direction of the last segment,
			// angles of plus and minus atan(0.5), about 26.6 degrees, and length sqrt(500), about
			// 22.36. Each result is subtracted from the end point to give one barb tip. These
			// sizes are in local units, so the arrow grows with zoom.
			if(points.size() != 1){
				//绘制箭头
				PointF p1 = new PointF();
				PointF p2 = new PointF();
				float endx = points.get(points.size()-1).x;
				float endy = points.get(points.size()-1).y;
				float h = 20f;
				float l = 10f;
				//==计算外敲和底边==
				double arraow_len=Math.sqrt(l*l+h*h);
		      	double awrad=Math.atan(l/h);
		      	
				//通过向量旋转公式,将终点的坐标移到以前边点为原点,在通过旋转后再移回
				float startx = points.get(points.size()-2).x;
				float starty = points.get(points.size()-2).y;
				float[] arrXY_1= DisplayUtil.rotateVec(endx-startx, endy-starty, awrad, true, arraow_len);	
				float[] arrXY_2=DisplayUtil.rotateVec(endx-startx, endy-starty,-awrad, true,arraow_len);
				p1.x=endx-arrXY_1[0];
				p1.y=endy-arrXY_1[1];
				p2.x=endx-arrXY_2[0];
				p2.y=endy-arrXY_2[1];
				curvePath.moveTo(endx, endy);
				curvePath.lineTo(p1.x, p1.y);
				curvePath.moveTo(endx, endy);
				curvePath.lineTo(p2.x, p2.y);
			}
		}
	}

	/**
	 * Skipped for erased strokes. The cached path is copied before the transform so the cache
	 * stays in local coordinates, and the stroke width is scaled with it.
	 */
	@Override
	public void draw(Canvas canvas, float scale) {
		if(!isErased){
			matrix.reset();
			matrix.postScale(scale, scale);
			drawPath();
			Path pp = new Path(curvePath);
			pp.transform(matrix);
			mPaint.setStrokeWidth(strokeWidth * scale);
			canvas.drawPath(pp, mPaint);
		}
	}

	/**
	 * Guarded only by a non-empty point list. Scaling comes first and the translation is in scaled
	 * units, so scale 2, box left 100 and point x 150 land at 300 - 200 = 100.
	 */
	@Override
	public void draw(Canvas canvas, float scale, RectF currentScreenBox) {
		if(points.size() != 0){
			matrix.reset();
			matrix.postScale(scale, scale);
			matrix.postTranslate(-currentScreenBox.left * scale, -currentScreenBox.top * scale);
			drawPath();
			Path pp = new Path(curvePath);
			pp.transform(matrix);
			mPaint.setStrokeWidth(strokeWidth * scale);
			canvas.drawPath(pp, mPaint);
		}
	}
	
	/**
	 * The path is scaled by oriscale times FACTOR but shifted and stroked by FACTOR alone. There
	 * is no empty-list guard, so drawPath throws when there are no points. Always returns true.
	 */
	@Override
	public boolean drawBigger(Canvas canvas, RectF currentScreenBox, float oriscale) {
		matrix.reset();
		matrix.postScale(oriscale * FACTOR, oriscale * FACTOR);
		matrix.postTranslate(-currentScreenBox.left * FACTOR, -currentScreenBox.top * FACTOR);
		drawPath();
		Path pp = new Path(curvePath);
		pp.transform(matrix);
		mPaint.setStrokeWidth(strokeWidth * FACTOR);
		canvas.drawPath(pp, mPaint);
		return true;
	}

	/**
	 * Works like the screen-box draw with FACTOR as the scale, and returns true even when nothing
	 * is drawn.
	 */
	@Override
	public boolean drawBigger(Canvas canvas, RectF currentScreenBox) {
		if (points.size() != 0) {

			matrix.reset();
			matrix.postScale(FACTOR, FACTOR);
			matrix.postTranslate(-currentScreenBox.left * FACTOR, -currentScreenBox.top * FACTOR);
			drawPath();
			
			Path pp = new Path(curvePath);
			pp.transform(matrix);
			mPaint.setStrokeWidth(strokeWidth * FACTOR);
			canvas.drawPath(pp, mPaint);
		}
		
		return true;
	}

	@Override
	public void obj2Json(JsonGenerator jsonG) throws Exception {
		// Erased strokes write nothing at all to the stream.
		if (isErased)
			return;
		jsonG.writeStartObject();
		jsonG.writeNumberField("width",
				strokeWidth * DisplayUtil.getScaleXLocalToWeb());

		// Channels come from the packed colour, so 0xFF336699 gives 51, 102 and 153, which modes 9
		// and 10 write as 0.2, 0.4 and 0.6.
		int red = (this.color & 0xFF0000) >> 16;
		int green = (this.color & 0x00FF00) >> 8;
		int blue = (this.color & 0x0000FF);
		
		
		if(ToolBox.getInstance().getFileObject().getMode() != 9 
				&& ToolBox.getInstance().getFileObject().getMode() != 10){
			jsonG.writeNumberField("red", red);
			jsonG.writeNumberField("green", green);
			jsonG.writeNumberField("blue", blue);
		}else{
			jsonG.writeNumberField("red", red/255f);
			jsonG.writeNumberField("green", green/255f);
			jsonG.writeNumberField("blue", blue/255f);
		}
			
		
		jsonG.writeStringField("type", "curve");
		jsonG.writeStringField("id", "");
		jsonG.writeArrayFieldStart("points");
		for (LinePointF linePointF : points) {
			jsonG.writeStartObject();
			// Both x and y are scaled by the X local-to-web factor and formatted as strings by
			// decimalFormat. A width is written only when nonzero, and the JSON constructor reads
			// it back as 0.
			jsonG.writeStringField("cx", decimalFormat.format(linePointF.x
					* DisplayUtil.getScaleXLocalToWeb()));
			jsonG.writeStringField("cy", decimalFormat.format(linePointF.y
					* DisplayUtil.getScaleXLocalToWeb()));
			if (linePointF.getStrokeWidth() != 0) {
				jsonG.writeNumberField("width", linePointF.getStrokeWidth()
						* DisplayUtil.getScaleXLocalToWeb());
			}
			jsonG.writeEndObject();
		}
		jsonG.writeEndArray();
		jsonG.writeEndObject();
	}

	@Override
	public void json2Obj() {

	}

	@Override
	public JSONObject obj2Json() throws Exception {
		// Always writes integer channels whatever the mode, writes no id, and does not check
		// isErased.
		JSONObject jsonObject = new JSONObject();
		int red = (this.color & 0xFF0000) >> 16;
		int green = (this.color & 0x00FF00) >> 8;
		int blue = (this.color & 0x0000FF);
		jsonObject.put("width",
				strokeWidth * DisplayUtil.getScaleXLocalToWeb());
		jsonObject.put("red", red);
		jsonObject.put("green", green);
		jsonObject.put("blue", blue);
		jsonObject.put("type", "curve");
		JSONArray jsonArray = new JSONArray();

		for (int i = 0; i < points.size(); ++i) {
			JSONObject object = new JSONObject();
			LinePointF linePointF = points.get(i);
			object.put("cx", decimalFormat.format(linePointF.x
					* DisplayUtil.getScaleXLocalToWeb()));
			object.put("cy", decimalFormat.format(linePointF.y
					* DisplayUtil.getScaleXLocalToWeb()));
			if (linePointF.getStrokeWidth() != 0) {
				object.put("width", linePointF.getStrokeWidth()
						* DisplayUtil.getScaleXLocalToWeb());
			}
			jsonArray.put(i, object);
		}
		jsonObject.put("points", jsonArray);
		return jsonObject;
	}

	@Override
	public void moveTo(float dx, float dy) {
		// Shifts every point and the bounding box by the same amount, then drops the path.
		for (LinePointF pointF : points) {
			pointF.x += dx;
			pointF.y += dy;
		}
		shapeSize.left += dx;
		shapeSize.right += dx;
		shapeSize.top += dy;
		shapeSize.bottom += dy;
		curvePath = null;
	}
	
	@Override
	public void scaleTo(float scale, RectF currentScreenBox) {
		// Each point goes through the inherited scaleTo helper.
		for (LinePointF pointF : points) {
			scaleTo(pointF, scale, currentScreenBox);
		}
		LinePointF linePointF = new LinePointF(shapeSize.left, shapeSize.top, scale);
		linePointF = scaleTo(linePointF, scale, currentScreenBox);
		// right and bottom are computed before left and top are overwritten, because width() and
		// height() must still see the old box; a box 20 wide at scale 2 ends 40 past the new left.
		shapeSize.right = shapeSize.width()*scale+linePointF.x;
		shapeSize.bottom = shapeSize.height()*scale+linePointF.y;
		shapeSize.left = linePointF.x;
		shapeSize.top = linePointF.y;
		curvePath = null;
	}

	@Override
	public void scaleEnd() {

	}

	@Override
	public boolean isContainPoints(float lastX, float lastY, float sx, float sy) {
		LogUtil.d("Line", "isContainPoints");
		// RectF.contains is false for every point unless lastX is below sx and lastY is below sy,
		// so the corners must come top-left first. Only stored points are tested, not the segments
		// between them.
		RectF rectF = new RectF(lastX, lastY, sx, sy);
		for (PointF pointF : points) {
			if (rectF.contains(pointF.x, pointF.y))
				return true;
		}
		return false;
	}

	@Override
	public boolean isContainPath(Region r) {
		// Needs curvePath built by a draw since the last reset, or it fails on null; the path is
		// in local coordinates. quickReject skips disjoint bounds cheaply, then op intersects the
		// path region with r in place and returns whether the result is non-empty.
		Region region = new Region();
		RectF rectF = new RectF();
		curvePath.computeBounds(rectF, true);
		region.setPath(curvePath, new Region(
				(int) rectF.left, (int) rectF.top,
				(int) rectF.right, (int) rectF.bottom));
		return !region.quickReject(r) && region.op(r, Region.Op.INTERSECT);
	}

	public void shapeSizeChange(boolean needscale, float mScaleFactor, float transformX, float transformY) {
		
		// True maps each edge as v * mScaleFactor + offset and false undoes it, so left 10 with
		// factor 2 and offset 5 becomes 25 and returns to 10; a factor of 0 divides by zero in the
		// reverse branch.
		if (needscale) {
			shapeSize.left = shapeSize.left * mScaleFactor+transformX;
			shapeSize.right = shapeSize.right * mScaleFactor + transformX;
			shapeSize.top =shapeSize.top * mScaleFactor+ transformY;
			shapeSize.bottom =shapeSize.bottom * mScaleFactor+ transformY;
		}else{
			shapeSize.left = (shapeSize.left-transformX)/mScaleFactor;
			shapeSize.right = (shapeSize.right-transformX)/mScaleFactor;
			shapeSize.top =(shapeSize.top- transformY)/mScaleFactor;
			shapeSize.bottom =(shapeSize.bottom- transformY)/mScaleFactor;
		}
	}
}
