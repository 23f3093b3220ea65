/*
 * Renders a round badge bitmap: a circle filled with a resource colour, with up to two characters
 * of white text centred on it.
 */
package cn.com.quarelor.ldbook.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

public class BitmapUtils {

    /**
     * Both paints are replaced with fresh Paint objects on each call, so no setting carries over
     * between calls.
     */
    private static Paint circlePaint;
    private static Paint textPaint;

    public static Bitmap textAsBitmap(Context context, int colorId, String text, int width) {
        //处理colorRound
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(context.getResources().getColor(colorId));
        circlePaint.setStyle(Paint.Style.FILL);

        Bitmap target = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        // Centre and radius use integer halves, so width 101 gives a centre of 50 and a radius of
        // 50.
        canvas.drawCircle(width / 2, width / 2, width / 2, circlePaint);

        //画文字
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xFFFFFFFF);
        // The text size stays at 80 pixels whatever the width.
        textPaint.setTextSize(80.0f);
        Paint.FontMetrics fm = textPaint.getFontMetrics();

        //居中
        float baseline = (-fm.ascent - fm.descent) / 2;
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Null or empty text becomes a fixed label, and longer text keeps only its last two
        // characters, so "abcd" gives "cd".
        if (TextUtils.isEmpty(text)) {
            text = "游客";
        } else {
            if (text.length() > 2) {
                text = text.substring(text.length() - 2);
            }
        }

        canvas.drawText(text, width / 2, width / 2 + baseline, textPaint);
        return target;
    }
}
