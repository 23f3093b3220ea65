/*
 * Holds the drawing state shared by the editor as a lazily created singleton. That state covers
 * the paints used to stroke, erase, select, preview and write text, the current tool, and
 * per-document data such as process and form fields, media and shape caches. The constructor reads
 * saved colours and widths from DisplayUtil preferences and builds most other paints as copies of
 * the line paint. setStrokeColor, setStrokeWidth and the super-pen setters write preferences back
 * under the current tool's name. close(path) clears one document's cache and its process data,
 * while release() drops the whole instance so the next getInstance builds fresh paints.
 */
package cn.com.quarelor.word.tools;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.ShapeCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具箱
 */

public class ToolBox {
    public static final boolean EDITTEXT_ADJUEST = false; //输入框不通过拉伸调整大小
    public final static int TEXT_SIZE = 16;
    public final static int TEXT_SIZE_21 = 21;
    public final static int TEXT_RIGHT_MARGING = 40;
    /**
     * Static, so it is shared across instances; release() leaves it alone and the constructor
     * resets only left and top. compareRect only ever widens it from those starting edges.
     */
    public static RectF drawRectf = new RectF(0, 0, 0, 0);

    private static ToolBox instance;
    private Paint drawPaint;
    private Paint previewPaint;
    private Paint selectPaint, linePaint;
    /**
     * 画签字线画笔
     */
    private Paint formLinePaint;
    private Paint textPaint;
    private Paint eraserPaint;
    private Paint drawSelectedPaint;
    private Paint dottedLinePaint;
    private Paint selectContentPaint;
    private Paint signTextPaint;
    private Paint signPaint;


    private Tool currentTool;//当前工具
    private String processId;  //流程实例id
    /**
     * Maps a user id to its sort value; null until setEmpList is called, and null again after
     * close.
     */
    private Map<String, Integer> empList;

    private int textDate;
    private int textSize;
    private int mode; //阅读模式
    private FileObject fileObject;
    private String errorPicPath; //不能合成的图片路径，恢复原图时需要
    private Point mSize; //文档大小
    private JSONObject pagesTrueJson; //信息表单json
    private int formPages; //表单行数
    private int copyPages; //表单行数
    private int typeTrue; //表单类型
    private String formHeight; //表单定义高度
    private String appName;

    /**
     * close() clears this whole map whatever path it is given.
     */
    private Map<String, FileObject> medias = new HashMap<>();
    private int inputTypeTrue;  //输入框类型
    private boolean submit = true; // 是否可以提交审批
    private String font; //文字字体
    /**
     * One ShapeCache per document path, created on demand by getShapeCache and released through
     * destory() by close(path).
     */
    private Map<String, ShapeCache> shapeCache = new HashMap<>();
    private String userId;
    private String realName;
    private boolean trueFormFlag;
    private List<TrueFormShape.BaseForm> tempForm; //临时表单
    private int trueFormPages = 0; //签字表单行数
    private String nodeId;  //流程步骤id
    private float spacingmult;//行间距
    private int signAlign = 0; // 0默认，1删除线，2下划线，3上划线

    private Boolean isShowBatch;

    private int drawHeight;
    private int signProxy; //批量处理的用户选择是否是被代理人 0为代理人，1为被代理人
    private boolean showSignFlag = true; //是否显示签章

