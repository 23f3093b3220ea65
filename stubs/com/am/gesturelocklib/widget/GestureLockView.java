package com.am.gesturelocklib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the GestureLockView library (not the real library): a 3x3 grid of points. A drag
 * across points gives the code of the touched points' indexes (0..8, row by row); on release the
 * listener gets it and whether it equals the key set with {@link #setKey(String)}.
 */
public class GestureLockView extends View {

    public interface OnGestureFinishListener {
        void OnGestureFinish(boolean success, String gestureCode);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> path = new ArrayList<Integer>();
    private OnGestureFinishListener listener;
    private String key;
    private boolean rightColor = true;

    public GestureLockView(Context context) {
        this(context, null);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOnGestureFinishListener(OnGestureFinishListener listener) {
        this.listener = listener;
    }

    /** Colour of the drawn line: true for the normal colour, false for the error colour. */
    public void setUpDiyColor(boolean right) {
        rightColor = right;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(w, w);
    }

    /** Index of the point under (x, y), or -1. */
    private int cellAt(float x, float y) {
        float step = Math.min(getWidth(), getHeight()) / 3f;
        if (step <= 0) {
            return -1;
        }
        int col = (int) (x / step);
        int row = (int) (y / step);
        if (col < 0 || col > 2 || row < 0 || row > 2) {
            return -1;
        }
        float cx = (col + 0.5f) * step;
        float cy = (row + 0.5f) * step;
        float r = step / 3f;
        if ((x - cx) * (x - cx) + (y - cy) * (y - cy) > r * r) {
            return -1;
        }
        return row * 3 + col;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.clear();
                rightColor = true;
                // fall through
            case MotionEvent.ACTION_MOVE:
                int cell = cellAt(event.getX(), event.getY());
                if (cell >= 0 && !path.contains(cell)) {
                    path.add(cell);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                StringBuilder code = new StringBuilder();
                for (Integer i : path) {
                    code.append(i);
                }
                path.clear();
                invalidate();
                if (code.length() > 0 && listener != null) {
                    listener.OnGestureFinish(code.toString().equals(key), code.toString());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = Math.min(getWidth(), getHeight()) / 3f;
        for (int i = 0; i < 9; i++) {
            paint.setColor(path.contains(i) ? (rightColor ? Color.BLUE : Color.RED) : Color.GRAY);
            canvas.drawCircle((i % 3 + 0.5f) * step, (i / 3 + 0.5f) * step, step / 6f, paint);
        }
    }
}
