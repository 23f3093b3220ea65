/*
 * Shows document pages inside a ReaderView and routes each touch gesture by the current Mode. In
 * Drawing mode, gestures go to the displayed page's DistinctView or MovingDistinctView in both
 * screen and page coordinates. SELECT mode looks for images, the form modes look up editable form
 * areas on a tap, and other modes fall back to the base view's scrolling and zooming. Shapes live
 * in per-page ShapesHistory objects in the ToolBox shape cache under hashId; most edit methods
 * change that history, repaint the displayed MuPDFView and refresh undo/redo through the
 * CombineListener. In Drawing mode, onDown must run before the move and up handlers, because it
 * caches the views, offsets, scale and press point that they reuse.
 */
package cn.com.quarelor.word.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.bf.LinePointF;
import cn.com.quarelor.word.listener.AttachListener;
import cn.com.quarelor.word.listener.BigMoveListener;
import cn.com.quarelor.word.listener.CombineListener;
import cn.com.quarelor.word.listener.PageChangeListener;
import cn.com.quarelor.word.listener.ReaderViewListener;
import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.MoveRecord;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.Oval;
import cn.com.quarelor.word.shapes.Rectangle;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SignDrawShape;
import cn.com.quarelor.word.shapes.StraightLine;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.shapes.TextShape;
import cn.com.quarelor.word.shapes.TrueFormShape.BaseForm;
import cn.com.quarelor.word.shapes.TrueFormShape.EditRect;
import cn.com.quarelor.word.tools.TextTool;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.tools.ToolBox.ToolName;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.C.Mode;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.TrueManager;
import cn.com.quarelor.word.workflow.ProcessShape;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 功能：显示pdf
 */
public class MuPDFReaderView extends ReaderView implements ReaderViewListener {

    private final static String TAG = "MuPDFReaderView";
    
    /**
     * The displayed page's free-drawing layer. It is fetched again on every onDown, and in
     * showDistanct and removeCheck, and close sets it to null. When it is GONE, the RECT-tool
     * handlers treat the gesture as moving a selection rather than drawing.
     */
    private DistinctView drawView;//画图的view
    /**
     * The overlay that moves or resizes a selected shape. It is only assigned inside the Drawing
     * branch of onDown, so onTouchMove and onTouchUp rely on a Drawing-mode onDown having run
     * first.
     */
    private MovingDistinctView movingDrawView;//可以移动的view
    /**
     * Screen offset of the displayed page, captured in onDown or getSourceXY. A screen point
     * becomes a page point by subtracting the offset and dividing by viewScale: screen x 300,
     * viewLeft 100 and viewScale 2 give page x 100.
     */
    private int viewTop, viewLeft;//view的left 与top
    private float viewScale;//view 的scale
    
    /**
     * Set when onScaleBegin accepts a pinch and cleared at the end of onTouchUp. While it is true,
     * drawing moves and releases are ignored and onSingleTapConfirmed does nothing.
     */
    private boolean isScale;//是或否处于缩放状态，不能画图
    
    /**
     * Screen coordinates of the last Drawing-mode press. onTouchUp takes the smaller of these and
     * the release point as the top-left corner of a new text box.
     */
    private int downX,downY;//按下的坐标
    
    private CombineListener combineListener;
    private BigMoveListener bigerRearListener;
    private PageChangeListener pageChangeListener;
    
    /**
     * Cleared in onDown and set at the start of onTouchUp.
     */
    private boolean upFlag;//是否放开了
    
    /**
     * Passed to findEditForm so that form lookups select the input box with this id.
     */
    private String tmpSignId;//如果处于输入状态 这表示这个输入框id
    
    /**
     * <p>Description: 抬起时是否执行了combine，执行过则单击时不再弹出底部栏</p>
     */
    private boolean hadCombine;
    
    /**
     * Context used for the clipboard, the copy toast and the native component dialogs.
     */
    private Context mContext;
    /**
     * Tap margin in pixels, taken from the horizontal dpi and clamped to at least 100 and at most
     * a fifth of the screen width. The upper clamp is applied last, so it wins: xdpi 80 at width
     * 1080 gives 100, xdpi 320 gives 216, and any xdpi at width 400 gives 80.
     */
    private int tapPageMargin;

    @Override
    public void setTmpSignId(String tmpSignId) {
        this.tmpSignId = tmpSignId;
    }

    public MuPDFReaderView(Context activity) {
        // Starts in Viewing mode and, unlike the attribute-set constructor, also publishes that
        // mode through MyApplication.setmMode.
        super(activity);
        mContext = activity;
        mMode = Mode.Viewing;
        MyApplication.setmMode(mMode);
        DisplayMetrics dm = MyApplication.getDispalyMetrics();
        tapPageMargin = (int)dm.xdpi;
        if (tapPageMargin < 100)
            tapPageMargin = 100;
        if (tapPageMargin > dm.widthPixels/5)
            tapPageMargin = dm.widthPixels/5;
        // Two-slot buffer for the press point; it is overwritten on every onDown.
        values = new float[2];
    }

    public MuPDFReaderView(Context context, AttributeSet set) {
        // Same setup as the other constructor, except the initial mode is not published to
        // MyApplication.
        super(context, set);
        mContext = context;
        mMode = Mode.Viewing;
        DisplayMetrics dm = MyApplication.getDispalyMetrics();
        tapPageMargin = (int)dm.xdpi;
        if (tapPageMargin < 100)
            tapPageMargin = 100;
        if (tapPageMargin > dm.widthPixels/5)
            tapPageMargin = dm.widthPixels/5;
        values = new float[2];
    }

    @Override
    public ShapesHistory getCurrentShapes() {
        // Returns the shape history of the displayed page, or null when no page is displayed.
        MuPDFView child = (MuPDFView) getDisplayedView();
        if (child  != null) {
            return child.currentShapes();
        }
        return null;
        
    }

    /**
     * <p>Description: 切换页面</p>
     * @param i
     */
    @Override
    protected void changePage(int i) {
        // The listener receives a 1-based page number, so index 0 is reported as page 1.
        // pageChangeListener must be set before the first page change.
        pageChangeListener.change(i + 1);
    }
    
    @Override
    public void setBigerRearListener(
            BigMoveListener bigerRearListener2) {
        bigerRearListener = bigerRearListener2;
    }
    
    public CombineListener getCombineListener() {
        return combineListener;
    }

    @Override
    public void setPageChangeListener(PageChangeListener pageChangeListener2) {
        pageChangeListener = pageChangeListener2;
    }


    /**
     * <p>Description: 设置位于中间时view改变监听</p>
     * @param combineListener2
     */
    @Override
    public void setCombineListener(CombineListener combineListener2) {
        combineListener = combineListener2;
    }

    @Override
    protected void onChildSetup(int i, View view) {
        
    }
    
    @Override
    public void cleanDraw() {
        // The history is cleared before the view is told to clean, so the repaint that follows
        // finds no shapes left to draw.
        MuPDFView muPDFView = (MuPDFView) getDisplayedView();
        ShapesHistory shapesHistory = getCurrentShapes();
        shapesHistory.clearHistory();
        muPDFView.cleanDraw();
    }

    @Override
    public void drawText(MoveText text) {
        // Adds the text to the displayed page's history, refreshes the undo/redo buttons and
        // repaints at high quality without blocking form shapes. It does nothing when no page is
        // displayed.
        ShapesHistory shapesHistory = getCurrentShapes();
        if (shapesHistory != null) {
            shapesHistory.addShape(text);
            combineListener.refershUndoRedo();
            refershView(true, false);
        }
    }
    
    /**
     * <p>Description: 把文字加入指定页面的缓存数据</p>
     */
    public void drawFirstText(MoveText text, String hashId, int pageIndex) {
        // Writes into the cached history of the given page instead of the displayed one, and only
        // if that page's history is already in the cache. It still refreshes undo/redo and
        // repaints the displayed page.
        ToolBox toolBox = ToolBox.getInstance();
        ShapesHistory shapesHistory = toolBox.getShapeCache(hashId).get(pageIndex);
        if (shapesHistory != null) {
            shapesHistory.addShape(text);
            combineListener.refershUndoRedo();
            refershView(true, false);
        }
    }

