/*
 * Contract for a paged reader view that also edits its pages. It exposes zoom and top offset, the
 * displayed page index and view, and the Adapter supplying pages. It also covers per-page
 * ShapesHistory with undo, redo and undo-move, and operations that draw text and images, add or
 * remove media in form rectangles, copy shapes and delete pages. Callers install CombineListener,
 * BigMoveListener and PageChangeListener objects through the setters, and switch between C.Mode
 * values with changeViewModel.
 */
package cn.com.quarelor.word.listener;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;

import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SignDrawShape;
import cn.com.quarelor.word.shapes.TextShape;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.view.BigerView;

import java.util.List;

public interface ReaderViewListener {

    float getScale();

    int getMtop();

    float getMinScale();

    int getDisplayedViewIndex();

    void setDisplayedViewIndex(int viewIndex);

    void refersh();

    void findForm();

    void setAdapter(Adapter adapter);

    float[] getSourceXY(float x, float y);

    void cleanDraw();

    void initView();

    View getDisplayedView();

    boolean isMin();

    ShapesHistory getCurrentShapes();

    boolean reDo();

    boolean undo();

    void refershView(boolean isrefreshbit, boolean isRefershAll);

    void setCombineListener(CombineListener l);

    void addMedia(String hashId, String eid,
                  TrueFormShape.EditRect rect, String uuid);

    void removeCheck(int pageIndex);

    void showDistanct();

    boolean disenableUndo();

    boolean disenableRedo();

    void close();

    void refreshAll();

    void prepareAddNew();

    void handleShape(TrueFormShape.EditRect rect, List<TrueFormShape.BaseForm> froms, BigerView bigview, int pageIndex, String trueid, String signid);

    void deletePage(int pageIndex);

    boolean isNeedDeletePageUndo();

    Adapter getAdapter();

    NativeComponent existTrue();

    C.Mode getMode();

    void changeViewModel(C.Mode mode);

    boolean isCurrentPageCanDelete(int curr);

    /**
     * Declared to throw a checked Exception, so every caller must catch or propagate it.
     */
    Shape getCopy(Shape shape, String uuid) throws Exception;

    void refershUndoRedo();

    void setHashId(String hashid);

    void setTmpSignId(String signid);

    Bitmap[] currentBackgroundBitmap();

    void enterPressed(int currentPosition);

    void drawText(MoveText moveText);

    void drawImage(MoveImage textShape);

    void replaceImage(MoveImage newImage, MoveImage image);

    boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    void moveToPrevious();

    void moveToNext();

    /**
     * Overload of drawText for a TextShape; Java picks between this and the MoveText version by
     * the argument's static type.
     */
    void drawText(TextShape textShape);

    boolean undoMove();

    void removeMedia(SignDrawShape signDrawShape, TrueFormShape.EditRect rect);

    void autoMove();

    void setBigerRearListener(BigMoveListener bigMoveListener);

    void setPageChangeListener(PageChangeListener pageChangeListener);

    boolean isFormFlag();

    void setFormFlag(boolean isFormFlag);

}
