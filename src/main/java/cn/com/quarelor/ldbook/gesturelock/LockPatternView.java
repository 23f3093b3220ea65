/*
 * A 3 by 3 pattern-lock view. A touch that lands near a dot adds that dot to the pattern once, and
 * lifting the finger hands a copy of the pattern to the listener. Unused dots are drawn gray. Dots
 * in the pattern are drawn blue, or red in Wrong mode. Patterns convert to and from digit strings,
 * one digit per dot, so they can be stored and compared.
 */
package cn.com.quarelor.ldbook.gesturelock;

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
 * 九宫格图案锁：手指划过的点组成图案，抬起时交给监听器
 */
public class LockPatternView extends View {

    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /** 九宫格中的一个点 */
    public static final class Cell {
        /**
         * Each cell is a shared instance made once, so Cell.of returns the same object for the
         * same spot and pattern.contains matches by identity.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    CELLS[i][j] = new Cell(i, j);
                }
            }
        }

        final int row;
        final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Cell> pattern = new ArrayList<Cell>();
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 图案转成字符串：每个点一位数字（行 * 3 + 列） */
    public static String patternToString(List<Cell> pattern) {
        // Each dot gives the digit row * 3 + column, so the top row left to right followed by the
        // centre gives "0124".
        StringBuilder sb = new StringBuilder();
        for (Cell c : pattern) {
            sb.append(c.row * 3 + c.column);
        }
        return sb.toString();
    }

    /**
     * This is the inverse of patternToString: "0124" gives (0,0), (0,1), (0,2), (1,1). Any
     * character other than 0 to 8 gives a row or column outside the grid, and Cell.of throws.
     */
    public static List<Cell> stringToPattern(String string) {
        List<Cell> result = new ArrayList<Cell>();
        for (int i = 0; i < string.length(); i++) {
            int n = string.charAt(i) - '0';
            result.add(Cell.of(n / 3, n % 3));
        }
        return result;
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        // Clearing also returns the display to Correct mode.
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height follows the width, so the grid stays square.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(w, w);
    }

    private Cell cellAt(float x, float y) {
        // For example, a 300 px view has a step of 100. Cell (1,2) is centred at (250,150), and a
        // touch counts only within step/3, about 33 px, of that centre, so touches between dots
        // add nothing.
        float step = Math.min(getWidth(), getHeight()) / 3f;
        // Before layout the size is zero, so no touch can hit a cell.
        if (step <= 0) {
            return null;
        }
        int col = (int) (x / step);
        int row = (int) (y / step);
        // Touches beyond the three steps in either direction return no cell.
        if (col < 0 || col > 2 || row < 0 || row > 2) {
            return null;
        }
        float dx = x - (col + 0.5f) * step;
        float dy = y - (row + 0.5f) * step;
        return dx * dx + dy * dy <= step * step / 9f ? Cell.of(row, col) : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every new touch starts a new pattern. The old one is cleared, the listener hears
                // cleared and then start, and then the touched point is tried as the first dot.
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                    listener.onPatternStart();
                }
                addCell(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                addCell(event);
                return true;
            case MotionEvent.ACTION_UP:
                // If no dot was hit, nothing is reported. Otherwise a copy goes out, so the
                // listener's list does not change with later touches.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<Cell>(pattern));
                }
                return true;
            // Other actions, cancel among them, go to View's default handling and leave the
            // pattern as it is.
            default:
                return super.onTouchEvent(event);
        }
    }

    private void addCell(MotionEvent event) {
        Cell cell = cellAt(event.getX(), event.getY());
        // A dot joins at most once, and passing over it again is ignored. Dots lying between two
        // hit dots are not filled in.
        if (cell != null && !pattern.contains(cell)) {
            pattern.add(cell);
            invalidate();
            if (listener != null) {
                listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = Math.min(getWidth(), getHeight()) / 3f;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                boolean on = pattern.contains(Cell.of(i, j));
                paint.setColor(on ? (displayMode == DisplayMode.Wrong ? Color.RED : Color.BLUE) : Color.GRAY);
                // The drawn radius is step/6, half the hit radius, so a touch a little outside a
                // drawn dot still selects it.
                canvas.drawCircle((j + 0.5f) * step, (i + 0.5f) * step, step / 6f, paint);
            }
        }
    }
}
