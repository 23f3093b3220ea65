/*
 * Models an image shape at a float position with a width and height, holding a thumbnail Bitmap
 * decoded to that size from the file at localPath. It is built from web JSON, either by reading a
 * file under the folder's resources directory or by downloading the attachment whose URL matches,
 * or from a Bitmap through setImage or initImage. The draw methods transform the canvas and draw
 * the bitmap at x, y, re-decoding it if it was recycled. moveTo and scaleTo keep x, y, width,
 * height and shapeSize in step, and scaleEnd writes the scaled bitmap back to localPath.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.media.ThumbnailUtils;
import android.text.TextUtils;

import cn.com.quarelor.word.bf.LinePointF;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.AttachDowner;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.FileUtil;
import cn.com.quarelor.word.util.RecordUtil;
import cn.com.quarelor.word.util.TrueManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONException;
import org.json.JSONObject;

public class MoveImage extends Shape
{
    private float x;
    private float y;
    private float width;
    private float height;
    /**
     * Comes from the optional "scale" key times localScaleX, or 1; setImage and initImage reset it
     * to 1, and only getScale reads it here.
     */
    private float mScale = 1.0f;
    /** 存储的路径 */
    private String localPath;
    /**
     * Thumbnail sized to width by height; while it is null, every draw method skips the shape.
     */
    private Bitmap bitmap;
    private Paint imgPaint;
    /** 时间戳 */
    private String time;
    /**
     * Set from JSON, or "" when the key is absent; when empty, both obj2Json forms derive a URL
     * from server, time and userid via TrueManager.getMd5Url.
     */
    private String url;
    private String server;
    /** 用户名 */
    private String userid;
    /**
     * Selects the shape cache that getAttachObject searches for a matching attachment.
     */
    private String hashId;

    public MoveImage()
    {

    }

    public MoveImage(int strokeColor, float strokeWidth)
    {
        super(strokeColor, strokeWidth);
    }

    public MoveImage(JSONObject shape, float localScaleX, String hashId)
    {
        try
        {
            this.hashId = hashId;
            // All four values arrive as strings and are scaled by the X factor alone. A missing
            // key throws JSONException, which is printed and leaves the later fields at their
            // defaults. A non-numeric string throws NumberFormatException, which this handler does
            // not catch.
            x = Float.parseFloat(shape.getString("startX")) * localScaleX;
            y = Float.parseFloat(shape.getString("startY")) * localScaleX;
            width = Float.parseFloat(shape.getString("width")) * localScaleX;
            height = Float.parseFloat(shape.getString("height")) * localScaleX;
            // Receives the top-left corner and then the bottom-right corner, e.g. x 10, y 20,
            // width 100, height 50 gives (10,20) and (110,70).
            compareShapeSize(x, y);
            compareShapeSize(x + width, y + height);
            if (shape.has("scale"))
                mScale = Float.parseFloat(shape.getString("scale")) * localScaleX;
            else
                mScale = 1f;
            time = shape.has("time") ? shape.getString("time") : "";
            url = shape.has("url") ? shape.getString("url") : "";
            if (shape.has("path"))
            {
                String path = shape.getString("path");
                File f = new File(FileUtil.getBasePath(), "true");
                File resources = new File(f + File.separator + ToolBox.getInstance().getFileObject().getFolderId()
                        + File.separator + "resources");
                // An absolute path is used as given and a relative one is resolved under
                // resources; either way it must canonicalise to a location inside resources, or
                // localPath and bitmap stay unset.
                File f2 = new File(path).isAbsolute() ? new File(path) : new File(resources, path);
                if (isInside(resources, f2))
                {
                    localPath = f2.getAbsolutePath();
                    // extractThumbnail scales and centre-crops the decoded image to exactly width
                    // by height pixels, with the floats truncated, e.g. 99.7 becomes 99.
                    bitmap = ThumbnailUtils.extractThumbnail(
                            BitmapFactory.decodeFile(localPath,
                                    DisplayUtil.getBitmapOptions()), (int) width,
                            (int) height);
                }
            }
            else
            {
                // Without a path, the image is fetched through the attachment found for url, saved
                // under the folder's record base path, and decoded in the listener.
                AttachDowner.downloadAttach(new AttachDowner.AttachDownerListener()
                {
                    @Override
                    public void attachDownFinish(boolean isSuccessed,
                            String localPath)
                    {
                        // A failed download points localPath at ToolBox's error picture, so the
                        // bitmap is decoded from that file instead.
                        if (isSuccessed)
                        {
                            MoveImage.this.localPath = localPath;
                        }
                        else
                        {
                            MoveImage.this.localPath = ToolBox.getInstance()
                                    .getErrorPicPath();
                        }
                        bitmap = ThumbnailUtils.extractThumbnail(
                                BitmapFactory.decodeFile(MoveImage.this.localPath,
                                        DisplayUtil.getBitmapOptions()),
                                (int) width, (int) height);
                    }

                    @Override
                    public void attachDownBegin()
                    {

                    }
                }, getAttachObject(this), RecordUtil.getRecordBasePath(
                        ToolBox.getInstance().getFileObject().getFolderId())
                        .getAbsolutePath());
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void setLocalPath(String localPath)
    {
        this.localPath = localPath;
    }

    /**
     * Uses the same canonical-prefix test as getPath's check in MoveAttach: a trailing separator
     * is required, and an IOException yields false.
     */
    private static boolean isInside(File base, File file)
    {
        try
        {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    public String getTime()
    {
        return time;
    }

    public String getLocalPath()
    {
        return localPath;
    }

    /**
     * Scans the attachments of the hashId shape cache and returns the first one whose file URL
     * equals url, or null when none matches.
     */
    private AttachObject getAttachObject(MoveImage moveImage)
    {
        Iterator<AttachObject> iterator = ToolBox.getInstance().getShapeCache(hashId)
                .getAttachs().iterator();
        while (iterator.hasNext())
        {
            AttachObject obj = iterator.next();
            if (url.equals(obj.getFileurl()))
            {
                return obj;
            }
        }
        return null;
    }

    /**
     * Sets localPath to a new .jpg name under the folder's record base path, built by
     * TrueManager.getFolderTrueName from the current time; no file is written here.
     */
    private void creatImageFile(String folderid)
    {
        String basepath = RecordUtil.getRecordBasePath(folderid).getAbsolutePath();
        localPath = basepath + File.separator + TrueManager.getFolderTrueName(new Date()) + ".jpg";
    }

    /**
     * xy must hold at least two values, which become x and y.
     */
    public void setImage(Bitmap bitmap, float[] xy, float fileScaleX, String server, String userid)
    {
        time = DisplayUtil.getCurrentDate();
        this.server = server;
        this.userid = userid;
        x = xy[0];
        y = xy[1];
        mScale = 1f;
        creatImageFile(ToolBox.getInstance().getFileObject().getFolderId());
        // When creatImageFileByBitmap returns a bitmap, the caller's bitmap is recycled and must
        // not be used afterwards; when it returns null, the caller's bitmap is kept as is.
        Bitmap b1 = DisplayUtil.creatImageFileByBitmap(bitmap, fileScaleX,
                fileScaleX, localPath);
        if (b1 != null)
        {
            this.bitmap = b1;
            bitmap.recycle();
        }
        else
        {
            this.bitmap = bitmap;
        }
        // Size comes from whichever bitmap was kept, so width and height are in that bitmap's
        // pixels.
        width = this.bitmap.getWidth();
        height = this.bitmap.getHeight();
        compareShapeSize(x, y);
        compareShapeSize(x + width, y + height);
    }

    /**
     * bitmap must be non-null because its size sets width and height; filepath becomes the file
     * that scaleTo and a recycled redraw decode from.
     */
    public void initImage(int x, int y, Bitmap bitmap, String filepath)
    {
        this.x = x;
        this.y = y;
        this.bitmap = bitmap;
        this.localPath = filepath;
        width = this.bitmap.getWidth();
        height = this.bitmap.getHeight();
        mScale = 1f;
        compareShapeSize(x, y);
        compareShapeSize(x + width, y + height);
    }

    /**
     * A recycled bitmap is replaced by decoding localPath again at width by height, and the result
     * is then drawn at x, y with no paint.
     */
    private void drawBase64(Canvas canvas)
    {
        if (bitmap.isRecycled())
        {
            bitmap = null;
            bitmap = ThumbnailUtils.extractThumbnail(
                    BitmapFactory.decodeFile(localPath,
                            DisplayUtil.getBitmapOptions()), (int) width,
                    (int) height);
        }
        if (imgPaint == null)
        {
        }
        canvas.drawBitmap(bitmap, x, y, null);
    }

    /**
     * 回调绘图
     */
    @Override
    public void draw(Canvas canvas, float scale)
    {
        if (!isErased && bitmap != null)
        {
            // save and restore confine the scale to this shape, so later shapes draw with an
            // unchanged matrix.
            canvas.save();
            canvas.scale(scale, scale);
            drawBase64(canvas);
            canvas.restore();
        }
    }

    /**
     * The canvas is translated first and then scaled, so a point x maps to (x - windowRect.left) *
     * FACTOR, e.g. x 100 with left 40 lands at 60 * FACTOR; returns true whether or not anything
     * was drawn.
     */
    @Override
    public boolean drawBigger(Canvas canvas, RectF windowRect)
    {
        if (!isErased && bitmap != null)
        {
            canvas.save();
            canvas.translate(-windowRect.left * FACTOR, -windowRect.top
                    * FACTOR);
            canvas.scale(FACTOR, FACTOR);
            drawBase64(canvas);
            canvas.restore();
        }
        return true;
    }

    @Override
    public boolean drawBigger(Canvas canvas, RectF windowRect, float currentBitFactor)
    {
        if (!isErased && bitmap != null)
        {
            canvas.save();
            // The canvas is scaled first and then translated in scaled units, so x maps to FACTOR
            // * (x * c - left) with c as currentBitFactor, e.g. x 100, left 40, c 2 gives 160 *
            // FACTOR.
            canvas.scale(FACTOR * currentBitFactor, FACTOR * currentBitFactor);
            canvas.translate(-windowRect.left / currentBitFactor, -windowRect.top / currentBitFactor);
            drawBase64(canvas);
            canvas.restore();
        }
        return true;
    }

    @Override
    public JSONObject obj2Json()
    {
        // Unlike the generator form, this also serialises erased shapes; on a JSONException the
        // error is printed and the partly filled object is returned.
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("type", "image");
            obj.put("url", TextUtils.isEmpty(url) ? TrueManager.getMd5Url(
                    server, time, userid) : url);
            obj.put("time", time);
            // Local units become web units by the X factor, and each number becomes a string by
            // concatenation.
            obj.put("startX", x * DisplayUtil.getScaleXLocalToWeb() + "");
            obj.put("startY", y * DisplayUtil.getScaleXLocalToWeb() + "");
            obj.put("width", width * DisplayUtil.getScaleXLocalToWeb() + "");
            obj.put("height", height * DisplayUtil.getScaleXLocalToWeb() + "");
            // Carries the full local path, not a name relative to resources.
            obj.put("path", localPath);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return obj;
    }

    /** set offset */
    @Override
    public void draw(Canvas canvas, float scale, RectF windowRect)
    {
        if (!isErased && bitmap != null)
        {
            canvas.save();
            // Maps x to (x - windowRect.left) * scale, e.g. x 100, left 40, scale 1.5 gives 90.
            canvas.translate(-windowRect.left * scale, -windowRect.top * scale);
            canvas.scale(scale, scale);
            drawBase64(canvas);
            canvas.restore();
        }
    }

    @Override
    public void json2Obj()
    {

    }

    @Override
    public void obj2Json(JsonGenerator g) throws Exception
    {
        // An erased image writes nothing, so it drops out of the output.
        if (!isErased)
        {
            g.writeStartObject();
            g.writeStringField("type", "image");
            g.writeStringField("url", TextUtils.isEmpty(url) ? TrueManager.getMd5Url(server, time, userid) : url);
            g.writeStringField("time", time);
            g.writeStringField("startX", x * DisplayUtil.getScaleXLocalToWeb() + "");
            g.writeStringField("startY", y * DisplayUtil.getScaleXLocalToWeb() + "");
            g.writeStringField(
                    "width", width * DisplayUtil.getScaleXLocalToWeb() + "");
            g.writeStringField(
                    "height", height * DisplayUtil.getScaleXLocalToWeb() + "");
            g.writeStringField("path", localPath);
            g.writeEndObject();
        }
    }

    /**
     * 判断该点是否包含在图片内
     */
    @Override
    public boolean contains(float tempX, float tempY)
    {
        // Per RectF.contains, the test includes the left and top edges and excludes the right and
        // bottom edges.
        RectF r = new RectF();
        r.set(x, y, x + width, y + height);
        return r.contains(tempX, tempY);
    }

    public float getScale()
    {
        return mScale;
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    @Override
    public void moveTo(float offsetX, float offsetY)
    {
        // Position and shapeSize shift by the same offset, so the hit tests stay aligned with the
        // drawn bitmap.
        x += offsetX;
        y += offsetY;
        shapeSize.left += offsetX;
        shapeSize.right += offsetX;
        shapeSize.top += offsetY;
        shapeSize.bottom += offsetY;
    }

    @Override
    public void scaleTo(float scale, RectF windowRect)
    {
        LinePointF np = new LinePointF(x, y, 0);
        np = scaleTo(np, scale, windowRect);
        x = np.x;
        y = np.y;
        np = new LinePointF(shapeSize.left, shapeSize.top, scale);
        np = scaleTo(np, scale, windowRect);
        // right and bottom are computed before left and top are replaced, because width() and
        // height() read the old edges; e.g. left 10, right 50, scale 2 and a new left of 30 give
        // right 110.
        shapeSize.right = shapeSize.width() * scale + np.x;
        shapeSize.bottom = shapeSize.height() * scale + np.y;
        shapeSize.left = np.x;
        shapeSize.top = np.y;
        // Width and height are multiplied by the factor, and the thumbnail is rebuilt from the
        // file at localPath, not from the current bitmap.
        width = width * scale;
        height = height * scale;
        bitmap = ThumbnailUtils.extractThumbnail(
                BitmapFactory.decodeFile(localPath,
                        DisplayUtil.getBitmapOptions()), (int) width,
                (int) height);
    }

    @Override
    public void scaleEnd()
    {
        try
        {
            // Replaces the file at localPath with the current bitmap as PNG, for which the quality
            // value has no effect. Because scaleTo decodes from localPath, this file is the source
            // for the next scale. Any failure is ignored.
            File f = new File(localPath);
            if (f.exists())
            {
                f.delete();
            }
            f.createNewFile();
            FileOutputStream fos = new FileOutputStream(f);
            try
            {
                getBitmap().compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
            }
            finally
            {
                // The finally block closes the stream even when compress or flush throws.
                fos.close();
            }
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public boolean isContainPoints(float startX, float startY, float endX, float endY)
    {
        // RectF.intersects with four values tests for overlap without changing shapeSize.
        return shapeSize.intersects(startX, startY, endX, endY);
    }

    @Override
    public boolean isContainPath(Region re)
    {
        Region r = new Region();
        RectF rf = new RectF();
        Path p = new Path();
        p.moveTo(shapeSize.left, shapeSize.top);
        p.lineTo(shapeSize.left + shapeSize.width(), shapeSize.top);
        p.lineTo(shapeSize.left + shapeSize.width(), shapeSize.top + shapeSize.height());
        p.lineTo(shapeSize.left, shapeSize.top + shapeSize.height());
        p.lineTo(shapeSize.left, shapeSize.top);
        p.computeBounds(rf, true);
        // The region covers the shapeSize rectangle clipped to its bounds, with the edges
        // truncated to ints, e.g. left 10.7 becomes 10; quickReject skips disjoint bounds before
        // op computes the intersection and reports whether it is non-empty.
        r.setPath(p, new Region((int) rf.left, (int) rf.top, (int) rf
                .right,
                (int) rf.bottom));
        // 先比较右边是后者的左边，上边的下边，左边和后者的右边，下边和后的上边。
        boolean f = !r.quickReject(re)
                && r.op(re, Region.Op.INTERSECT);
        return f;
    }
}
