/*
 * Represents a sound recording marker at an integer point, read from the web JSON keys x, y and
 * name and written back through the generator as a "sound" entry. moveTo keeps the int point and
 * shapeSize in step. Drawing and scaling do nothing, and the JSONObject form of obj2Json returns
 * null.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.RectF;

import cn.com.quarelor.word.util.DisplayUtil;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;

public class MoveRecord extends Shape
{
    private int x;
    private int y;
    /**
     * Holds the fractional part of the moveTo offsets not yet applied to x or y; after each move
     * it lies strictly between -1 and 1.
     */
    private float restX;
    private float restY;
    private String name;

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

    public void setY(int y)
    {
        this.y = y;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getTime()
    {
        return time;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    /**
     * Accessed only through getTime and setTime; obj2Json writes the current date in its place.
     */
    private String time;

    public MoveRecord()
    {

    }

    /**
     * getInt and getString throw on a missing key, and the swallowed exception leaves fields read
     * so far set, e.g. with no "name" key, x and y are kept but name stays null.
     */
    public MoveRecord(JSONObject shape, float localScaleX)
    {
        try
        {
            x = (int) (shape.getInt("x") * localScaleX);
            y = (int) (shape.getInt("y") * localScaleX);
            name = shape.getString("name");
        }
        catch (Exception e)
        {

        }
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
        if (!isErased)
        {
            g.writeStartObject();
            // Both use the X scale, matching the constructor.
            g.writeNumberField("x", x * DisplayUtil.getScaleXLocalToWeb());
            g.writeNumberField("y", y * DisplayUtil.getScaleXLocalToWeb());
            g.writeStringField("type", "sound");
            g.writeStringField("name", name);
            g.writeNumberField("isWrite", 1);
            g.writeStringField("time", DisplayUtil.getCurrentDate());
            g.writeEndObject();
        }
    }

    @Override
    public JSONObject obj2Json() throws Exception
    {
        // Returns null, so callers of this form get no object for a recording.
        return null;
    }

    @Override
    public void moveTo(float x, float y)
    {
        // The fractional part of each offset is carried in restX and restY, so the int point
        // follows shapeSize over repeated moves.
        restX += x;
        // E.g. two moves of 0.6 bring restX to 0.6 and then 1.2, adding 0 and then 1 to x and
        // leaving 0.2; (int) truncates toward zero, so negative offsets carry the same way.
        restY += y;
        this.x += (int) restX;
        this.y += (int) restY;
        restX -= (int) restX;
        restY -= (int) restY;
        shapeSize.left += x;
        shapeSize.right += x;
        shapeSize.top += y;
        shapeSize.bottom += y;
    }

    @Override
    public void scaleTo(float scale, RectF windowRect)
    {

    }

    @Override
    public void scaleEnd()
    {

    }

    @Override
    public boolean isContainPoints(float startX, float startY, float endX, float endY)
    {
        // Reports no overlap for any rectangle.
        return false;
    }
}