    @Override
    public void drawText(TextShape textShape) {
        // Each page keeps a single TextShape. After the first call, later calls only copy the new
        // text into the existing object, so the first object is kept. Undo/redo is not refreshed
        // here.
        ShapesHistory shapesHistory = getCurrentShapes();
        if (shapesHistory.getTextShape() != null) {
            shapesHistory.getTextShape().setText(textShape.getText());
        } else{
            shapesHistory.setTextShape(textShape);
        }
        refershView(true, true);
    }
    
    /**
     * <p>Description: 获取当前填写的文字</p>
     * @return
     */
    public String findTextShape(){
        // Returns an empty string when the page has no TextShape yet.
        ShapesHistory shapesHistory = getCurrentShapes();
        if (shapesHistory.getTextShape() == null) {
            return "";
        }else {
            return shapesHistory.getTextShape().getText();
        }
    }

    @Override
    public void drawImage(MoveImage image) {
        // Same flow as drawText(MoveText), but without the check that a page is displayed.
        ShapesHistory shapesHistory = getCurrentShapes();
        shapesHistory.addShape(image);
        combineListener.refershUndoRedo();
        refershView(true, false);
    }
    
    @Override
    public void replaceImage(MoveImage newImage, MoveImage oldImage) {
        // The old image is removed before the new one is added, so the new image ends up at the
        // end of the list. findImage scans from the end, so it becomes the topmost hit.
        ShapesHistory shapesHistory = getCurrentShapes();
        shapesHistory.removedShape(oldImage);
        shapesHistory.addShape(newImage);
        combineListener.refershUndoRedo();
        refershView(true, true);
    }

    public void drawRecord(MoveRecord record) {
        // Only records the shape and refreshes undo/redo; no repaint is requested.
        ShapesHistory shapesHistory = getCurrentShapes();
        shapesHistory.addShape(record);
        combineListener.refershUndoRedo();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // In every mode except Viewing, FORM_EDIT and KEYBOARD_EDIT, the fling is consumed, so
        // drawing, selecting and Big mode never fling the page.
        if (mMode != Mode.Viewing && mMode != Mode.FORM_EDIT && mMode != Mode.KEYBOARD_EDIT) {
            return true;
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }
    
    /**
     * Page top last reported to bigerRearListener.move; it suppresses repeat reports while the top
     * has not changed.
     */
    private int lastTop = 0;
    /**
     * Last drawing-scroll position. onDown resets it to zero and the Drawing branch of onScroll
     * writes it.
     */
    private float lastScrollX = 0f;
    private float lastScrollY = 0f;
    
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {

        // SELECT mode swallows scrolls so the page stays still while an image is picked.
        if(mMode == Mode.SELECT){
            
        } else if (mMode == Mode.Drawing && !isScale) {
            // While the combine listener reports an image in progress, drawing gestures are
            // swallowed.
            if (combineListener.showImage()) {
                return true;
            }
            float newX = e2.getX();
            float newY = e2.getY();
            
            // With the RECT tool and a hidden draw view, the drag belongs to movingDrawView
            // through onTouchMove, so the draw view gets nothing here.
            if (ToolName.RECT == ToolBox.getInstance().getCurrentTool().getName()) {
                // A hidden draw view means a rectangle is being moved through
                // movingDrawView, so the draw view gets no move.
                if (View.GONE == drawView.getVisibility()) { //正在移动
                    return true;
                }
            }
            // The draw view gets the screen point and the page point. The page y subtracts
            // getPaddingTop, which returns the viewTop captured at onDown, and getViewPadding
            // returns 0, so the screen y passes through unchanged.
            drawView.touchMove(newX, newY - getViewPadding(),(newX - viewLeft) / viewScale,(newY - getPaddingTop())/ viewScale);
            lastScrollX = newX;
            lastScrollY = newY;
        } else{
            boolean flag = super.onScroll(e1, e2, distanceX, distanceY);
            // After the base class scrolls in Big mode without form editing, the new page top and
            // left are reported, but only when the top has actually moved.
            if (mMode == Mode.Big && !isFormFlag()) {
                int nowTop = getMtop();
                if (lastTop != nowTop) {
                    bigerRearListener.move(nowTop, getDisplayedView().getLeft());
                    lastTop = nowTop;
                }
            }
            return flag;
        }
        return true;
    }
    
    private int getViewPadding() {
        // Always 0, so every "y - getViewPadding()" argument equals the raw screen y.
        return 0;
    }

    @Override
    public int getPaddingTop() {
        // Returns the cached page top instead of a real padding, so every page-coordinate
        // conversion here uses the page top from the last onDown or getSourceXY.
        return viewTop;
    }

    @Override
    public boolean onTouchMove(MotionEvent event) {
        // In Drawing mode, only the RECT tool with a hidden draw view acts: the move goes to
        // movingDrawView with x already made relative to viewLeft. Every other Drawing-mode move
        // is consumed. Outside Drawing, or during a pinch, the base class handles the move.
        if (mMode == Mode.Drawing && !isScale) {
            if (combineListener.showImage()) {
                return true;
            }
            float newX = event.getX();
            float newY = event.getY();
            if (ToolName.RECT == ToolBox.getInstance().getCurrentTool().getName()) {
                if (View.GONE == drawView.getVisibility()) { //正在移动
                    movingDrawView.touchMove(newX - viewLeft, newY - getViewPadding(),(newX - viewLeft) / viewScale,(newY - getPaddingTop())/ viewScale);
                }
            }
        } else{
            return super.onTouchMove(event);
        }
        
        return true;
    };
    
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Pinch zoom is refused in Big mode while BIG_SCALE is false, in SELECT mode, and with the
        // RECT tool. Returning true without calling super keeps the gesture from zooming.
        if (!BIG_SCALE && mMode == Mode.Big) {
            return true;
        }
        if (mMode == Mode.SELECT || ToolName.RECT == ToolBox.getInstance().getCurrentTool().getName()) {
            return true;
        }else{
            // Marks the pinch so drawing handlers stand down until onTouchUp. The page's drawing
            // is also switched off, so the second finger does not leave a stroke, and any open
            // form editor is hidden.
            isScale = true;
            MuPDFView current = (MuPDFView) getDisplayedView();
            current.onScale();
            current.getDrawView().setDrawMode(false);//防止双指在绘画的时候放大
            combineListener.hideEditForm();
            current.resetFormBg();
            return super.onScaleBegin(detector);
        }
        
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // A running drag blocks scaling before any mode check.
        if (draging) {
            return true;
        }
        if (!BIG_SCALE && mMode == Mode.Big) {
            return true;
        }
        if (mMode == Mode.SELECT || ToolName.RECT == ToolBox.getInstance().getCurrentTool().getName()) {
           return true;
        }else{
            return super.onScale(detector);
        }
    }
    
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // After the base class finishes, Drawing mode with a non-RECT tool lets the draw layer
        // settle at the new scale and re-renders the page. isScale stays set until onTouchUp
        // clears it.
        super.onScaleEnd(detector);
        