    private ToolBox() {

        // Left and top start at the screen width and height, while right and bottom keep whatever
        // they hold, so compareRect can pull the first pair in and push the second out.
        DisplayMetrics metrics = MyApplication.getDispalyMetrics();
        drawRectf.left = metrics.widthPixels;
        drawRectf.top = metrics.heightPixels;

        drawPaint = new Paint();
        drawPaint.setAntiAlias(true);
        drawPaint.setStyle(Paint.Style.STROKE);
        // Colours are saved as decimal strings by setStrokeColor, so Integer.parseInt reads them
        // back; a non-numeric saved value would throw here and stop construction, as would a bad
        // width for Float.parseFloat.
        drawPaint.setColor(TextUtils.isEmpty(DisplayUtil.getPrefs(ToolName.LINE + "_color")) ? //手写工具中永久保存的线颜色
                MyApplication.getContext().getResources().getColor(android.R.color.black) : //默认黑色
                Integer.parseInt(DisplayUtil.getPrefs(ToolName.LINE + "_color")));//如果有永久保存的颜色
        drawPaint.setStrokeWidth(TextUtils.isEmpty(DisplayUtil.getPrefs(ToolName.LINE + "_width")) ? 2.4f :
                Float.parseFloat(DisplayUtil.getPrefs(ToolName.LINE + "_width")));
        drawPaint.setStrokeJoin(Paint.Join.BEVEL); //当接合部分无法再继续连接时，连接会被削成斜角去达到矩形样式的目的
        drawPaint.setDither(true);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        drawPaint.setFilterBitmap(true);
        drawPaint.setStrokeMiter(30);

        // Afterwards currentTool is a LineTool named LINE and mode is 0.
        changeTool(ToolName.LINE);//设置画笔的类型

        // Each derived paint copies drawPaint's settings as they are now, including the saved
        // stroke width, then overrides colour, width or effect; later changes to drawPaint do not
        // reach these copies.
        drawSelectedPaint = new Paint(drawPaint);
        drawSelectedPaint.setColor(Color.parseColor("#7087CEFA"));


        previewPaint = new Paint(drawPaint);
        previewPaint.setColor(Color.DKGRAY);
        previewPaint.setStrokeWidth(5f);
        // Dashes of 10 on and 10 off with phase 1; signPaint later copies this paint and so
        // inherits the same dash.
        PathEffect effects = new DashPathEffect(new float[]{10, 10}, 1);
        previewPaint.setPathEffect(effects);

        linePaint = new Paint(drawPaint);
        linePaint.setColor(Color.DKGRAY);
        linePaint.setStrokeWidth(2f);

        selectPaint = new Paint(drawPaint);
        selectPaint.setColor(Color.parseColor("#87CEFA"));
        selectPaint.setStrokeWidth(5f);

        effects = new DashPathEffect(new float[]{30, 30}, 1);
        selectPaint.setPathEffect(effects);

        selectContentPaint = new Paint(drawPaint);
        selectContentPaint.setColor(Color.parseColor("#3087CEFA"));
        selectContentPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        int color = TextUtils.isEmpty(DisplayUtil.getPrefs(ToolName.TEXT + "_color")) ?
                MyApplication.getContext().getResources().getColor(android.R.color.black) :
                Integer.parseInt(DisplayUtil.getPrefs(ToolName.TEXT + "_color"));
        textPaint.setColor(color);

        // The saved text width becomes the text size, with the same fallback of 18 that
        // TextTool.setText uses.
        textPaint.setTextSize(TextUtils.isEmpty(DisplayUtil.getPrefs(ToolName.TEXT + "_width")) ? 18 :
                Float.parseFloat(DisplayUtil.getPrefs(ToolName.TEXT + "_width")));
        textPaint.setStyle(Paint.Style.FILL);

        /**
         * 橡皮擦迹
         */
        eraserPaint = new Paint();
        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);
        eraserPaint.setStrokeWidth(TextUtils.isEmpty(DisplayUtil.getPrefs(ToolName.ERASER + "_width")) ? 35 :
                Float.parseFloat(DisplayUtil.getPrefs(ToolName.ERASER + "_width")));
        // DST_OUT removes destination pixels wherever this paint draws, so strokes made with it
        // erase rather than add colour.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        eraserPaint.setStrokeCap(Paint.Cap.SQUARE);
        eraserPaint.setStyle(Paint.Style.STROKE);

