/*
 * Holds only a text string with no position: drawing, moving and scaling do nothing, and both JSON
 * forms carry just the "text" field.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.RectF;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;

/**
 * 只保存文字内容的textshape
 */
public class TrueTextShape extends Shape {
    private String text;

    public TrueTextShape( JSONObject map )
    {
        try {
            // A missing key yields an empty string, whereas the no-argument constructor leaves
            // text null.
            if (map.has( "text" )) {
                this.text = map.getString( "text" );
            } else {
                this.text = "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public TrueTextShape()
    {}

    @Override
    public void draw( Canvas canvas , float scale )
    {

    }

    @Override
    public void obj2Json( JsonGenerator gm ) throws Exception
    {
        // Writes a single field without opening or closing an object, so the caller must already
        // be inside one.
        gm.writeStringField( "text", text );
    }

    @Override
    public void json2Obj()
    {

    }

    @Override
    public void moveTo( float mx , float my )
    {

    }

    @Override
    public void scaleTo( float scale , RectF dstRect )
    {

    }

    @Override
    public void scaleEnd()
    {

    }

    @Override
    public JSONObject obj2Json() throws Exception
    {

        JSONObject object = new JSONObject();
        object.put( "text", text );
        return object;
    }

    public String getText()
    {
        return text;
    }

    public void setText( String text )
    {
        this.text = text;
    }

    @Override
    public boolean isContainPoints( float x1 , float y1 , float x2 , float y2 )
    {
        // No rectangle is reported as containing this shape.
        return false;
    }
}