        if (mMode == Mode.Drawing && null != drawView
                && ToolName.RECT != ToolBox.getInstance().getCurrentTool()
                .getName()) {
            drawView.scaleEnd();
            MuPDFView current = (MuPDFView) getDisplayedView();
            current.addHq(false, false);
        }
    }

    /**
     * <p>Description: 记录按下时x,y 的坐标</p>
     */
    private float[] values ;

    @Override
    public boolean onDown(MotionEvent motionevent) {
        // The press point is stored before any mode branch, so it is recorded even when the method
        // returns early.
        values[0] = motionevent.getX();
        values[1] = motionevent.getY();
        lastScrollX = 0f;
        upFlag = false;
        lastScrollY = 0f;
        // In SELECT mode, the press is converted to page units and the topmost image under it is
        // offered for moving. For example, screen x 500, page left 100 and scale 2 give page x
        // 200.
        if (mMode == Mode.SELECT) {// 选择图像模式
            findImage((motionevent.getX() - getDisplayedView().getLeft()) / getScale(),
                    (motionevent.getY() - getMTop((MuPDFView) getDisplayedView())) / getScale());
            return true;
        }
        View view = getDisplayedView();
        MuPDFView current = (MuPDFView) view;
        if (current == null) {
            return true;
        }
        // drawView must be set before checkDrawCanvas, which sizes the bitmap from it.
        drawView = current.getDrawView();
        
        checkDrawCanvas();
        viewLeft = view.getLeft();
        viewTop = current.getMTop();
        // Drawing mode decides, in order, whether the press resizes the selection, moves it, ends
        // a move, or starts a new stroke.
        if (mMode == Mode.Drawing) {
            //1. 打开画图的view
            drawView.setDrawMode(true);
            float x = motionevent.getX();
            float y = motionevent.getY();
            if (current != null) {
                //2. 缩放比例从pdfview中获得
                viewScale = current.getScale();
            } else{
                return true;
            }
            movingDrawView = current.getMovingDrawView();
            downX = (int) x;
            downY = (int) y;
            // 3. 文字与矩形工具记录按下的坐标
            if (ToolName.TEXT == ToolBox.getInstance().getCurrentTool().getName() ||
                    ToolName.RECT == ToolBox.getInstance().getCurrentTool().getName()) {
                downX = (int) motionevent.getX();
                downY = (int) motionevent.getY();
            }
            if (drawView.getVisibility() == View.VISIBLE) {
                // 选中框右下角40dp范围为缩放区域
                RectF limit2 = new RectF(drawView.getSelectShapeSize().right - DisplayUtil.convertDIP2PX(40)/2/viewScale,
                        drawView.getSelectShapeSize().bottom - DisplayUtil.convertDIP2PX(40)/2/viewScale,
                        drawView.getSelectShapeSize().right + DisplayUtil.convertDIP2PX(40)/2/viewScale,
                        drawView.getSelectShapeSize().bottom + DisplayUtil.convertDIP2PX(40)/2/viewScale );
                // The resize test comes before the move test, so a press near the corner resizes
                // rather than moves. The emptiness check keeps a cleared selection (0,0,0,0) from
                // matching.
                if (!drawView.getSelectShapeSize().isEmpty() && !limit2.isEmpty()&& limit2.contains((downX - viewLeft) / viewScale, (downY - viewTop) / viewScale)){ //需要缩放
                    current.readyEditMove();
                    movingDrawView.setScale(true);
                    movingDrawView.touchDown(downX, downY - getViewPadding(),(downX - viewLeft) / viewScale,(downY - getPaddingTop()) / viewScale);
                    return true;
                }
                // A press inside the selection starts moving it through the overlay. The page
                // enters its edit-move state first.
                if ( drawView.getSelectShapeSize().contains((downX - viewLeft) / viewScale, (downY - viewTop) / viewScale)){ //正在移动状态
                    current.readyEditMove();//仅仅允许进行全局的编辑状态的禁止与开启
                    movingDrawView.touchDown(downX, downY - getViewPadding(),(downX - viewLeft) / viewScale,(downY - getPaddingTop()) / viewScale);
                    return true;
                }
            } else if (movingDrawView.getVisibility() == View.VISIBLE){
                RectF limit2 = new RectF(movingDrawView.getSelectShapeSize().right - DisplayUtil.convertDIP2PX(40)/2/viewScale,
                        movingDrawView.getSelectShapeSize().bottom - DisplayUtil.convertDIP2PX(40)/2/viewScale,
                        movingDrawView.getSelectShapeSize().right + DisplayUtil.convertDIP2PX(40)/2/viewScale,
                        movingDrawView.getSelectShapeSize().bottom + DisplayUtil.convertDIP2PX(40)/2/viewScale );
                if (!limit2.isEmpty()&& limit2.contains((downX - viewLeft) / viewScale, (downY - viewTop) / viewScale)){ //需要缩放
                    movingDrawView.setScale(true);
                    movingDrawView.touchDown(downX, downY - getViewPadding(),(downX - viewLeft) / viewScale,(downY - getPaddingTop()) / viewScale);
                    return true;
                }
                // A press outside the moving box ends the move, turns drawing back on and starts a
                // new stroke at the press point.
                if ( !movingDrawView.getSelectShapeSize().contains((downX - viewLeft) / viewScale, (downY - viewTop) / viewScale)){ //点在移动框之外
                    //1. 结束移动编辑
                    current.endEditMove();
                    //2.打开画布
                    drawView.setDrawMode(true);
                    drawView.touchDown(x, y - getViewPadding(),
                            (x - viewLeft) / viewScale, (y - getPaddingTop()) / viewScale);
                    return true;
                }else {
                    if ( movingDrawView.getSelectShapeSize().contains((downX - viewLeft) / viewScale, (downY - viewTop) / viewScale)){ //正在移动状态
                        movingDrawView.touchDown(downX, downY - getViewPadding(),(downX - viewLeft) / viewScale,(downY - getPaddingTop()) / viewScale);
                        return true;
                    }
                }
                
                
            }
            // No selection was hit, so a new stroke starts at the press.
            drawView.touchDown(x, y - getViewPadding(),
                    (x - viewLeft) / viewScale, (y - getPaddingTop()) / viewScale);
            return true;
        }else if (mMode == Mode.Big) {
            drawView.setDrawMode(false);
            if (current != null) {
                current.touchDown();
            }
            bigerRearListener.readyMove();
            return true;
        }
        // Drawing is switched off so that a point left from an earlier press does not appear now.
        drawView.setDrawMode(false);//防止上次点画在此刻显示出来
        if (current != null) {
            current.touchDown();
        }

        return super.onDown(motionevent);
    }

    /**
     * <p>Description:查询图片,准备移动  </p>
     * 
     * @param x
     * @param y
     */
    private void findImage(float x, float y) {
        // Scans from the end of the list, so the most recently added image wins. Only the first
        // hit is offered, and a miss does nothing.
        ShapesHistory hisotry = getCurrentShapes();
        List<MoveImage> shapes = hisotry.getImageShapes();
        for (int i = shapes.size() - 1; i >= 0; i--) {
            MoveImage shape = shapes.get(i);
            if (shape.contains(x, y)) {
                combineListener.showMoveView(shape);
                break;
            }
        }
    }

    @Override
    public void refershView(boolean hq, boolean blockFormShape) {
        // Delegates straight to the displayed page. hq selects high-quality rendering and
        // blockFormShape is passed through.
        MuPDFView current = (MuPDFView) getDisplayedView();
        current.refershView(hq, blockFormShape);
    }
    
    @Override
    public void refersh() {
        MuPDFView current = (MuPDFView) getDisplayedView();
        // Acts only in Big mode with form editing on: it reopens the form editor, redraws the
        // shapes and re-renders the page.
        if (isFormFlag() && mMode == Mode.Big && current != null) {
            current.showFormEdit(true, false);
            current.refershShapes();
            current.addHq(false, false);
        }
        
    }

    /**
    * <p>Description: 在页面中放开时触发</p>
    */
    @Override
    public boolean onTouchUp(MotionEvent motionevent) {
        // Every release runs through here. In SELECT mode it returns at once, so hadCombine keeps
        // its earlier value.
        upFlag = true;
        if (mMode == Mode.SELECT) {// 选择图像模式
            return true;
        }
        
        // hadCombine records whether this release merged pending edits, so onSingleTapConfirmed
        // will not also pop up the bottom bar.
        hadCombine = false;
        if (combineListener.isShowing()) {
            hadCombine = true;
            combineListener.combine();
        } 

        MuPDFView current = (MuPDFView) getDisplayedView();
        if (mMode == Mode.Drawing && !isScale) {// 绘画模式 且没有进行缩放
            float newX = motionevent.getX();
            float newY = motionevent.getY();
            // With the RECT tool, only a release during a move (draw view hidden) goes to
            // movingDrawView. A RECT release while drawing is not forwarded.
            if (ToolName.RECT == ToolBox.getInstance().getCurrentTool().getName()) {
                if (View.GONE == drawView.getVisibility()) { //正在移动 可以点击退出调节状态
                    movingDrawView.touchUp(newX, newY - getViewPadding(),(newX - viewLeft) / viewScale,(newY - getPaddingTop()) / viewScale);
                }
            }else {
                // touchUp reports whether the stroke changed anything. An eraser that hit a shape
                // forces a full repaint with form shapes blocked; otherwise the page only ends its
                // touch.
                boolean hadFresh = drawView.touchUp(newX, newY - getViewPadding(),(newX - viewLeft) / viewScale,(newY - getPaddingTop()) / viewScale);
                if (ToolBox.ToolName.ERASER == ToolBox.getInstance().getCurrentTool().getName() && hadFresh) {
                    current.refershView(true, true);//当橡皮擦发现对象时，需要重新绘制
                }else {
                    current.touchUp();
                }
            }
            
            if (ToolBox.ToolName.TEXT == ToolBox.getInstance().getCurrentTool().getName()) {
                TextTool tool = (TextTool)ToolBox.getInstance().getCurrentTool();
                int[] point = new int[2];
                // The text box starts at the smaller corner of press and release: a press at
                // (300,400) and a release at (200,450) give (200,400). Width and height come from
                // the text tool.
                point[0] = Math.min(downX, (int) motionevent.getX());
                point[1] = Math.min(downY, (int) motionevent.getY());
                float[] orginXY = tool.getXY();
                combineListener.showText(point[0], point[1], (int)tool.getWidth(), (int)tool.getHeight(), orginXY,"");
            }else if (ToolBox.ToolName.TEXT_RECT == ToolBox.getInstance().getCurrentTool().getName()) {
                // TEXT_RECT opens the editor over the selected text with its bounds and current
                // text. The selection is then zeroed, so the next onDown's emptiness check skips
                // the resize handle.
                RectF rect = drawView.getSelectShapeSize();
                MoveText oldShape = drawView.getSelectedTextShape();
                if (oldShape != null && rect != null) {
                    float[] xy = new float[2];
                    xy[0] = rect.left;
                    xy[1] = rect.top;
                    combineListener.showText((int)rect.left, (int)rect.top, (int)(rect.right - rect.left), (int)(rect.bottom - rect.top), xy,oldShape.getText());
                    drawView.setSelectShapeSize(0, 0, 0, 0);
                    refershView(true,false);
                    current.refershShapes();
                }
            }
        } else if(mMode == Mode.Big) {
            if (isFormFlag()) {
                int mtop = getMtop();
                // With form editing on, the enlarged view scrolls by how far the page top moved
                // during the gesture. viewTop is from onDown, so a top that went from 120 to 80
                // gives -40.
                bigerRearListener.scrollY(mtop - viewTop);
            }else {
                // Without form editing, the end of the move is reported 500 ms later, and the page
                // top and left are read only when the runnable runs.
                postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        bigerRearListener.endMove(getMtop(), getDisplayedView().getLeft());
                        
                    }
                }, 500);
                
            }
            
        }
        // The pinch flag is cleared on every release except in SELECT mode, which returned
        // earlier.
        isScale = false; // 准备画图
        return true;
    }

    @Override
    protected void bigLayoutEnd() {
    }

    @Override
    protected void onSettle(View view) {
        if (mMode == Mode.Big) {
            ((MuPDFView) view).addHq(true, true);
        }
        if (mMode == Mode.SELECT) {
        } else if (mMode == Mode.Viewing || mMode == Mode.FORM_EDIT || mMode == Mode.KEYBOARD_EDIT) {
            // In the viewing and form modes, the second addHq flag follows the form-edit state.
            if(  isFormFlag()){
                ((MuPDFView) view).addHq(true, true);
            }else {
                ((MuPDFView) view).addHq(true, false);
            }
        } else {
            ((MuPDFView) view).addHq(false,false);
            ((MuPDFView) view).getDrawView().setDrawMode(false);
        }
    }

    @Override
    protected void onUnsettle(View view) {
        ((MuPDFView) view).removeHq();
    }

    @Override
    public void changeViewModel(Mode mode) {
        MyApplication.setmMode(mode);
        final MuPDFView current = (MuPDFView) getDisplayedView();
        if (current != null) {
            if (mode == Mode.FORM_EDIT || mode == Mode.KEYBOARD_EDIT) {//表单编辑模式
                current.showFormEdit(true,mode == Mode.KEYBOARD_EDIT);
                if (current.getDrawView() != null) {//当双指缩放才有可能出现正在编辑状态下缩放为空的情况
                    current.getDrawView().setVisibility(View.VISIBLE);
                }
                current.endMove(true);
                current.addHq(true, true);
                //当前表单超出屏幕下方时 先滚动
                if (isFormFlag()) {
                    // Finds the form for tmpSignId. The -1 coordinates appear to mean no point is
                    // given, with the id making the choice.
                    EditRect find = current.findEditForm(-1f, -1f,tmpSignId,true);
                    if (null != find) {
                        
                        // Converts the form's top to pixels: y 100, top 20 and scale 1.5 give 180.
                        // If that plus the page top falls below the page's bottom edge, the page
                        // scrolls so the form is visible.
                        float findy = (find.getForm().getY()+find.getForm().top)*find.getScale();//转化为实际大小
                        int mtop = getMtop();
                        if (findy + mtop > getDisplayedView().getHeight()) {
                            scrollY(findy, mtop, true);
                        }
                    }
                }
            } else{
                combineListener.hideEditForm();
                requestLayout();
                if (mode == Mode.Big) {
                    if (!isFormFlag()) {
                        current.showFormEdit(false, false);
                    }
                    current.readyMove();//仅仅允许进行全局的编辑状态的禁止与开启
                    // Big mode re-renders the page 500 ms after the switch.
                    getHandler().postDelayed(new Runnable() {//为放大图片的时候 使图像更清晰
                        
                        @Override
                        public void run() {
                            current.addHq(false, false);
                            
                        }
                    }, 500);
                    setEnableBigFirst();
                } else if (mode == Mode.Drawing){
                    current.showFormEdit(false,false);
                    if (current != null && current.getDrawView() != null) {//当双指缩放才有可能出现正在编辑状态下缩放为空的情况
                        current.getDrawView().setVisibility(View.VISIBLE);
                        current.endMove();
                    }
                } else {
                    current.showFormEdit(false,false);
                    if (current != null && current.getDrawView() != null) {//当双指缩放才有可能出现正在编辑状态下缩放为空的情况
                        current.getDrawView().setVisibility(View.VISIBLE);
                        current.endMove();
                    }
                    
                }
            }
            //从大编辑模式切换到其他模式
            if (mMode == Mode.Big && mode != Mode.Big) {
                BIG_SCALE = true;               
                getHandler().postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        MuPDFView current = (MuPDFView) getDisplayedView();
                        if (current != null && current.getDrawView() != null) {//当双指缩放才有可能出现正在编辑状态下缩放为空的情况
                            current.getDrawView().setVisibility(View.VISIBLE);
                            current.endMove();
                        }
                    }
                }, 500);
            }
            mMode = mode;
        }
        
    }

    @Override
    public void initView() {
        // Delegates to backToInit.
        backToInit();
    }
 
    private boolean findForm(float x, float y) {
        // x and y are screen pixels relative to the page; dividing by the scale gives page units.
        // A hit resets the form backgrounds and opens the editor; a miss returns false.
        MuPDFView current = (MuPDFView) getDisplayedView();
        if (current != null) {
            EditRect find = current.findEditForm(x/getScale(), y/getScale(),tmpSignId,true);
            if (null == find) {
                return false;
            }
            current.resetFormBg();
            combineListener.showEditForm(find);
            return true;
        }
        return false;
    }
    
    
    @Override
    public void findForm() {
        // Uses the page's own choice of form rather than a point, and does nothing when none is
        // found.
        MuPDFView current = (MuPDFView) getDisplayedView();
        if (current != null) {
            EditRect find = current.findEditForm();
            if (null == find) {
                return ;
            }
            current.resetFormBg();
            combineListener.showEditForm(find);
        }
        
    }
    
    private boolean findMediaForm(float x, float y) {
        // Looks the form up with the last flag false, then looks for a media item at the same page
        // point. The result is cast to SignDrawShape, and true is returned only when both lookups
        // hit.
        MuPDFView current = (MuPDFView) getDisplayedView();
        if (current != null) {
            EditRect find = current.findEditForm(x/getScale(), y/getScale(),tmpSignId,false);
            if (null == find) {
                return false;
            }
            SignDrawShape findMediaShape = (SignDrawShape) find.findMediaShape(x/getScale(), y/getScale());
            if (null != findMediaShape) {
                combineListener.showMediaForm(findMediaShape,find);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * <p>Description: 撤销</p>
     */
    @Override
    public boolean undo() {
        // Returns whether the history undid anything, but the draw layer and shapes are repainted
        // either way. Returns false when no page is displayed.
        MuPDFView current = (MuPDFView) getDisplayedView();

        if (current == null)
            return false;
        ShapesHistory shapesHistory = getCurrentShapes();
        boolean hadUndo = shapesHistory.unDo();
        current.getDrawView().refersh();
        current.refershShapes();
        return hadUndo;
    }

    @Override
    public boolean isNeedDeletePageUndo() {
        // Always false.
        return false;
    }

    @Override
    public boolean undoMove() {
        // Undoes the last move step only while the moving overlay is visible; otherwise returns
        // false.
        MuPDFView current = (MuPDFView) getDisplayedView();
        if (current != null && current.getMovingDrawView().getVisibility() == View.VISIBLE) {
            return current.getMovingDrawView().undoMove(hashId);
        }else {
            return false;
        }
    }

    /**
     * <p>Description: 重做</p>
     */
    @Override
    public boolean reDo() {
        // Mirror of undo: it repaints even when nothing was redone.
        MuPDFView current = (MuPDFView) getDisplayedView();
        if (current == null)
            return false;
        ShapesHistory shapesHistory = getCurrentShapes();
        boolean hadReDo = shapesHistory.reDo();
        current.getDrawView().refersh();
        current.refershShapes();
        return hadReDo;
    }

    /**
     * <p>Description: 获得当前view的背景bitmap</p>
     * @return
     */
    @Override
    public Bitmap[] currentBackgroundBitmap() {
        // Returns the displayed page's background bitmaps.
        MuPDFView muPDFView = (MuPDFView)getDisplayedView();
        return muPDFView.backgroundBitmap();
    }

    
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Nothing happens during a pinch, and the tap is always reported as handled.
        if (!isScale) {
            // Form modes try, in order, the form under the tap (only when form editing is on) and
            // then native components. The first hit ends the tap.
            if(mMode == Mode.FORM_EDIT || mMode == Mode.KEYBOARD_EDIT){
                if (   (isFormFlag() && findForm(e.getX() - getDisplayedView().getLeft(),e.getY() - getMTop((MuPDFView)getDisplayedView())) )
                        || findComponent(e.getX() - getDisplayedView().getLeft(),e.getY() - getMTop((MuPDFView)getDisplayedView()))
                                 ){
                    return true;
                }
                
            } else if (mMode == Mode.Viewing && isFormFlag()){
                if (findMediaForm(e.getX() - getDisplayedView().getLeft(),e.getY() - getMTop((MuPDFView)getDisplayedView()))) {
                    return true;
                }
            }
            // With the TEXT tool outside Viewing, tapping existing text opens it for editing.
            if (ToolBox.getInstance().getCurrentTool().getName() == ToolName.TEXT && mMode != Mode.Viewing) {

                if (findText(e.getX() - getDisplayedView().getLeft(),e.getY() - getMTop((MuPDFView)getDisplayedView()))) {
                    return true;
                }
            }
                    
            // Otherwise, pending edits are merged. If none were pending, the bottom bar appears,
            // unless onTouchUp already merged or the current tab is normal_edit.
            if (combineListener.isShowing()) {
                combineListener.combine();
            }else if(!hadCombine && combineListener.currentTabId() != R.id.normal_edit){
                combineListener.showBar();//弹出底部空间
            }
            
        }
        return true;
    }

    @Override
    public float[] getSourceXY(float x, float y) {
        float[] xy = new float[2];
        MuPDFView view = (MuPDFView) getDisplayedView();
        viewLeft = getDisplayedView().getLeft();
        viewTop = getMTop((MuPDFView)getDisplayedView());
        viewScale = view.getScale();
        xy[0] = (x - viewLeft) / viewScale;
        xy[1] = (y - viewTop) / viewScale;
        return xy;
    }
    
    @Override
    public void prepareAddNew() {
        if (null != drawView && drawView.getVisibility() == View.VISIBLE) {
            drawView.setVisibility(View.GONE);
        }
    }
    
    private boolean findComponent(float x, float y) {
        // Tests the tap point as given, in page-relative screen pixels, and opens the dialog of
        // the first component that contains it.
        ShapesHistory hisotry = getCurrentShapes();
        List<NativeComponent> shapes = hisotry.getComponentShapes();
        for (NativeComponent shape :shapes) {
            if (shape.contains(x, y)) {
                shape.showOperateDialog(mContext,this);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Converts to page units, then checks each MoveText in list order.
     */
    private boolean findText(float x, float y) {
        x = x/getScale();
        y = y/getScale();
        ShapesHistory hisotry = getCurrentShapes();
        List<Shape> shapes = hisotry.getShapes();
        for (Shape shape :shapes) {
            if (shape instanceof MoveText) {
                MoveText moveText = (MoveText)shape;
                // When the app name contains this marker, the text's comment area is tested before
                // its body, and a hit opens the editor in comment mode.
                if (ToolBox.getInstance().getAppName().contains("市委")) {
                    if (moveText.containComment(x, y)) {
                        MuPDFView current = (MuPDFView) getDisplayedView();
                        combineListener.showEidtText((MoveText)shape,getDisplayedView().getLeft(),getMTop((MuPDFView)getDisplayedView()),true);
                        // The text is taken out of the history while it is being edited and the
                        // page is repainted. The method returns right after, so the loop never
                        // continues over the changed list.
                        hisotry.removedShape(shape);
                        current.getDrawView().refersh();
                        current.refershShapes();
                        return true;
                    }
                } 
                if (moveText.contains(x, y)) {
                    MuPDFView current = (MuPDFView) getDisplayedView();
                    combineListener.showEidtText((MoveText)shape,getDisplayedView().getLeft(),getMTop((MuPDFView)getDisplayedView()),false);
                    hisotry.removedShape(shape);
                    current.getDrawView().refersh();
                    current.refershShapes();
                    return true;
                }
            }
        }
        return false;
    }
    
    @Override
    public void refreshAll() {
        MuPDFView current = (MuPDFView) getDisplayedView();
        if (current != null) {
            current.refreshAll();
        }
    }
    
    public void refreshItem(NativeComponent shape) {
        // Asks the displayed page to redraw just this component.
        MuPDFView current = (MuPDFView) getDisplayedView();
        current.refreshItem(shape);
        
    }

    @Override
    public void showDistanct() {
        // Skipped during a pinch. Otherwise the draw view is re-fetched and shown, and the draw
        // and history layers are invalidated.
        if (!isScale) {// 防止用户正在缩放的时候 走这个事件,造成不能移动
            MuPDFView current = (MuPDFView) getDisplayedView();
            if (current != null) {
                drawView = current.getDrawView();
                if (null != drawView) {
                    drawView.setVisibility(View.VISIBLE); 
                    drawView.invalidate();
                }
                HistoryDistinctView historyDistinctView = current.getHistoryView();
                if (historyDistinctView != null) {
                    historyDistinctView.invalidate();
                }
                
            }
        }
    }
    
    public boolean hadDisplayedView() {
        return getDisplayedView() != null;
    }

    @Override
    public float getScale() {
        // Falls back to 1 when no page is displayed, so conversions still divide safely.
        MuPDFView current = (MuPDFView) getDisplayedView();
        if (current != null) {
            return current.getScale();
        }
        return 1f;
    };
    
    @Override
    public void refershUndoRedo(){
        // Lets shapes and dialogs refresh undo/redo through this view.
        combineListener.refershUndoRedo();
    }

    @Override
    public boolean disenableUndo() {
        MuPDFView current = (MuPDFView) getDisplayedView();
        if (current == null)
            return false;
        ShapesHistory shapesHistory = getCurrentShapes();
        return shapesHistory.disenableUndo();
    }
    
    @Override
    public boolean disenableRedo() {
        MuPDFView current = (MuPDFView) getDisplayedView();
        if (current == null)
            return false;
        ShapesHistory shapesHistory = getCurrentShapes();
        return shapesHistory.disenableRedo();
    }
    
    
    
    /**
     * The canvas is reused and its backing bitmap is replaced whenever the draw view's size
     * changes; close recycles the bitmap.
     */
    private Canvas drawCanvas = new Canvas();
    private Bitmap drawBitmap;
    
    private void checkDrawCanvas() {
        // Does nothing until the draw view has a size. At ARGB_4444, each pixel takes two bytes,
        // so 1080x1920 costs about 4 MB.
        int width = drawView.getWidth();
        int height = drawView.getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        if (drawBitmap == null || drawBitmap.getHeight() != height
                || drawBitmap.getWidth() != width) {
            // 尺寸变化时重新创建画布bitmap，宽高为0时createBitmap会抛出IllegalArgumentException
            drawBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            drawCanvas.setBitmap(drawBitmap);
        }
        drawView.setDrawCanvas(drawCanvas, drawBitmap);
    }

    /**
     * <p>Description: 是否有矫正印章 </p>
     * @return
     */
    public boolean existTrue(int pageCount) {
        // Checks pages 0 to pageCount-1 and returns true at the first component whose type is
        // "true".
        ToolBox toolBox = ToolBox.getInstance();
        for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
            ShapesHistory shapesHistory = toolBox.getShapeCache(hashId).get(pageIndex);
            // A page with no cached history is parsed from the host's data and cached, so this
            // check also fills the cache. The context must implement AttachListener.
            if (null == shapesHistory) {//页面数据尚未解析时先解析
                AttachListener listener = ((AttachListener) getContext());//比较蹩脚的方法 获取外部的数据
                shapesHistory =  TrueManager.shapeHistoryParser(getContext(),
                        listener.getTrueString(), listener.getFormString() ,pageIndex,hashId,listener.getTaskType());
                toolBox.getShapeCache(hashId).put(pageIndex, shapesHistory);
            }
            List<NativeComponent> shape = shapesHistory.getComponentShapes();
            for (NativeComponent shapes :shape) {
                if ("true".equals(shapes.getType())) {
                    return true;
                }
            }
        }
        return false;
     
    }

    /**
    *<p>Description: 排序流程数据,从小到大</p>
    */
    private void sortByKey(List<MoveText> datas) {
        // Sorts in place in ascending sort order.
        Collections.sort(datas, new Comparator<MoveText>() {

            @Override
            public int compare(MoveText o1, MoveText o2) {
                return o1.getSort() - o2.getSort();
            }
        });
    }
    
    private void convertOnePage(String string) {
        
    }

    private int[] findPosition(List<MoveText> moveTexts, int lastX, int lastY, int dbPage, int pageIndex) {
        // Sorts the texts, then walks them until the first text whose sort is greater than dbPage.
        // It returns lastX unchanged, the bottom of the last text passed, the stop index and the
        // page of the last text looked at. For sorts 1, 3, 5 and dbPage 3: index 2, the bottom of
        // the sort-3 text and the page of the sort-5 text. An empty list returns the inputs with
        // index 0.
        if (moveTexts.size() > 0) {
            sortByKey(moveTexts);
        }
        int i = 0;
        for (; i < moveTexts.size(); i++) {
            MoveText moveText = moveTexts.get(i);
            pageIndex = moveText.getPage();
            if (dbPage < moveText.getSort()) {
                break;
            }
            lastY = (int)(moveText.getY() + moveText.height());
        }
        return new int[]{lastX,lastY,i,pageIndex};
    }
    
    
    /**
     * <p>Description:获取单个页面底部可以画图的边距 </p>
     * @return
     */
    public static int  page_bottom() {
        //当屏幕为1024 像素时为50边距
        return (int) (50f*MyApplication.getPointF().x/1024f);
    }
    
/**
 * Same formula as page_bottom and px50: 50 pixels when getPointF().x is 1024, scaled linearly and
 * truncated, so 720 gives 35.
 */
public static int  page_top() {
        
        //当屏幕为1024 像素时为50边距
        return (int) (50f*MyApplication.getPointF().x/1024f);
    }
    
    
    /**
     * Same 50-per-1024 scaling as page_top, truncated to an int.
     */
    public static int  px50() {
        //当屏幕为1024 像素时为50边距
        return (int) (50f*MyApplication.getPointF().x/1024f);
    }

    /**
     * <p>Description: 拆分文字</p>
     * @return 在给定高度内能显示的文字结束位置
     */
    private int splitText(TextPaint textPaint, String text,int width, int height, float spax) {
        //静态的拆分文字
        StaticLayout staticLayout = new StaticLayout(text, textPaint, width,
                Layout.Alignment.ALIGN_NORMAL, 0, spax, true);
        
        // Estimates how many lines fit in height and keeps one fewer. With height 300, layout
        // height 600 and 20 lines: 300/600*20 - 1 = 9, so the text ends after the tenth line. When
        // everything fits, for example height 1200 giving 39, the estimate is capped at the last
        // line, 19.
        int calculate = (int)((float) height/staticLayout.getHeight()*staticLayout.getLineCount()) - 1;//-1 防止高度取在一行的中下部 出现半行字的情况
        if (calculate > staticLayout.getLineCount()) {
            calculate = staticLayout.getLineCount() - 1;
        }
        int end = staticLayout.getLineEnd(calculate);
        
        return end;
    }

    private List<ProcessShape> composeOnePage(int formSize, int height,List<Integer> deletHeights) {
        // Lays the process texts of all form pages on one tall page. Each page's y is shifted by
        // the usable height of the pages above it, minus the space those pages left empty at the
        // bottom.
        int pageIndex = 0;
        int pageDbIndex = 0;
        boolean hadLast = false;//是否有跨页余下的内容
        List<ProcessShape> datas = new ArrayList<ProcessShape>();
        Map<String,Integer> userOrder = new HashMap<String,Integer>();//保存用户和排序
        String empListString = ((AttachListener) getContext()).getEmpListString();
        // Maps each user id to its sort order. A JSON error stops reading, leaving the map with
        // the entries read so far.
        if (!TextUtils.isEmpty(empListString)) {
            try {
                JSONArray array = new JSONArray(empListString);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    userOrder.put(obj.getString("userId"), obj.getInt("sort"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject trueObj = ((AttachListener) getContext()).getTrueString();
        for (int i = 0; i < formSize; i++) {
            List<ProcessShape> pStroke = TrueManager.parseProcess(trueObj, i,userOrder);
            for (int p = 0; p < pStroke.size(); p++) {
                ProcessShape orgProcessShape = pStroke.get(p);
                ProcessShape processShape = ProcessShape.copy(orgProcessShape);
                for (int j = 0; j < orgProcessShape.getDatas().size(); j++) {
                    MoveText orgMoveText = (MoveText) orgProcessShape.getDatas().get(j);
                    MoveText moveText = MoveText.copy(orgMoveText);//这里拷贝变量为了下面余下的流程文字处理
                    // A signY of -1 marks text that continues on the next page. Its process
                    // position is recorded: pageIndex is the index its process will take in datas,
                    // and pageDbIndex is its index within that process.
                    if (moveText.getSignY() == -1) {//是多页流程,记录最后一段的位置
                        pageIndex = datas.size();
                        pageDbIndex = processShape.getDatas().size();
                        int textheight = moveText.getTextHeight();
                        //当前页面底部余下的高度
                        deletHeights.add((int)(height - page_bottom() - (textheight + moveText.getY())));
                        hadLast = true;
                    } 
                    // Text within 2px of the top margin, right after a continuing text, is the
                    // rest of that text. It is appended to the recorded text instead of becoming a
                    // shape.
                    if (Math.abs(moveText.getY() - page_top()) < 2 && hadLast) {//是否是跨页余下的部分,它会出现在页面开头
                        MoveText firstOneMoveText = (MoveText)datas.get(pageIndex).getDatas().get(pageDbIndex);
                        firstOneMoveText.setText(firstOneMoveText.getText()+moveText.getText());
                        hadLast = false;
                    } else{
                        
                        int y = (int)(moveText.getY()); 
                        if (i > 0 ) {
                            int deleHeted = 0;
                            for (int j2 = 0; j2 < i; j2++) {
                                if (j2 < deletHeights.size()) {
                                    deleHeted += deletHeights.get(j2);
                                }
                            }
                            // Moves the text into the combined page. With height 1000 and both
                            // margins 50, the usable height is 900, so text at y 100 on page 1
                            // after 30 empty pixels on page 0 lands at 900+100-30 = 970.
                            moveText.setY((height - page_bottom() - page_top())*i + y - deleHeted);
                        } 
                        // Clears the text's cached conversion after its y changes.
                        moveText.reset();//重设下 防止重复转换                                    
                        processShape.addShape(moveText);
                    }
                    
                }
                if (!processShape.getDatas().isEmpty()){
                    datas.add(processShape);
                }
                
            }
        }
        return datas;
    }


    @Override
    public Shape getCopy(Shape shape,String username) throws Exception{
        
        // Copies a shape by writing it to JSON with Jackson and reading it back with org.json,
        // with coordinates scaled by getPointF().x/1024.
        float bili = MyApplication.getPointF().x / 1024f;
        JsonFactory factory = new JsonFactory();
        StringWriter writer = new StringWriter();
        JsonGenerator generator = factory.createJsonGenerator(writer);
        shape.obj2Json(generator);
        generator.close();
        writer.close();
        Shape newShape = null;
        JSONObject jsonObject = new JSONObject(writer.toString());
        String type = jsonObject.getString("type");
        if ("line".equals(type)) {
            newShape = new SuperLine(jsonObject,bili);
        }else if ("image".equals(type)) {
            newShape = new MoveImage(jsonObject,bili,hashId);
        }else if ("text".equals(type)) {
            newShape = new MoveText(jsonObject,bili, bili, 0);
            // Text copies get a comment of the username and the text's time, except when the file
            // mode is 2 or 6.
            if(ToolBox.getInstance().getFileObject().getMode() != 2&&ToolBox.getInstance().getFileObject().getMode() != 6){
                ((MoveText) newShape).setComment( username + " "+ ((MoveText) newShape).getTime());
            }
        }else if ("straight".equals(type)) {
            newShape = new StraightLine(jsonObject,bili);
        }else if ("arrow".equals(type)) {
            // Arrows are rebuilt as StraightLine too; any type not listed here returns null.
            newShape = new StraightLine(jsonObject,bili);
        }else if ("rect".equals(type)) {
            newShape = new Rectangle(jsonObject,bili);
        }else if ("circle".equals(type) || "oval".equals(type)) {
            newShape = new Oval(jsonObject,bili);
        }
        return newShape;
    }

    @Override
    public NativeComponent existTrue() {
        // Looks only at page 0's cached history and does not parse. Returns the first component of
        // type "true", or null.
        ToolBox toolBox = ToolBox.getInstance();
        ShapesHistory shapesHistory = toolBox.getShapeCache(hashId).get(0);
        if (null == shapesHistory) {
            return null;
        } 
        List<NativeComponent> shape = shapesHistory.getComponentShapes();
        for (NativeComponent shapes :shape) {
            if ("true".equals(shapes.getType())) {
                return shapes;
            }
        }
        return null;
    }
    
    @Override
    public void close() {
        // The base class closes first, then the drawing bitmap is recycled. drawView is cleared,
        // so removeCheck fetches it again on its next call.
        super.close();
        //回收bitmap
        if (null != drawBitmap) {
            drawBitmap.recycle();
            drawBitmap = null;
        }
        if (null != drawView) {
            drawView = null;
        }
    }
    
    @Override
    public void handleShape(EditRect editRect,List<BaseForm> addLists,BigerView bigerView,int mtop,String user,String operator) {
        String now = user+" "+DisplayUtil.getCommentCurrentDate();
        ShapesHistory shapesHistory = ToolBox.getInstance().getShapeCache(hashId).get(getDisplayedViewIndex());
        if (null == addLists && shapesHistory.getShapes().size() == 0) {
            editRect.setSignDraw(null,null);
            bigerView.setVisibility(View.GONE);
            return;
        } else if (null == addLists){
            bigerView.setVisibility(View.GONE);
            
            RectF historyRect = editRect.getHistoryRect();
            //删除掉那些已经被擦除的数据 以及求取右下角坐标
            float bottomX = 0f, bottomY = 0f;
            if (shapesHistory != null) {
                // Goes backward so that removing an erased line by index does not skip the next
                // one. Only scribble lines (type 1) count toward the bottom-right extent.
                for (int i = shapesHistory.getShapes().size() - 1; i >= 0; i--) {
                    Shape shape = shapesHistory.getShapes().get(i);
                    if (shape instanceof SuperLine) {
                        SuperLine sLine = (SuperLine)shape;
                        if (sLine.isErased()) {
                            shapesHistory.getShapes().remove(i);
                        } else {
                            //只要考虑底部y 与 最右x 点
                            if(sLine.getType() == 1){
                                for (LinePointF point : sLine.getPoints()) {
                                    if (point.y > bottomY) {
                                        bottomY = point.y;
                                    }
                                    if(point.x > bottomX){
                                        bottomX = point.x;
                                    }
                                }
                            }
                        }
                    }
                }
            } 
            // Form edges in page pixels: a form top of 100 at scale 2 is 200.
            float startY = historyRect.top*editRect.getScale();//转化成实际高度
            float startX = historyRect.left*editRect.getScale();//转化成实际宽度
            float statr = historyRect.bottom*editRect.getScale();
            // Extent in form units, measured below the form's bottom and right of its left edge,
            // plus 10 in width. Max y 700px at scale 2 with bottom 300 gives 50; max x 600px with
            // startX 200 gives 210.
            bottomY = (bottomY)/editRect.getScale() - historyRect.bottom;
            bottomX = (bottomX - startX)/editRect.getScale() + 10;//这里留一部分 宽度10
            List<Shape> signLines = new ArrayList<Shape>();
            List<Shape> tuYaLines = new ArrayList<Shape>();
            for (Shape s : shapesHistory.getShapes()) {
                if (s instanceof SuperLine) {
                    SuperLine shape = (SuperLine)s;
                    shape.changeWidthScale(1, false);
                    shape.resetPath();
                    shape.shapeSizeChange(false,editRect.getScale(),startX,statr);
                  // Sign lines (type 0) become relative to the form's top-left; scribble lines
                  // become relative to its bottom-left. When the form's top is 0, sign lines are
                  // not shifted.
                  if (shape.getType() ==0) {
                      //签名表单的线条
                      if (startY != 0) {
                          Iterator<LinePointF> iterator = shape.getPoints().iterator();                           
                          while (iterator.hasNext()) {
                              LinePointF point = iterator.next();
                              // Point (260,260) with startX and startY of 200 at scale 2 becomes
                              // (30,30).
                              point.y = point.y - startY;//每个点y移动矫正框高度
                              point.x = point.x - startX;
                              point.y = point.y / editRect.getScale();//转化为公文的点
                              point.x = point.x / editRect.getScale();//转化为公文的点
                              
                          }
                      }
                      signLines.add(shape);  
                  } else {
                      Iterator<LinePointF> iterator = shape.getPoints().iterator();
                      while (iterator.hasNext()) {
                          LinePointF point = iterator.next();
                          point.y = point.y - statr;//每个点y移动矫正框高度
                          point.x = point.x - startX;
                          point.y = point.y / editRect.getScale();//转化为公文的点
                          point.x = point.x / editRect.getScale();//转化为公文的点
                      }
                      tuYaLines.add(shape);
                  }
                    
                }
            }
            try {
                SignDrawShape addDrawShape;
                if (!tuYaLines.isEmpty()) {
                    addDrawShape = new SignDrawShape(bottomX, bottomY + 10.0f, tuYaLines,1,operator);
                    addDrawShape.setNowFlag(true);//保留自身表单,与form的控件数据结构区分开
                }else {
                    addDrawShape = new SignDrawShape();
                }
                addDrawShape.setUsername(now);
                SignDrawShape signDrawShape;
                if (!signLines.isEmpty()) {
                    signDrawShape =  new SignDrawShape(signLines ,1,operator);
                    signDrawShape.setNowFlag(true);//保留自身表单,与form的控件数据结构区分开
                }else {
                    signDrawShape = new SignDrawShape();
                }
                signDrawShape.setUsername(now);
                editRect.setSignDraw(addDrawShape,signDrawShape);
                // The page's history is cleared once the lines are stored in the form.
                shapesHistory.clearHistory();//清除本地缓存
                MuPDFView current = (MuPDFView) getDisplayedView();
                if (current != null) {
                    current.refershView(false,true);
                }
            } catch (Exception e) {
                
            }
            
            
            
            
        }else{
            // Blocks pinch zoom in Big mode while the form is being edited.
            BIG_SCALE = false;
            Iterator<BaseForm> iterator = addLists.iterator();
            while (iterator.hasNext()) {
                BaseForm form = iterator.next();
                // Hides this user's own forms except word, image, audio and video items while they
                // are edited.
                if (form.isNowFlag() && !("word".equals(form.getType())||"img".equals(form.getType())||
                        "audio".equals(form.getType())||"video".equals(form.getType()))) {
                    form.setHideFlag(true);
                }
            }
            editRect.edit(true);
            RectF historyRect = editRect.getHistoryRect();
            float startY = historyRect.top*editRect.getScale();//转化成实际高度
            float startX = historyRect.left*editRect.getScale();//转化成实际宽度
            float startY2 = historyRect.bottom*editRect.getScale();
            float bigerheight = DisplayUtil.convertDIP2PX(C.BigHeight * (Shape.FACTOR + 1) + 35);
            // Limits the editing area to the view height minus the enlarged-view band. If the
            // area's bottom would pass that line, the page scrolls first and the limit rect is
            // rebuilt with the new page top 800 ms later.
            int lineHeight = getHeight() - (int) bigerheight;//限制最大高度
            Rect limitRect = new Rect((int)startX, (int)startY + mtop, (int)(historyRect.right*editRect.getScale()),(int)(editRect.limitLineY()*editRect.getScale()+ mtop));
            int lastY = limitRect.bottom - DisplayUtil.convertDIP2PX(C.BigHeight);
            if (lastY> lineHeight) {
                scrollY(lastY - lineHeight,mtop,false);
                getHandler().postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        limitRect.top = (int) startY + getMtop(); 
                        limitRect.bottom = (int)(editRect.limitLineY()*editRect.getScale()+ getMtop());
                        bigerView.setLimitRect(limitRect, getMtop());
                        MuPDFView current = (MuPDFView) getDisplayedView();
                            current.addHq(true, true);
                    }
                }, 800);
            }else {
                bigerView.setLimitRect(limitRect,mtop);
            }
            float layCe = 1;
            // Line widths are scaled by 5 unless Shape.FACTOR is 5, in which case by 1.
            if (Shape.FACTOR != 5) {
                layCe = 5;
            }
            Iterator<BaseForm> iterator2 = addLists.iterator();
            while (iterator2.hasNext()) {
                BaseForm form = iterator2.next();
                if (form instanceof SignDrawShape) {
                    if (form.isNowFlag()) {
                        SignDrawShape sign = (SignDrawShape)form;
                        for (Shape s : sign.getLines()) {
                            SuperLine shape = (SuperLine)s;
                            shape.changeWidthScale(layCe, true);
                            shape.resetPath();
                            shape.shapeSizeChange(true,editRect.getScale(),startX,startY2);
                            // Reverses the saving step: sign lines are restored as type 0 from the
                            // form's top-left, other lines as type 1 from its bottom-left. (30,30)
                            // at scale 2 with startX and startY 200 returns to (260,260).
                            if ("sign".equals(sign.getType())) {
                                shape.setType((byte)(0));
                                if (startY != 0) {
                                    Iterator<LinePointF> iterator3 = shape.getPoints().iterator();
                                    while (iterator3.hasNext()) {
                                        LinePointF next = iterator3.next();
                                        next.y = next.y * editRect.getScale();//转化成实际坐标
                                        next.x = next.x * editRect.getScale();//转化成实际坐标
                                        next.y = next.y + startY;
                                        next.x = next.x + startX;
                                    }//加上基准点
                                }
                                shapesHistory.addShape(shape);
                            }else{
                                shape.setType((byte)(1));
                                Iterator<LinePointF> iterator3 = shape.getPoints().iterator();
                                while (iterator3.hasNext()) {
                                    LinePointF next = iterator3.next();
                                    next.y = next.y * editRect.getScale();//转化成实际坐标
                                    next.x = next.x * editRect.getScale();//转化成实际坐标
                                    next.y = next.y + startY2;//加上基准点
                                    next.x = next.x + startX;
                                }
                                shapesHistory.addShape(shape); 
                            }
                            
                        }
                    }
                }
                
            }
            // Reopens the form editor, redraws the shapes and re-renders the page.
            MuPDFView current = (MuPDFView) getDisplayedView();
            if (current != null) {
                current.showFormEdit(true, false);
                current.refershShapes();
                current.addHq(false, false);
            }
        }
        
    }

    /**
     * <p>Description: 纵向滚动</p>
     * @param mtop
     */
    public void enterScroll(int mtop) {
        // Scrolls vertically from the current page top, passing true as the last flag.
        scrollY(mtop, getMtop(), true);
    }

    @Override
    public void addMedia(String mediaType,String path, EditRect rect, String username) {
        // Attaches a media item of the given type and path to the form's rect and stamps it with
        // the username, then repaints the page.
        SignDrawShape media = new SignDrawShape(mediaType, path, rect.getRect());
        rect.setSignDraw(media);
        media.setUsername(username);
        MuPDFView current = (MuPDFView) getDisplayedView();
        if (current != null) {
            current.showFormEdit(true, false);
            current.refershShapes();
            current.addHq(false, false);
        }
    }
    
    @Override
    public void removeMedia(SignDrawShape signDrawShape,EditRect rect) {
        // The page removes the media, leaves form-edit display and re-renders.
        MuPDFView current = (MuPDFView) getDisplayedView();
        if (current != null) {
            current.removeMedia(signDrawShape,rect);
            current.showFormEdit(false, false);
            current.refershShapes();
            current.addHq(false, false);
        }
    }

    @Override
    public void autoMove() {
        // Only with form editing: the page is scrolled up by one enlarged-view height through
        // onScroll with null events. The null events only work while not drawing, because the
        // Drawing branch reads e2.
        if (isFormFlag()) {
            viewTop = getMtop();
            onScroll(null, null, 0,DisplayUtil.convertDIP2PXF(C.BigHeight));
            // 200 ms later, the enlarged view is scrolled by how far the page top moved, and the
            // form view is refreshed.
            postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    int mtop = getMtop();
                    bigerRearListener.scrollY(mtop - viewTop);
                    refersh();
                }
            }, 200);
        }
        
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Converts the press to page units, then copies the first plain text under it to the
        // clipboard and shows a toast.
        float x = (e.getX() - getDisplayedView().getLeft()) / getScale() ;
        float y =  (e.getY() - getMTop((MuPDFView) getDisplayedView())) /getScale();
        ShapesHistory hisotry = getCurrentShapes();
        List<Shape> shapes = hisotry.getShapes();
        for (Shape shape :shapes) {
            if (shape instanceof MoveText && shape.contains(x, y)) {
                // Creates a new text clip to put on the clipboard
                ClipData clip = ClipData.newPlainText("text", ((MoveText) shape).getText());
                // Set the clipboard's primary clip.
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(mContext, R.string.word_copy, Toast.LENGTH_SHORT).show();
                break;
            }
        }
        // Process texts are searched as well. The break only leaves one process's list, so several
        // hits can each be copied, and the last one stays on the clipboard.
        for (ProcessShape pshape :hisotry.getProcesses()) {
            List<Shape> ppshapes = pshape.getDatas();
            for (Shape shape :ppshapes) {
                if (shape instanceof MoveText && shape.contains(x, y)) {
                    // Creates a new text clip to put on the clipboard
                    ClipData clip = ClipData.newPlainText("text", ((MoveText) shape).getText());
                    // Set the clipboard's primary clip.
                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(mContext, R.string.word_copy, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    }

    /**
     * <p>Description: 删除事件的控制</p>
     * @param clickCount
     */
    @Override
    public void removeCheck(int clickCount) {
        // drawView is fetched again if it was never set or close cleared it, and the click count
        // goes to its scale listener.
        if (null == drawView) {
            MuPDFView current = (MuPDFView) getDisplayedView();
            if (current != null) {
                drawView = current.getDrawView();
            }
        }
        if (null != drawView) {
            drawView.getScaleListener().removeCheck(clickCount);
        }
        
    }

}
