/*
 * Shows a magnified page region as stacked child views: either a background and a page-content
 * image view (modes 4 and 10) or one line image view, then a hidden cache image view and two edit
 * views added last so they draw on top. initView must run before any layout, drag, scroll or draw
 * call, because every child field is created there. A drag goes readyMove, then scroll, then
 * endMove: the edit views are swapped for the reader's cached background bitmaps, which are then
 * shifted. readyDraw and onLayout render the displayed PDF page into one shared bitmap, through a
 * thread pool when drawPdf is used. Scale, undo state and removals are forwarded to the
 * ReaderViewListener.
 */
package cn.com.quarelor.word.view;

import static cn.com.quarelor.word.shapes.Shape.FACTOR;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.MagnifiterListener;
import cn.com.quarelor.word.listener.ReaderViewListener;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.tools.SplitePdf;
import cn.com.quarelor.word.tools.ToolBox;

/**
 * Passes itself to both edit views through setViewGroup, so they reach the scale, the shape
 * history and the reader through the MagnifiterListener methods below.
 */
public class MagnifiterViewGroup extends ViewGroup implements MagnifiterListener {
    /**
     * Shared target for the rendered page region, created at this group's size and then reused by
     * erasing it; drawPdf locks on it while drawing.
     */
    private Bitmap mPdfBitmap;

    /**
     * Stays -1 until initView; 4 and 10 create the two PDF image views, and any other value
     * creates lineImageView instead, so the other set of fields stays null.
     */
    private int mMode = -1;
    private ReaderViewListener readerView;
    private ImageView pdfBgImageView, pdfImageView, lineImageView, cacheImageView;

    private MagnifiterEditView magnifiterEditView;
    private HistoryMagnifiterEditView historyEditView;
    private BigerView bigerView;

    /**
     * Injected through setShapesHistory and handed back to the edit views through
     * getShapesHistory.
     */
    private ShapesHistory shapesHistory;


    private boolean signFlag;
    private RectF mRect;

    public MagnifiterViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagnifiterEditView getEditView() {
        return magnifiterEditView;
    }

    /**
     * Form pages use their total height, raised to at least the view height; for example, a total
     * of 800 with a view height of 1200 gives 1200. scaleEnd uses this value to size the cache
     * view.
     */
    public int getMHeight1() {
        PageView view = (PageView) getReaderView().getDisplayedView();
        int mHeight;
        if (view.isFormPage()) {
            mHeight = view.getTotalHeight();
            if (mHeight < view.getHeight())
                mHeight = view.getHeight();
        } else {
            mHeight = view.getHeight();
        }
        return mHeight;
    }

    /**
     * Same as getMHeight1 but without the lower bound, so a short form page returns its total
     * height; onLayout uses it for the PDF background height.
     */
    public int getMHeight() {
        PageView view = (PageView) getReaderView().getDisplayedView();
        int mHeight;
        if (view.isFormPage()) {
            mHeight = view.getTotalHeight();
        } else {
            mHeight = view.getHeight();
        }
        return mHeight;
    }

    public void setBigerView(BigerView bigerView) {
        this.bigerView = bigerView;
    }


    @Override
    public float getScale() {
        return getReaderView().getScale();
    }

    @Override
    public ShapesHistory getShapesHistory() {
        return shapesHistory;
    }

    @Override
    public void refershUndoRedo() {
        getReaderView().refershUndoRedo();
    }


    public void setShapesHistory(ShapesHistory shapesHistory) {
        this.shapesHistory = shapesHistory;
    }

    public void setReaderView(ReaderViewListener readerView) {
        this.readerView = readerView;
    }

    public ReaderViewListener getReaderView() {
        return readerView;
    }

    public void initView(int mode) {
        mMode = mode;
        // The background view starts GONE and is shown only by readyMove during a drag, in place
        // of the rendered page view.
        if (mMode == 4 || mMode == 10) {
            pdfBgImageView = new OpaqueImageView(getContext());
            pdfBgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(pdfBgImageView);

            pdfImageView = new OpaqueImageView(getContext());
            pdfImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(pdfImageView);
            pdfBgImageView.setVisibility(GONE);
        } else {
            lineImageView = new OpaqueImageView(getContext());
            lineImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(lineImageView);
        }
        // Stays hidden until readyMove puts the reader's current background bitmap in it for the
        // duration of a drag.
        cacheImageView = new OpaqueImageView(getContext());
        cacheImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(cacheImageView);
        cacheImageView.setVisibility(GONE);
        historyEditView = new HistoryMagnifiterEditView(getContext());
        historyEditView.setViewGroup(this);
        addView(historyEditView);

        // Added last so it sits above the history view and receives drawing on top of it.
        magnifiterEditView = new MagnifiterEditView(getContext());
        magnifiterEditView.setViewGroup(this);
        addView(magnifiterEditView);
    }

