/*
 * Shape is the base for stored drawing objects, holding stroke width, color, selection and erased
 * flags, and a bounding box, shapeSize, in local coordinates. Each constructor runs init, which
 * creates the shared paints once and starts shapeSize inverted so that compareShapeSize calls grow
 * it to the true bounds. Subclasses supply drawing, moving, scaling and serialization. setSelected
 * uses shapeSize for a quick in-or-out test and falls back to the subclass's isContainPoints for
 * partial overlap.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.bf.LinePointF;
import cn.com.quarelor.word.tools.ToolBox;

import java.text.DecimalFormat;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;

/**
 * 存储书写轨迹信息的JavaBean的基类
 * 
 */
public abstract class Shape {
	// 解析json的临时变量
	public static final String TYPE = "type";
	public static final String WIDTH = "width";
	public static final String RED = "red";
	public static final String GREEN = "green";
	public static final String BLUE = "blue";
	public static final String STARTX = "startX";
	public static final String STARTY = "startY";
	public static final String ISBIG = "isbig";
	public static final String ISWRITE = "isWrite";
	public static final String ISBOLD = "isbold";
	public static final String ALPHA = "alpha";
	public static final String HEIGHT = "height";
	public static final String ISERASER = "iseraser";
	public static final String TEXT = "text";
	public static final String SCALE = "scale";
	public static final String POINTS = "POINTS";
	public static final String ID = "id";
	public static final String SIZE = "size";
	public static final String NAME = "name";
	public static final String DATA = "data";
	public static final String TIME = "time";
	/**
	 * Magnification used by the subclasses' drawBigger; it is static and not final, so a change
	 * affects every shape.
	 */
	public static float FACTOR = 5f;
	/**
	 * Shared by all shapes and created once from ToolBox; subclasses copy it before setting their
	 * own color.
	 */
	protected static Paint paint;
	protected static Paint paintSelected;
	protected static Paint earsePaint;// 橡皮擦的画笔
	protected static DecimalFormat decimalFormat = new DecimalFormat("#.0");// 保留一位小数的格式(java.text.DecimalFormat.)
	protected float strokeWidth;// 用于绘制
	protected int color;// 用于绘制
	protected int isEraser;// 是否是橡皮擦
	protected RectF currentRect;
	/**
	 * Bounding box used by the selection tests; compareShapeSize grows it, and the subclasses
	 * shift or rescale it.
	 */
	protected RectF shapeSize;
	protected boolean isSelected;

	public RectF getCurrentRect() {
		return currentRect;
	}

	public void setCurrentRect(RectF currentRect) {
		this.currentRect = currentRect;
	}

	public RectF getShapeSize() {
		return shapeSize;
	}

	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * Oval and Rectangle skip drawing and saving while this is set; RemovedShape turns it on and
	 * off for undo and redo.
	 */
	protected boolean isErased;// 是否是已经擦除的对象

	public abstract void draw(Canvas canvas, float scale);

	public void draw(Canvas canvas, float scale, RectF currentRectF) {

	}

	/**
	 * 将当前的文件放大，返回放大结果
	 * 
	 * @param canvas
	 * @return
	 */
	public boolean drawBigger(Canvas canvas, RectF currentRectF) {
		return false;
	}
	
	/**
	 * 将当前的文件放大，返回放大结果
	 * 
	 * @param canvas
	 * @return
	 */
	public boolean drawBigger(Canvas canvas, RectF currentRectF,float oriScale) {
		return false;
	}

	/**
	 * json转对象
	 */
	public abstract void json2Obj();

	public abstract void obj2Json(JsonGenerator jsonGenerator) throws Exception;

	public abstract JSONObject obj2Json() throws Exception;

	/**
	 * 移动指定的距离
	 * 
	 * @param absoluteX
	 * @param absoluteY
	 */
	public abstract void moveTo(float absoluteX, float absoluteY);

	/**
	 * 缩放到指定的大小
	 * 
	 * @param value
	 * @param currentRectF
	 */
	public abstract void scaleTo(float value, RectF currentRectF);

	/**
	 * 缩放动作结束，进行相应的处理
	 */
	public abstract void scaleEnd();

	/**
	 * 当前对象是否包含在特定区域内
	 * 
	 * @param startX
	 * @param startY
	 * @param endX
	 * @param endY
	 * @return
	 */
	public abstract boolean isContainPoints(float startX, float startY,
			float endX, float endY);

