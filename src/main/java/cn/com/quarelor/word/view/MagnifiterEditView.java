/*
 * Shows a magnified part of the drawing and lets the user draw pen strokes or erase on it. Shapes
 * from the listener's history are rendered into an offscreen bitmap, scaled by the listener's
 * scale and offset by drawRect. Touches are mapped back into document coordinates. Pen strokes are
 * previewed on a second bitmap while moving, then committed on touch up to the main bitmap and to
 * the history as a SuperLine. Eraser strokes build a region, and one RemovedShape groups every
 * unerased shape that region hits. setViewGroup must be called before drawing or touching, since
 * both dereference the listener.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.bf.InkPoint;
import cn.com.quarelor.word.bf.InkStroke;
import cn.com.quarelor.word.bf.LinePointF;
import cn.com.quarelor.word.bf.StrokeTool;
import cn.com.quarelor.word.bf.SurperBrush;
import cn.com.quarelor.word.listener.MagnifiterListener;
import cn.com.quarelor.word.shapes.Line;
import cn.com.quarelor.word.shapes.RemovedShape;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.shapes.TextShape;
import cn.com.quarelor.word.tools.Tool;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.tools.ToolBox.ToolName;

import java.util.ArrayList;
import java.util.List;

/**
 * 放大的miniview
 */
public class MagnifiterEditView extends View {

	private Paint mPaint, clearPaint;
	private Path path = new Path();
	private MagnifiterListener viewGroup;
	private Bitmap mBitmap, mDrawBitmap;
	private Canvas mCanvas, mDrawCanvas;
	/**
	 * drawFlag true means mBitmap already holds the rendered shapes, and clearing it makes the
	 * next onDraw render them again; removeFlag marks a gesture refused on ACTION_DOWN; bgNeedFlag
	 * asks onDraw to re-render after an erase removed shapes.
	 */
	private boolean drawFlag = false, continueFlag, removeFlag,
			bgNeedFlag, needRefresh, needMove;
	/**
	 * 1 while the eraser tool is active and 0 for the pen; chosen on each ACTION_DOWN.
	 */
	private int earseFlag;
	/**
	 * Its left and top, divided by the scale, offset touch coordinates into document space.
	 */
	private RectF drawRect;
	private Path drawPath = new Path();
	private SurperBrush brush;
	private Paint paint;
	private float lastX, lastY;
	/**
	 * points holds view-pixel positions for the stroke preview, while sourcePoints holds the
	 * matching document positions stored in shapes.
	 */
	private List<PointF> points = new ArrayList<PointF>();
	private List<LinePointF> sourcePoints;
	private InkPoint lastPoint;
	/**
	 * leftx is the guide line's x, recomputed on every onDraw; margin pads the rectangles passed
	 * to invalidate.
	 */
	private int width, height, margin = 10, topLimit, leftx;
	/**
	 * Bounding box of the current pen stroke in view pixels, seeded on ACTION_DOWN and grown by
	 * resetDirtyRect.
	 */
	private Rect dirtyRect = new Rect();
	private MoveRunable moveRunable;
	private boolean showLine = true, filterFlag;
	private PointF lastPointF;
	private InkStroke oriStroke;
	private float maxHeight = 0;
	private PointF lastPointUpF;
	float previousX = 0, previousY = 0, previous1X = 0, previous1Y = 0;

	public MagnifiterEditView(Context context) {
		super(context);
		init();
	}

	public MagnifiterEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public int getLineX() {
		return leftx;
	}

	public void setFilterFlag(boolean filterFlag) {
		this.filterFlag = filterFlag;
	}

	/**
	 * Returns the largest y among the points of type-1 SuperLines in the history, or 0 when there
	 * is no history or no such line.
	 */
	public float getMaxHeight() {
		ShapesHistory shapesHistory = viewGroup.getShapesHistory();
		if (shapesHistory != null) {
			List<Shape> shapes = shapesHistory.getShapes();
			float maxheight = 0;
			for (Shape shape : shapes) {
				if (shape instanceof SuperLine) {
					SuperLine line = (SuperLine) shape;
					int type = line.getType();
					if (type == 1) {
						List<LinePointF> points = line.getPoints();
						for (LinePointF linePointF : points) {
							if (linePointF.y > maxheight) {
								maxheight = linePointF.y;
							}
						}
					}
				}
			}
			return maxheight;
		}

		return 0;
	}