    /**
     * The line argument is not read; the reader is always refreshed with false as its first flag
     * and the caller's background flag.
     */
    @Override
    public void refershReaderView(boolean bgNeedFlag, SuperLine line) {
        /**
         * 不绘制背影
         */
        readerView.refershView(false, bgNeedFlag);
    }

    /**
     * 开始拖动
     */
    public void readyMove() {
        // Entry 0 feeds the cache view and entry 1 the PDF background; entry 0 is read without a
        // null check, so the reader must return a non-null first bitmap here.
        Bitmap[] mBitmap = readerView.currentBackgroundBitmap();
        if (!mBitmap[0].isRecycled())
            cacheImageView.setImageBitmap(mBitmap[0]);
        cacheImageView.setVisibility(VISIBLE);

        // In PDF modes the full-page background replaces the rendered region while dragging, so
        // scroll can move it; pdfImageView stays hidden until readyDraw or drawPdf's posted task
        // shows it again.
        if (mMode == 4 || mMode == 10) {
            if (mBitmap[1] != null && !mBitmap[1].isRecycled())
                pdfBgImageView.setImageBitmap(mBitmap[1]);
            pdfBgImageView.setVisibility(VISIBLE);
            pdfImageView.setVisibility(GONE);
        }
        magnifiterEditView.setVisibility(GONE);
        historyEditView.setVisibility(GONE);
    }

    /**
     * 拖动结束
     */
    public void endMove() {
        cacheImageView.setVisibility(GONE);
        magnifiterEditView.setVisibility(VISIBLE);
        historyEditView.setVisibility(VISIBLE);
    }


    /**
     * Turns off the edit view's draw flag, repaints both edit views and requests a layout, which
     * runs onLayout again.
     */
    public void setImageViewVisible() {
        magnifiterEditView.setDrawFlag(false);
        magnifiterEditView.invalidate();
        historyEditView.invalidate();
        requestLayout();
    }

    /**
     * 滚动
     *
     * @param destX 到新x偏移值
     * @param destY 到新y偏移值
     */
    public void scroll(float destX, float destY) {
        // Offsets are scaled by FACTOR and truncated toward zero, so a product of 21.7 scrolls 21
        // pixels and -0.9 scrolls 0.
        cacheImageView.scrollTo((int) (FACTOR * destX), (int) (FACTOR * destY));
        if (mMode == 4 || mMode == 10) {
            pdfBgImageView.scrollTo((int) (FACTOR * destX), (int) (FACTOR * destY));
        } else {
            lineImageView.scrollTo((int) (FACTOR * destX), (int) (FACTOR * destY));
        }
    }

