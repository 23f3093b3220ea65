/*
 * Turns touch input into drawings on an offscreen bitmap and records each finished drawing as a
 * shape in a ShapesHistory, which onDraw can later repaint. touchDown, touchMove and touchUp
 * branch the same way: ToolBox modes above 0 other than 7 draw a line, rectangle or oval; the
 * TEXT, RECT and TEXT_RECT tools pass the gesture to the current Tool and select shapes; the
 * ERASER removes the shapes its sweep crosses; any other tool draws a freehand ink stroke. The
 * coordinates x1, y1, x2 and y2 are shared by all three touch methods and by onDraw, and some
 * values act as markers. Before any touch arrives, setPageView, setShapesHistory, setDrawCanvas
 * and setPatchArea must all have been called.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.media.ThumbnailUtils;
import android.view.View;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.bf.BfTool;
import cn.com.quarelor.word.bf.InkPoint;
import cn.com.quarelor.word.bf.InkStroke;
import cn.com.quarelor.word.bf.LinePointF;
import cn.com.quarelor.word.bf.StrokeTool;
import cn.com.quarelor.word.bf.SurperBrush;
import cn.com.quarelor.word.listener.ScaleListener;
import cn.com.quarelor.word.shapes.CurveLine;
import cn.com.quarelor.word.shapes.Line;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.Oval;
import cn.com.quarelor.word.shapes.Rectangle;
import cn.com.quarelor.word.shapes.RemovedShape;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.StraightLine;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.shapes.TextShape;
import cn.com.quarelor.word.tools.Tool;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class DistinctView extends View {
    private static final String TAG = "DistinctView";
    /**
     * lastX/lastY hold the last freehand point that was accepted, in view coordinates; touchMove
     * measures the distance from here to decide whether a new point is far enough away to keep.
     */
    private float lastX;// 记录上一次绘画结束位置的x坐标
    private float lastY;// 记录上一次绘画结束位置的y坐标
    /**
     * These four hold drag coordinates in view space. x2/y2 also act as markers: touchUp sets them
     * to -1 after a shape is committed so onDraw stops drawing the preview, and touchDown sets
     * them to 0 so the tool branches can tell that no drag has happened.
     */
    private float x1;//直线起点x坐标
    private float x2;//直线结束点x坐标
    private float y1;//直线起点y坐标
    private float y2;//直线结束点y坐标
    /**
     * Start of a line, rectangle or oval drag in source coordinates, captured in touchDown; the
     * shape stored in history is built from these, while x1/y1 are only used for on-screen
     * drawing.
     */
    private float sourceX1;
    private float sourceY1;
    private int width;//当前视图的宽度
    private int height;//当前视图的高度
    /**
     * When false, onDraw clears mBitmap and repaints every shape in history; when true, it only
     * composites the cache and draws the live preview over it.
     */
    private boolean drawMode;//是否使用自定义绘制模式,默认为false
    private Path path = new Path();//定义路径变量,存储涂鸦点数据
    /**
     * Reused in two ways: for the eraser it collects the sweep in source coordinates, plus a
     * circle at each point, for hit-testing; for freehand ink it holds the outline patch added on
     * each move.
     */
    private Path drawPath = new Path();//定义路径变量,存储橡皮擦轨迹及笔画轮廓数据
    private Path mpath1 = new Path();//定义路径变量,存储笔画点数据
    private RectF rectF = new RectF();// 当前可见区域矩形
    private Bitmap mBitmap;// 缓冲区
    /**
     * Layer for the stroke in progress, supplied together with drawCanvas by setDrawCanvas; onDraw
     * draws it on top of mBitmap.
     */
    private Bitmap drawBitmap;
    private ScaleListener scaleListener;
    private ShapesHistory shapesHistory;

    /**
     * moveTop is added to getTop() whenever view coordinates are mapped into page coordinates for
     * the visible area and for selection.
     */
    public void setMoveTop(int moveTop) {
        this.moveTop = moveTop;
    }

    private int moveTop;
    private Paint paint;

    private RectF selectShapeSize;//选中之后的图形的大小范围
    /**
     * Freehand points in view coordinates. toDraw turns them into a stroke outline, and the mode-7
     * arrow is built from the last two entries.
     */
    private List<PointF> points = new ArrayList<PointF>();
    float previousX = 0;
    float previousY = 0;
    float previous1X = 0;
    float previous1Y = 0;
    /**
     * Set in touchDown when a text or selection tool starts above the page (sourceY < 0). While it
     * is set, touchMove does nothing and touchUp returns true at once.
     */
    private boolean noDrawFlag;//当在ruller或者dash区域内绘制文本框时不绘制
    private InkPoint lastPoint;
    private PointF lastPointF;
    private PointF lastPointUpF;
    private SurperBrush brush;

    public RectF getSelectShapeSize() {
        return selectShapeSize;
    }

    /**
     * The rectangle is seeded with left/top at the application point and right/bottom at 0, so
     * compareShapeSelectedSize can grow it. For example, the seed (500,400,0,0) joined with a
     * shape at (10,20,60,80) becomes (10,20,60,80). If nothing joins it, it stays empty as long as
     * the seed point is positive.
     */
    public void initSelectShapeSize() {
        selectShapeSize = new RectF(MyApplication.getPointF().x, MyApplication.getPointF().y, 0, 0);
    }

    /**
     * The rectangle is always replaced with a new instance, not updated in place.
     */
    public void setSelectShapeSize(float left, float top, float right, float bottom) {
        if (selectShapeSize != null) {
            selectShapeSize = null;
        }
        selectShapeSize = new RectF(left, top, right, bottom);
    }

    private MoveText selectedMoveText;

    public MoveText getSelectedTextShape() {
        return selectedMoveText;
    }

    /**
     * Bounding box of the current freehand stroke in whole view pixels. touchDown seeds it and
     * resetDirtyRect grows it; it is widened by margin so that only that area is invalidated.
     */
    private Rect dirtyRect = new Rect();
    /**
     * touchDown sets this to BASE_MARGIN times the scale, so a scale of 1.5 gives 30. touchUp adds
     * 100 for the final invalidate of a stroke.
     */
    private int margin = 0;
    private final int BASE_MARGIN = 20;
    /**
     * Source-coordinate points of the current freehand stroke or eraser sweep. touchUp copies them
     * into the new shape, so the list can be cleared on the next touchDown.
     */
    private List<LinePointF> sourcePoints = new ArrayList<LinePointF>();
    /**
     * Arrowhead wing points for straight-line arrows, filled by setArrow.
     */
    private PointF p1;
    private PointF p2;

    private Canvas mCanvas = new Canvas();//将图片绘制到我们的画板上面去
    private Canvas drawCanvas = new Canvas();
    /**
     * Paint in CLEAR transfer mode; painting the whole drawCanvas with it wipes the stroke layer
     * to transparent.
     */
    private Paint clearPaint;
    private InkStroke oriStroke;

    public void setPageView(ScaleListener pageView) {
        this.scaleListener = pageView;
    }

    public DistinctView(Context context) {
        super(context);
        this.selectShapeSize = new RectF(MyApplication.getPointF().x, MyApplication.getPointF().y, 0, 0);
        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * 设置画板的高度和宽度
     */
    public void setPatchArea(int width, int height) {
        if (null == mBitmap || this.width != width || this.height != height) {
            if (MyApplication.getScreenPointF() != null) {
                height = (int) MyApplication.getScreenPointF().y;
            }
            if (null != mBitmap) {
                mBitmap.recycle();
                mBitmap = null;
                System.gc();
            }
            // 初始化一个空白的Bitmap
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            // 将mBitmap放到Canvas画布里，使得Canvas画布绘制的图形能保存到mBitmap里。
            mCanvas.setBitmap(mBitmap);
        }
        this.width = width;
        this.height = height;
    }

    /**
     * 设置画板的高度和宽度
     */
    public void setFrame(float w, float h) {
        if (MyApplication.getScreenPointF() != null) {
            h = MyApplication.getScreenPointF().y;
        }
        if (null == mBitmap || this.width != (int) w || this.height != (int) h) {
            if (null != mBitmap) {
                mBitmap.recycle();
                mBitmap = null;
                System.gc();
            }
        }
        this.width = (int) w;
        this.height = (int) h;
    }

    public ShapesHistory getShapesHistory() {
        return shapesHistory;
    }

    public void setShapesHistory(ShapesHistory shapesHistory) {
        this.shapesHistory = shapesHistory;
    }

    /**
     * A tap with no accepted move is drawn as a dot straight onto the cache bitmap, not onto the
     * stroke layer.
     */
    private void drawCircle(float x, float y) {
        drawPath.reset();
        brush.drawCircle(mCanvas, x, y, drawPath);
    }

    /**
     * Clears the stroke layer, then rebuilds the whole outline from every point using the brush
     * width and the current scale. When showInRealTime is true the outline goes onto mCanvas, so
     * it stays in the cache bitmap; otherwise it goes onto the temporary layer.
     */
    private void toDraw(boolean showInRealTime) {
        drawPath.reset();
        drawBitmap.eraseColor(0);
        drawCanvas.drawPaint(clearPaint);
        float strokeWidth = brush.getWidth();
        if (points.size() > 0) {
            drawPath = StrokeTool.drawPath(points, strokeWidth, false, 1, scaleListener.getScale());
            if (showInRealTime) {
                brush.drawLinePath(mCanvas, drawPath);
            } else {
                brush.drawLinePath(drawCanvas, drawPath);
            }
        }
    }

    /**
     * 弹起
     *
     * @param x
     * @param y
     */
    public boolean touchUp(float x, float y, float sourceX, float sourceY) {
        // Ends a gesture. It returns true when a text or selection gesture was skipped
        // (noDrawFlag), after committing a line, rectangle or oval, and after the eraser removes
        // shapes; every other path returns false.
        if (noDrawFlag) {
            return true;
        }
        // A release above the page is clamped to the top edge: the source y becomes 0 and the view
        // y becomes the padding top.
        if (sourceY < 0) {
            sourceY = 0;
            y = MyApplication.getPaddingTop();
        }
        // Straight-line modes store the line in source coordinates, then also draw it into mCanvas
        // in view coordinates, so it shows until the next full redraw. Mode 5 marks the line with
        // flag 1 and mode 6 asks for an arrow.
        if (1 == ToolBox.getInstance().getMode() || 5 == ToolBox.getInstance().getMode() || 6 == ToolBox.getInstance().getMode()) {//画直线、实线、虚线、箭头
            x2 = x;
            y2 = y;
            StraightLine line = new StraightLine(sourceX1, sourceY1, sourceX, sourceY, this.paint.getColor(), ToolBox.getInstance().getSuperPenWidth(), ToolBox.getInstance().getMode() == 6);
            if (5 == ToolBox.getInstance().getMode()) {
                line.setFlag(1);
            }
            shapesHistory.addShape(line);
            scaleListener.refershUndoRedo();
            mCanvas.drawLine(x1, y1, x2, y2, paint);
            if (ToolBox.getInstance().getMode() == 6) {// 直线型箭头（直线型换箭头处理）
                // 画箭头
                setArrow(x1, y1, x2, y2);
                mCanvas.drawLine(x2, y2, p1.x, p1.y, paint);
                mCanvas.drawLine(x2, y2, p2.x, p2.y, paint);
            }
            // Setting x2/y2 to -1 tells onDraw to stop drawing the drag preview.
            x2 = -1;
            y2 = -1;
            invalidate();
            return true;
        } else if (2 == ToolBox.getInstance().getMode()) {//画矩形
            x2 = x;
            y2 = y;
            Rectangle line = new Rectangle(sourceX1, sourceY1, sourceX, sourceY, this.paint.getColor(), ToolBox.getInstance().getSuperPenWidth());
            shapesHistory.addShape(line);
            scaleListener.refershUndoRedo();
            mCanvas.drawRect(x1, y1, x2, y2, paint);
            x2 = -1;
            y2 = -1;
            invalidate();
            return true;
        } else if (3 == ToolBox.getInstance().getMode() || 4 == ToolBox.getInstance().getMode()) {//画椭圆和正圆
            // Puts the corners in order so x1 <= x2 and y1 <= y2, and swaps the matching source
            // coordinates as well. For example, a drag from (80,60) to (20,10) becomes (20,10) to
            // (80,60), so Oval always gets its top-left corner first.
            float tempX, tempY;
            if (x2 < x1) {
                tempX = x1;
                x1 = x2;
                x2 = tempX;

                tempX = sourceX1;
                sourceX1 = sourceX;
                sourceX = tempX;
            }
            if (y2 < y1) {
                tempY = y1;
                y1 = y2;
                y2 = tempY;

                tempY = sourceY1;
                sourceY1 = sourceY;
                sourceY = tempY;
            }
            // For a circle, the longer source side sets both sides. A drag from (10,10) to (50,30)
            // has dx 40 and dy 20, so sourceY becomes 10+40=50. After the swap above the
            // differences are never negative.
            if (ToolBox.getInstance().getMode() == 4) {//画正圆
                if (Math.abs(sourceX - sourceX1) > Math.abs(sourceY - sourceY1)) {
                    sourceY = sourceY1 + (sourceX - sourceX1);

                } else {
                    sourceX = sourceX1 + (sourceY - sourceY1);
                }
            }
            Oval line = new Oval(sourceX1, sourceY1, sourceX, sourceY, this.paint.getColor(), ToolBox.getInstance().getSuperPenWidth());
            shapesHistory.addShape(line);
            scaleListener.refershUndoRedo();
            mCanvas.drawOval(new RectF(x1, y1, x2, y2), paint);
            x2 = -1;
            y2 = -1;
            invalidate();
            return true;
        } else if (ToolBox.ToolName.TEXT == ToolBox.getInstance().getCurrentTool().getName()) {
            // A text tap with no drag (x2 or y2 still 0 from touchDown) makes the tool's end point
            // equal to its start and returns without redrawing.
            if (this.x2 == 0 || this.y2 == 0) {
                Tool tool = ToolBox.getInstance().getCurrentTool();
                tool.x2 = tool.x1;
                tool.y2 = tool.y1;
                return false;
            }
            x2 = 0;
            y2 = 0;
            ToolBox.getInstance().getCurrentTool().touchEnd(sourceX, sourceY);
        } else if (ToolBox.ToolName.RECT == ToolBox.getInstance().getCurrentTool().getName()) {
            // After a drag, the drag box is turned into page coordinates with (x +
            // getLeft())/scale and (y + mTop)/scale; for example, x1=100, left 0 and scale 2 give
            // 50. Each shape tests itself against that box, the selected shapes are joined into
            // selectShapeSize, and the edit window appears only if the joined box is not empty.
            if (x2 != 0 && y2 != 0) {
                float mTop = getTop() + moveTop;//mtop应该加上换气条高度
                ToolBox.getInstance().getCurrentTool().touchEnd(sourceX, sourceY);
                if (shapesHistory != null) {
                    List<Shape> shapes = null;
                    float scale = scaleListener.getScale();

                    shapes = shapesHistory.getShapes();
                    rectF.set(getLeft() / scale, mTop / scale, getRight() / scale, getBottom() / scale);
                    initSelectShapeSize();
                    for (Shape shape : shapes) {
                        shape.setSelected(Math.min((x1 + getLeft()) / scale, (x2 + getLeft()) / scale), Math.min((y1 + mTop) / scale, (y2 + mTop) / scale),
                                Math.max((x1 + getLeft()) / scale, (x2 + getLeft()) / scale), Math.max((y1 + mTop) / scale, (y2 + mTop) / scale));
                        if (shape.isSelected()) {
                            compareShapeSelectedSize(shape.getShapeSize());
                        }
                    }

                    if (!selectShapeSize.isEmpty()) {
                        scaleListener.showEditWindow(selectShapeSize.left, selectShapeSize.top, selectShapeSize);
                    }

                }
                x2 = 0;
                y2 = 0;
            } else if (x2 == 0 && y2 == 0) {//长按选中后弹出复制和粘贴选项
                scaleListener.showPasteWindow(x, y, sourceX, sourceY);
            }
        } else if (ToolBox.ToolName.TEXT_RECT == ToolBox.getInstance().getCurrentTool().getName()) {
            // Only the first MoveText found inside the box is selected. It is taken out of history
            // and kept as selectedMoveText, and refersh redraws the page without it. Shapes of
            // other kinds are ignored.
            if (x2 != 0 && y2 != 0) {
                ToolBox.getInstance().getCurrentTool().touchEnd(sourceX, sourceY);
                if (shapesHistory != null) {
                    float scale = scaleListener.getScale();
                    List<Shape> shapes = null;

                    shapes = shapesHistory.getShapes();
                    float mTop = getTop() + moveTop;//mtop应该加上换气条高度
                    rectF.set(getLeft() / scale, mTop / scale, getRight() / scale, getBottom() / scale);
                    initSelectShapeSize();
                    MoveText textShape = null;
                    for (Shape shape : shapes) {
                        if (shape instanceof MoveText) {
                            textShape = (MoveText) shape;
                            textShape.setShpeSize();
                            shape.setSelected(Math.min((x1 + getLeft()) / scale, (x2 + getLeft()) / scale), Math.min((y1 + mTop) / scale, (y2 + mTop) / scale),
                                    Math.max((x1 + getLeft()) / scale, (x2 + getLeft()) / scale), Math.max((y1 + mTop) / scale, (y2 + mTop) / scale));
                            if (shape.isSelected()) {
                                compareShapeSelectedSize(shape.getShapeSize());
                                selectedMoveText = textShape;//仅仅针对选中第一个Textshape
                                shapesHistory.removedShape(shape);
                                refersh();
                                break;
                            }
                        }
                    }
                }

                x2 = 0;
                y2 = 0;
            }
        } else {
            if (paint == null) {
                return false;
            }
            // The eraser closes its sweep with a circle of half the eraser width at the release
            // point. The width is divided back by the scale because touchDown multiplied it. The
            // path becomes a Region clipped to its own bounds, and shapes are tested against it
            // from newest to oldest, skipping any already erased.
            if (ToolBox.ToolName.ERASER == ToolBox.getInstance().getCurrentTool().getName()) {
                drawPath.lineTo(sourceX, sourceY);
                drawPath.addCircle(sourceX, sourceY, paint.getStrokeWidth() / 2.0f / scaleListener.getScale(), Path.Direction.CW);
                Region re = new Region();
                RectF r = new RectF();
                drawPath.computeBounds(r, true);
                re.setPath(drawPath, new Region((int) r.left, (int) r.top, (int) r.right, (int) r.bottom));

                new Line(new ArrayList<LinePointF>(sourcePoints), paint.getColor(), paint.getStrokeWidth() / scaleListener.getScale());
                List<Shape> removedShapes = new ArrayList<Shape>();
                int size = shapesHistory.getShapes().size();
                for (int i = size - 1; i >= 0; i--) {
                    Shape shape = shapesHistory.getShapes().get(i);
                    if (shape.isErased()) {
                        continue;
                    }
                    if (shape.isContainPath(re)) {
                        removedShapes.add(shape);
                    }
                }

                // All the shapes hit are wrapped in one RemovedShape, so a single undo step
                // restores them together.
                if (!removedShapes.isEmpty()) {
                    RemovedShape removedShape = new RemovedShape(removedShapes);
                    shapesHistory.addShape(removedShape);
                    scaleListener.refershUndoRedo();
                    drawMode = false;
                    invalidate();
                    return true;
                } else {
                    // Nothing was hit, so the view stays in overlay mode and does not repaint the
                    // whole history.
                    drawMode = true;
                }

            } else {
                // Freehand pen: the stroke is committed to history here.
                scaleListener.removeCheck(1);
                //画完虚笔,画箭头
                if (ToolBox.getInstance().getMode() == 7 && sourcePoints.size() > 2) {
                    PointF p1 = new PointF();
                    PointF p2 = new PointF();
                    float endx = points.get(points.size() - 1).x;
                    float endy = points.get(points.size() - 1).y;
                    float prex = points.get(points.size() - 2).x;
                    float prey = points.get(points.size() - 2).y;
                    float H = 20;// 箭头高度
                    float L = 10;// 底边的一半
                    double arraow_len = Math.sqrt(L * L + H * H);// 箭头的长度
                    double awrad = Math.atan(L / H);// 箭头角度
                    float[] arrXY_1 = DisplayUtil.rotateVec(endx - prex, endy - prey, awrad, true, arraow_len);
                    float[] arrXY_2 = DisplayUtil.rotateVec(endx - prex, endy - prey, -awrad, true, arraow_len);
                    p1.x = endx - arrXY_1[0];
                    p1.y = endy - arrXY_1[1];
                    p2.x = endx - arrXY_2[0];
                    p2.y = endy - arrXY_2[1];

                    mpath1.lineTo(endx, endy);
                    mpath1.moveTo(endx, endy);
                    mpath1.lineTo(p1.x, p1.y);
                    mpath1.moveTo(endx, endy);
                    mpath1.lineTo(p2.x, p2.y);
                    drawCanvas.drawPath(mpath1, paint);
                    CurveLine line = new CurveLine(new ArrayList<LinePointF>(sourcePoints), paint.getColor(), ToolBox.getInstance().getSuperPenWidth(), false, 1);
                    line.setCurrentRect(new RectF(ToolBox.drawRectf));
                    shapesHistory.addShape(line);
                    scaleListener.refershUndoRedo();
                    invalidate();
                    return false;
                }
                // One source point means no move passed the distance test, so a dot is drawn.
                // Otherwise the full outline is drawn onto the cache bitmap before the SuperLine
                // is recorded.
                if (sourcePoints.size() == 1) {
                    drawCircle(x, y);
                } else {
                    toDraw(true);
                }
                SuperLine line = new SuperLine(new ArrayList<LinePointF>(sourcePoints), paint.getColor(), ToolBox.getInstance().getSuperPenWidth(), false, 1);
                line.setCurrentRect(new RectF(ToolBox.drawRectf));
                shapesHistory.addShape(line);
                scaleListener.refershUndoRedo();
                // The margin grows by 100 for this final invalidate, to cover outline edges that
                // reach past the tracked points.
                margin += 100;
                invalidate(dirtyRect.left - margin, dirtyRect.top - margin, dirtyRect.right + margin, dirtyRect.bottom + margin);
                return false;
            }
        }
        invalidate();
        return false;
    }

    /**
     * 计算两点之间的距离
     *
     * @param x1
     * @param y1
     * @return
     */
    private float distinct(float x1, float y1) {
        // Distance from (x1, y1) to the last accepted freehand point (lastX, lastY).
        float x = Math.abs(x1 - lastX);
        float y = Math.abs(y1 - lastY);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Plain Euclidean distance between two given points; the abs calls do not change the result of
     * squaring.
     */
    private float distinct(float x, float y, float x2, float y2) {
        float x3 = Math.abs(x - x2);
        float y3 = Math.abs(y - y2);
        return (float) Math.sqrt(x3 * x3 + y3 * y3);
    }

    /**
     * Grows selectShapeSize edge by edge so it also covers shapeRect; it only ever grows and never
     * shrinks.
     */
    private void compareShapeSelectedSize(RectF shapeRect) {
        if (shapeRect.left < selectShapeSize.left) {
            selectShapeSize.left = shapeRect.left;
        }
        if (shapeRect.top < selectShapeSize.top) {
            selectShapeSize.top = shapeRect.top;
        }

        if (shapeRect.right > selectShapeSize.right) {
            selectShapeSize.right = shapeRect.right;
        }

        if (shapeRect.bottom > selectShapeSize.bottom) {
            selectShapeSize.bottom = shapeRect.bottom;
        }
    }

    /**
     * Grows the freehand dirty box to include (x, y), with the values cut to whole pixels.
     */
    private void resetDirtyRect(float x, float y) {
        dirtyRect.left = (int) Math.min(dirtyRect.left, x);
        dirtyRect.right = (int) Math.max(dirtyRect.right, x);
        dirtyRect.top = (int) Math.min(dirtyRect.top, y);
        dirtyRect.bottom = (int) Math.max(dirtyRect.bottom, y);
    }

    /**
     * 移动
     *
     * @param x
     * @param y
     */
    public void touchMove(float x, float y, float sourceX, float sourceY) {


        // Moves do nothing while noDrawFlag is set. A point above the page is clamped to the top
        // edge, as in touchUp.
        if (!noDrawFlag) {
            if (sourceY < 0) {
                y = MyApplication.getPaddingTop();
                sourceY = 0;
            }
            // For line, rectangle and oval modes only the end point changes; onDraw draws the
            // preview. In circle mode the shorter side snaps to the longer one and keeps its
            // direction. For example, a start of (10,10) and a move to (50,30) turn y2 into
            // 10+40=50.
            if (ToolBox.getInstance().getMode() > 0 && ToolBox.getInstance().getMode() != 7) {
                x2 = x;
                y2 = y;
                if (4 == ToolBox.getInstance().getMode()) {//画正圆
                    if (Math.abs(x2 - x1) > Math.abs(y2 - y1)) {
                        y2 = y2 < y1 ? y1 - Math.abs(x2 - x1) : y1 + Math.abs(x2 - x1);
                    } else {
                        x2 = x2 < x1 ? x1 - Math.abs(y2 - y1) : x1 + Math.abs(y2 - y1);
                    }
                }
                invalidate();
            } else {
                if (ToolBox.ToolName.TEXT == ToolBox.getInstance().getCurrentTool().getName() || ToolBox.ToolName.RECT == ToolBox.getInstance().getCurrentTool().getName() || ToolBox.ToolName.TEXT_RECT == ToolBox.getInstance().getCurrentTool().getName()) {
                    x2 = x;
                    y2 = y;
                    ToolBox.getInstance().getCurrentTool().touchMove(sourceX, sourceY);
                    invalidate();
                } else if (ToolBox.ToolName.ERASER == ToolBox.getInstance().getCurrentTool().getName()) {
                    path.lineTo(x, y);
                    drawPath.lineTo(sourceX, sourceY);
                    drawPath.addCircle(sourceX, sourceY, paint.getStrokeWidth() / 2.0f / scaleListener.getScale(), Path.Direction.CW);
                    sourcePoints.add(new LinePointF(sourceX, sourceY, 0));
                    invalidate();
                } else {
                    // Points closer than 5 px times the scale to the last accepted point are
                    // dropped; at scale 2 that is 10 px. This keeps the curve smooth and the point
                    // lists short.
                    if (distinct(x, y) > 5.0f * scaleListener.getScale()) {
                        if (ToolBox.getInstance().getMode() == 7) {
                            points.add(new PointF(x, y));
                            sourcePoints.add(new LinePointF(sourceX, sourceY, 0));

                            // Each segment is a quadratic with the previous point as its control
                            // point, ending halfway to the new point, so joins between segments
                            // stay smooth.
                            mpath1.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
                            drawCanvas.drawPath(mpath1, paint);

                            lastX = x;
                            lastY = y;
                            invalidate();
                        } else {
                            //書法處理
                            resetDirtyRect(x, y);

                            InkPoint currentPoint = new InkPoint();
                            currentPoint.x = x;
                            currentPoint.y = y;

                            oriStroke.addPoint(currentPoint);
                            //繪製一個點,後來的點可能影響已繪點的寬度,補償繪製
                            int size = oriStroke.getPointList().size();
                            //開始計算點的寬度
                            StrokeTool.calPointParam(oriStroke, size - 1, brush.getWidth(), 0, scaleListener.getScale());
                            float[] pt2 = BfTool.ot(currentPoint.x, currentPoint.y
                                    , currentPoint.width / 2, lastPoint.x, lastPoint.y
                                    , lastPoint.width / 2);
                            int curX = 0;
                            int curY = 1;
                            int curNX = 2;
                            int curNY = 3;
                            int preX = 4;
                            int preY = 5;
                            int preNX = 6;
                            int preNY = 7;
                            InkPoint currentPt = new InkPoint(pt2[curNX], pt2[curNY]);
                            InkPoint previousPt = new InkPoint(pt2[preNX], pt2[preNY]);
                            previousX = pt2[curX];
                            previousY = pt2[curY];
                            previous1X = pt2[preX];
                            previous1Y = pt2[preY];

                            //绘制一条线
                            mpath1.quadTo(currentPt.x, currentPt.y
                                    , (previousX + currentPt.x) / 2, (previousY + currentPt.y) / 2);
                            mpath1.lineTo((previous1X + previousPt.x) / 2, (previous1Y + previousPt.y) / 2);

                            //精确处理
                            drawPath.reset();
                            drawPath.moveTo(lastPointUpF.x, lastPointUpF.y); //记录的起点坐标
                            drawPath.lineTo(lastPointF.x, lastPointF.y); //第二个结束点
                            drawPath.quadTo(previousPt.x, previousPt.y //第一个控制点
                                    , (previous1X + previousPt.x) / 2, (previous1Y + previousPt.y) / 2);//终点
                            drawPath.lineTo((previousX + currentPt.x) / 2, (previousY + currentPt.y) / 2);
                            lastPoint = currentPoint;
                            //書法處理 end
                            drawLine();

                            //精推處理
                            mpath1.moveTo((previousX + currentPt.x) / 2
                                    , (previousY + currentPt.y) / 2);
                            drawPath.moveTo((previous1X + previousPt.x) / 2
                                    , (previous1Y + previousPt.y) / 2);  //第二个起点

                            // Keeps where this patch ended, so the next move's patch starts
                            // exactly there.
                            lastPointF.x=(previous1X + previousPt.x) / 2;
                            lastPointF.y=(previous1Y + previousPt.y) / 2;

                            lastPointUpF.x=(previousX + currentPt.x) / 2;
                            lastPointUpF.y=(previousY + currentPt.y) / 2;


                            points.add(new PointF(x, y));
                            sourcePoints.add(new LinePointF(sourceX, sourceY, 0));

                            lastX = x;
                            lastY = y;

                            // Invalidates only the dirty box widened by the margin, not the whole
                            // view.
                            invalidate(dirtyRect.left - margin, dirtyRect.top - margin, dirtyRect.right + margin, dirtyRect.bottom + margin);
                        }

                    }
                }
            }
        }
    }

    /**
     * Paints the current patch and then the edge path onto the stroke layer; neither goes to the
     * cache bitmap until touchUp.
     */
    private void drawLine() {
        brush.drawLinePath(drawCanvas, drawPath);
        brush.drawLinePath(drawCanvas, mpath1);
    }

    /**
     * 落笔
     *
     * @param x
     * @param y
     */
    public void touchDown(float x, float y, float sourceX, float sourceY) {
        // Starts a gesture: x2/y2 go back to 0, which the tool branches read as no drag yet, and
        // noDrawFlag is cleared.
        scaleListener.removeCheck(0);
        x2 = 0;
        y2 = 0;
        noDrawFlag = false;
        // Line, rectangle and oval modes copy the tool paint, so later changes to the tool don't
        // affect this gesture. Mode 5 adds a dash of 15 on, 15 off. Start and end are the same
        // point, so the first preview has zero size.
        if (ToolBox.getInstance().getMode() > 0 && ToolBox.getInstance().getMode() != 7) {

            sourcePoints.clear();
            paint = new Paint(ToolBox.getInstance().getDrawPaint());
            if (ToolBox.getInstance().getMode() == 5) {//绘制虚线
                PathEffect effects = new DashPathEffect(new float[]{15, 15}, 1);
                paint.setPathEffect(effects);
            }
            brush = new SurperBrush(paint.getColor(), ToolBox.getInstance().getSuperPenWidth() * scaleListener.getScale());
            x1 = x;
            y1 = y;
            x2 = x;
            y2 = y;
            sourceX1 = sourceX;
            sourceY1 = sourceY;
        } else {
            dirtyRect.set(0, 0, 0, 0);
            margin = (int) (BASE_MARGIN * scaleListener.getScale());
            if (ToolBox.ToolName.TEXT == ToolBox.getInstance().getCurrentTool().getName() || ToolBox.ToolName.RECT == ToolBox.getInstance().getCurrentTool().getName() || ToolBox.ToolName.TEXT_RECT == ToolBox.getInstance().getCurrentTool().getName()) {
                // A text or selection gesture that starts above the page is ignored until the next
                // touchDown.
                if (sourceY < 0) {
                    noDrawFlag = true;
                    return;
                }
                noDrawFlag = false;
                x1 = x;
                y1 = y;
                ToolBox.getInstance().getCurrentTool().touchStart(sourceX, sourceY);
            } else {
                // Freehand and eraser gestures start from empty point lists and a new view path.
                sourcePoints.clear();
                points.clear();
                path = new Path();
                Tool brushTool = ToolBox.getInstance().getCurrentTool();
                if (ToolBox.ToolName.ERASER == brushTool.getName()) {
                    // The eraser width is scaled here into view pixels; the hit-test code divides
                    // by the scale again to get back to source units.
                    paint = new Paint(ToolBox.getInstance().getEraserPaint());
                    paint.setStrokeWidth(paint.getStrokeWidth() * scaleListener.getScale());
                    path.moveTo(x, y);
                    drawPath.reset();
                    x1 = sourceX;
                    y1 = sourceY;
                    drawPath.moveTo(sourceX, sourceY);
                    drawPath.addCircle(sourceX, sourceY, paint.getStrokeWidth() / 2.0f / scaleListener.getScale(), Path.Direction.CW);
                    sourcePoints.add(new LinePointF(sourceX, sourceY, 0));
                } else {
                    lastX = x;
                    lastY = y;
                    sourcePoints.add(new LinePointF(sourceX, sourceY, 0));
                    paint = new Paint(ToolBox.getInstance().getDrawPaint());
                    brush = new SurperBrush(paint.getColor(), ToolBox.getInstance().getSuperPenWidth() * scaleListener.getScale());
                    mpath1.reset();
                    mpath1.moveTo(x, y);
                    // Ink state other than mode 7: the first point gets twice the brush width, and
                    // the dirty box starts at the touch point, reaching margin pixels to the right
                    // and below.
                    if (ToolBox.getInstance().getMode() != 7) {
                        lastPoint = new InkPoint(x, y);
                        lastPointF = new PointF(x, y);
                        lastPointUpF = new PointF(x, y);
                        lastPoint.width = (float) ((double) brush.getWidth() *2);
                        oriStroke = new InkStroke();
                        oriStroke.addPoint(lastPoint);
                        drawPath.moveTo(x, y);
                        points.add(new PointF(x, y));
                        dirtyRect.left = (int) x;
                        dirtyRect.top = (int) y;
                        dirtyRect.right = (int) x + margin;
                        dirtyRect.bottom = (int) y + margin;
                    }
                }
            }
        }
    }

    /**
     * Sets overlay mode off, so the next onDraw repaints everything from history.
     */
    public void invalidateLast() {
        drawMode = false;
        invalidate();
    }

    /**
     * Drops the current view path and source points after a scale gesture.
     */
    public void scaleEnd() {
        path.reset();
        sourcePoints.clear();
    }

    // 计算箭头角度
    private void setArrow(float x1, float y1, float x2, float y2) {
        // Works out the arrowhead wings for a line from (x1,y1) to (x2,y2): the line's direction
        // is rotated by plus and minus atan(L/H), and rotateVec's result is subtracted from the
        // tip. H=20 and L=10 give a wing length of sqrt(500), about 22.4.
        p1 = new PointF();
        p2 = new PointF();
        float H = 20;// 箭头高度
        float L = 10;// 底边的一半
        double arraow_len = Math.sqrt(L * L + H * H);// 箭头的长度
        double awrad = Math.atan(L / H);// 箭头角度
        float[] arrXY_1 = DisplayUtil.rotateVec(x2 - x1, y2 - y1, awrad, true, arraow_len);
        float[] arrXY_2 = DisplayUtil.rotateVec(x2 - x1, y2 - y1, -awrad, true, arraow_len);
        p1.x = x2 - arrXY_1[0];
        p1.y = y2 - arrXY_1[1];
        p2.x = x2 - arrXY_2[0];
        p2.y = y2 - arrXY_2[1];
    }

    /**
     * In full-redraw mode, it repaints history into the cache bitmap and shows it; in overlay
     * mode, it shows the cache bitmap with the preview for the current gesture on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            if (!drawMode) {
                float scale = scaleListener.getScale();


                // Works out the visible area in page coordinates; shapes use this rectangle to
                // decide what to draw.
                rectF.set(getLeft() / scale, (getTop() + moveTop) / scale, getRight() / scale, getBottom() / scale);
                mBitmap.eraseColor(0);
                if (drawBitmap != null)
                    drawBitmap.eraseColor(0);

                if (shapesHistory != null) {
                    List<Shape> shapes = shapesHistory.getShapes();
                    if (shapes != null && !shapes.isEmpty()) {
                        int length = shapes.size();
                        for (int i = 0; i < length; i++) {
                            Shape shape = shapes.get(i);
                            // Selected shapes are left out here; the RECT branch below draws all
                            // shapes, including the selected ones.
                            if (!shape.isSelected()) {
                                shape.draw(mCanvas, scale, rectF);
                            }
                        }
                    }

                    // The text shape and the native components are drawn after the ordinary
                    // shapes, so they appear on top.
                    TextShape textShape = shapesHistory.getTextShape();
                    if (textShape != null) {
                        textShape.draw(mCanvas, scale, rectF);
                    }

                    List<NativeComponent> componentShapes = shapesHistory.getComponentShapes();
                    if (componentShapes != null && !componentShapes.isEmpty()) {
                        for (NativeComponent shape : componentShapes) {
                            shape.draw(mCanvas, scale, rectF);
                        }
                    }

                    canvas.drawBitmap(mBitmap, 0, 0, null);
                }
            } else {
                if (ToolBox.getInstance().getMode() > 0 && ToolBox.getInstance().getMode() != 7) {
                    canvas.drawBitmap(mBitmap, 0, 0, null);
                    // -1 in x2/y2 means the shape was just committed in touchUp, so no preview is
                    // drawn.
                    if (x2 != -1 || y2 != -1) {
                        if (ToolBox.getInstance().getMode() == 1 || ToolBox.getInstance().getMode() == 5 || ToolBox.getInstance().getMode() == 6) {
                            canvas.drawLine(x1, y1, x2, y2, paint);
                        } else if (ToolBox.getInstance().getMode() == 2) {
                            canvas.drawRect(x1, y1, x2, y2, paint);
                        } else if (ToolBox.getInstance().getMode() == 3 || ToolBox.getInstance().getMode() == 4) {
                            // The corners are put in order so the preview oval's rectangle is
                            // valid whichever way the drag went.
                            canvas.drawOval(new RectF(x2 < x1 ? x2 : x1, y2 < y1 ? y2 : y1, x2 < x1 ? x1 : x2, y2 < y1 ? y1 : y2), paint);
                        }
                    }
                } else {
                    // A drag with a text or selection tool shows its box: selection tools use the
                    // select-content paint, and text uses the preview paint.
                    if (x2 != 0 || y2 != 0) {
                        canvas.drawBitmap(mBitmap, 0, 0, null);
                        if (ToolBox.getInstance().getCurrentTool().getName() == ToolBox.ToolName.RECT || ToolBox.getInstance().getCurrentTool().getName() == ToolBox.ToolName.TEXT_RECT) {
                            canvas.drawRect(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), ToolBox.getInstance().getSelectContentPaint());
                        } else {
                            canvas.drawRect(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), ToolBox.getInstance().getPrePaint());
                        }
                    } else {
                        Tool tool = ToolBox.getInstance().getCurrentTool();
                        if (tool.getName() == ToolBox.ToolName.TEXT) {
                            canvas.drawBitmap(mBitmap, 0, 0, null);
                        } else if (ToolBox.ToolName.RECT == tool.getName()) {
                            // Selection with no active drag: everything is repainted. Then a box
                            // is drawn around the selection, enlarged to at least 40 dp on screen.
                            // For example, a width of 10 at scale 2 is 20 px; with 40 dp equal to
                            // 80 px, each side moves out by (80-20)/2/2 = 15 page units. The
                            // enlargement changes selectShapeSize itself.
                            float scale = scaleListener.getScale();
                            float mTop = getTop() + moveTop;//mtop应该加上换气条高度
                            mBitmap.eraseColor(0);
                            drawBitmap.eraseColor(0);
                            if (shapesHistory != null) {
                                List<Shape> shapes = shapesHistory.getShapes();

                                for (Shape shape : shapes) {
                                    shape.draw(mCanvas, scale, rectF);
                                }

                                TextShape textShape = shapesHistory.getTextShape();
                                if (textShape != null) {
                                    textShape.draw(mCanvas, scale, rectF);
                                }

                                List<NativeComponent> componentShapes = shapesHistory.getComponentShapes();
                                if (componentShapes != null && !componentShapes.isEmpty()) {
                                    for (NativeComponent shape : componentShapes) {
                                        shape.draw(mCanvas, scale, rectF);
                                    }
                                }

                                canvas.drawBitmap(mBitmap, 0, 0, null);
                                if (!selectShapeSize.isEmpty()) {//选中后画矩形框
                                    if (selectShapeSize.width() * scale < DisplayUtil.convertDIP2PX(40)) {
                                        selectShapeSize.left -= (DisplayUtil.convertDIP2PX(40) - selectShapeSize.width() * scale) / 2 / scale;
                                        selectShapeSize.right += (DisplayUtil.convertDIP2PX(40) - selectShapeSize.width() * scale) / 2 / scale;
                                    }
                                    if (selectShapeSize.height() * scale < DisplayUtil.convertDIP2PX(40)) {
                                        selectShapeSize.top -= (DisplayUtil.convertDIP2PX(40) - selectShapeSize.height() * scale) / 2 / scale;
                                        selectShapeSize.bottom += (DisplayUtil.convertDIP2PX(40) - selectShapeSize.height() * scale) / 2 / scale;
                                    }
                                    canvas.drawRect(selectShapeSize.left * scale - getLeft(), selectShapeSize.top * scale - mTop, selectShapeSize.right * scale - getLeft(), selectShapeSize.bottom * scale - mTop, ToolBox.getInstance().getSelectPaint());
                                    Bitmap bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.word_icon_scale), DisplayUtil.convertDIP2PX(40), DisplayUtil.convertDIP2PX(40));
                                    // The scale handle, 40 dp square, is centred on the
                                    // bottom-right corner of the selection box by shifting it back
                                    // 20 dp on each axis.
                                    canvas.drawBitmap(bitmap, selectShapeSize.right * scale - getLeft() - DisplayUtil.convertDIP2PX(20), selectShapeSize.bottom * scale - mTop - DisplayUtil.convertDIP2PX(20), null);
                                }
                            }
                        } else {
                            // Freehand or eraser overlay: the eraser trail is painted into the
                            // cache bitmap, and the stroke layer is drawn over the cache.
                            if (paint == null) {
                                return;
                            }
                            if (ToolBox.ToolName.ERASER == tool.getName()) {
                                mCanvas.drawPath(path, paint);
                            }

                            canvas.drawBitmap(mBitmap, 0, 0, null);
                            canvas.drawBitmap(drawBitmap, 0, 0, null);
                        }
                    }
                }
            }
        }
    }

    public void setDrawMode(boolean drawMode) {
        this.drawMode = drawMode;
    }

    /**
     * Clears the eraser trail and switches to a full repaint from history.
     */
    public void refersh() {
        path.reset();
        drawMode = false;
        invalidate();
    }

    /**
     * Returns the visible-area rectangle from the last full redraw or selection, in page
     * coordinates.
     */
    public RectF getCurrentRectF() {
        return rectF;
    }

    /**
     * Recycles the cache bitmap and sets the paths, canvases, point list, selection box and clear
     * paint to null.
     */
    public void close() {
        if (null != mBitmap) {
            mBitmap.recycle();
            mBitmap = null;
        }
        path = null;
        drawPath = null;
        mpath1 = null;
        dirtyRect = null;
        mCanvas = null;
        drawCanvas = null;
        points.clear();
        points = null;
        selectShapeSize = null;
        clearPaint = null;
    }

    public ScaleListener getScaleListener() {
        return scaleListener;
    }

    /**
     * drawCanvas and drawBitmap are used as one layer: the bitmap is cleared and the canvas is
     * drawn on. They must be set before any freehand stroke or RECT redraw.
     */
    public void setDrawCanvas(Canvas canvas, Bitmap drawBitmap) {
        this.drawCanvas = canvas;
        this.drawBitmap = drawBitmap;
    }
}
