/*
 * Keeps a text annotation and draws it onto a Canvas through a StaticLayout that wraps at the
 * scaled display width. The annotation holds a position, a font size stored in the inherited
 * strokeWidth, a color, the text and an optional timestamp. Positions are held in local pixels.
 * The JSON constructor multiplies incoming values by the caller's scale, and both obj2Json methods
 * multiply by DisplayUtil.getScaleXLocalToWeb() on the way out. The three draw methods build the
 * same layout and differ only in the factor they apply and the origin they translate from.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;

/**
 * 文字注释
 * 
 */
public class TextShape extends Shape {

    private int             x;
    private int             y;
    private int             textColor;
    private String          text;
    private String          time;

    public String getText()
    {
        return text;
    }

    public void setText( String text )
    {
        this.text = text;
    }

    /**
     * Text color is taken from the stroke color, and x, y and text stay at 0, 0 and null until
     * setText(text, startx, starty) supplies them.
     */
    public TextShape( int color, float width )
    {
        super( color, width );
        this.textColor = color;
    }

    /**
     * Each of startX, startY and size is multiplied by scale, so startX 100 at scale 1.5 gives x =
     * 150 and size "20" gives a font size of 30. The color always comes from the word_text_dark
     * resource, not from the JSON. A failure is only printed, and every field after the failing
     * read keeps its default, so a missing "text" key leaves text null.
     */
    public TextShape( JSONObject map, float scale )
    {
        try {
            this.x = (int) ( map.getInt( "startX" ) * scale );
            this.y = (int) ( map.getInt( "startY" ) * scale );
            this.strokeWidth = Float.parseFloat( map.getString( "size" ) ) * scale;
            this.text = map.getString( "text" );
            textColor = MyApplication.getContext().getResources().getColor( R.color.word_text_dark );
            if (!map.isNull( "time" )) {
                time = map.getString( "time" );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike setText(String), this variant also moves the anchor and stamps time with the current
     * date on every call.
     */
    public void setText( String text , int startx , int starty )
    {
        this.text = text;
        this.x = startx;
        this.y = starty;
        this.time = DisplayUtil.getCurrentDate();
    }

    @Override
    public void draw( Canvas canvas , float scale )
    {

        // The shared ToolBox paint is copied into a new TextPaint, so setting size and color here
        // leaves the shared paint as it was.
        Paint temp = ToolBox.getInstance().getTextPaint();
        TextPaint textPaint = new TextPaint( temp );
        textPaint.setTextSize( strokeWidth * scale );
        textPaint.setColor( textColor );

        StaticLayout layout = new StaticLayout( this.text,
                textPaint,
                (int) ( MyApplication.getDispalyMetrics().widthPixels * scale ),
                Layout.Alignment.ALIGN_NORMAL,
                1.7f,
                0f,
                true );

        // save and restore bracket the translate, so the canvas origin is back where it was for
        // whatever is drawn next.
        canvas.save();
        canvas.translate( x * scale, y * scale );
        layout.draw( canvas );
        canvas.restore();
    }

    @Override
    public void draw( Canvas canvas , float scale , RectF dstRect )
    {
        Paint temp = ToolBox.getInstance().getTextPaint();
        TextPaint textPaint = new TextPaint( temp );
        textPaint.setTextSize( strokeWidth * scale );
        textPaint.setColor( textColor );

        StaticLayout layout = new StaticLayout( this.text,
                textPaint,
                (int) ( MyApplication.getDispalyMetrics().widthPixels * scale ),
                Layout.Alignment.ALIGN_NORMAL,
                1.7f,
                0f,
                true );

        canvas.save();
        // Draws relative to the destination rectangle's top-left corner: x = 300, dstRect.left =
        // 100 and scale 2 put the text at 400.
        canvas.translate( ( x - dstRect.left ) * scale, ( y - dstRect.top ) * scale );
        layout.draw( canvas );
        canvas.restore();
    }

    @Override
    public boolean drawBigger( Canvas canvas , RectF dstRect )
    {
        Paint temp = ToolBox.getInstance().getTextPaint();
        TextPaint textPaint = new TextPaint( temp );
        // Uses the fixed Shape.FACTOR for the font size, the wrap width and the offset, and always
        // reports true.
        textPaint.setTextSize( strokeWidth * Shape.FACTOR );
        textPaint.setColor( textColor );

        StaticLayout layout = new StaticLayout( this.text,
                textPaint,
                (int) ( MyApplication.getDispalyMetrics().widthPixels * Shape.FACTOR ),
                Layout.Alignment.ALIGN_NORMAL,
                1.7f,
                0f,
                true );

        canvas.save();
        canvas.translate( ( x - dstRect.left ) * Shape.FACTOR, ( y - dstRect.top ) * Shape.FACTOR );
        layout.draw( canvas );
        canvas.restore();

        return true;
    }

    @Override
    public void json2Obj()
    {

    }

    /**
     * The streaming form writes only position, size, text and type, with no isbold or time field,
     * and keeps the coordinates numeric.
     */
    @Override
    public void obj2Json( JsonGenerator gm ) throws Exception
    {
        gm.writeStartObject();
        gm.writeNumberField( "startX", x * DisplayUtil.getScaleXLocalToWeb() );
        gm.writeNumberField( "startY", y * DisplayUtil.getScaleXLocalToWeb() );
        gm.writeNumberField( "size", strokeWidth * DisplayUtil.getScaleXLocalToWeb() );
        gm.writeStringField( "text", text );
        gm.writeStringField( "type", "alltext" );
        gm.writeEndObject();
    }

    @Override
    public JSONObject obj2Json() throws Exception
    {

        JSONObject object = new JSONObject();
        // Coordinates go through the inherited decimalFormat and are stored as strings, while size
        // stays a number.
        object.put( "startX", decimalFormat.format( x * DisplayUtil.getScaleXLocalToWeb() ) );
        object.put( "startY", decimalFormat.format( y * DisplayUtil.getScaleXLocalToWeb() ) );
        object.put( "size", strokeWidth * DisplayUtil.getScaleXLocalToWeb() );
        object.put( "text", text );
        object.put( "isbold", 0 );
        object.put( "type", "alltext" );
        // When time is null, org.json's put removes the key, so text that never received a time is
        // written without one.
        object.put( "time", time );

        return object;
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
    public boolean isContainPoints( float x1 , float y1 , float x2 , float y2 )
    {
        return false;
    }
}