    /**
     * Runs on the application executor: it finds the core that holds the global page index and
     * subtracts that core's startPage to get the local page. For landscape pages the full height
     * is also multiplied by display width over page width; for example, a page 800 wide and 600
     * high on a 1600-pixel-wide display gives test = 2. If there is no PDF or no core for the
     * index, nothing is drawn or shown.
     */
    private void drawPdf(final MuPDFPageView mupdfview, final int index, final Bitmap mPdfBitmap, final RectF rect) {

        MyApplication.getExecutor().execute(new Runnable() { // 线程池执行
            @Override
            public void run() {
                // The base width and height, multiplied by FACTOR and the reader scale, give the
                // full rendered page size; rect's scaled left and top select the window of this
                // group's size inside it.
                Point point = ToolBox.getInstance().getSize();
                if (mupdfview.getPdf() != null) {
                    SplitePdf.PdfModel pdfModel = mupdfview.getPdf().findCore(index);
                    if (pdfModel != null) {
                        PointF nowWidth = pdfModel.core.getPageSize(index - pdfModel.startPage);
                        float test = 1;
                        if (nowWidth.x > nowWidth.y) {
                            test = MyApplication.getDispalyMetrics().widthPixels / nowWidth.x;
                        }

                        // The same lock is taken by readyDraw before eraseColor, so clearing and
                        // drawing cannot overlap on this bitmap.
                        synchronized (mPdfBitmap) {
                            pdfModel.core.drawPageBitmap(mPdfBitmap, index - pdfModel.startPage, (int) (point.x * FACTOR * readerView.getScale()), (int) (point.y * FACTOR * readerView.getScale() * test), (int) (rect.left * FACTOR),
                                    (int) (rect.top * FACTOR), getWidth(), getHeight());
                        }
                        // View changes are posted to the UI thread because this code runs on a
                        // pool thread.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                pdfImageView.setImageBitmap(mPdfBitmap);
                                pdfImageView.setVisibility(VISIBLE);
                                pdfBgImageView.setVisibility(GONE);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Clearing the bitmap makes the next onLayout create a new one at the new size instead of
        // reusing the old dimensions.
        mPdfBitmap = null;
    }

    public void readyDraw(final RectF rect) {
        // Because && binds tighter than ||, mode 10 always enters; mode 4 enters only when this
        // width is within 2 pixels of bigerView's width times FACTOR, or is 0. For example, a
        // width of 1001 against 1000 differs by 1 and enters.
        if ((Math.abs(getWidth() - bigerView.getWidth() * FACTOR) < 2 || getWidth() == 0) && mMode == 4 || mMode == 10) {// PDF模式
            // The page image view has no size yet, so rendering is retried after 1000 ms with the
            // same rect, reading the displayed page and index at that time.
            if (pdfImageView.getWidth() == 0) {
                // 尚未完成布局，延迟绘制
                this.postDelayed(new Runnable() {
                    public void run() {
                        MuPDFPageView mupdfview = (MuPDFPageView) readerView.getDisplayedView();
                        int index = getReaderView().getDisplayedViewIndex();
                        // The first page of a form comes back as a finished bitmap from the page
                        // view itself; any other page is rendered asynchronously by drawPdf.
                        if (mupdfview.isFormFlag() && index == 0) {
                            mPdfBitmap = mupdfview.getBigerBitmap(rect.left * FACTOR, rect.top * FACTOR, FACTOR * readerView.getScale(), getWidth(), getHeight());
                        } else {
                            // Reuses the existing bitmap after erasing it under the same lock
                            // drawPdf uses; otherwise a new one is created at the current size.
                            if (mPdfBitmap != null) {
                                synchronized (mPdfBitmap) {
                                    mPdfBitmap.eraseColor(Color.TRANSPARENT); // 清空旧的Bitmap对象
                                }
                            } else {
                                mPdfBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Config.ARGB_8888);
                            }
                            drawPdf(mupdfview, index, mPdfBitmap, rect);
                        }

                        // The bitmap is shown at once, even while drawPdf is still filling it;
                        // drawPdf's posted task sets it again when rendering ends.
                        pdfImageView.setImageBitmap(mPdfBitmap);
                        pdfImageView.setVisibility(VISIBLE);
                        pdfBgImageView.setVisibility(GONE);
                    }
                }, 1000);
            } else {
                MuPDFPageView mupdfview = (MuPDFPageView) readerView.getDisplayedView();
                int index = getReaderView().getDisplayedViewIndex();
                if (mupdfview.isFormFlag() && index == 0) {
                    mPdfBitmap = mupdfview.getBigerBitmap(rect.left * FACTOR, rect.top * FACTOR, FACTOR * readerView.getScale(), getWidth(), getHeight());
                    pdfImageView.setImageBitmap(mPdfBitmap);
                    // This branch has a complete bitmap already, so the view is laid out to the
                    // full group size right away.
                    pdfImageView.layout(0, 0, getWidth(), getHeight());
                    pdfImageView.setVisibility(VISIBLE);
                    pdfBgImageView.setVisibility(GONE);
                } else {
                    if (mPdfBitmap != null) {
                        synchronized (mPdfBitmap) {
                            mPdfBitmap.eraseColor(Color.TRANSPARENT); // 清空旧的Bitmap对象
                        }
                    } else {
                        mPdfBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Config.ARGB_8888);
                    }
                    drawPdf(mupdfview, index, mPdfBitmap, rect);
                }
            }
        }
        // The edit views receive the rect in every mode and branch, and then the cache view is
        // resized for the current scale.
        magnifiterEditView.needDraw(rect);
        historyEditView.needDraw(rect);
        scaleEnd(readerView.getScale());
    }

    /**
     * After the edit view undoes, the cache view is refreshed from the reader's current
     * background, unless that bitmap has been recycled.
     */
    public void unDo() {
        magnifiterEditView.unDo();
        Bitmap mBitmap = readerView.currentBackgroundBitmap()[0];
        if (mBitmap.isRecycled()) {
            return;
        }
        cacheImageView.setImageBitmap(mBitmap);
    }

    /**
     * Same cache refresh as unDo, done after a redo.
     */
    public void reDo() {
        magnifiterEditView.reDo();
        Bitmap mBitmap = readerView.currentBackgroundBitmap()[0];
        if (mBitmap.isRecycled()) {
            return;
        }
        cacheImageView.setImageBitmap(mBitmap);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        Point point = ToolBox.getInstance().getSize();

        // No child is laid out until the reader has a first background bitmap.
        Bitmap[] mBitmap = readerView.currentBackgroundBitmap();
        if (mBitmap[0] != null) {
            if (mMode == 4 || mMode == 10) {// PDF模式
                // The page bitmap is built only when none exists: from the origin for the first
                // form page, otherwise rendered asynchronously with an empty rect, so the offset
                // is 0,0.
                if (mPdfBitmap == null) {
                    MuPDFPageView mupdfview = (MuPDFPageView) readerView.getDisplayedView();
                    int index = getReaderView().getDisplayedViewIndex();
                    if (mupdfview.isFormFlag() && index == 0) {
                        mPdfBitmap = mupdfview.getBigerBitmap(0, 0, FACTOR * readerView.getScale(), getWidth(), getHeight());
                        pdfImageView.setImageBitmap(mPdfBitmap);
                        pdfImageView.setVisibility(VISIBLE);
                        pdfBgImageView.setVisibility(GONE);
                    } else {
                        mPdfBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
                        drawPdf(mupdfview, index, mPdfBitmap, new RectF());
                    }
                    pdfImageView.layout(0, 0, width, height);
                }
                // The background covers the full scaled page; form pages use the unclamped total
                // height from getMHeight in place of the base height.
                if (readerView.isFormFlag()) {
                    pdfBgImageView.layout(0, 0, (int) (point.x * FACTOR * readerView.getScale()), (int) (getMHeight() * FACTOR * readerView.getScale()));
                } else {
                    pdfBgImageView.layout(0, 0, (int) (point.x * FACTOR * readerView.getScale()), (int) (point.y * FACTOR * readerView.getScale()));
                }
                if (mBitmap[1] != null && !mBitmap[1].isRecycled())
                    pdfBgImageView.setImageBitmap(mBitmap[1]);
            }
            // The cache view is sized here only while it still has no size; later sizes come from
            // scaleEnd.
            if (cacheImageView.getWidth() == 0 || cacheImageView.getHeight() == 0)
                scaleEnd(1f);
            historyEditView.layout(0, 0, width, height);
            magnifiterEditView.layout(0, 0, width, height);
        }
    }

    public void scaleEnd(float scale) {
        // Width comes from the displayed page view and height from getMHeight1, each multiplied by
        // FACTOR.
        cacheImageView.layout(0, 0, (int) (readerView.getDisplayedView().getWidth() * FACTOR), (int) (getMHeight1() * FACTOR));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes touches only while the edit view is not visible, as during a drag; otherwise it
        // returns false and the events pass on.
        return magnifiterEditView.getVisibility() != VISIBLE;
    }

    /**
     * 移动被放大图层大小
     */
    @Override
    public void moveBiggerView() {
        bigerView.moveAuto();
    }

    @Override
    public RectF historyRect() {
        return mRect;
    }

    @Override
    public int getType() {
        // Returns 0 after changeType(true) and 1 otherwise, including before any call.
        return signFlag ? 0 : 1;
    }

    @Override
    public void drawBigger(Canvas mCanvas, RectF drawRect, float scale) {

    }

    @Override
    public void changeType(boolean flag) {
        signFlag = flag;

    }

    /**
     * Only detaches the bitmap from the view; null views are skipped because initView creates
     * either the PDF views or the line view.
     */
    private void recycleBitmap(ImageView imgView) {
        if (imgView != null)
            imgView.setImageBitmap(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleBitmap(pdfBgImageView);
        recycleBitmap(pdfImageView);
        recycleBitmap(lineImageView);
        recycleBitmap(cacheImageView);
    }

    /**
     * The stored rect is the one historyRect returns.
     */
    public void setRects(RectF mRect) {
        this.mRect = mRect;
    }

    @Override
    public void removeCheck(int cmd) {
        getReaderView().removeCheck(cmd);
    }

}
