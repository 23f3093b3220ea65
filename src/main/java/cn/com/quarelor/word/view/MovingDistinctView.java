/*
 * Drags or proportionally resizes the selected shapes while the rectangle tool is active.
 * touchDown records a start point, touchMove turns pointer motion into a pending offset, or into a
 * scale step while isScale is set, and onDraw applies that change to every selected shape, moves
 * the selection rectangle and draws it with a resize handle. touchUp ends the scaling and asks the
 * ScaleListener for an edit or paste window. setShapesHistory and setSelectShapeSize must run
 * before the touch calls, and setSelectShapeSize also saves JSON snapshots that undoMove uses to
 * rebuild the shapes.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.view.View;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.ScaleListener;
import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于处理移动形状类
 */
public class MovingDistinctView extends View {
    private Path path = new Path();
    /**
     * Selection bounds in page units, which are multiplied by the scale when drawn; it is the
     * caller's own object, changed in place by moves and resizes.
     */
    private RectF selectShapeSize;
    private RectF rectF = new RectF();
    /**
     * Width ratio of the latest resize step; setSelectShapeSize resets it to 1.
     */
    private float mScale;
    private float sourceX, sourceY;
    private boolean firstFlag;
    /**
     * Pending offset set by touchMove, applied and then zeroed by onDraw.
     */
    private float dx, dy;
    /**
     * Vertical origin for drawing: the view's top plus moveTop, recomputed on each touchDown.
     */
    private int top;
    private int moveTop;
    private int width;
    private int height;
    // 保存修改前的图形类
    private List<JSONObject> historyShapes = new ArrayList<JSONObject>();
    private ShapesHistory shapesHistory;
    private boolean isScale;
    private ScaleListener scaleListener;

    public MovingDistinctView(Context context) {
        super(context);
    }

    public void setPageView(ScaleListener scaleListener) {
        this.scaleListener = scaleListener;
    }

    public void setScale(boolean scale) {
        isScale = scale;
    }

    public void setMoveTop(int moveTop) {
        this.moveTop = moveTop;
    }

