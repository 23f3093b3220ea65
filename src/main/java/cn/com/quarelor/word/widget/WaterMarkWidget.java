/*
 * A custom View that tiles a faint watermark string across itself, tilted 10 degrees
 * counterclockwise. setMark appends '*' and the current time to the given text, Base64-encodes the
 * result and can switch to a darker paint, while setText uses its string as given. onDraw draws
 * nothing until a value exists, then repeats it in rows, shifting every other row to the right.
 */
package cn.com.quarelor.word.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.util.Base64Util;
import cn.com.quarelor.word.util.DisplayUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>
 * 水印控件
 * <p>
 */
public class WaterMarkWidget extends View {

    private int viewHeight;

    private int viewWidth;

    private Matrix matrix;

    private Paint textPaint;
    private final String format = "yyyyMMddHH";
    private String value;

    public WaterMarkWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        matrix = new Matrix();
        // viewWidth and viewHeight are still 0 here, so the rotation pivots on the top-left
        // corner; the matrix is not rebuilt when onDraw reads the size.
        matrix.setRotate(-10, viewWidth, viewHeight);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.word_gray_2));
        textPaint.setTextSize(DisplayUtil.sp2px(10.0F));
        // setAlpha follows setColor because setColor also replaces the alpha; 30 out of 255 keeps
        // the text faint.
        textPaint.setAlpha(30);
    }

    /**
     * 设置Mark内容 <br>
     * setMark
     * 
     * @param markText
     * @param isDeeper
     */
    public void setMark(String markText, boolean isDeeper) {
        if (!TextUtils.isEmpty(markText)) {
            // 添加时间水印
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
            // A mark "abc" becomes "abc*" plus the twelve yyyyMMddHHmm digits before encoding; an
            // empty or null markText leaves value unchanged.
            markText = markText + '*' + df.format(new Date());
            if (isDeeper) {
                textPaint.setColor(getResources().getColor(R.color.word_gray_3));
                textPaint.setAlpha(50);
            }
            value = Base64Util.encode(markText.getBytes());
        }
    }

    /**
     * 直接设置水印文字 <br>
     * setText
     * 
     * @param markText
     */
    public void setText(String markText) {
        // Neither setter calls invalidate, so a new value only appears on the next redraw.
        value = markText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!TextUtils.isEmpty(value)) {
            viewHeight = getHeight();
            viewWidth = getWidth();

            // setMatrix replaces the canvas transform with the fixed rotation.
            canvas.setMatrix(matrix);

            Rect mRect = new Rect();
            textPaint.getTextBounds(value, 0, value.length(), mRect);

            // One row per text height, plus one more, e.g. an 800 px view with 20 px text gives 41
            // rows.
            int h = (viewHeight / mRect.height()) + 1;

            int pY = 0;
            int pX = DisplayUtil.convertDIP2PX(60);

            for (int i = 0; i < h; i++) {
                // odd rows are shifted to the right
                int startX = i % 2 == 0 ? 0 : pX;

                for (int w = startX; w <= viewWidth; w += DisplayUtil
                        .convertDIP2PX(200)) {
                    // y is the text baseline, so the first row at pY 0 sits mostly above the top
                    // edge; columns are 200 dp apart.
                    canvas.drawText(value, w, pY, textPaint);
                }

                // Each row step adds the text height, the row count and half of pX, e.g. 20 + 41 +
                // 60 = 121 px when 60 dp is 120 px.
                pY += (mRect.height() + (h) + pX / 2);
            }

        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
