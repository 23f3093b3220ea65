/*
 * Draws a faint, slightly tilted text watermark repeated across the whole view. setMark sets the
 * text to Base64 of the mark plus the current time to the minute, and setText sets it directly.
 * onDraw renders the rows once into a cached bitmap on the first draw and afterwards only copies
 * that bitmap, so text or size changes after the first draw do not appear.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.word.util.Base64Util;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.spbook.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WaterMarkWidget extends View
{

    /*
     * 原理:对标记文本加时间进行 base64 编码然后平铺输出.
     */
    /**
     * 绘图所用画笔
     */
    private Paint textPaint;
    /**
     * 旋转矩阵
     */
    private Matrix matrix;
    /**
     * 要输出的文本框值
     */
    private String value;
    /**
     * 水印的宽度
     */
    private int viewWidth;
    /**
     * 水印的高度
     */
    private int viewHeight;
    /**
     * 画布bitmap
     */
    private Bitmap waterBitmap;
    /**
     * 画板
     */
    private Canvas mCanvas;

    private void init()
    {

        matrix = new Matrix();

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.blue_color));
        textPaint.setTextSize(DisplayUtil.sp2px(10));
        // Alpha is set after setColor because setColor replaces the alpha with the color's own; 50
        // of 255 gives the faint look.
        textPaint.setAlpha(50);
        value = "";

    }

    /**
     * 设置水印字体
     * 
     * @param markText
     */
    public void setMark(String markText)
    {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");

        // Encodes the mark, an asterisk and a 12-digit yyyyMMddHHmm stamp, converted with getBytes
        // in the platform default charset.
        value = Base64Util.encode((markText + "*" + df.format(new Date()))
                .getBytes());

        Logger.i("==setMark==" + value);
    }

    public WaterMarkWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init();

    }

    public void setText(String text)
    {
        value = text;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (waterBitmap == null)
        {
            // Size is read at the first draw, so the view must already be laid out; the text is
            // then rotated -10 degrees about the bottom-right corner.
            viewHeight = this.getHeight();
            viewWidth = this.getWidth();
            // 设置旋转角度
            matrix.setRotate(-10, viewWidth, viewHeight);
            // 设置bitmap
            waterBitmap = Bitmap.createBitmap(viewWidth, viewHeight,
                    Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(waterBitmap);
            // 设置canvas变化
            mCanvas.setMatrix(matrix);
            Rect mRect = new Rect();
            textPaint.getTextBounds(value, 0, value.length(), mRect);
            // 输出行
            int line = (viewHeight / mRect.height()) + 1;
            // 奇数行第一个元素的开始位置
            int lineBegin = DisplayUtil.convertDIP2PX(60);
            // 纵向坐标
            int y = 0;
            for (int h = 0; h < line; h++)
            {
                // 奇数行和偶数行不同
                int x = (h % 2 == 0) ? 0 : lineBegin;
                for (; x <= viewWidth; x += DisplayUtil.convertDIP2PX(280))
                {
                    mCanvas.drawText(value, x, y, textPaint);
                }
                // The row step adds the text height, the row count and half of lineBegin; for
                // example, at density 2 that is 20 + 41 + 60 = 121 px.
                y += mRect.height() + line + lineBegin / 2;
            }
        }

        canvas.drawBitmap(waterBitmap, 0, 0, null);
    }

}
