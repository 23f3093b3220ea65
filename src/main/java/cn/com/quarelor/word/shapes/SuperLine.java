/*
 * Holds a freehand stroke as a list of LinePointF points, each with an optional width, in model
 * coordinates. The list and JSON constructors grow the bounds from the points, padding a lone
 * point by its width. Drawing builds a Path once with StrokeTool.drawPath, or a circle for a
 * single point, caches it in pPath1, and paints a transformed copy through the brush. Moving,
 * scaling and screen transforms edit the points in place and clear the cache. obj2Json writes the
 * points back, encoding color differently by file mode.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import cn.com.quarelor.word.bf.LinePointF;
import cn.com.quarelor.word.bf.StrokeTool;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperLine extends Shape {

	private Path pPath1;
	private cn.com.quarelor.word.bf.SurperBrush brush;
	private List<LinePointF> points = new ArrayList<LinePointF>();
	private int curStartIdx = 0;
	private int curEndIdx = 0;
	/**
	 * Product of every scaleTo factor so far, e.g. 2 then 1.5 gives 3. It is passed to
	 * StrokeTool.drawPath on each rebuild.
	 */
	private float zoomScale = 1.0f;
	private float mScale;
	private boolean isBig = false;
	/**
	 * When true, the streaming obj2Json writes widths and coordinates as stored, without the
	 * local-to-web scale.
	 */
	private boolean formFlag;

	private float pScale = 1.0f;
	Matrix matrix = new Matrix();

	private float lastX = 0f;
	private float lastY = 0f;
	
	private cn.com.quarelor.word.bf.InkStroke oriStroke;
	private cn.com.quarelor.word.bf.InkStroke curStroke;
	
	private int type;
	
	/**
	 * Empty line with color 0, width 0 and no points; brush stays null.
	 */
	public SuperLine() {
		super(0, 0);
	}

	public SuperLine(List<LinePointF> pointList, int color, float strokewidth,
			boolean isbig, float scale) {
		super(color, strokewidth);
		pScale = scale;
		// The caller's list itself is kept, so moves and transforms below change the caller's
		// points too.
		points = pointList;
		isBig = isbig;
		brush = new cn.com.quarelor.word.bf.SurperBrush(color, strokeWidth);
		for (LinePointF p : pointList) {
			// A lone point is padded by its own width on every side, e.g. (10,10) with width 3
			// gives (7,7)-(13,13). With more points only the centres count, so stroke thickness is
			// left out of the bounds.
			if (pointList.size() == 1) {
				compareShapeSize(p.x - p.getStrokeWidth(), p.y
						- p.getStrokeWidth());
				compareShapeSize(p.x + p.getStrokeWidth(), p.y
						+ p.getStrokeWidth());
			} else {
				compareShapeSize(p.x, p.y);
			}
		}
	}

	public void setFormFlag(boolean flag) {
		formFlag = flag;
	}

	public SuperLine(JSONObject obj, float scale) {
		try {
			strokeWidth = Float.parseFloat(obj.getString("width")) * scale;
			if (strokeWidth == 0)
				strokeWidth = 1;

			// Modes 9 and 10 store channels as fractions of 1; the other modes store 0–255
			// integers. Values are rounded, e.g. 0.5 * 255 = 127.5 gives 128. obj2Json must write
			// the same form.
			if (ToolBox.getInstance().getFileObject().getMode() == 9
					|| ToolBox.getInstance().getFileObject().getMode() == 10) {
				double red = obj.getDouble("red") * 255;
				double green = obj.getDouble("green") * 255;
				double blue = obj.getDouble("blue") * 255;
				color = Color.rgb((int) Math.round(red), (int) Math.round(green), (int) Math.round(blue));
			} else {
				int red = obj.getInt("red");
				int green = obj.getInt("green");
				int blue = obj.getInt("blue");
				color = Color.rgb(red, green, blue);
			}
			int isBig2 = 0;
			// An absent or null isbig counts as 0, so the line is not big.
			if (!obj.isNull("isbig")) {
				isBig2 = obj.getInt("isbig");
			}
			isBig = isBig2 == 1 ? true : false;
			brush = new cn.com.quarelor.word.bf.SurperBrush(color, strokeWidth);
			JSONArray array = obj.getJSONArray("points");
			for (int i = 0; i < array.length(); i++) {
				JSONObject temp = array.getJSONObject(i);
				float x = Float.parseFloat(temp.getString("cx")) * scale;
				float y = Float.parseFloat(temp.getString("cy")) * scale;
				if (temp.isNull("width")) {
					// A point without width stores 0, and obj2Json omits a zero width again, so
					// the round trip holds.
					points.add(new LinePointF(x, y, 0));
				} else {
					points.add(new LinePointF(x, y,
							(float) temp.getDouble("width") * scale));
				}

				// A single point's bounds are padded by its width, or by the line's stroke width
				// when the point has none.
				if (array.length() == 1) {
					compareShapeSize(x
							- (temp.isNull("width") ? strokeWidth
									: (float) temp.getDouble("width") * scale),
							y
									- (temp.isNull("width") ? strokeWidth
											: (float) temp.getDouble("width")
													* scale));
					compareShapeSize(x
							+ (temp.isNull("width") ? strokeWidth
									: (float) temp.getDouble("width") * scale),
							y
									+ (temp.isNull("width") ? strokeWidth
											: (float) temp.getDouble("width")
													* scale));
				} else {
					compareShapeSize(x, y);
				}
			}
		} catch (JSONException e1) {
			// A bad key stops parsing; points already read stay in the list.
			e1.printStackTrace();
		}
	}

	public void resetPath() {
		pPath1 = null;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public List<LinePointF> getPoints() {
		return points;
	}

	@Override
	public void transformScreen(float x, float y) {
		super.transformScreen(x, y);
		for (LinePointF p : points) {
			// Points and their widths are multiplied by y/x (x 2 and y 1 halves them); the cached
			// path used the old values, so it is dropped.
			p.x = p.x / x * y;
			p.y = p.y / x * y;
			p.setStrokeWidth(p.getStrokeWidth() / x * y);
		}
		if (pPath1 != null) {
			pPath1.reset();
			pPath1 = null;
		}
	}

	/**
	 * Synchronized and run only while pPath1 is null, so each cache clear causes one rebuild; the
	 * last argument is 5 divided by FACTOR.
	 */
	private synchronized void drawPath() {
		if (pPath1 == null) {
			pPath1 = StrokeTool.drawPath(points, strokeWidth, isBig, zoomScale, 5.0f
					/ FACTOR);
		}
	}

	@Override
	public void draw(Canvas canvas, float scale) {
		mScale = scale;
		if (!isErased) {
			matrix.reset();
			matrix.postScale(scale, scale);
			// A single point gets a fresh pPath1 passed to brush.drawCircle on every call,
			// replacing any cache. Two or more points reuse the cached path.
			if (points.size() == 1) {
				pPath1 = new Path();
				float x = points.get(0).x;
				float y = points.get(0).y;
				brush.drawCircle(canvas, x, y, pPath1);
			} else if (points.size() > 0) {
				drawPath();
			}
			Path path = new Path(pPath1);
			path.transform(matrix);
			brush.drawLinePath(canvas, path);
		}
	}

	@Override
	public void draw(Canvas canvas, float scale, RectF mSectionRect) {
		mScale = scale;
		if (!isErased && points.size() != 0) {

			matrix.reset();
			matrix.postScale(scale, scale);
			matrix.postTranslate(-mSectionRect.left * scale, -mSectionRect.top
					* scale);
			// Unlike the two-argument draw, a single point's circle path is built only when
			// nothing is cached.
			if (pPath1 == null) {
				if (points.size() == 1) {
					pPath1 = new Path();
					float x = points.get(0).x;
					float y = points.get(0).y;
					brush.drawCircle(canvas, x, y, pPath1);
				} else {
					drawPath();
				}
			}

			Path path = new Path(pPath1);
			path.transform(matrix);
			brush.drawLinePath(canvas, path);
		}
	}

	@Override
	public boolean drawBigger(Canvas canvas, RectF rectCrop, float oScale) {
		mScale = FACTOR;
		if (!isErased && points.size() != 0) {

			matrix.reset();
			// The path is scaled by FACTOR times oScale, while the shift uses FACTOR alone.
			matrix.postScale(FACTOR * oScale, FACTOR * oScale);
			matrix.postTranslate(-rectCrop.left * FACTOR, -rectCrop.top * FACTOR);
			if (pPath1 == null) {
				if (points.size() == 1) {
					pPath1 = new Path();
					float x = points.get(0).x;
					float y = points.get(0).y;
					brush.drawCircle(canvas, x, y, pPath1);
				} else {
					drawPath();
				}
			}

			Path path = new Path(pPath1);
			path.transform(matrix);
			brush.drawLinePath(canvas, path);
		}
		return true;
	}

	public void changeWidthScale(float scale, boolean paintColor) {
	}

	@Override
	public boolean drawBigger(Canvas canvas, RectF rectCrop) {
		mScale = FACTOR;
		if (!isErased && points.size() != 0) {

			matrix.reset();
			matrix.postScale(FACTOR, FACTOR);
			matrix.postTranslate(-rectCrop.left * FACTOR, -rectCrop.top * FACTOR);
			// This overload never builds the path; it draws whatever pPath1 an earlier draw call
			// cached.
			Path path = new Path(pPath1);
			path.transform(matrix);
			brush.drawLinePath(canvas, path);
		}
		return true;
	}

	@Override
	public void obj2Json(JsonGenerator g) throws Exception {
		if (!isErased) {
			g.writeStartObject();
				if (formFlag) {
					g.writeNumberField("width", strokeWidth);
				} else {
					g.writeNumberField("width", strokeWidth * DisplayUtil.getScaleXLocalToWeb());
				}
				
				int red = (color & 0xFF0000) >> 16;
				int green = (color & 0xFF00) >> 8;
				int blue = (color & 0xFF);
				// Modes 9 and 10 write fractions, e.g. red 51 becomes 0.2, the form the JSON
				// constructor reads back in those modes.
				if (ToolBox.getInstance().getFileObject().getMode() == 9
						|| ToolBox.getInstance().getFileObject().getMode() == 10) {
						g.writeNumberField("red", red / 255f);
						g.writeNumberField("green", green/255f);
						g.writeNumberField("blue", blue / 255f);

				} else {
					g.writeNumberField("red", red);
					g.writeNumberField("green", green);
					g.writeNumberField("blue", blue);
				}
				g.writeStringField("type", "line");
				g.writeStringField("id", "");
				if (isBig) {
					g.writeNumberField("isbig", 1);
				} else {
					g.writeNumberField("isbig", 0);
				}
				g.writeArrayFieldStart("points");
					for (LinePointF point : points) {
						g.writeStartObject();
						if(formFlag) {
							g.writeStringField("cx", decimalFormat.format(point.x));
							g.writeStringField("cy", decimalFormat.format(point.y));
						} else {
							g.writeStringField("cx", decimalFormat.format(point.x * DisplayUtil.getScaleXLocalToWeb()));
							g.writeStringField("cy", decimalFormat.format(point.y * DisplayUtil.getScaleXLocalToWeb()));
						}	
						// A zero width is left out, and the reader turns a missing width back into
						// 0.
						if (point.getStrokeWidth() != 0) {
							g.writeNumberField("width", formFlag ? point.getStrokeWidth() : point.getStrokeWidth() * DisplayUtil.getScaleXLocalToWeb());
						}
						g.writeEndObject();
					}
				g.writeEndArray();
			g.writeEndObject();
		}
	}

	@Override
	public void json2Obj() {

	}

	@Override
	public JSONObject obj2Json() throws Exception {
		// Unlike the streaming form, this always writes integer channels and web-scaled values,
		// whatever the mode and formFlag, and has no isbig key.
		JSONObject ob = new JSONObject();
		int red = (color & 0xFF0000) >> 16;
		int green = (color & 0xFF00) >> 8;
		int blue = (color & 0xFF);
		ob.put("width", strokeWidth * DisplayUtil.getScaleXLocalToWeb());
		ob.put("red", red);
		ob.put("green", green);
		ob.put("blue", blue);
		ob.put("type", "line");
		JSONArray pointArray = new JSONArray();
		for(int i = 0; i < points.size(); i++) {
			JSONObject obj = new JSONObject();
			LinePointF p = points.get(i);
			obj.put("cx", decimalFormat.format(p.x * DisplayUtil.getScaleXLocalToWeb()));
			obj.put("cy", decimalFormat.format(p.y * DisplayUtil.getScaleXLocalToWeb()));
			if (p.getStrokeWidth() != 0) {
				obj.put("width", p.getStrokeWidth() * DisplayUtil.getScaleXLocalToWeb());
			}
			pointArray.put(i, obj);
		}
		ob.put("points", pointArray);
		return ob;
	}

	@Override
	public void moveTo(float x, float y) {
		// Points move in place, so a list handed to the constructor sees the move as well.
		for (LinePointF p : points) {
			p.x += x;
			p.y += y;
		}		
		shapeSize.left += x;
		shapeSize.right += x;
		shapeSize.top += y;
		shapeSize.bottom += y;
		pPath1 = null;
	}

	@Override
	public void scaleTo(float ffscale, RectF mTransformRect) {
		for (LinePointF p : points) {
			scaleTo(p, ffscale, mTransformRect);
		}
		zoomScale *= ffscale;
		LinePointF p = new LinePointF(shapeSize.left, shapeSize.top, ffscale);
		p = scaleTo(p, ffscale, mTransformRect);
		// Right and bottom are set before left and top, because width() and height() read the old
		// edges. For example, a 20 by 10 box at factor 2 becomes 40 by 20, anchored at the scaled
		// corner.
		shapeSize.right = shapeSize.width() * ffscale + p.x;
		shapeSize.bottom = shapeSize.height() * ffscale + p.y;
		shapeSize.left = p.x;
		shapeSize.top = p.y;
		pPath1 = null;
	}

	@Override
	public void scaleEnd() {
	}

	@Override
	public boolean isContainPoints(float x1, float y1, float x2, float y2) {
		LogUtil.d("Line", "isContainPoints");
		boolean isContain = false;
		RectF rect = new RectF(x1, y1, x2, y2);
		// True as soon as any one point lies inside, whereas StraightLine needs its whole box
		// inside. RectF.contains counts the right and bottom edges as outside.
		for (PointF point : points) {
			if (rect.contains(point.x, point.y)) {
				isContain = true;
				break;
			}
		}
		return isContain;
	}


	@Override
	public boolean isContainPath(Region mRe) {
		boolean flag = false;
		Region re1 = new Region();
		RectF r = new RectF();
		// Reads pPath1 directly, so a draw call must have built it first.
		pPath1.computeBounds(r, true);
		re1.setPath(pPath1, new Region((int) r.left, (int) r.top,
				(int) r.right, (int) r.bottom));
		// A quick bounds test short-circuits. Otherwise op keeps the intersection in re1 and
		// reports whether it is non-empty.
		if (re1.quickReject(mRe)) {
			flag = false;
		} else {
			flag = re1.op(mRe, Region.Op.INTERSECT);
		}
		return flag;
	}

	public void shapeSizeChange(boolean isTransfer, float scale, float moveX,
			float moveY) {
		// True applies scale and then shift; false undoes it. For example, left 10 with scale 2
		// and move 5 gives 25, and (25 - 5) / 2 gives 10 back.
		if (isTransfer) {
			shapeSize.left = shapeSize.left * scale + moveX;
			shapeSize.right = shapeSize.right * scale + moveX;
			shapeSize.top = shapeSize.top * scale + moveY;
			shapeSize.bottom = shapeSize.bottom * scale + moveY;
		} else {
			shapeSize.left = (shapeSize.left - moveX) / scale;
			shapeSize.right = (shapeSize.right - moveX) / scale;
			shapeSize.top = (shapeSize.top - moveY) / scale;
			shapeSize.bottom = (shapeSize.bottom - moveY) / scale;
		}
	}
}
