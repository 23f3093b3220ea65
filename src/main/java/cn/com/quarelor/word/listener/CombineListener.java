/*
 * Callbacks an editing view uses to drive its host UI. They show and hide the edit form, media
 * form, bar, paste window and edit window at given coordinates, and push text size, color and bold
 * state. They also hand over MoveImage and MoveText objects and ask for undo and redo state to be
 * refreshed. The boolean methods combine, showImage and isShowing let the caller query host state.
 */
package cn.com.quarelor.word.listener;

import android.graphics.RectF;

import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.shapes.SignDrawShape;
import cn.com.quarelor.word.shapes.TrueFormShape;

public interface CombineListener {
    void showEditForm(TrueFormShape.EditRect rect);

    void showMediaForm(SignDrawShape signDrawShape, TrueFormShape.EditRect rect);

    void showBar();

    void setTextSize(float size);

    void setTextColor(int color);

    void setTextBold(boolean bold);

    void showText(int pageIndex, int lineIndex, int wordIndex, int arrayIndex, float[] clip, String text);

    boolean combine();

    int currentTabId();

    void showMoveView(MoveImage moveImage);

    void hideEditForm();

    boolean showImage();

    void refershUndoRedo();

    boolean isShowing();

    void showEditWindow(float left, float top, RectF rect);

    void showPasteWindow(float left, float top, float right, float bottom);

    void dismissEditWindow();

    void dismissPasteWindow();

    void showEidtText(MoveText moveText, int tabId, int pageIndex, boolean isImm);

    /**
     * Reports that a line's count changed from oldCount to newCount, located by page and line
     * index.
     */
    void editChange(int pageIndex, int lineIndex, int oldCount, int newCount);

    void removeCheck(int pageIndex);

}
