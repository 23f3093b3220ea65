/*
 * Places a stamp image on the page. The JSON constructor and setData decode base64 data through
 * DisplayUtil.base64ToBitmap with a color chosen from the stamp code, then shrink it to a size
 * computed by DisplayUtil.stampCm2Px from the stored height and width values and a dpi. Position
 * and size are kept in local pixels and converted to web units when serialized. Each draw variant
 * saves the canvas, applies its transform and calls drawBase64, which draws the bitmap and
 * restores the canvas. transformScreen rescales the geometry and rebuilds the bitmap when the
 * display scale changes.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ThumbnailUtils;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.util.DisplayUtil;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;

public class StampShape extends Shape {

    private String assignId;
    private double height, width;
    /**
     * heightFac and widthFac are the stored size values and are serialized unchanged, while height
     * and width are their pixel results; color is the stored code, and realColor is the ARGB value
     * derived from it.
     */
    private int heightFac, widthFac, color, dpi, realColor;
    private String stampId, name, data, sn, creator, owner, time;
    private static final String TOP_TEXT = "stamp";
    private float x, y;
    private Paint stampPaint;
    private Bitmap bitmap;

    /**
     * Reads each field from the JSON object and scales position and size by scaleXWeb2Local. When
     * stamp_dpi is absent, the device density dpi is used and later written back. If any read
     * fails, the trace is printed and the constructor returns with the fields set so far; bitmap
     * then stays null, and every draw skips the stamp.
     */
    public StampShape(JSONObject target, float scaleXWeb2Local) {
        try {
            assignId = target.getString("assign_id");
            color = target.getInt("stamp_color");
            creator = target.getString("stamp_creator");
            data = target.getString("stamp_data");
            stampId = target.getString("stamp_id");
            name = target.getString("stamp_name");
            owner = target.getString("stamp_owner");
            sn = target.getString("stamp_sn");
            time = target.getString("stamp_time");
            x = (float) (target.getDouble("stamp_x") * scaleXWeb2Local);
            y = (float) (target.getDouble("stamp_y") * scaleXWeb2Local);
            if (!target.has("stamp_dpi"))
                dpi = MyApplication.getDispalyMetrics().densityDpi;
            else
                dpi = target.getInt("stamp_dpi");
            heightFac = target.getInt("stamp_height");
            widthFac = target.getInt("stamp_width");
            height = DisplayUtil.stampCm2Px(heightFac, dpi) * scaleXWeb2Local;
            width = DisplayUtil.stampCm2Px(widthFac, dpi) * scaleXWeb2Local;
            // Code 0 maps to black, 1 to red and any other value to blue, each at alpha 196.
            if (color == 0) {
                realColor = Color.argb(196, 0, 0, 0);
            } else if (1 == color) {
                realColor = Color.argb(196, 255, 0, 0);
            } else {
                realColor = Color.argb(196, 0, 0, 255);
            }
            // The decoded bitmap is resized to the pixel width and height truncated to int.
            bitmap = ThumbnailUtils.extractThumbnail(DisplayUtil.base64ToBitmap(data, realColor), (int) width, (int) height);
            strokeWidth = 18f;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the geometry from one display scale to another; for example, x 200 with originScale
     * 2 and targetScale 3 becomes 300. The bitmap is rebuilt from data at the new size only if one
     * already exists.
     */
    @Override
    public void transformScreen(float originScale, float targetScale) {
        x = x / originScale * targetScale;
        y = y / originScale * targetScale;
        width = width / originScale * targetScale;
        height = height / originScale * targetScale;
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            bitmap = ThumbnailUtils.extractThumbnail(DisplayUtil.base64ToBitmap(data, realColor), (int) width, (int) height);
        }
    }

    public StampShape() {

    }

    public StampShape(int strokeColor, float strokeWidth) {
        super(strokeColor, strokeWidth);
    }

    @Override
    public void json2Obj() {
    }

    private boolean sealFlag;

    /**
     * Rebuilds the bitmap if it has been recycled, then draws it at x, y. The restore here closes
     * the save made by each caller, so callers must save first and must not restore again.
     */
    private void drawBase64(Canvas canvas) {
        if (bitmap.isRecycled()) {
            bitmap = null;
            bitmap = ThumbnailUtils.extractThumbnail(DisplayUtil.base64ToBitmap(data, realColor), (int) width, (int) height);
        }
        // The paint is created on first use and reused afterwards.
        if (stampPaint == null) {
            stampPaint = new Paint();
            stampPaint.setAlpha(250);
        }
        canvas.drawBitmap(bitmap, x, y, stampPaint);
        canvas.restore();
    }

    /**
     * 将签名、印章画到canvas上
     *
     * @param canvas
     * @param scale       缩放因子
     */
    @Override
    public void draw(Canvas canvas, float scale) {
        if (bitmap != null) {
            canvas.save();
            canvas.scale(scale, scale);
            drawBase64(canvas);
        }
    }


    /**
     * 将签名，印章画到canvas上
     *
     * @param canvas
     * @param scale  缩放因子，用于计算缩放后的坐标
     * @param rect   需要显示的矩形范围
     */
    @Override
    public void draw(Canvas canvas, float scale, RectF rect) {
        // Translate runs before scale, so the rect offset is multiplied by scale by hand while x
        // and y are scaled by the canvas; for rect.left 100 and scale 2, the canvas shifts left by
        // 200 pixels.
        if (bitmap != null) {
            canvas.save();
            canvas.translate(-rect.left * scale, -rect.top * scale);
            canvas.scale(scale, scale);
            drawBase64(canvas);
        }
    }

    @Override
    public boolean drawBigger(Canvas canvas, RectF rect) {
        if (bitmap != null) {
            canvas.save();
            canvas.translate(-rect.left * FACTOR, -rect.top * FACTOR);
            canvas.scale(FACTOR, FACTOR);
            drawBase64(canvas);
        }
        return true;
    }

    @Override
    public void obj2Json(JsonGenerator g) throws Exception {
        // Stamps set through setData produce no output here. x and y are converted to web units
        // and truncated to int.
        if (!sealFlag) {
            g.writeStartObject();
            g.writeStringField("assign_id", assignId);
            g.writeNumberField("stamp_color", color);
            g.writeStringField("stamp_creator", creator);
            g.writeStringField("stamp_data", data);
            g.writeNumberField("stamp_height", heightFac);
            g.writeStringField("stamp_id", stampId);
            g.writeStringField("stamp_name", name);
            g.writeStringField("stamp_owner", owner);
            g.writeStringField("stamp_sn", sn);
            g.writeStringField("stamp_time", time);
            g.writeNumberField("stamp_width", widthFac);
            g.writeNumberField("stamp_x", (int)(x * DisplayUtil.getScaleXLocalToWeb()));
            g.writeNumberField("stamp_y", (int)(y * DisplayUtil.getScaleXLocalToWeb()));
            g.writeStringField("type", TOP_TEXT);
            g.writeNumberField("stamp_dpi", dpi);
            g.writeEndObject();
        }
    }

    @Override
    public void moveTo(float relX, float relY) {
    }

    @Override
    public void scaleTo(float rate, RectF rectF) {
    }

    @Override
    public void scaleEnd() {
    }

    /**
     * @param x
     * @param y
     * @param right
     * @param bottom
     * @return 是否圈框的范围把改shape圈在里面
     */
    @Override
    public boolean isContainPoints(float x, float y, float right, float bottom) {
        return false;
    }

    /**
     * Hit test against the stamp's rectangle in local coordinates, built from x, y, width and
     * height.
     */
    @Override
    public boolean contains(float x, float y) {
        RectF rectF = new RectF();
        rectF.set(this.x, this.y, (float) (this.x + width), (float) (this.y + height));
        return rectF.contains(x, y);
    }

    /**
     * Produces the same fields as the streaming version but does not check sealFlag.
     */
    @Override
    public JSONObject obj2Json() throws Exception {
        JSONObject g = new JSONObject();
        g.put("assign_id", assignId);
        g.put("stamp_color", color);
        g.put("stamp_creator", creator);
        g.put("stamp_data", data);
        g.put("stamp_height", heightFac);
        g.put("stamp_id", stampId);
        g.put("stamp_name", name);
        g.put("stamp_owner", owner);
        g.put("stamp_sn", sn);
        g.put("stamp_time", time);
        g.put("stamp_width", widthFac);
        g.put("stamp_x", (int) (x * DisplayUtil.getScaleXLocalToWeb()));
        g.put("stamp_y", (int) (y * DisplayUtil.getScaleXLocalToWeb()));
        g.put("type", TOP_TEXT);
        g.put("stamp_dpi", dpi);
        return g;
    }

    /**
     * Marks the stamp so that the streaming obj2Json skips it. Position is scaled by screen width
     * over 1024, so on a 1536-pixel-wide screen x 100 becomes 150. Size uses the device density
     * dpi, and the color is fixed to red at alpha 196. The full decoded bitmap is shrunk into a
     * thumbnail and the original is recycled, so only the thumbnail is kept.
     */
    public void setData(int width, int height, int x, int y, String data) {
        sealFlag = true;
        float scaleXWeb2Local = MyApplication.getDispalyMetrics().widthPixels / 1024f;
        this.x = x * scaleXWeb2Local;
        this.y = y * scaleXWeb2Local;
        realColor = Color.argb(196, 255, 0, 0);
        this.data = data;
        bitmap = DisplayUtil.base64ToBitmap(this.data, realColor);
        this.width = DisplayUtil.stampCm2Px(width, MyApplication.getDispalyMetrics().densityDpi) * scaleXWeb2Local;
        this.height = DisplayUtil.stampCm2Px(height, MyApplication.getDispalyMetrics().densityDpi) * scaleXWeb2Local;
        Bitmap tempmap = ThumbnailUtils.extractThumbnail(bitmap, (int) this.width, (int) this.height);
        bitmap.recycle();
        bitmap = null;
        bitmap = tempmap;
        strokeWidth = 18f;
    }
}
