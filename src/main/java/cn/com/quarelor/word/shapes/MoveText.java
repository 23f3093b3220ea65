/*
 * A text shape on a page that holds a string, its top-left point, box size, font size
 * (strokeWidth), colour and an optional comment label placed by SignX and SignY. Instances are
 * built from JSON (scaled into local units), from another MoveText, or through setText; they are
 * drawn with StaticLayout at several scales and written back to JSON in web units. Drawing the
 * comment shares state across methods: only draw(Canvas, float) measures it into commentValues and
 * computes SignDrawX and shapeCommentSize. The other draw methods and containComment reuse those
 * values, so that draw should run first.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.bf.LinePointF;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;

public class MoveText extends Shape {


    private int page;// 第几页的图形
    /**
     * Top-left corner of the text box in local units; moveTo and scaleTo change it together with
     * shapeSize.
     */
    private float x, y;
    private String text;
    private String time;
    private String comment;
    /**
     * Applied through setFakeBoldText when drawing and written as isbold 1 or 0.
     */
    protected boolean isBold;
    /**
     * -1 means no stored comment row. 0 puts the comment just below the text at a computed x. Any
     * other value is the comment's own top in local units.
     */
    private int SignY;
    private float width, height;
    /**
     * -1 hides the comment in every draw method. Any other value allows it, and when SignY is not
     * 0 it is also the comment's left edge.
     */
    private int SignX;
    /**
     * Left edge at which the comment is actually drawn. Loaders and setText start it at SignX,
     * draw(Canvas, float) recomputes it when SignY is 0, and the other draw methods read it as it
     * stands.
     */
    private int SignDrawX = -1;
    private int sort;
    /**
     * The comment is drawn only while this is 1; it is read from the optional isSignShow key and
     * written back unchanged.
     */
    private int isSignShow = 1;
    /**
     * The y value at load or setText time; moveTo and setY leave it unchanged.
     */
    private float realY;
    private String id;
    /**
     * Set to "android" only by the long setText and written as the os key when not empty.
     */
    private String client;
    /**
     * Kept as text from JSON and parsed to an int only on output, defaulting to 1 when empty.
     */
    private String isSignWrite;
    /**
     * Built lazily by getTextPaint with the text size at that first call; later size changes do
     * not update it.
     */
    private TextPaint currentTextPaint;
    /**
     * Text layout height plus comment layout height, rebuilt from zero by draw, height() and the
     * loaders in the "环保" case.
     */
    private int totalHeight;
    /**
     * True only for labels built by the MoveText-copying constructor; obj2Json(JsonGenerator)
     * writes nothing for them.
     */
    private boolean isComment;
    /**
     * Comment bounds in unscaled local units, assigned only when draw(Canvas, float) draws a
     * comment.
     */
    protected RectF shapeCommentSize;
    private int textHeight;
    private float mScale;
    private int sign;

    public MoveText() {
        super();
    }

    public MoveText(int color, float size) {
        super(color, size);
    }

    /**
     * Builds a black label whose text is str, anchored to moveText. x starts at the last character
     * cell of the source box, assuming equal-width characters: x 100, width 80, text "abcd" gives
     * 100 + 80 - 20 = 160. y sits right under the source box. The comment field is null here, so
     * it is laid out as "".
     */
    @SuppressWarnings("deprecation")
    public MoveText(MoveText moveText, String str, boolean isBold) {
        this.strokeWidth = moveText.strokeWidth;
        this.color = Color.rgb(0, 0, 0);
        this.isBold = isBold;
        this.text = str;
        this.x = moveText.x + moveText.width - (moveText.width / moveText.text.length());
        this.y = moveText.y + moveText.height;
        this.isComment = true;
        compareShapeSize(x, y);
        // Only under an app name containing "环保" is totalHeight filled in up front, using the same
        // layout parameters as height().
        if ( ToolBox.getInstance().getAppName().contains("环保")) {
            totalHeight = 0;
            Paint textPaint = ToolBox.getInstance().getTextPaint();// 取得全局的设置
            TextPaint textPaint1 = new TextPaint(textPaint);// 避免被影响最好新建一个
            textPaint1.setTextSize(strokeWidth);
            StaticLayout layout = new StaticLayout(text, textPaint1, (int) width,
                    Layout.Alignment.ALIGN_NORMAL, 0, strokeWidth, true);
            TextPaint newTextPaint = new TextPaint(textPaint1);// 避免被影响最好新建一个
            newTextPaint.setTextSize(textPaint1.getTextSize());
            newTextPaint.setFakeBoldText(false);

            int heightText = layout.getHeight();
            if (TextUtils.isEmpty(text)) {
                heightText = 0;
            }

            totalHeight += heightText;
            StaticLayout commentLayout = new StaticLayout(comment == null ? "" : comment, newTextPaint,
                    MyApplication.getDispalyMetrics().widthPixels, Layout.Alignment.ALIGN_NORMAL, 0,
                    strokeWidth, true);
            totalHeight += commentLayout.getHeight();
        }

    }

    /**
     * Reads a saved shape and multiplies every coordinate and size by mScale, so startX "50" at
     * mScale 2 gives x = 100. Any missing key or parse failure ends parsing silently inside the
     * catch, leaving later fields at their defaults (for example SignDrawX -1 and isSignShow 1).
     */
    public MoveText(JSONObject object, float mScale) {
        this.mScale = mScale;
        try {
            x = Float.parseFloat(object.getString("startX")) * mScale;
            y = Float.parseFloat(object.getString("startY")) * mScale;

            compareShapeSize(x, y);

            strokeWidth = Float.parseFloat(object.getString("size"))*mScale;

            if (object.getInt("isbold") == 1) {
                isBold = true;
            }
            text = object.getString("text");
            // Modes 9 and 10 store colour channels as fractions from 0 to 1; other modes store
            // integers from 0 to 255. Example: 0.5 * 255 = 127.5, which is rounded to 128.
            // obj2Json(JsonGenerator) writes the same two formats.
            if (ToolBox.getInstance().getFileObject().getMode() != 9 && ToolBox.getInstance().getFileObject().getMode() != 10) {
                int red2 = object.getInt("red");
                int green2 = object.getInt("green");
                int blue2 = object.getInt("blue");

                color = Color.rgb(red2, green2, blue2);// 设置当前的颜色
            } else {
                double r = object.getDouble("red");
                double g = object.getDouble("green");
                double b = object.getDouble("blue");
                r *= 255;
                g *= 255;
                b *= 255;
                color = Color.rgb((int) Math.round(r), (int) Math.round(g), (int) Math.round(b));
            }

            if (!object.isNull("time")) {
                time = object.getString("time");
            }

            isSignWrite = object.getString("isSignWrite");

            // -1 is a flag and is kept unscaled. Any other value is scaled and also becomes the
            // draw position SignDrawX.
            if (object.getInt("SignX") != -1) {
                SignX = (int) (object.getInt("SignX") * mScale);
                SignDrawX = SignX;
            } else {
                SignX = -1;
            }

            if (object.getInt("SignY") != -1) {
                SignY = (int) (object.getInt("SignY") * mScale);
            } else {
                SignY = -1;
            }

            if (object.has("id")) {
                id = object.getString("id");
            }

            width = Float.parseFloat(object.getString("width"))*mScale;
            height = Float.parseFloat(object.getString("height"))*mScale;

            // Grows the bounds a second time with the far corner, so they cover the whole box and
            // not only the start point.
            compareShapeSize(x + width, y + height);
            if (object.has("isSignShow")) {
                isSignShow = object.getInt("isSignShow");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Like the single-scale loader, but x, size, width and SignX use scaleX while y, height and
     * SignY use scaleY. It also records sort and keeps the scaled y in realY.
     */
    @SuppressWarnings("deprecation")
    public MoveText(JSONObject object, float scaleX, float scaleY, int sort) {
        super();
        try {
            this.sort = sort;

            x = Float.parseFloat(object.getString("startX")) * scaleX;
            y = Float.parseFloat(object.getString("startY")) * scaleY;

            compareShapeSize(x, y);
            realY = y;

            strokeWidth = Float.parseFloat(object.getString("size"))*scaleX;

            if (object.getInt("isbold") == 1) {
                isBold = true;
            }
            text = object.getString("text");

            if (!object.isNull("time")) {
                time = object.getString("time");
            }
            if (ToolBox.getInstance().getFileObject().getMode() != 9 && ToolBox.getInstance().getFileObject().getMode() != 10) {
                int red2 = object.getInt("red");
                int green2 = object.getInt("green");
                int blue2 = object.getInt("blue");

                color = Color.rgb(red2, green2, blue2);// 设置当前的颜色
            } else {
                double r = object.getDouble("red");
                double g = object.getDouble("green");
                double b = object.getDouble("blue");
                r *= 255;
                g *= 255;
                b *= 255;
                color = Color.rgb((int) Math.round(r), (int) Math.round(g), (int) Math.round(b));
            }

            isSignWrite = object.getString("isSignWrite");

            if (object.getInt("SignX") != -1) {
                SignX = (int) (object.getInt("SignX") * scaleX);
                SignDrawX = SignX;
            } else {
                SignX = -1;
            }

            if (object.getInt("SignY") != -1) {
                SignY = (int) (object.getInt("SignY") * scaleY);
            } else {
                SignY = -1;
            }

            if (object.has("id")) {
                id = object.getString("id");
            }
            width = Float.parseFloat(object.getString("width"))*scaleX;
            height = Float.parseFloat(object.getString("height"))*scaleY;

            compareShapeSize(x + width, y + height);
            // Same totalHeight precompute as the copying constructor, but comment is still null at
            // this point and is passed to StaticLayout as it is.
            if (ToolBox.getInstance().getAppName().contains("环保")) {
                totalHeight = 0;
                Paint textPaint = ToolBox.getInstance().getTextPaint();// 取得全局的设置
                TextPaint textPaint1 = new TextPaint(textPaint);// 避免被影响最好新建一个
                textPaint1.setTextSize(strokeWidth);
                StaticLayout layout = new StaticLayout(text, textPaint1, (int) width, Layout.Alignment.ALIGN_NORMAL, 0, strokeWidth, true);
                TextPaint newTextPaint = new TextPaint(textPaint1);// 避免被影响最好新建一个
                newTextPaint.setTextSize(textPaint1.getTextSize());
                newTextPaint.setFakeBoldText(false);
                int heightText = layout.getHeight();
                if (TextUtils.isEmpty(text)) {
                    heightText = 0;
                }
                totalHeight += heightText;
                StaticLayout commentLayout = new StaticLayout(comment, newTextPaint, MyApplication.getDispalyMetrics().widthPixels, Layout.Alignment.ALIGN_NORMAL, 0, strokeWidth, true);
                totalHeight += commentLayout.getHeight();
            }
        } catch (Exception e) {
        }
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public float getRealY() {
        return realY;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isBold() {
        return isBold;
    }

    public void setBold(boolean isBold) {
        this.isBold = isBold;
    }

    public int getSort() {
        return sort;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Copies position, comment, sign coordinates, time, size, colour, id, text, width and sort
     * into a fresh instance. Every other field keeps the no-argument defaults, for example
     * SignDrawX -1, isSignShow 1 and isBold false.
     */
    public static MoveText copy(MoveText moveText) {
        MoveText copyObj = new MoveText();
        copyObj.setY(moveText.getY());
        copyObj.setComment(moveText.getComment());
        copyObj.setX(moveText.getX());
        copyObj.realY = moveText.realY;
        copyObj.SignX = moveText.SignX;
        copyObj.time = moveText.time;
        copyObj.strokeWidth = moveText.strokeWidth;
        copyObj.SignY = moveText.SignY;
        copyObj.color = moveText.color;
        copyObj.id = moveText.id;
        copyObj.setText(moveText.getText());
        copyObj.width = moveText.width;
        copyObj.setSort(moveText.getSort());
        return copyObj;
    }

    @Override
    public void transformScreen(float scaleX, float scaleY) {
        super.transformScreen(scaleX, scaleY);
        // Each length is multiplied by the ratio scaleY / scaleX: with scaleX 2 and scaleY 3, x 40
        // becomes 60. The sign values are truncated to int after scaling.
        this.x = (this.x / scaleX) * scaleY;
        this.y = (this.y / scaleX) * scaleY;
        this.strokeWidth = (this.strokeWidth / scaleX) * scaleY;
        this.width = (this.width / scaleX) * scaleY;
        this.height = (this.height / scaleX) * scaleY;
        this.SignX = (int) ((this.SignX / scaleX) * scaleY);
        this.SignDrawX = (int) ((this.SignDrawX / scaleX) * scaleY);
        this.SignY = (int) ((this.SignY / scaleX) * scaleY);
    }

    public String getTime() {
        return time;
    }

    /**
     * Replaces content and geometry in one call. SignDrawX is reset to signX and realY to y before
     * the bounds are grown to cover both corners.
     */
    public void setText(String text, float x, float y, float width, float height, String comment,
                        String time, int signX, int signY) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.realY = y;
        this.height = height;
        this.width = width;
        this.time = time;
        this.comment = comment;
        this.SignX = signX;
        this.SignY = signY;
        this.SignDrawX = signX;

        this.client = "android";
        compareShapeSize(x, y);
        compareShapeSize(x + width, y + height);
    }

    public void setText(String text) {
        this.text = text;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void draw(Canvas canvas, float mScale) {
        // Draws at view scale mScale with an unscaled canvas, so the font size and wrap width are
        // multiplied by mScale here. Afterwards it refreshes totalHeight, SignDrawX, commentValues
        // and shapeCommentSize, which the other draw methods and containComment rely on.
        if (isErased)
            return;
        totalHeight = 0;
        Paint textPaint = ToolBox.getInstance().getTextPaint();// 取得全局的设置
        TextPaint textPaint1 = new TextPaint(textPaint);// 避免被影响最好新建一个
        textPaint1.setTextSize(strokeWidth*mScale);// 设置文字的大小
        if (isBold) {
            textPaint1.setFakeBoldText(true);
        } else {
            textPaint1.setFakeBoldText(false);
        }
        textPaint1.setColor(color);
        // StaticLayout 需要传入指定宽度 换行，居左或居右，居中都是再它实现的
        StaticLayout layout = new StaticLayout(text, textPaint1, (int) (width*mScale),
                Layout.Alignment.ALIGN_NORMAL, (1 + ToolBox.getInstance().getSpacingmult()), 0, false);
        // StaticLayout.draw()才转真正画字到画布上
        canvas.save();// 保存画布状态
        canvas.translate(x*mScale, y*mScale);// 画布坐标系移动
        layout.draw(canvas);
        canvas.restore();// 还原
        // Empty text contributes no height, so a comment placed below the text starts at y itself.
        int heightText = layout.getHeight();
        if (TextUtils.isEmpty(text)) {
            heightText = 0;
        }
        totalHeight += heightText;

        // The comment needs non-empty text, SignX not -1 and isSignShow 1; the same three checks
        // guard the comment in every draw method.
        if (!TextUtils.isEmpty(comment) && SignX != -1 && isSignShow == 1) {
            TextPaint newTextPaint = new TextPaint(textPaint1);// 避免被影响最好新建一个
            newTextPaint.setTextSize(textPaint1.getTextSize());
            newTextPaint.setFakeBoldText(false);
            newTextPaint.setColor(Color.rgb(0, 0, 0));
            // Must run before getCommentWidth, which reads commentValues in the "市委" case.
            getCommentValue(newTextPaint,mScale);
            StaticLayout commentLayout = new StaticLayout(comment, newTextPaint, getCommentWidth(mScale),
                    getCommentAlign(), 0, strokeWidth*mScale,
                    true);
            canvas.save();// 保存画布状态
            // SignY 0 means automatic placement: the comment goes under the text, starting where
            // the text ends horizontally.
            if (SignY == 0) {
                float ix;
                // Under "环保" the comment is indented by one character's width, or starts at x when
                // there is no text, and it is not clamped to the screen.
                if ( ToolBox.getInstance().getAppName().contains("环保")) {
                    if (TextUtils.isEmpty(text)) {
                        ix = x*mScale;
                    } else {
                        float measureText = textPaint1.measureText("环", 0, 1);
                        ix = (x) * mScale + measureText;
                    }
                } else {
                    // With explicit line breaks, the end point is x plus the measured width from
                    // the last newline to the end of the text.
                    if (text.contains("\n")) {
                        int i = text.lastIndexOf("\n");
                        float measureText = textPaint1.measureText(text, i, text.length());
                        ix = (x) * mScale + measureText;
                    } else {
                        // Text that wraps by itself fills the box, so the right edge x + width is
                        // used. Single-line text ends at x plus its measured width.
                        if (layout.getLineCount() > 1) {
                            ix = (x + width) * mScale;
                        } else {
                            float measureText = textPaint1.measureText(text, 0, text.length());
                            ix = (x) * mScale + measureText;
                        }
                    }
                     // Keeps the comment on screen by shifting it left so it ends at the screen
                     // edge. Example at mScale 1: screen 1080, comment width 200, ix 950 gives
                     // 1150 > 1080, so ix becomes 880.
                     if (commentValues[0] * mScale + ix > MyApplication.getDispalyMetrics().widthPixels * mScale) {
                        ix = MyApplication.getDispalyMetrics().widthPixels * mScale - commentValues[0] * mScale;
                    }
                }
                // Stored unscaled so that the screen-offset and enlarged draws can rescale it with
                // their own factors.
                SignDrawX = (int) (ix / mScale);
                // heightText is already in view pixels because the layout was built at the scaled
                // size, so only y is multiplied.
                canvas.translate(SignDrawX * mScale, (y * mScale + heightText));// 画布坐标系移动
                shapeCommentSize = new RectF(SignDrawX, (y * mScale  + heightText) / mScale,
                        (SignDrawX + commentValues[0]),
                        ((y * mScale  + heightText) / mScale + commentValues[1]));
            } else {
                // A fixed comment position uses SignX and SignY directly, both scaled to the view.
                canvas.translate(SignX*mScale, SignY*mScale);// 画布坐标系移动
                shapeCommentSize = new RectF(SignX, SignY,
                        (SignX + commentValues[0]),
                        (SignY + commentValues[1]));
            }

            commentLayout.draw(canvas);
            canvas.restore();// 还原
            totalHeight += commentLayout.getHeight();
        }
    }

    private Float[] commentValues;

    private void getCommentValue(TextPaint newTextPaint, float mmScale) {
        StaticLayout commentLayout = new StaticLayout(comment, newTextPaint,
                (int) (MyApplication.getDispalyMetrics().widthPixels*mmScale), Layout.Alignment.ALIGN_NORMAL, 0, strokeWidth*mmScale,
                true);
        int lines = commentLayout.getLineCount();
        commentValues=new Float[]{0f,0f};
        for (int i = 0; i < lines; i++) {
            float lineW = commentLayout.getLineWidth(i);
            commentValues[0] = Math.max(commentValues[0], lineW);
        }
        commentValues[1] = commentLayout.getHeight()/mmScale;
        commentValues[0] = (commentValues[0]/mmScale) + 20;
    }

    /**
     * Under "市委" the wrap width is the comment's own padded width, so centred alignment centres
     * within the comment. Otherwise it is the full screen width times the scale.
     */
    private int getCommentWidth(float mmScale) {
        if ( ToolBox.getInstance().getAppName().contains("市委")) {
            return (int) (commentValues[0] * mmScale);
        } else {
            return (int) (MyApplication.getDispalyMetrics().widthPixels * mmScale);
        }
    }

    /**
     * Draws a part of the page whose top-left in local units is screen.left and screen.top. The
     * text is laid out unscaled and enlarged by canvas.scale. SignDrawX is not recomputed here,
     * and the comment width comes from commentValues last set by draw(Canvas, float).
     */
    @SuppressWarnings("deprecation")
    @Override
    public void draw(Canvas canvas, float mScale, RectF screen) {
        this.mScale = mScale;
        if (isErased)
            return;
        Paint textPaint = ToolBox.getInstance().getTextPaint();// 取得全局的设置
        TextPaint textPaint1 = new TextPaint(textPaint);// 避免被影响最好新建一个
        textPaint1.setTextSize(strokeWidth);
        if (isBold) {
            textPaint1.setFakeBoldText(true);
        } else {
            textPaint1.setFakeBoldText(false);
        }
        textPaint1.setColor(color);

        StaticLayout layout = new StaticLayout(text, textPaint1, (int) width,
                Layout.Alignment.ALIGN_NORMAL, (1 + ToolBox.getInstance().getSpacingmult()), 0, false);
        canvas.save();// 保存画布状态
        canvas.translate((x-screen.left)*mScale, (y-screen.top)*mScale);// 画布坐标系移动
        canvas.scale(mScale, mScale);
        layout.draw(canvas);
        canvas.restore();// 还原
        int heightText = layout.getHeight();
        if (TextUtils.isEmpty(text)) {
            heightText = 0;
        }

        if (!TextUtils.isEmpty(comment) && SignX != -1 && isSignShow == 1) {
            TextPaint newTextPaint = new TextPaint(textPaint1);// 避免被影响最好新建一个
            // The comment is drawn after restore, with no canvas scale, so its font size and
            // offsets are multiplied by mScale by hand.
            newTextPaint.setTextSize(textPaint1.getTextSize() * mScale);
            newTextPaint.setFakeBoldText(false);
            newTextPaint.setColor(Color.rgb(0, 0, 0));
            StaticLayout commentLayout = new StaticLayout(comment, newTextPaint,
                    getCommentWidth(mScale), getCommentAlign(), 0, strokeWidth * mScale,
                    true);
            canvas.save();// 保存画布状态
            if (SignY == 0) {
                // heightText here is the unscaled layout height, so it is multiplied by mScale
                // like the other offsets.
                canvas.translate((SignDrawX-screen.left)*mScale, (y-screen.top)*mScale + heightText*mScale);// 画布坐标系移动
            } else {
                canvas.translate((SignDrawX-screen.left)*mScale, (SignY-screen.top)*mScale);// 画布坐标系移动
            }
            commentLayout.draw(canvas);
            canvas.restore();// 还原
        }

    }

    /**
     * 绘制大图的画面
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean drawBigger(Canvas canvas, RectF screen) {
        // Same as the screen-offset draw, with the fixed factor FACTOR in place of a view scale.
        // It reports true in every case, including for erased shapes.
        if (isErased) return true;
        Paint textPaint = ToolBox.getInstance().getTextPaint();// 取得全局的设置
        TextPaint textPaint1 = new TextPaint(textPaint);// 避免被影响最好新建一个
        textPaint1.setTextSize(strokeWidth);
        if (isBold) {
            textPaint1.setFakeBoldText(true);
        } else {
            textPaint1.setFakeBoldText(false);
        }
        textPaint1.setColor(color);

        StaticLayout layout = new StaticLayout(text, textPaint1, (int) width,
                Layout.Alignment.ALIGN_NORMAL, (1 + ToolBox.getInstance().getSpacingmult()), 0, false);
        canvas.save();// 保存画布状态
        canvas.translate((x-screen.left)* FACTOR, (y-screen.top)* FACTOR);// 画布坐标系移动
        canvas.scale(FACTOR, FACTOR);
        layout.draw(canvas);
        canvas.restore();// 还原
        int heightText = layout.getHeight();
        if (TextUtils.isEmpty(text)) {
            heightText = 0;
        }

        if (!TextUtils.isEmpty(comment) && SignX != -1 && isSignShow == 1) {
            TextPaint newTextPaint = new TextPaint(textPaint1);// 避免被影响最好新建一个
            newTextPaint.setTextSize(textPaint1.getTextSize() * FACTOR);
            newTextPaint.setFakeBoldText(false);
            newTextPaint.setColor(Color.rgb(0, 0, 0));
            StaticLayout commentLayout = new StaticLayout(comment, newTextPaint,
                    getCommentWidth(FACTOR), getCommentAlign(), 0, strokeWidth * FACTOR,
                    true);
            canvas.save();// 保存画布状态
            if (SignY == 0) {
                canvas.translate((SignDrawX-screen.left)* FACTOR, (y-screen.top)* FACTOR + heightText* FACTOR);// 画布坐标系移动
            } else {
                canvas.translate((SignDrawX-screen.left)* FACTOR, (SignY-screen.top)* FACTOR);// 画布坐标系移动
            }
            commentLayout.draw(canvas);
            canvas.restore();// 还原
        }
        return true;
    }
    @Override
    public boolean drawBigger(Canvas canvas, RectF screen, float oriScale) {
        if (isErased) return true;
        Paint textPaint = ToolBox.getInstance().getTextPaint();// 取得全局的设置
        TextPaint textPaint1 = new TextPaint(textPaint);// 避免被影响最好新建一个
        textPaint1.setTextSize(strokeWidth);
        if (isBold) {
            textPaint1.setFakeBoldText(true);
        } else {
            textPaint1.setFakeBoldText(false);
        }
        textPaint1.setColor(color);

        StaticLayout layout = new StaticLayout(text, textPaint1, (int) width,
                Layout.Alignment.ALIGN_NORMAL, (1 + ToolBox.getInstance().getSpacingmult()), 0, false);
        canvas.save();// 保存画布状态
        canvas.scale(FACTOR*oriScale, FACTOR*oriScale);
        canvas.translate(x - screen.left/oriScale, y - screen.top/oriScale);// 画布坐标系移动
        layout.draw(canvas);
        canvas.restore();// 还原
        int heightText = layout.getHeight();
        if (TextUtils.isEmpty(text)) {
            heightText = 0;
        }

        if (!TextUtils.isEmpty(comment) && SignX != -1 && isSignShow == 1) {
            TextPaint newTextPaint = new TextPaint(textPaint1);// 避免被影响最好新建一个
            newTextPaint.setTextSize(textPaint1.getTextSize());
            newTextPaint.setFakeBoldText(false);
            newTextPaint.setColor(Color.rgb(0, 0, 0));
            // The comment is laid out at unscaled size with getCommentWidth(1) and enlarged by the
            // same canvas scale as the text.
            StaticLayout commentLayout = new StaticLayout(comment, newTextPaint,
                    getCommentWidth(1), getCommentAlign(), 0, strokeWidth,
                    true);
            canvas.save();// 保存画布状态
            canvas.scale(FACTOR*oriScale, FACTOR*oriScale);
            if (SignY == 0) {
                canvas.translate(SignDrawX - screen.left/oriScale, y - screen.top/oriScale + heightText);// 画布坐标系移动
            } else {
                canvas.translate(SignDrawX - screen.left/oriScale, SignY - screen.top/oriScale);// 画布坐标系移动
            }
            commentLayout.draw(canvas);
            canvas.restore();// 还原
        }
        return true;
    }
    /**
     * Under "市委" the comment is centred, otherwise left-aligned; getCommentWidth sizes the box to
     * match.
     */
    private Layout.Alignment getCommentAlign() {
        if ( ToolBox.getInstance().getAppName().contains("市委")) {
            return Layout.Alignment.ALIGN_CENTER;
        } else {
            return Layout.Alignment.ALIGN_NORMAL;
        }
    }

    @Override
    public void json2Obj() {
    }

    @Override
    public void obj2Json(JsonGenerator g) throws Exception {
        // Comment labels from the copying constructor and erased shapes produce no object at all.
        if (isComment || isErased) {
            return;
        }
        g.writeStartObject();
        // 写入字段
        g.writeStringField("startX", "" + this.x * DisplayUtil.getScaleXLocalToWeb());
        g.writeStringField("startY", "" + this.y * DisplayUtil.getScaleXLocalToWeb());
        g.writeStringField("size", "" + this.strokeWidth * DisplayUtil.getScaleXLocalToWeb());
        g.writeStringField("width", "" + this.width * DisplayUtil.getScaleXLocalToWeb());
        g.writeStringField("height", "" + this.height * DisplayUtil.getScaleXLocalToWeb());
        // Colour channels are taken from the packed int: 0xFF336699 gives red 51, green 102 and
        // blue 153. Modes 9 and 10 write them as fractions instead, for example 51 / 255 = 0.2.
        int redcolor = (color & 0xff0000) >> 16;
        int greencolor = (color & 0xff00) >> 8;
        int bluecolor = (color & 0xff);

        if (ToolBox.getInstance().getFileObject().getMode() != 9 && ToolBox.getInstance().getFileObject().getMode() != 10) {
            g.writeNumberField("red", redcolor);
            g.writeNumberField("green", greencolor);
            g.writeNumberField("blue", bluecolor);
        } else {
            g.writeNumberField("red", redcolor / 255f);
            g.writeNumberField("green", greencolor / 255f);
            g.writeNumberField("blue", bluecolor / 255f);
            // In modes 9 and 10 the stored time is cleared on the object itself, not only in the
            // output.
            time = "";
        }
        int isbold = isBold ? 1 : 0;
        g.writeNumberField("isbold", isbold);
        g.writeStringField("text", text);
        if (!TextUtils.isEmpty(id)) {
            g.writeStringField("id", id);
        }
        if (!TextUtils.isEmpty(client)) {
            g.writeStringField("os", client);
        }
        g.writeStringField("type", "text");
        g.writeNumberField("isWrite", 1);
        g.writeStringField("time", time);

        g.writeNumberField("isSignShow", isSignShow);
        int iswrite = 1;
        if (!TextUtils.isEmpty(isSignWrite)) {
            // A value that is not empty must be numeric, because a NumberFormatException would
            // propagate out of this method.
            iswrite = Integer.parseInt(isSignWrite);
        }
        g.writeNumberField("isSignWrite", iswrite);
        
        // -1 is written as it is. Under "环保" any other value is written as 0, and 0 is written as
        // a float. Other values are converted to web units.
        if (SignX == -1) {
        	g.writeNumberField("SignX", -1);
		} else {
			if ( ToolBox.getInstance().getAppName().contains("环保")) {
				g.writeNumberField("SignX", 0);
			} else {
				int x = SignX ;
				if (x == 0) {
					g.writeNumberField("SignX", 0f);
				} else {
					g.writeNumberField("SignX", SignX * DisplayUtil.getScaleXLocalToWeb());
				}
			}
		}
        
        if (SignY == -1) {
			g.writeNumberField("SignY", -1);
		} else {
			if ( ToolBox.getInstance().getAppName().contains("环保")) {
				g.writeNumberField("SignY", 0);
			} else {
				int x = SignY ;
				if (x == 0) {
					g.writeNumberField("SignY", 0f);
				} else {
					g.writeNumberField("SignY",
		                    SignY * DisplayUtil.getScaleXLocalToWeb());
				}
			}
		}

        // 结束描述，此时key: value结束
        g.writeEndObject();
    }

    /**
     * Builds a JSONObject with the same core keys as the generator version. Here colours are
     * always written as 0–255, size, width and height go through decimalFormat, and no mode, flag
     * or app-name cases apply.
     */
    @Override
    public JSONObject obj2Json() throws Exception {
        JSONObject shapeObj = new JSONObject();
        shapeObj.put("startX", x * DisplayUtil.getScaleXLocalToWeb());
        shapeObj.put("startY", y * DisplayUtil.getScaleXLocalToWeb());
        shapeObj.put("size", decimalFormat.format(strokeWidth * DisplayUtil.getScaleXLocalToWeb()));
        shapeObj.put("width", decimalFormat.format(width * DisplayUtil.getScaleXLocalToWeb()));
        shapeObj.put("height", decimalFormat.format(height * DisplayUtil.getScaleXLocalToWeb()));
        int redcolor = (color & 0xff0000) >> 16;
        int greencolor = (color & 0xff00) >> 8;
        int bluecolor = (color & 0xff);
        shapeObj.put("red", redcolor);
        shapeObj.put("green", greencolor);
        shapeObj.put("blue", bluecolor);
        int isbold = isBold ? 1 : 0;
        shapeObj.put("isbold", isbold);
        shapeObj.put("text", text);
        shapeObj.put("type", "text");
        shapeObj.put("time", time);
        int iswrite = 1;
        if (!TextUtils.isEmpty(isSignWrite)) {
            iswrite = Integer.parseInt(isSignWrite);
        }
        shapeObj.put("isSignWrite", iswrite);
        // SignX and SignY are multiplied by the scale whatever their value.
        shapeObj.put("SignX", SignX * DisplayUtil.getScaleXLocalToWeb());
        shapeObj.put("SignY", SignY * DisplayUtil.getScaleXLocalToWeb());
        return shapeObj;
    }

    @Override
    public void moveTo(float xoffset, float yoffset) {
        this.x += xoffset;
        this.y += yoffset;
        shapeSize.left += xoffset;
        shapeSize.right += xoffset;
        shapeSize.top += yoffset;
        shapeSize.bottom += yoffset;
    }

    @Override
    public void scaleEnd() {
    }

    @Override
    public void scaleTo(float scale, RectF rectClip) {
        LinePointF start = new LinePointF(this.x, this.y, 0);
        start = scaleTo(start, scale, rectClip);
        this.x = start.x;
        this.y = start.y;

        // 处理边框范围
        LinePointF end = new LinePointF(shapeSize.left, shapeSize.top, scale);
        end = scaleTo(end, scale, rectClip);
        // right and bottom are computed before left and top change, because width() and height()
        // read the old left and top. Example: left 10, right 50, scale 2, new left 20 gives right
        // = 40 * 2 + 20 = 100.
        shapeSize.right = shapeSize.width() * scale + end.x;
        shapeSize.bottom = shapeSize.height() * scale + end.y;
        shapeSize.left = end.x;
        shapeSize.top = end.y;
        // Box size and font size are multiplied by the same factor, so the text wraps at the same
        // points after scaling.
        this.width *= scale;
        this.height *= scale;
        this.strokeWidth *= scale;
    }

    @Override
    public boolean isContainPoints(float xleft, float ytop, float xright, float ybottom) {
        // A hit means the query rectangle overlaps the shape's bounds anywhere, not that it covers
        // them.
        return shapeSize.intersects(xleft, ytop, xright, ybottom);
    }

    public void setShpeSize() {
        this.shapeSize.left = this.x;
        this.shapeSize.right = this.x + width;
        this.shapeSize.top = this.y;
        this.shapeSize.bottom = this.y + height;
    }

    public String getText() {
        return text;
    }

    public TextPaint getTextPaint() {
        if (currentTextPaint == null) {
            Paint textPaint = ToolBox.getInstance().getTextPaint();// 取得全局的设置
            currentTextPaint = new TextPaint(textPaint);// 避免被影响最好新建一个
            currentTextPaint.setTextSize(strokeWidth);
        }
        return currentTextPaint;
    }

    @Override
    public boolean isContainPath(Region mRe) {
        Region r = new Region();
        RectF rectF = new RectF();
        Path path = new Path();
        path.moveTo(this.shapeSize.left, this.shapeSize.top);// 平移到目标位置
        path.lineTo(this.shapeSize.left + this.shapeSize.width(),
                this.shapeSize.top);
        path.lineTo(this.shapeSize.left + this.shapeSize.width(),
                this.shapeSize.top + this.shapeSize.height());
        path.lineTo(this.shapeSize.left,
                this.shapeSize.top + this.shapeSize.height());
        path.lineTo(this.shapeSize.left, this.shapeSize.top);
        path.computeBounds(rectF, true); // 计算该区域的边界矩形
        Region region = new Region((int) rectF.left, (int) rectF.top,
                (int) rectF.right, (int) rectF.bottom);
        r.setPath(path, region);
        return !r.quickReject(mRe) && r.op(mRe, Region.Op.INTERSECT);
    }

    @Override
    public boolean contains(float x, float y) {
        // A 20-unit margin widens the hit area on each side: bounds starting at left 100 accept
        // taps from x 80.
        RectF rectF = new RectF(this.shapeSize.left - 20,
                this.shapeSize.top - 20, this.shapeSize.right + 20,
                this.shapeSize.bottom + 20);
        return rectF.contains(x, y);
    }

    /**
     * Relies on shapeCommentSize, which exists only after draw(Canvas, float) has drawn a comment.
     */
    public boolean containComment(float x, float y) {
        return shapeCommentSize.contains(x, y);
    }

    public float getTextSize() {
        return strokeWidth;
    }

    public float[] getXY() {
        float[] floats = new float[]{x, y};
        return floats;
    }

    public int getSignY() {
        return SignY;
    }

    public int[] getSignXY() {
        return new int[]{SignX, SignY};
    }

    public int getWidth() {
        return (int) width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height();
    }

    /**
     * Recomputes totalHeight as text height plus comment height, both laid out at unscaled size.
     * The text wraps at width and the comment at the full screen width, with a null comment
     * treated as "". The spacing (multiplier 0, extra strokeWidth) differs from draw's layout, so
     * the result can differ from the drawn height.
     */
    public int height() {
        totalHeight = 0;
        Paint textPaint = ToolBox.getInstance().getTextPaint();// 取得全局的设置
        TextPaint textPaint1 = new TextPaint(textPaint);// 避免被影响最好新建一个
        textPaint1.setTextSize(strokeWidth);
        StaticLayout layout = new StaticLayout(text, textPaint1, (int) width,
                Layout.Alignment.ALIGN_NORMAL, 0, strokeWidth, true);
        TextPaint newTextPaint = new TextPaint(textPaint1);// 避免被影响最好新建一个
        newTextPaint.setTextSize(textPaint1.getTextSize());
        newTextPaint.setFakeBoldText(false);

        int heightText = layout.getHeight();
        if (TextUtils.isEmpty(text)) {
            heightText = 0;
        }
        totalHeight += heightText;
        StaticLayout commentLayout = new StaticLayout(comment == null ? "" : comment, newTextPaint,
                MyApplication.getDispalyMetrics().widthPixels, Layout.Alignment.ALIGN_NORMAL, 0, strokeWidth,
                true);
        totalHeight += commentLayout.getHeight();
        return totalHeight;
    }

    public int[] centerPosition() {
        // Integer centre of the box, truncated: x 10 with width 25 gives 22.
        int[] ints = new int[2];
        ints[0] = (int) (x + width / 2);
        ints[1] = (int) (y + height / 2);
        return ints;
    }

    /**
     * New text invalidates the comment placement, so both sign values become -1 and the comment is
     * hidden.
     */
    public void changeText(String text) {
        this.text = text;
        SignY = -1;
        SignX = -1;
    }

    public String getComment() {
        return comment;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setSignHide() {
        SignX = -1;
        SignY = -1;
    }

    /**
     * 0, 0 makes the comment visible again, with automatic placement under the text on the next
     * draw.
     */
    public void reset() {
        SignX = 0;
        SignY = 0;
    }

    /**
     * Height of the text layout alone. Unlike height(), empty text is not forced to 0.
     */
    public int getTextHeight() {
        Paint textPaint = ToolBox.getInstance().getTextPaint();// 取得全局的设置
        TextPaint textPaint1 = new TextPaint(textPaint);// 避免被影响最好新建一个
        textPaint1.setTextSize(strokeWidth);
        StaticLayout layout = new StaticLayout(text, textPaint1, (int) width,
                Layout.Alignment.ALIGN_NORMAL, 0, strokeWidth, true);
        TextPaint newTextPaint = new TextPaint(textPaint1);// 避免被影响最好新建一个
        newTextPaint.setTextSize(textPaint1.getTextSize());
        newTextPaint.setFakeBoldText(false);
        return layout.getHeight();
    }

    /**
     * Measures any string at this shape's font size and box width, so the result can be compared
     * with the current text.
     */
    public int getTextHeight(String szCurText) {
        Paint textPaint = ToolBox.getInstance().getTextPaint();// 取得全局的设置
        TextPaint textPaint1 = new TextPaint(textPaint);// 避免被影响最好新建一个
        textPaint1.setTextSize(strokeWidth);
        StaticLayout layout = new StaticLayout(szCurText, textPaint1, (int) width,
                Layout.Alignment.ALIGN_NORMAL, 0, strokeWidth, true);
        TextPaint newTextPaint = new TextPaint(textPaint1);// 避免被影响最好新建一个
        newTextPaint.setTextSize(textPaint1.getTextSize());
        newTextPaint.setFakeBoldText(false);
        return layout.getHeight();
    }

}