    public void setPatchArea(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setFrame(float w, float h) {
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
     * Ends scaling on each selected shape first. If the selection is not empty, a release inside
     * it opens the edit window at the rect's top-left, and a release outside opens the paste
     * window.
     */
    public void touchUp(float baseX, float baseY, float destX, float destY) {
        if (isScale) {
            for (Shape shape : shapesHistory.getShapes()) {
                if (shape.isSelected()) {
                    shape.scaleEnd();
                }
            }
            isScale = false;
        }
        if (!selectShapeSize.isEmpty()) {
            if (selectShapeSize.contains(destX, destY)) {
                scaleListener.showEditWindow(selectShapeSize.left, selectShapeSize.top, selectShapeSize);
            } else {
                scaleListener.showPasteWindow(baseX, baseY, destX, destY);
            }
        }
    }

    public void touchMove(float baseX, float baseY, float destTouchX, float destTouchY) {
        if (ToolBox.ToolName.RECT != ToolBox.getInstance().getCurrentTool().getName())
            return;
        // A move to the same point as the last accepted one changes nothing and skips the redraw.
        if (this.sourceX != destTouchX || this.sourceY != destTouchY) {
            LogUtil.d("MovingDistinctView", "touchMove , sourceX:" + destTouchX + ";sourceY:" + destTouchY);
            dx = destTouchX - sourceX;
            dy = destTouchY - sourceY;
            // The axis that changed most relative to its size sets one factor for both axes, which
            // keeps the aspect ratio; for example, a 200 by 100 rect with dx 20 and dy 5 gives 0.1
            // against 0.05, so f = 0.1, dx = 20, dy = 10 and mScale = 220 / 200 = 1.1.
            if (isScale) {
                float f;
                if (Math.abs(dx) / selectShapeSize.width() > Math.abs(dy) / selectShapeSize.height()) {
                    f = dx / selectShapeSize.width();
                } else {
                    f = dy / selectShapeSize.height();
                }
                LogUtil.d("MovingDistinctView1", "touchMove,f:" + f);
                dx = selectShapeSize.width() * f;
                dy = selectShapeSize.height() * f;

                //缩小不能太小，导致右上角图标消失
                if (selectShapeSize.right + dx < selectShapeSize.left + DisplayUtil.convertDIP2PX(40) / scaleListener.getScale()
                        || selectShapeSize.bottom + dy < selectShapeSize.top + DisplayUtil.convertDIP2PX(40) / scaleListener.getScale()) {
                    // The minimum is 40 dp in page units (divided by the scale); a rejected step
                    // leaves the source point unchanged, so the next step is measured from the
                    // last accepted point.
                    return;
                }

                mScale = (selectShapeSize.width() + dx) / selectShapeSize.width();
                selectShapeSize.right += dx;
                selectShapeSize.bottom += dy;
                sourceX = selectShapeSize.right;
                sourceY = selectShapeSize.bottom;
            }
            // Each later delta is measured from this touch, so offsets add up step by step and are
            // not taken from the first touch.
            sourceX = destTouchX;
            sourceY = destTouchY;
            invalidate();
        }
    }

    public void touchDown(float baseX, float baseY, float destTouchX, float destTouchY) {
        top = getTop() + moveTop;
        if (ToolBox.ToolName.RECT == ToolBox.getInstance().getCurrentTool().getName()) {
            LogUtil.d("MovingDistinctView", "touchDown , sourceX:" + destTouchX + ";sourceY:" + destTouchY);
            // While scaling, the start is the rect's bottom-right corner, where the handle sits;
            // firstFlag forces one redraw even with no offset yet.
            if (isScale) {
                sourceX = selectShapeSize.right;
                sourceY = selectShapeSize.bottom;
            } else {
                sourceX = destTouchX;
                sourceY = destTouchY;
            }
            firstFlag = true;
        }
    }

    public void invalidateLast() {
        invalidate();
    }

    public void scaleEnd() {
        path.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Does nothing unless an offset is pending or a touch has just started.
        if (dx != 0 || dy != 0 || firstFlag) {
            float scale = scaleListener.getScale();
            LogUtil.e("MovingDistinctView", "onDraw , mScale:" + mScale);
            if (shapesHistory != null) {
                List<Shape> shapes = shapesHistory.getShapes();
                // The view's bounds divided by the scale, with top including moveTop, passed to
                // each shape as the visible page area.
                rectF.set(getLeft() / scale, top / scale, getRight() / scale, getBottom() / scale);
                if (shapes != null && !shapes.isEmpty()) {
                    for (int i = 0, length = shapes.size(); i < length; i++) {
                        Shape shape = shapes.get(i);
                        if (shape.isSelected()) {
                            if (!isScale) {
                                shape.moveTo(dx, dy);
                            } else {
                                // The selection rect has already grown in touchMove, so the shapes
                                // scale by mScale against the new bounds.
                                shape.scaleTo(mScale, selectShapeSize);
                            }
                            shape.draw(canvas, scale, rectF);
                        }
                    }
                }
            }
            // In move mode the rect shifts here rather than in touchMove; in scale mode touchMove
            // has already extended it.
            if (!isScale) {
                selectShapeSize.left += dx;
                selectShapeSize.top += dy;
                selectShapeSize.right += dx;
                selectShapeSize.bottom += dy;
            }
            // Page units are turned back into view pixels by multiplying by the scale and
            // subtracting the view's left and its top origin.
            canvas.drawRect(selectShapeSize.left * scale - getLeft(), selectShapeSize.top * scale - top, selectShapeSize.right * scale - getLeft(), selectShapeSize.bottom * scale - top, ToolBox
                    .getInstance().getSelectPaint());
            if (!selectShapeSize.isEmpty()) {
                // The resize icon is a 40 dp square centred on the bottom-right corner, offset by
                // 20 dp in each direction.
                canvas.drawBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.word_icon_scale), DisplayUtil.convertDIP2PX(40), DisplayUtil.convertDIP2PX(40)), selectShapeSize.right
                        * scale - getLeft() - DisplayUtil.convertDIP2PX(20), selectShapeSize.bottom * scale - top - DisplayUtil.convertDIP2PX(20), null);
            }
            // Clearing the offset keeps later redraws without new motion from moving the shapes
            // again.
            dx = dy = 0f;
            firstFlag = false;
        }
    }

    /**
     * Starts a new selection: it clears old snapshots, resets the scale step and stores the given
     * rect object itself.
     */
    public void setSelectShapeSize(RectF rect) {
        historyShapes.clear();// 清空历史记录
        mScale = 1;
        selectShapeSize = rect;
        /**
         * 保存选中形状修改前的信息，用于撤销
         */
        for (Shape shape : shapesHistory.getShapes()) {
            if (shape.isSelected() && !shape.isErased()) {
                try {
                    // A shape whose JSON conversion throws is left out of the snapshot list.
                    historyShapes.add(shape.obj2Json());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public RectF getSelectShapeSize() {
        return selectShapeSize;
    }

    /**
     * 撤销操作
     *
     * @param hashId 图片形状所用的标识
     * @return 是否执行了撤销
     */
    public boolean undoMove(String hashId) {
        // Runs only while this view is visible and snapshots exist. Each selected, non-erased
        // shape takes the next snapshot in order, is rebuilt by its type and replaces the shape at
        // the same index; an unknown type puts the current shape back. The width factor is display
        // width over 1024, so a 2048-pixel display gives 2. It returns true whenever it ran, even
        // if some rebuilds threw.
        boolean flag = false;
        if (this.getVisibility() == View.VISIBLE && !historyShapes.isEmpty()) {
            int k = 0;
            float scalew = MyApplication.getDispalyMetrics().widthPixels / 1024f;
            for (int i = 0; i < shapesHistory.getShapes().size(); i++) {
                Shape old = shapesHistory.getShapes().get(i);
                boolean flag2 = old.isSelected() && !old.isErased();
                try {
                    if (flag2) {
                        String type = historyShapes.get(k).getString("type");
                        if ("line".equals(type)) {
                            old = new SuperLine(historyShapes.get(k), scalew);
                        } else if ("image".equals(type)) {
                            old = new MoveImage(historyShapes.get(k), scalew, hashId);
                        } else if ("text".equals(type)) {
                            old = new MoveText(historyShapes.get(k), scalew);
                        }
                        shapesHistory.getShapes().remove(i);
                        shapesHistory.getShapes().add(i, old);
                        k++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            flag = true;
        }

        return flag;
    }

    /**
     * Clears and drops the snapshot list and releases the listener, rect and path, leaving those
     * fields null.
     */
    public void close() {
        if (historyShapes != null) {
            historyShapes.clear();
            historyShapes = null;
        }
        rectF = null;
        scaleListener = null;
        path = null;
    }
}
