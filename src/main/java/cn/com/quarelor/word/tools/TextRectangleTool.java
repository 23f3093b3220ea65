/*
 * Records a drag rectangle: touchStart stores the first corner in the inherited x1 and y1, each
 * move and the final touch overwrite the opposite corner x2 and y2, and no preview is drawn.
 */
package cn.com.quarelor.word.tools;

import android.graphics.Canvas;

public class TextRectangleTool extends Tool {
    private ToolBox mToolBox;
    private float scale = 1.0f;

    public TextRectangleTool( ToolBox toolBox , ToolBox.ToolName toolName )
    {
        super( toolName );
        mToolBox = toolBox;
    }

    @Override
    public void touchStart( float mx , float my )
    {
        x1 = mx;
        y1 = my;
    }

    @Override
    public void touchMove( float mx , float my )
    {
        x2 = mx;
        y2 = my;
    }

    @Override
    public void touchEnd( float mx , float my )
    {
        x2 = mx;
        y2 = my;
    }

    @Override
    public void drawPreview( Canvas canvas , float scale )
    {

    }

}
