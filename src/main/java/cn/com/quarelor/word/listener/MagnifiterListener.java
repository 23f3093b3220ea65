/*
 * Callbacks a magnifier calls on its host to read the scale, type, ShapesHistory and a history
 * rectangle. It also paints through drawBigger into a given Canvas, rectangle and scale, and
 * requests refreshes.
 */
package cn.com.quarelor.word.listener;

import android.graphics.Canvas;
import android.graphics.RectF;

import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SuperLine;

public interface MagnifiterListener {
    float getScale();

    void changeType(boolean empty);

    int getType();

    void refershUndoRedo();

    ShapesHistory getShapesHistory();

    void drawBigger(Canvas canvas, RectF displayRect, float scale);

    RectF historyRect();

    void moveBiggerView();

    void refershReaderView(boolean isRemove, SuperLine line);

    void removeCheck(int pageIndex);

}
