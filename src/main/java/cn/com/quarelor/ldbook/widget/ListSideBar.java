/*
 * A vertical letter index drawn as "#" and A to Z in equal slots. A touch maps its height to one
 * slot and reports each change of letter, and lifting or cancelling the touch clears the highlight
 * and reports onTouchOver.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 列表右侧的字母索引条：按下或滑过某个字母时通知 listener，抬起时通知 onTouchOver
 */
public class ListSideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);

        void onTouchOver();
    }

    /**
     * 27 entries; slot heights and touch indexes are both based on this length.
     */
    public static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private OnTouchingLetterChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index of the highlighted letter, or -1 when none is touched.
     */
    private int choose = -1;
    /**
     * Group 2 draws the letters that are not highlighted in dark gray, and any other value in
     * gray.
     */
    private int group = 1;

    public ListSideBar(Context context) {
        super(context);
    }

    public ListSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    /** 1 为默认索引条，2 为按字母排序显示时的索引条 */
    public void setGroup(int group) {
        this.group = group;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        // With height 540, each slot is 20 high and the text size is 16.
        int single = height / LETTERS.length;
        paint.setTextSize(single * 0.8f);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.BLUE : (group == 2 ? Color.DKGRAY : Color.GRAY));
            float x = getWidth() / 2f - paint.measureText(LETTERS[i]) / 2f;
            // The baseline sits at the bottom of slot i, and x centres the letter horizontally.
            canvas.drawText(LETTERS[i], x, single * (i + 1), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gives y 100 with height 540 the value 100 / 540 * 27 = 5, which is "E". A zero height is
        // treated as index 0.
        int index = getHeight() == 0 ? 0 : (int) (event.getY() / getHeight() * LETTERS.length);
        // Clamps a finger dragged above or below the view to the first or last letter.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (listener != null) {
                    listener.onTouchOver();
                }
                break;
            default:
                // A move inside the same slot does not call the listener again.
                if (index != choose) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                }
                break;
        }
        invalidate();
        // Returning true keeps the move and up events coming to this view.
        return true;
    }
}
