/*
 * Holds a sound or video attachment anchored at an integer point and converts it between the web
 * JSON form and local units. The JSON constructor scales startX and startY into local units, and
 * both obj2Json forms multiply back by DisplayUtil.getScaleXLocalToWeb. getPath resolves the
 * stored file name under the current folder's resources directory. setData records a device file
 * in localPath instead, and the generator form of obj2Json turns that file's name into path.
 * Drawing, moving and scaling do nothing.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextUtils;

import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.FileUtil;

import java.io.File;
import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;

public class MoveAttach extends Shape
{
    /** 对应的文件路径 */
    private String path;
    /** 文件类型 */
    private int type;
    /**
     * Anchor point in local units; the constructor truncates the scaled value, e.g. startX 15 with
     * localScaleX 1.5 gives 22.
     */
    private int x;
    private int y;
    /** 时间 */
    private String time;
    /** 名称 */
    private String name = "";
    /** 唯一id */
    private String id;
    /**
     * Full path of a file on the device; when non-empty it takes precedence over path in the
     * generator form of obj2Json.
     */
    private String localPath;
    private boolean isNew;

    public MoveAttach()
    {
    }

    public MoveAttach(JSONObject shape, float localScaleX)
    {
        // Each field is read on its own, so a missing or mistyped key leaves only that field at
        // its default.
        try
        {
            x = (int) (shape.optInt("startX") * localScaleX);
            y = (int) (shape.optInt("startY") * localScaleX);
            id = shape.optString("id", null);
            time = shape.optString("time", null);
            path = shape.optString("path", null);
            name = shape.optString("name", "");
            // Only the exact string "sound" yields 0; any other value, such as "image", yields 1,
            // which both obj2Json forms write back as "video".
            type = shape.optString("type", "sound").equals("sound") ? 0 : 1;
        }
        catch (Exception e)
        {

        }

    }

    public String getLocalPath()
    {
        return localPath;
    }

    public void setLocalPath(String localPath)
    {
        this.localPath = localPath;
    }

    public boolean isNew()
    {
        return isNew;
    }

    public void setIsNew(boolean isNew)
    {
        this.isNew = isNew;
    }

    public int getX()
    {
        return x;
    }

    public void setX(int x)
    {
        this.x = x;
    }

    public int getY()
    {
        return y;
    }

    public int getType()
    {
        return type;
    }

    public void setY(int y)
    {
        this.y = y;
    }

    /**
     * Stores the file as localPath, not path, so getPath still resolves the old path until
     * obj2Json(JsonGenerator) replaces path with the file name.
     */
    public void setData(int x, int y, String path, int type, String time)
    {
        this.x = x;
        this.y = y;
        this.localPath = path;
        this.type = type;
        this.time = time;
    }

    @Override
    public void draw(Canvas canvas, float scale)
    {

    }

    @Override
    public void json2Obj()
    {

    }

    @Override
    public void obj2Json(JsonGenerator g) throws Exception
    {
        g.writeStartObject();
        g.writeStringField("type", type == 0 ? "sound" : "video");
        // Overwrites path with the last name component, e.g. localPath /x/rec/a.amr gives path
        // a.amr, which getPath then resolves under resources; the field keeps this value after
        // writing.
        if (!TextUtils.isEmpty(localPath))
        {
            path = new File(localPath).getName();
        }
        g.writeStringField("path", path);
        // A null time is written as an empty string, and the field keeps that value afterwards.
        if (time == null)
        {
            time = "";
        }
        g.writeStringField("time", time);
        // Coordinates are written as string values, not JSON numbers.
        g.writeStringField("startX", String.valueOf(x * DisplayUtil.getScaleXLocalToWeb()));
        g.writeStringField("startY", String.valueOf(y * DisplayUtil.getScaleXLocalToWeb()));
        g.writeStringField("id", id);
        g.writeStringField("name", name);
        g.writeEndObject();
    }

    @Override
    public void moveTo(float x, float y)
    {

    }

    @Override
    public void scaleTo(float scale, RectF windowRect)
    {

    }

    /**
     * Resolves path inside true/<folderId>/resources under the base path and returns null when the
     * canonical result lies outside that directory, e.g. for a path such as ../other/x.
     */
    public String getPath()
    {
        File f = new File(FileUtil.getBasePath(), "true");
        File resources = new File(f + File.separator + ToolBox.getInstance().getFileObject().getFolderId()
                + File.separator + "resources");
        File f2 = new File(resources, path);
        if (!isInside(resources, f2))
        {
            return null;
        }
        return f2.getAbsolutePath();
    }

    /**
     * Compares canonical paths with a trailing separator, so a sibling such as resources2/f does
     * not count as inside resources, and neither does base itself; an IOException during
     * canonicalisation yields false.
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

    @Override
    public void scaleEnd()
    {

    }

    @Override
    public JSONObject obj2Json() throws Exception
    {
        JSONObject json = new JSONObject();
        // Unlike the generator form, this keeps path as stored and ignores localPath.
        json.put("startX", String.valueOf(x * DisplayUtil.getScaleXLocalToWeb()));
        json.put("startY", String.valueOf(y * DisplayUtil.getScaleXLocalToWeb()));
        json.put("id", id);
        if (time == null)
        {
            time = "";
        }
        json.put("time", time);
        json.put("path", path);
        json.put("name", name);
        json.put("type", type == 0 ? "sound" : "video");
        return json;
    }

    /**
     * Reports no overlap for any rectangle.
     */
    @Override
    public boolean isContainPoints(float startX, float startY, float endX, float endY)
    {
        return false;
    }
}
