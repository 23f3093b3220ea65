/*
 * Captures one handwritten glyph at a time on an offscreen bitmap and passes it to a Cordova web
 * view as a small PNG. Touch events build two strokes. oriStroke holds the raw finger points, and
 * curStroke holds width-carrying points that StrokeTool derives from them. Each new run of derived
 * points is painted as circles into mBitmap, and in-range touch positions are collected in
 * tempPointes. Lifting the finger starts an 800 ms timer; if no new touch cancels it, the inked
 * area is cropped, scaled, Base64-encoded and passed to the page's insertText, and the bitmap is
 * cleared. A partner view set with setAnotherView is flushed the same way when this view gets the
 * first touch of a new glyph.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.word.util.Base64Util;
import cn.com.quarelor.spbook.R;
import cn.com.quarelor.word.bf.InkPoint;
import cn.com.quarelor.word.bf.InkStroke;
import cn.com.quarelor.word.bf.StrokeTool;
import cn.com.quarelor.word.bf.SurperBrush;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CordovaWebView;

public class TextWebWriteView extends View
{

    /**
     * False until onDraw's first branch has shown the bitmap; unDo and reDo set it back to false.
     */
    private boolean drawFlag = false;

    private Paint paint;

    private Bitmap mBitmap;

    /**
     * oriStroke holds the raw touch points of the current stroke; curStroke holds the points
     * StrokeTool derives from them, each with its own width, which DrawPoints renders.
     */
    private InkStroke curStroke, oriStroke;

    private RectF drawRect;

    public final static int FACTOR = 5;

    private int width, height;

    /**
     * 是否绘制底层背景
     */
    private boolean bgNeedFlag;

    /**
     * Recreated on every ACTION_DOWN with the current paint color and pen width.
     */
    private SurperBrush brush;

    /**
     * Bound to mBitmap in onLayout, so strokes accumulate in the bitmap rather than on the view
     * canvas.
     */
    private Canvas mCanvas = new Canvas();

    private float lastX, lastY;

    private int earseFlag; // 0画笔擦1橡皮擦

    /**
     * curStartIdx and curEndIdx form the inclusive range of curStroke points that DrawPoints
     * paints next.
     */
    private int curStartIdx = 0;

    private int curEndIdx = 0;

    /**
     * Touch positions gathered across all strokes since the last conversion; convertToBitmap uses
     * only their x values to find the written extent, then clears the list.
     */
    private List<Point> tempPointes = new ArrayList<Point>();

    /**
     * Background reapplied after each capture in convertToBitmap.
     */
    private int resId = R.drawable.note_big_tian;

    private Path drawPath = new Path();

    /**
     * Partner view that is flushed when this view receives the first touch of a new glyph.
     */
    private TextWebWriteView anotherOne;

    /**
     * True until the first ACTION_DOWN after a conversion; refreshDrawView and the timer task set
     * it back to true.
     */
    private boolean isFirstDown = true;

    /**
     * Holds the pending 800 ms conversion; each ACTION_DOWN cancels it.
     */
    private Timer mTimer;

    private TimerTask mTimerTask;

    /**
     * Created on the thread that builds the view, so the timer task's work is posted back to that
     * thread instead of running on the Timer thread.
     */
    private Handler handler = new Handler();

    private CordovaWebView webview;

    private float sourceX, sourceY;

    public TextWebWriteView(Context context)
    {
        super(context);
    }

    /**
     * Must be set before any ink is converted, because refreshDrawView and the timer task call
     * loadUrl on it whenever there is output.
     */
    public void setWebView(CordovaWebView webview)
    {

        this.webview = webview;
    }

    public void setBGRes(int resid)
    {

        this.resId = resid;

    }

    public void setAnotherView(TextWebWriteView anotherone)
    {

        this.anotherOne = anotherone;

    }

    public void setTextMode(int mode)
    {

        if (mode == 0)
        {

            TEXT_FACTOR = 10;
        } else
        {

            TEXT_FACTOR = 7;
        }
    }

    /**
     * Makes the partner emit and clear its pending glyph; does nothing when no partner is set.
     */
    private void anotheroneRefreshView()
    {

        if (null != anotherOne)
        {

            anotherOne.refreshDrawView();
        }
    }

    public TextWebWriteView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

    }

    /**
     * Allocates the offscreen bitmap once, sized to the view, at the first layout that reports a
     * change. Later size changes keep that bitmap because mBitmap is no longer null. drawRect,
     * created here, is the condition onDraw's first branch checks.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom)
    {
        if (changed && mBitmap == null)
        {
            if (drawRect == null)
            {

                drawRect = new RectF();
            }

            width = right - left;
            height = bottom - top;

            mBitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);

            mCanvas.setBitmap(mBitmap);

        }

    }

    /**
     * 回退
     */
    public void unDo()
    {
        // Erasing to transparent wipes every stroke at once. Stroke lists and tempPointes are left
        // untouched, so callers run convertToBitmap first, which empties tempPointes.
        if (mBitmap != null)
        {

            drawFlag = false;

            mBitmap.eraseColor(Color.TRANSPARENT);

            invalidate();

        }
    }

    /**
     * 恢复
     */
    public void reDo()
    {
        // Clears exactly as unDo does: the bitmap is erased to transparent and drawFlag is reset.
        if (mBitmap != null)
        {

            drawFlag = false;
            mBitmap.eraseColor(Color.TRANSPARENT);

            invalidate();
        }

    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Every branch that draws copies mBitmap unchanged; they differ only in flag updates.
        // After the first branch has run, the bitmap is drawn only once paint exists, that is,
        // after the first touch.
        if (drawRect != null && !drawFlag)
        {

            drawFlag = true;

            mCanvas.save();
            mCanvas.restore();

            canvas.drawBitmap(mBitmap, 0, 0, null);

        } else if (paint != null)
        {

            if (earseFlag == 0)
            {
                canvas.drawBitmap(mBitmap, 0, 0, null);

            } else
            {
                if (bgNeedFlag)
                {

                    mCanvas.save();
                    mCanvas.restore();

                    canvas.drawBitmap(mBitmap, 0, 0, null);
                    bgNeedFlag = false;
                } else
                {
                    canvas.drawBitmap(mBitmap, 0, 0, null);

                }
            }

        }

    }

    /**
     * Appends the raw point, lets StrokeTool compute that point's parameters from the brush width,
     * and appends the derived points from getRealtimePoints in mode 1. curStartIdx is the last
     * point present before the append, so each drawn run starts on an already-drawn point.
     * Example: 12 derived points plus 3 new ones give curStartIdx 11 and curEndIdx 14.
     */
    private void touchMove(float preX, float preY, float sourceX2, float sourceY2)
    {
        InkPoint outAddPoint = new InkPoint();
        outAddPoint.x = preX;
        outAddPoint.y = preY;

        curStartIdx = curStroke.getPointList().size() - 1;

        // An empty curStroke gives -1 here, clamped to 0.
        curStartIdx = curStartIdx < 0 ? 0 : curStartIdx;

        oriStroke.addPoint(outAddPoint);

        int pCount = oriStroke.getPointList().size();
        // pCount - 1 is the index of the raw point just added.
        StrokeTool.calPointParam(oriStroke, pCount - 1, brush.getWidth(), 0,
                1.0f);

        List<InkPoint> addPointl = StrokeTool.getRealtimePoints(oriStroke,
                curStroke, 1);

        curStroke.getPointList().addAll(addPointl);

        curEndIdx = curStroke.getPointList().size() - 1;

        DrawPoints();
        invalidate();
    }

    /**
     * Builds one path holding a circle per point in the range, centred on the point with a radius
     * of half its width, and has the brush paint it into mBitmap through mCanvas. Returns false
     * and paints nothing when the range is empty or out of bounds, including curEndIdx below 1, so
     * nothing appears until curStroke has at least two points.
     */
    private boolean DrawPoints()
    {
        boolean bRetVal = true;
        // Resetting keeps only the new run in the path; earlier runs already live in mBitmap.
        drawPath.reset();
        int nMainPointNum = curStroke.getPointList().size();
        if (nMainPointNum <= 0 || curStartIdx < 0
                || curStartIdx > curEndIdx || curEndIdx < 1
                || curStartIdx >= nMainPointNum || curEndIdx >= nMainPointNum)
        {
            bRetVal = false;
            return bRetVal;
        }

        for (int i = curStartIdx; i <= curEndIdx; i++)
        {
            InkPoint temp1 = curStroke.getPointList().get(i);
            float x = temp1.x;
            float y = temp1.y;

            drawPath.addCircle(x, y, temp1.width / 2.0f, Path.Direction.CW);

        }

        brush.drawLinePath(mCanvas, drawPath);

        return bRetVal;

    }

    /**
     * Mirrors touchMove for the lift point, but asks getRealtimePoints for mode 2.
     */
    private void touchUp(float preX, float preY, float sourceX2, float sourceY2)
    {
        InkPoint outAddPoint = new InkPoint();
        outAddPoint.x = preX;
        outAddPoint.y = preY;
        oriStroke.addPoint(outAddPoint);

        // 获取新点
        int pCount = oriStroke.getPointList().size();
        curStartIdx = curStroke.getPointList().size() - 1;
        curStartIdx = curStartIdx < 0 ? 0 : curStartIdx;
        StrokeTool.calPointParam(oriStroke, pCount - 1, brush.getWidth(), 0,
                1.0f);

        List<InkPoint> addPoints = StrokeTool.getRealtimePoints(oriStroke,
                curStroke, 2);

        curStroke.getPointList().addAll(addPoints);
        curEndIdx = curStroke.getPointList().size() - 1;

        lastX = sourceX2;
        lastY = sourceY2;
        DrawPoints();
        invalidate();
    }

    /**
     * Every event, whatever its action, records its position in tempPointes if x lies within the
     * view width. ACTION_DOWN cancels any pending conversion, flushes the partner on the first
     * touch of a new glyph, and builds a fresh paint, brush and pair of strokes. Move and up
     * extend the stroke, and up also starts the conversion timer. Returning true keeps the rest of
     * the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int realX = (int) event.getX();

        // Event x is relative to the view, so a view from left 100 to right 400 accepts x in
        // 0..300.
        int currenTextWidth = this.getRight() - this.getLeft();

        if (realX >= 0 && realX <= currenTextWidth)
        {
            tempPointes.add(new Point(realX, (int) event.getY()));
        }

        // Masking strips the pointer index, so secondary pointer down and up actions match no case
        // and only get recorded above.
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
            {
                clearTimer();

                // A touch here after a conversion makes the partner emit its pending ink at once.
                if (isFirstDown && null != anotherOne)
                {

                    clearTimer();

                    anotheroneRefreshView();
                }

                isFirstDown = false;

                drawPath.reset();
                // A new Paint copied from the shared ToolBox paint, whose color the brush takes.
                paint = new Paint(ToolBox.getInstance().getDrawPaint());
                lastX = event.getX();
                lastY = event.getY();

                // 画笔粗细
                int penWidth = MyApp.getInstance().getPenWidth();

                int weight = 0;

                // Levels 0 to 5 map to 5 to 30 dp in 5 dp steps, for example level 2 gives 15 dp
                // converted to pixels; any other level leaves weight at 0.
                switch (penWidth)
                {
                    case 0:
                        weight = DisplayUtil.convertDIP2PX(5);
                        break;
                    case 1:
                        weight = DisplayUtil.convertDIP2PX(10);
                        break;
                    case 2:
                        weight = DisplayUtil.convertDIP2PX(15);
                        break;
                    case 3:
                        weight = DisplayUtil.convertDIP2PX(20);
                        break;
                    case 4:
                        weight = DisplayUtil.convertDIP2PX(25);
                        break;
                    case 5:
                        weight = DisplayUtil.convertDIP2PX(30);
                        break;
                }

                brush = new SurperBrush(paint.getColor(), weight);

                InkPoint outAddPoint = new InkPoint();

                outAddPoint.x = event.getX();
                outAddPoint.y = event.getY();

                this.curStartIdx = 0;
                this.curEndIdx = 0;
                this.curStroke = new InkStroke();
                oriStroke = new InkStroke();
                oriStroke.addPoint(outAddPoint);

                StrokeTool.calPointParam(oriStroke, 0, brush.getWidth(), 0, 1.0f);
                // While oriStroke holds only the down point, touchMove runs with that same
                // position so the stroke starts drawing immediately.
                if (oriStroke.getPointList().size() <= 1)
                {
                    touchMove(outAddPoint.x, outAddPoint.y, sourceX, sourceY);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                touchMove(event.getX(), event.getY(), sourceX, sourceY);
                break;
            case MotionEvent.ACTION_UP:
                touchUp(event.getX(), event.getY(), sourceX, sourceY);
                // 计时线程 超时未向下写入自动转图片
                isWriteToHand();
                break;
        }
        return true;
    }

    /**
     * 刷新绘图视图
     */
    public void refreshDrawView()
    {

        // Converts the collected ink, sends it to the page, marks the next down as the start of a
        // new glyph and clears the bitmap; the timer task in isWriteToHand runs the same sequence.
        String base64 = convertToBitmap();

        String code = "";

        String type = "img";

        if (null != base64)
        {

            // Calls the page's insertText with the Base64 image, an empty code and the type img.
            webview.loadUrl("javascript:insertText('" + base64 + "','" + code
                    + "','" + type + "')");
        }

        isFirstDown = true;

        unDo();

    }

    /**
     * Cancelling the Timer discards its scheduled task. Nulling it makes isWriteToHand create a
     * new one, since a cancelled Timer rejects new tasks.
     */
    private void clearTimer()
    {

        if (null != mTimer)
        {

            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Returns null when no points were recorded. Otherwise it captures the view's drawing cache
     * over a transparent background and crops it to the written x range plus up to 30 px of left
     * margin, at full height. It scales the crop to 60 px wide and returns it as Base64 PNG.
     * Example: x values 100..220 give realW 120; minX becomes 70 and realW 150; scale 60/150 =
     * 0.4, so a 400 px tall view yields a 60×160 image.
     */
    private String convertToBitmap()
    {

        String base64 = null;

        if (null == tempPointes || tempPointes.size() == 0)
        {

            return base64;
        }
        // 截取区域左侧留白
        int X = 30;
        int leftPadding = 0;

        invalidate();

        int minX = 0, maxX = 0;

        for (int i = 0; i < tempPointes.size(); i++)
        {

            int real_tempx = tempPointes.get(i).x;

            if (i == 0)
            {

                minX = real_tempx;

                maxX = real_tempx;
            } else
            {

                if (real_tempx < minX)
                {

                    minX = real_tempx;
                }

                if (real_tempx > maxX)
                {

                    maxX = real_tempx;
                }
            }

        }

        int realW = maxX - minX;

        // Near the left edge the margin is whatever room exists: minX 20 widens realW by 20 and
        // starts the crop at 0.
        if (minX - leftPadding > X)
        {

            minX -= X;
            realW += X;
        } else
        {

            realW += (minX - leftPadding);

            minX = 0;
        }

        // A fully transparent background keeps only the ink in the captured cache.
        setBackgroundColor(Color.parseColor("#00ffffff"));
        buildDrawingCache();
        Bitmap cropOriBitmap = this.getDrawingCache();

        cropOriBitmap = Bitmap.createBitmap(cropOriBitmap, minX, 0, realW,
                cropOriBitmap.getHeight());

        Matrix matrix = new Matrix();
        // The same factor applies to both axes, so narrow glyphs are enlarged too; a 30 px wide
        // crop is doubled.
        float scale = 60.0f / cropOriBitmap.getWidth();
        matrix.postScale(scale, scale);
        Bitmap scaleNeedBitmap = Bitmap.createBitmap(cropOriBitmap, 0, 0,
                cropOriBitmap.getWidth(), cropOriBitmap.getHeight(), matrix,
                true);

        // 清空list
        tempPointes.clear();

        // 还原背景
        this.setBackgroundResource(resId);

        base64 = bitmapToBase64(scaleNeedBitmap);

        return base64;
    }

    /**
     * bitmap转为base64
     * 
     * @param bitmap
     * @return
     */
    public static String bitmapToBase64(Bitmap bitmap)
    {

        // Returns null for a null bitmap. Otherwise it compresses to PNG, which is lossless, so
        // the quality value has no effect, and encodes the bytes with Base64Util.
        String result = null;
        ByteArrayOutputStream baos = null;
        try
        {
            if (bitmap != null)
            {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64Util.encode(bitmapBytes);
            }
        } finally
        {
            try
            {
                if (baos != null)
                {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e)
            {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
        }
        return result;
    }

    private int TEXT_FACTOR = 14;

    /**
     * Schedules the conversion 800 ms after a stroke ends. The TimerTask runs on the Timer's own
     * thread, so it only posts the work to handler, keeping view access and loadUrl on that
     * handler's thread. Because the next ACTION_DOWN cancels the Timer, strokes begun within 800
     * ms of each other end up in one image.
     */
    private void isWriteToHand()
    {

        mTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                handler.post(new Runnable()
                {
                    public void run()
                    {

                        String base64 = convertToBitmap();

                        String code = "";

                        String type = "img";

                        if (null != base64)
                        {

                            webview.loadUrl("javascript:insertText('" + base64
                                    + "','" + code + "','" + type + "')");
                        }

                        isFirstDown = true;

                        unDo();
                    }
                });
            }
        };

        // A Timer cancelled by clearTimer was nulled, so a fresh one is made here.
        if (mTimer == null)
        {
            mTimer = new Timer();
        }
        // 设定指定的时间time,此处为800毫秒
        mTimer.schedule(mTimerTask, 800);
    }

}
