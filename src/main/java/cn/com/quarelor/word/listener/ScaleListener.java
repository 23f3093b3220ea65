/*
 * Narrow callback set for scaling: it reads the scale, refreshes undo and redo, removes a page
 * check, and shows or dismisses the paste and edit windows.
 */
package cn.com.quarelor.word.listener;

import android.graphics.RectF;

public interface ScaleListener {
    float getScale();

    void refershUndoRedo();

    void removeCheck(int pageIndex);

    void showPasteWindow(float left, float top, float right, float bottom);

    void dismissPasteWindow();

    void showEditWindow(float left, float top, RectF rect);

    void dismissEditWindow();


}