        dottedLinePaint = new Paint();
        dottedLinePaint.setAntiAlias(true);
        dottedLinePaint.setStyle(Paint.Style.STROKE); //设置空心
        dottedLinePaint.setColor(MyApplication.getContext().getResources().getColor(android.R.color.holo_red_dark));//设置红色
        dottedLinePaint.setStrokeWidth(1);//设置画笔的宽度为1像素
        dottedLinePaint.setStrokeJoin(Paint.Join.ROUND); //当接合部分无法再继续连接时，连接会被削成圆角去达到矩形样式的目的
        dottedLinePaint.setDither(true);
        dottedLinePaint.setStrokeCap(Paint.Cap.ROUND);
        effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        dottedLinePaint.setPathEffect(effects);

        formLinePaint = new Paint();
        formLinePaint.setAntiAlias(true);
        formLinePaint.setStyle(Paint.Style.STROKE); //设置空心
        formLinePaint.setColor(MyApplication.getContext().getResources().getColor(android.R.color.black));//设置黑色
        formLinePaint.setStrokeWidth(2);//设置画笔的宽度为2像素
        formLinePaint.setDither(true);


        signPaint = new Paint(previewPaint);
        signPaint.setStrokeWidth(3f);
        signPaint.setColor(Color.BLUE);