	/**
	 * Rescales only the bounds; subclasses call this and then rescale their own points. msource
	 * must be non-zero, or the edges become infinite or NaN.
	 */
	public void transformScreen(float msource, float msTarget) {
		shapeSize.left = shapeSize.left / msource * msTarget;
		shapeSize.top = shapeSize.top / msource * msTarget;
		shapeSize.right = shapeSize.right / msource * msTarget;
		shapeSize.bottom = shapeSize.bottom / msource * msTarget;
	}

	public boolean contains(float x, float y) {
		return false;
	}

	public Shape() {
		init();
	}

	public Shape(int color, float strokewidth) {
		this.color = color;
		this.strokeWidth = strokewidth;
		init();
	}

	private void init() {
		if (paint == null) {
			// Each paint is created only while its static field is null, so the first shape built
			// fixes the paints for all later shapes.
			paint = new Paint(ToolBox.getInstance().getDrawPaint());
		}
		if (paintSelected == null) {
			paintSelected = new Paint(ToolBox.getInstance()
					.getDrawSelectedPaint());
		}
		if (earsePaint == null) {
			earsePaint = new Paint(ToolBox.getInstance().getEraserPaint());
		}
		// Bounds start inverted, with left and top at the screen size or the stored point and
		// right and bottom at 0, so the first compareShapeSize call replaces all four edges, e.g.
		// (1080,1920,0,0) followed by (10,20) gives (10,20,10,20).
		if (MyApplication.getPointF() == null) {
			shapeSize = new RectF(MyApplication.getDispalyMetrics().widthPixels,
					MyApplication.getDispalyMetrics().heightPixels, 0, 0);
		} else {
			shapeSize = new RectF(MyApplication.getPointF().x,
					MyApplication.getPointF().y, 0, 0);
		}
	}

	/**
	 * Widens each edge independently, so points may arrive in any order and the box always ends up
	 * holding every point passed.
	 */
	public void compareShapeSize(float startX, float startY) {
		if (startX < shapeSize.left) {
			shapeSize.left = startX;
		}
		if (shapeSize.right < startX) {
			shapeSize.right = startX;
		}
		if (startY < shapeSize.top) {
			shapeSize.top = startY;
		}
		if (shapeSize.bottom < startY) {
			shapeSize.bottom = startY;
		}
	}

	/**
	 * Three cases: bounds fully outside the selection give false, bounds strictly inside give
	 * true, and anything else defers to isContainPoints, e.g. selection (0,0,100,100) with bounds
	 * (90,10,150,50) goes to the subclass.
	 */
	public void setSelected(float startX, float startY, float endX, float endY) {
		boolean notContain = (shapeSize.right < startX)
				|| (shapeSize.bottom < startY) || (shapeSize.left > endX)
				|| (shapeSize.top > endY);
		if (notContain) {
			isSelected = false;
		} else if (shapeSize.left > startX && shapeSize.top > startY
				&& shapeSize.right < endX && shapeSize.bottom < endY) {// 当前形状是否在选择的矩形内部
			isSelected = true;
		} else {
			isSelected = isContainPoints(startX, startY, endX, endY);
		}
	}

	/**
	 * Returns false only when the bounds miss rect entirely; any overlap, including edges that
	 * just touch, returns true.
	 */
	public boolean isContained(RectF rect) {
		boolean notContained = (shapeSize.right < rect.left)
				|| (shapeSize.bottom < rect.top) || (shapeSize.left > rect.right)
				|| (shapeSize.top > rect.bottom);
		if (notContained) {
			return false;
		} else if (shapeSize.left > rect.left && shapeSize.top > rect.top
				&& shapeSize.right < rect.right
				&& shapeSize.bottom < rect.bottom) {
			return true;
		} else {
			return true;// 没写好
		}
	}

	public void setSelected(boolean selected) {
		this.isSelected = selected;
	}

	/**
	 * 缩放value这么多倍
	 * 
	 * @param value
	 * @param currentRectF
	 * @return
	 */
	public LinePointF scaleTo(LinePointF point, float value, RectF currentRectF) {
		// Scales the point's stroke and its offset from currentRectF's top-left, changing the
		// point in place and returning it, e.g. left 0, x 40 and value 2 give 80.
		point.setStrokeWidth(point.getStrokeWidth() * value);
		point.x = currentRectF.left + (point.x - currentRectF.left) * value;
		point.y = currentRectF.top + (point.y - currentRectF.top) * value;
		return point;
	}

	public boolean isErased() {
		return isErased;
	}

	public void setErased(boolean isErased) {
		this.isErased = isErased;
	}

	public boolean isContainPath(Region mre) {
		return false;
	}

}