	/**
	 * 计算最小的一个外接的矩形尺寸，便于重绘
	 * 
	 * @param eventX
	 * @param eventY
	 */
	private void resetDirtyRect(float eventX, float eventY) {
		// Only ever widens the box, so after each move it still covers every accepted point of the
		// stroke.
		dirtyRect.left = (int) Math.min(dirtyRect.left, eventX);
		dirtyRect.right = (int) Math.max(dirtyRect.right, eventX);
		dirtyRect.top = (int) Math.min(dirtyRect.top, eventY);
		dirtyRect.bottom = (int) Math.max(dirtyRect.bottom, eventY);
	}

	public void setViewGroup(MagnifiterListener viewGroup) {
		this.viewGroup = viewGroup;
	}

	/**
	 * 初始化画布和画笔属性
	 */
	private void init() {
		sourcePoints = new ArrayList<LinePointF>();
		mCanvas = new Canvas();
		mDrawCanvas = new Canvas();
		clearPaint = new Paint();
		clearPaint.setAntiAlias(true);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(5);
		mPaint.setColor(Color.BLACK);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// The bitmaps are created once; after reset() clears them, the next changed layout builds
		// new ones at the current size and asks for a full render.
		if (changed && mBitmap == null) {
			if (drawRect == null) {
				drawRect = new RectF();
			}
			width = right - left;
			height = bottom - top;
			mBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_4444);
			mCanvas.setBitmap(mBitmap);
			mDrawBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_4444);
			mDrawCanvas.setBitmap(mDrawBitmap);
			needDraw(drawRect);
		}

	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		reset();
	}

	/**
	 * Only wipes the bitmap and clears drawFlag, so the next onDraw re-renders whatever the
	 * history now holds.
	 */
	public void unDo() {
		if (mBitmap != null) {
			drawFlag = false;
			mBitmap.eraseColor(Color.TRANSPARENT);
			path.reset();
			invalidate();
		}
	}

	public void reDo() {
		if (mBitmap != null) {
			drawFlag = false;
			mBitmap.eraseColor(Color.TRANSPARENT);
			path.reset();
			invalidate();
		}
	}

	public void cleanDraw() {
		if (mBitmap != null) {
			// Unlike unDo and reDo, this also empties the history, so the re-render draws nothing.
			viewGroup.getShapesHistory().clearHistory();
			drawFlag = false;
			mBitmap.eraseColor(Color.TRANSPARENT);
			path.reset();
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap != null) {
			// Full render path: it draws on top of mBitmap without erasing it, so callers erase it
			// first, as needDraw, unDo and setDrawFlag do.
			if (needRefresh || (drawRect != null && !drawFlag)) {
				needRefresh = false;
				drawFlag = true;
				mCanvas.save();
				float scale = viewGroup.getScale();
				List<Shape> shapes = viewGroup.getShapesHistory().getShapes();
				for (Shape shape : shapes) {
					shape.drawBigger(mCanvas, drawRect, scale);
				}
				viewGroup.drawBigger(mCanvas, drawRect, scale);
				TextShape textShape = viewGroup.getShapesHistory()
						.getTextShape();
				if (textShape != null) {
					textShape.drawBigger(mCanvas, drawRect, scale);
				}
				mCanvas.restore();
				canvas.drawBitmap(mBitmap, 0, 0, null);
			} else if (paint != null) {
				// While the pen is active, the committed bitmap is shown with the stroke preview
				// layered over it.
				if (earseFlag == 0) {
					canvas.drawBitmap(mBitmap, 0, 0, null);
					canvas.drawBitmap(mDrawBitmap, 0, 0, null);
				} else {
					// After an erase removed shapes, mBitmap was already cleared, so only the
					// remaining shapes are drawn back.
					if (bgNeedFlag) {
						float scale = viewGroup.getScale();
						mCanvas.save();
						List<Shape> shapes = viewGroup.getShapesHistory()
								.getShapes();
						for (Shape shape : shapes) {
							shape.drawBigger(mCanvas, drawRect, scale);
						}
						mCanvas.restore();
						canvas.drawBitmap(mBitmap, 0, 0, null);
						bgNeedFlag = false;
					} else {
						// Otherwise the current eraser segment is painted straight onto the
						// committed bitmap.
						mCanvas.drawPath(path, paint);
						canvas.drawBitmap(mBitmap, 0, 0, null);
					}
				}
			} else {
				canvas.drawBitmap(mBitmap, 0, 0, null);
			}
			if (showLine) {
				// The guide sits a quarter width plus 10 px from the right; a width of 800 gives
				// 800 - 200 - 10 = 590.
				leftx = getWidth() - getWidth() / 4 - 10;
				canvas.drawLine(leftx, 0, leftx, getHeight(),
						ToolBox.getInstance().getPrePaint());
			}
		}
	}

	/**
	 * Euclidean distance in view pixels from the last accepted point.
	 */
	private float distinct(float sx, float sy) {
		float x = sx - lastX, y = sy - lastY;
		return (float) Math.sqrt((double) (x * x + y * y));
	}

	private void drawLine() {
		brush.drawLinePath(mDrawCanvas, drawPath);
		brush.drawLinePath(mDrawCanvas, mpath1);
	}

	private Path mpath1 = new Path();

	/**
	 * 移动过程中重置点集合，并调用invalidate重绘
	 * 
	 * @param x
	 * @param y
	 */
	public void touchMove(float x, float y, float x1, float y1) {
		// Points closer than 3 px are skipped; a move from (100,100) to (102,102) is about 2.83 px
		// and is ignored.
		float distinct = distinct(x, y);
		if (distinct > 3) {
			lastX = x;
			lastY = y;
			resetDirtyRect(x, y);
			points.add(new PointF(x, y));
			sourcePoints.add(new LinePointF(x1, y1, 0));
			toDraw(false);
			invalidate(dirtyRect.left - margin, dirtyRect.top - margin,
					dirtyRect.right + margin, dirtyRect.bottom + margin);
		}

	}

	private void drawCircle(float x, float y) {
		drawPath.reset();
		brush.drawCircle(mCanvas, x, y, drawPath);

	}

	/**
	 * Clears the preview bitmap and rebuilds the whole stroke from every point each time; a flag
	 * of true draws it onto the committed bitmap instead.
	 */
	private void toDraw(boolean flag) {
		drawPath.reset();
		mDrawCanvas.drawPaint(clearPaint);
		if (points.size() > 0) {
			StrokeTool.drawPath(points, drawPath, brush.getWidth());
			if (flag)
				brush.drawLinePath(mCanvas, drawPath);
			else
				brush.drawLinePath(mDrawCanvas, drawPath);
		}
	}

	public float convertSize() {
		// The factor equals 1/1024, so a screen 1080 px wide gives 1.0546875.
		float size_scall = 0.0009765625f;
		DisplayMetrics dm = MyApplication.getDispalyMetrics();
		float scal1 = dm.widthPixels * size_scall;
		return scal1;
	}

	public void touchUp(float x, float y, float x1, float y1) {
		// A stroke with a single point is committed as a dot drawn on the main bitmap.
		if (sourcePoints.size() == 1) {
			drawCircle(x, y);
		} else {
			LinePointF linePointF = sourcePoints.get(sourcePoints.size() - 1);
			// The final point is appended only when its truncated coordinates differ from the last
			// stored point, which avoids a duplicate end point.
			if ((int) x1 != (int) linePointF.x || (int) y1 != (int) linePointF.y) {
				sourcePoints.add(new LinePointF(x1, y1, 0));
			}
			toDraw(true);
		}
		// The points are copied into a new list, so clearing sourcePoints on the next ACTION_DOWN
		// leaves the stored line intact.
		SuperLine superLine = new SuperLine(new ArrayList<LinePointF>(
				sourcePoints), paint.getColor(), ToolBox.getInstance()
				.getBigSuperPenWidth(), showLine, 1);
		superLine.setCurrentRect(new RectF(ToolBox.drawRectf));
		viewGroup.getShapesHistory().addShape(superLine);
		viewGroup.refershReaderView(false, superLine);
		if (filterFlag) {
			superLine.setType(viewGroup.getType());
			superLine.setFormFlag(true);
		}
		viewGroup.refershUndoRedo();
		if (showLine)
			needMove();
		// A wider margin of 60 px is used here than during moves.
		int mMargin = this.margin + 50;
		invalidate(dirtyRect.left - mMargin, dirtyRect.top - mMargin,
				dirtyRect.right + mMargin, dirtyRect.bottom + mMargin);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		continueFlag = false;
		// Touches above the view's top are consumed and ignored.
		if (event.getY() < 0) {
			return true;
		}
		float scale = viewGroup.getScale();
		// Maps view pixels to document space; with scale 2 and drawRect.left 400, view x 100
		// becomes 100 / FACTOR / 2 + 200.
		float x = event.getX() / Shape.FACTOR / scale + drawRect.left / scale;
		float y = event.getY() / Shape.FACTOR / scale + drawRect.top / scale;
		if (filterFlag) {
			RectF rect = viewGroup.historyRect();
			// Each gesture picks the listener's type from whether its first point lies inside
			// historyRect.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				this.sourcePoints.clear();
				if (rect.contains(x, y))
					viewGroup.changeType(true);
				else
					viewGroup.changeType(false);
			}
			// In type 0, points outside the rectangle are refused: a down there cancels the
			// gesture, and later moves set continueFlag, which skips touchMove.
			if (viewGroup.getType() == 0) {
				if (!rect.contains(x, y)) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						this.sourcePoints.clear();
						removeFlag = true;
						return true;
					} else
						continueFlag = true;
				}
			}
			// In type 1, points inside the rectangle or above its top are refused in the same way.
			if (viewGroup.getType() == 1) {
				if (rect.contains(x, y) || y < rect.top) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						this.sourcePoints.clear();
						removeFlag = true;
						return true;
					} else
						continueFlag = true;
				}
			}

		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			viewGroup.removeCheck(0);
			removeFlag = false;
			// Cancels a pending move of the magnified view, so it cannot fire in the middle of a
			// new stroke.
			if (moveRunable != null) {
				moveRunable.shutDown();
			}

			points.clear();
			sourcePoints.clear();
			path = new Path();
			Tool brushTool = ToolBox.getInstance().getCurrentTool();
			if (ToolName.ERASER == brushTool.getName()) {
				paint = new Paint(ToolBox.getInstance().getEraserPaint());
				earseFlag = 1;
				// The eraser width is converted to view pixels; the circles below divide it back
				// to a document-space radius.
				paint.setStrokeWidth(paint.getStrokeWidth() * Shape.FACTOR * scale);
				path.moveTo(event.getX(), event.getY());
				lastX = event.getX();
				lastY = event.getY();
				sourcePoints.add(new LinePointF(x, y, 0));
				drawPath.reset();
				drawPath.moveTo(x, y);
				drawPath.addCircle(x, y, paint.getStrokeWidth() / 2 / Shape.FACTOR / scale,
						Direction.CW);
			} else {
				dirtyRect.set(0, 0, 0, 0);
				paint = new Paint(ToolBox.getInstance().getDrawPaint());
				earseFlag = 0;
				// The brush width is in view units (FACTOR times the big pen width), matching the
				// view-space points it draws.
				brush = new SurperBrush(paint.getColor(), ToolBox.getInstance()
						.getBigSuperPenWidth()
						* Shape.FACTOR);
				lastX = event.getX();
				lastY = event.getY();
				sourcePoints.add(new LinePointF(x, y, 0));
				points.add(new PointF(event.getX(), event.getY()));
				lastPoint = new InkPoint(lastX, lastY);
				mpath1.reset();
				dirtyRect.left = (int) lastX;
				dirtyRect.top = (int) lastY;
				dirtyRect.right = (int) lastX + margin;
				dirtyRect.bottom = (int) lastY + margin;
			}

			break;
		case MotionEvent.ACTION_UP:
			viewGroup.removeCheck(1);
			if (sourcePoints.size() != 0 && !removeFlag) {
				if (event.getX() >= leftx) {
					needMove = true;
				}

				if (earseFlag == 0) {
					touchUp(event.getX(), event.getY(), x, y);
				} else {
					drawPath.lineTo(x, y);
					drawPath.addCircle(x, y, paint.getStrokeWidth() / 2
							/ Shape.FACTOR / scale, Direction.CW);
					// Turns the eraser outline into a region clipped to its own bounds for the hit
					// tests.
					Region re = new Region();
					RectF r = new RectF();
					drawPath.computeBounds(r, true);
					re.setPath(drawPath, new Region((int) r.left, (int) r.top,
							(int) r.right, (int) r.bottom));
					Line line = new Line(new ArrayList<LinePointF>(
							sourcePoints), paint.getColor(), paint
							.getStrokeWidth()
							/ scale);
					List<Shape> removedShapes = new ArrayList<Shape>();

					int count = viewGroup.getShapesHistory().getShapes().size();
					// Walks from newest to oldest, skipping shapes already erased, and collects
					// each one the region touches.
					for (int i = count - 1; i >= 0; i--) {
						Shape shape = viewGroup.getShapesHistory().getShapes()
								.get(i);
						if (!shape.isErased()) {
							if (shape.isContainPath(re)) {
								removedShapes.add(shape);
							}
						}
					}
					// All hit shapes go into one RemovedShape history entry; the bitmap is wiped
					// so onDraw redraws only what remains.
					if (!removedShapes.isEmpty() && mBitmap != null) {
						mBitmap.eraseColor(Color.TRANSPARENT);
						viewGroup.getShapesHistory().addShape(
								new RemovedShape(removedShapes));
						viewGroup.refershUndoRedo();
						bgNeedFlag = true;
					}
					viewGroup.refershReaderView(bgNeedFlag, null);
					if (showLine)
						needMove();
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Crossing the guide line marks the view to be moved after the stroke ends.
			if (event.getX() >= leftx) {
				needMove = true;
			}

			if (removeFlag) {
				return true;
			}
			if (earseFlag == 0) {
				if (!continueFlag) {
					touchMove(event.getX(), event.getY(), x, y);
				}
			} else if (earseFlag == 1) {
				float x1 = event.getX();
				float y1 = event.getY();
				sourcePoints.add(new LinePointF(x, y, 0));
				// Smooths the eraser by drawing a quadratic curve to the midpoint; last (10,10)
				// and current (20,30) give control (10,10) and end (15,20).
				path.quadTo(lastX, lastY, (lastX + x1) / 2, (lastY + y1) / 2);
				mCanvas.drawPath(path, paint);
				invalidate();
				path.reset();
				// The next segment starts at that midpoint, so the segments join without gaps.
				path.moveTo((lastX + x1) / 2, (lastY + y1) / 2);
				lastX = x1;
				lastY = y1;

				// The document-space outline gains a circle at every point, so the erase region
				// covers the eraser's full width.
				drawPath.lineTo(x, y);
				drawPath.addCircle(x, y, paint.getStrokeWidth() / 2 / Shape.FACTOR / scale,
						Direction.CW);
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Only drops the references, without recycling, so the next changed layout creates new
	 * bitmaps.
	 */
	public void reset() {
		if (mBitmap != null) {
			mBitmap = null;
		}
		if (mDrawBitmap != null) {
			mDrawBitmap = null;
		}
	}

	private void needMove() {
		if (needMove) {
			moveRunable = new MoveRunable();
			// The move runs after 700 ms, and only if needMove was set during this stroke.
			postDelayed(moveRunable, 700);
		}

	}

	private class MoveRunable implements Runnable {
		/**
		 * Cleared by shutDown when a new touch starts, which turns a pending run into a no-op.
		 */
		boolean runFlag = true;

		MoveRunable() {
		}

		public void shutDown() {
			runFlag = false;
		}

		@Override
		public void run() {
			if (runFlag) {
				viewGroup.moveBiggerView();
				needMove = false;
			}
		}
	}

	public boolean isDrawFlag() {
		return drawFlag;
	}

	/**
	 * Always erases the bitmap; passing false makes the next onDraw render the shapes again.
	 */
	public void setDrawFlag(boolean drawFlag) {
		this.drawFlag = drawFlag;
		if (mBitmap != null) {
			mBitmap.eraseColor(Color.TRANSPARENT);
		}
	}

	public void needDraw(RectF drawRect) {
		this.drawRect = drawRect;
		// Before the first layout the size is zero, and onLayout makes this call itself once the
		// bitmaps exist.
		if (width != 0 && height != 0) {
			drawFlag = false;
			if (mBitmap != null) {
				mBitmap.eraseColor(Color.TRANSPARENT);
			}
			invalidate();
		}
	}

	public void setShowLine(boolean showLine) {
		this.showLine = showLine;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Recycling frees the pixel memory; the fields are set to null so later draws skip the
		// bitmaps.
		if (mDrawBitmap != null) {
			mDrawBitmap.recycle();
			mDrawBitmap = null;
		}
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
}
