/*
 * Turns a drag on the canvas into a box and builds MoveText shapes sized to fit their text.
 * touchStart stores the press point in x1/y1, and touchMove/touchEnd keep overwriting x2/y2.
 * getXY, getWidth and getHeight then read the box spanned by those two corners. The static setText
 * takes its size and colour from the ToolBox singleton and measures the wrapped height with a
 * StaticLayout.
 */
package cn.com.quarelor.word.tools;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.util.DisplayUtil;

/**
 * 文本工具
 *
 */
public class TextTool extends Tool {

    @SuppressWarnings("unused")
    private ToolBox mToolBox;
    /**
     * Stays 1 in this class, so getWidth and getHeight return the raw corner distances.
     */
    private float scale = 1f;

    public TextTool(ToolBox toolBox, ToolBox.ToolName name) {
        super(name);
        this.mToolBox = toolBox;
    }

    /**
     * 设置文本
     *
     * @param x           文本x坐标 辅助
     * @param y           文本y坐标 辅助
     * @param width       宽
     * @param hegith      高
     * @param comment     批注内容
     * @param time        时间
     * @param SignX       签批框x坐标
     * @param SignY       签批框y坐标
     */
    public static MoveText setText(String text, float x, float y, boolean isBold, int width, int hegith, String comment,
                                   String time, int SignX, int SignY) {
        float size;
        FileObject fileObj = ToolBox.getInstance().getFileObject();
        // In modes 9, 10 or 3 the size is the saved width preference of whichever tool is current,
        // defaulting to 18. Otherwise the ToolBox text size is scaled by the x of
        // MyApplication.getPointF() over 1024, e.g. 16 × 2048 / 1024 = 32.
        if ((fileObj.getMode() == 9) || (fileObj.getMode() == 10) || (fileObj.getMode() == 3)) {
            if (TextUtils.isEmpty(DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_width"))) {
                size = 18;
            } else {
                size = Float.parseFloat(DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_width"));
            }
        } else {
            size = ToolBox.getInstance().getTextSize() * MyApplication.getPointF().x / 1024;
        }
        MoveText moveText = new MoveText(ToolBox.getInstance().getTextPaint().getColor(), size);

        Paint textPaint = ToolBox.getInstance().getTextPaint();
        TextPaint tPaint = new TextPaint(textPaint);
        tPaint.setTextSize(size);
        // 用静态布局测量文本高度
        StaticLayout layout = new StaticLayout(text, tPaint, width,
                Layout.Alignment.ALIGN_NORMAL, 0,
                size, true);
        // The height passed on comes from the layout wrapped at width, so a narrower box wraps
        // into more lines and gets a taller MoveText.
        moveText.setText(text, x, y, width, layout.getHeight(), comment, time, SignX, SignY);
        moveText.setBold(isBold);
        return moveText;
    }

    @Override
    public void drawPreview(Canvas canvas, float scale) {

    }

    @Override
    public void touchStart(float x, float y) {
        x1 = x;
        y1 = y;

    }

    @Override
    public void touchEnd(float x, float y) {
        x2 = x;
        y2 = y;

    }

    public float[] getXY() {
        float[] xy = new float[2];
        // Both corners are truncated to int before the minimum is taken, so x1 = 10.7 and x2 = 5.9
        // give 5, while getWidth keeps the fraction and gives 4.8.
        xy[0] = Math.min((int) x1, (int) x2);
        xy[1] = Math.min((int) y1, (int) y2);

        return xy;
    }

    public float getWidth() {
        return Math.abs(x1 - x2) * scale;
    }

    public float getHeight() {
        return Math.abs(y1 - y2) * scale;
    }

    @Override
    public void touchMove(float x, float y) {
        x2 = x;
        y2 = y;
    }

}
