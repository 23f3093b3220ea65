/*
 * A long press arms a drag by remembering its position, unless dragModel is 0. While a drag is
 * armed, onTouchEvent swallows moves. On release it maps the finger to a grid position, asks a
 * DragAdapter to move the item there, and refreshes. A cancel or any release disarms the drag.
 */
package com.norvilia.newapplication;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * 可拖动排序的网格：拖动模式下长按一项开始拖动，松手处的位置与原位置不同时通知 DragAdapter 移动数据。
 * 模式 0 不能拖动。
 */
public class DragSortGridView extends GridView {

	private int dragModel;
	private int dragPosition = INVALID_POSITION;

	public DragSortGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (dragModel == 0) {
					// Returning false leaves the long press unconsumed, and no drag starts.
					return false;
				}
				dragPosition = position;
				return true;
			}
		});
	}

	/** 拖动模式，0 为不能拖动 */
	public void setDragModel(int dragModel) {
		this.dragModel = dragModel;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition != INVALID_POSITION) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_UP) {
				int target = pointToPosition((int) ev.getX(), (int) ev.getY());
				int from = dragPosition;
				// Cleared before the move so that the next gesture starts unarmed. For example,
				// pressing item 2 and releasing over item 5 moves 2 to 5, while releasing over
				// item 2 or off every item moves nothing.
				dragPosition = INVALID_POSITION;
				if (target != INVALID_POSITION && target != from && getAdapter() instanceof DragAdapter) {
					((DragAdapter) getAdapter()).onDataModelMove(from, target);
					((DragAdapter) getAdapter()).notifyDataSetChanged();
				}
				return true;
			} else if (action == MotionEvent.ACTION_CANCEL) {
				dragPosition = INVALID_POSITION;
			} else if (action == MotionEvent.ACTION_MOVE) {
				// Moves are consumed so the grid does not scroll during a drag.
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}
}
