/*
 * A GridView that, once startEditMode names the held cell, takes over move, up and cancel events:
 * each move over another cell asks the adapter to reorder and tracks the dragged item's new
 * position, and lifting or cancelling reports a drop. Edit mode lasts until stopEditMode, and
 * every other touch goes to the normal GridView handling.
 */
package cn.com.quarelor.oalibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 可拖动排序的网格：startEditMode 后按住的格子随手指移到另一格，松手即放下。
 */
public class DynamicGridView extends GridView {

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public interface OnDropListener {
        void onActionDrop();
    }

    private OnDragListener dragListener;
    private OnDropListener dropListener;
    private boolean editMode;
    /**
     * Slot the dragged item currently sits in; INVALID_POSITION outside edit mode.
     */
    private int dragPosition = INVALID_POSITION;

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }

    public void setOnDropListener(OnDropListener listener) {
        dropListener = listener;
    }

    public void startEditMode(int position) {
        editMode = true;
        dragPosition = position;
        if (dragListener != null) {
            dragListener.onDragStarted(position);
        }
    }

    public void stopEditMode() {
        editMode = false;
        dragPosition = INVALID_POSITION;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (editMode && dragPosition != INVALID_POSITION) {
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                // The adapter must implement DynamicGridAdapterInterface, or this cast throws.
                DynamicGridAdapterInterface adapter = (DynamicGridAdapterInterface) getAdapter();
                // Example: dragging from 1 over cell 3 moves the item to 3, sets dragPosition to 3
                // and reports (1, 3); further moves within cell 3 do nothing.
                if (target != INVALID_POSITION && target != dragPosition && adapter.canReorder(target)) {
                    int old = dragPosition;
                    adapter.reorderItems(old, target);
                    dragPosition = target;
                    if (dragListener != null) {
                        dragListener.onDragPositionsChanged(old, target);
                    }
                }
                return true;
            } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                // A drop leaves edit mode on; only stopEditMode ends it.
                if (dropListener != null) {
                    dropListener.onActionDrop();
                }
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