        // Copies textPaint after its saved colour and size are set, then switches to blue at a
        // fixed 10sp.
        signTextPaint = new Paint(textPaint);
        signTextPaint.setColor(Color.BLUE);
        signTextPaint.setTextSize(DisplayUtil.sp2px(10));
    }

    public int getFormPages() {
        return formPages;
    }

    public void setFormPages(int formPages) {
        this.formPages = formPages;
    }

    public int getCopyPages() {
        return copyPages;
    }

    public void setCopyPages(int copyPages) {
        this.copyPages = copyPages;
    }

    public int getTypeTrue() {
        return typeTrue;
    }

    public void setTypeTrue(int typeTrue) {
        this.typeTrue = typeTrue;
    }

    public void setFormHeight(String formHeight) {
        this.formHeight = formHeight;
    }

    public String getFormHeight() {
        return formHeight;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextDate() {
        return textDate;
    }

    public void setTextDate(int textDate) {
        this.textDate = textDate;
    }

    /**
     * Only the exact string "false" disables submission; null, "" or "FALSE" all leave it enabled.
     */
    public void setSubmit(String submit) {
        if ("false".equals(submit)) {
            this.submit = false;
        } else {
            this.submit = true;
        }
    }

    public boolean getSubmitFlag() {
        return submit;
    }

    /**
     * Clears the cache map and drops the singleton. Callers still holding the old instance keep
     * using it, while the next getInstance runs the constructor again and rereads preferences.
     */
    public void release() {
        if (null != shapeCache) {
            shapeCache.clear();
        }
        instance = null;
    }

    public void setInputTypeTrue(int type) {
        this.inputTypeTrue = type;
    }

    public int getInputTypeTrue() {
        return inputTypeTrue;
    }

    public void setTrueFormFlag(boolean flag) {
        this.trueFormFlag = flag;
    }

    public boolean isTrueFormFlag() {
        return trueFormFlag;
    }

    public void setTempForm(List<TrueFormShape.BaseForm> form) {
        // The previous list is emptied in place before being replaced, so any other holder of that
        // list sees it empty.
        if (tempForm != null) {
            tempForm.clear();
            tempForm = null;
        }
        this.tempForm = form;
    }

    public List<TrueFormShape.BaseForm> getTempForm() {
        return tempForm;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public float getSpacingmult() {
        return spacingmult;
    }

    public void setSpacingmult(float spacingmult) {
        this.spacingmult = spacingmult;
    }

    public Map<String, Integer> getEmpList() {
        return empList;
    }

    public void setEmpList(String empList) {
        // A fresh map is made on every call, so empty input yields an empty map rather than null,
        // and a JSON error keeps the entries parsed before it. For
        // [{"userId":"a","sort":2},{"userId":"a","sort":5}] the later entry wins, giving {a=5}.
        this.empList = new HashMap<>();

        if (!TextUtils.isEmpty(empList)) {
            try {
                JSONArray array = new JSONArray(empList);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    this.empList.put(object.getString("userId"), object.getInt("sort"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public Map<String, FileObject> getMedias() {
        return medias;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isShowSignFlag() {
        return showSignFlag;
    }

    public void setShowSignFlag(boolean flag) {
        this.showSignFlag = flag;
    }

    public FileObject getFileObject() {
        return fileObject;
    }

    public void setFileObject(FileObject fileObject) {
        this.fileObject = fileObject;
    }

    public String getErrorPicPath() {
        return errorPicPath;
    }

    public void setErrorPicPath(String errorPicPath) {
        this.errorPicPath = errorPicPath;
    }

    public Point getSize() {
        return mSize;
    }

    public void setSize(Point mSize) {
        this.mSize = mSize;
    }

    public int getTrueFormPages() {
        return trueFormPages;
    }

    public void setTrueFormPages(int pages) {
        this.trueFormPages = pages;
    }

    public Paint getSignTextPaint() {
        return signTextPaint;
    }

    public Paint getSignPaint() {
        return signPaint;
    }

    /**
     * 获取签字线画笔
     */
    public Paint getFormLinePaint() {
        return formLinePaint;
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    /**
     * 获取橡皮擦画笔
     */
    public Paint getEraserPaint() {
        return eraserPaint;
    }

    public Paint getPrePaint() {
        return previewPaint;
    }

    public Paint getLinePaint() {
        return linePaint;
    }

    public Paint getSelectPaint() {
        return selectPaint;
    }

    public Paint getSelectContentPaint() {
        return selectContentPaint;
    }

    /**
     * Never returns null: a missing path gets a new ShapeCache stored under it, so later calls for
     * that path share one cache.
     */
    public ShapeCache getShapeCache(String path) {
        ShapeCache cache;
        if (shapeCache.containsKey(path)) {
            cache = shapeCache.get(path);
        } else {
            cache = new ShapeCache();
            shapeCache.put(path, cache);
        }
        return cache;
    }

    public Paint getDrawPaint() {
        return drawPaint;
    }

    /**
     * 虚线画笔
     */
    public Paint getDottedLinePaint() {
        return dottedLinePaint;
    }

    public Paint getDrawSelectedPaint() {
        return drawSelectedPaint;
    }

    /**
     * Only drawPaint changes at once. The colour is saved under the current tool's name, the same
     * key scheme the constructor uses to read the LINE and TEXT colours.
     */
    public void setStrokeColor(int color) {
        this.drawPaint.setColor(color);

        //保存手写工具永久颜色
        DisplayUtil.putPrefs(currentTool.getName() + "_color", "" + color);

    }

    /**
     * As with colour, the width goes to drawPaint now and is saved under the current tool's name
     * for the next construction.
     */
    public void setStrokeWidth(float width) {
        this.drawPaint.setStrokeWidth(width);

        //保存手写工具永久线宽
        DisplayUtil.putPrefs(currentTool.getName() + "_width", "" + width);

    }

    /**
     * Creates the instance on first use and again after release(), each time rerunning the
     * constructor's preference reads.
     */
    public static ToolBox getInstance() {
        if (instance == null) {
            instance = new ToolBox();
        }
        return instance;
    }


    /**
     * 关闭文档时 调用此方法
     */

    public void close(String path) {
        // Only the given path's cache is destroyed and removed. The process id, empList and both
        // page counts are reset, while the current tool, mode, user and form fields are kept.
        if (null != shapeCache && shapeCache.containsKey(path)) {
            shapeCache.get(path).destory();
            shapeCache.remove(path);
        }
        // Goes through getInstance(), which is this object unless release() has already run.
        getInstance().getMedias().clear();
        processId = null;
        empList = null;
        formPages = 0;
        copyPages = 0;
    }

    /**
     * 切换工具
     */
    public void changeTool(ToolName name) {
        // ERASER also gets a LineTool, told apart only by its name; TEXT_RECT hits the default
        // branch and leaves currentTool unchanged.
        switch (name) {
            case LINE:
                currentTool = new LineTool(this, name);
                break;
            case TEXT:
                currentTool = new TextTool(this, name);
                break;
            case RECT:
                currentTool = new RectangleTool(this, name);
                break;
            case ERASER:
                currentTool = new LineTool(this, name);
                break;
            default:
                break;

        }


        // Every call resets mode to 0, even when the tool is left unchanged.
        setMode(0);
    }

    public Tool getCurrentTool() {
        return currentTool;
    }


    public void setShapeCache(String path, ShapeCache cache) {
        this.shapeCache.put(path, cache);
    }

    public void setCurrentTool(Tool currentTool) {
        this.currentTool = currentTool;
    }

    /**
     * 工具类型
     */
    public enum ToolName {
        LINE, TEXT, ERASER, RECT, TEXT_RECT
    }

    /**
     * Grows the shared drawRectf to take in the point (widthF, heightF). On a 1080×1920 screen
     * with right and bottom at 0, the point (100, 200) gives left = right = 100 and top = bottom =
     * 200. A point at x = 0 leaves right at 0.
     */
    public static void compareRect(float widthF, float heightF) {
        // Each side is checked on its own, so the first point sets left, top, right and bottom.
        if (widthF < drawRectf.left) {
            drawRectf.left = widthF;
        }
        if (drawRectf.right < widthF) {
            drawRectf.right = widthF;
        }

        if (heightF < drawRectf.top) {
            drawRectf.top = heightF;
        }
        if (drawRectf.bottom < heightF) {
            drawRectf.bottom = heightF;
        }
    }

    public int getDrawHeight() {
        return drawHeight;
    }

    public void setDrawHeight(int drawHeight) {
        this.drawHeight = drawHeight;
    }

    public JSONObject getPagesTrueJson() {
        return pagesTrueJson;
    }

    public void setPagesTrueJson(JSONObject json) {
        this.pagesTrueJson = json;
    }

    /**
     * Stored per tool name with a default of 3, so each tool keeps its own super-pen width; a
     * non-numeric stored value makes Float.parseFloat throw.
     */
    public float getSuperPenWidth() {
        String width = DisplayUtil.getPrefs(currentTool.getName() + "_SuperPenWidth");
        return TextUtils.isEmpty(width) ? 3 : Float.parseFloat(width);
    }

    public void setSuperPenWidth(float superPenWidth) {
        DisplayUtil.putPrefs(currentTool.getName() + "_SuperPenWidth", "" + superPenWidth);
    }

    /**
     * Same scheme as getSuperPenWidth under the _BigSuperPenWidth key, defaulting to 1.
     */
    public float getBigSuperPenWidth() {
        String width = DisplayUtil.getPrefs(currentTool.getName() + "_BigSuperPenWidth");
        return TextUtils.isEmpty(width) ? 1 : Float.parseFloat(width);
    }

    public void setBigSuperPenWidth(float bigSuperPenWidth) {
        DisplayUtil.putPrefs(currentTool.getName() + "_BigSuperPenWidth", "" + bigSuperPenWidth);
    }

    public String getFont(){
        // Null or empty falls back to "sun".
        return TextUtils.isEmpty(font) ? "sun" : font;
    }

    public void setFont(String font){
        this.font = font;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public int getSignAlign() {
        return signAlign;
    }

    public void setSignAlign(int signAlign) {
        this.signAlign = signAlign;
    }

    public int signProxy(){
        return signProxy;
    }

    public void setSignProxy(int signProxy){
        this.signProxy = signProxy;
    }

}
