/*
 * A horizontally scrolling adapter view that rebuilds all of its children on every layout pass.
 * Touches go to a GestureDetector. A drag changes mScrollX and requests layout, and a tap is
 * matched to a child by its x position and reported through performItemClick. onLayout places the
 * children left to right, starting at -mScrollX, and records the total content width that the next
 * drag uses to clamp the offset. Data-set changes from the adapter take the same layout path and
 * keep the current offset.
 */
package cn.com.quarelor.word.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表: 条目从左到右排列, 可横向拖动, 点击条目回调 OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private int mScrollX;
	private int mContentWidth;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			requestLayout();
		}
	};
	private final GestureDetector mGesture;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true here makes onTouchEvent return true for ACTION_DOWN, so the view
				// keeps receiving the rest of the gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dx is the previous x minus the current x, so moving the finger left scrolls
				// right. The offset is clamped to 0..contentWidth-width: with content 1000, width
				// 400, offset 550 and dx 100, min(650, 600) gives 600.
				mScrollX = Math.max(0, Math.min(mScrollX + (int) dx, Math.max(0, mContentWidth - getWidth())));
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						// The child index equals the adapter position because onLayout adds one
						// child per item, starting at position 0.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered so that its later changes no longer trigger layouts
		// here.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		// A new adapter always starts at the left edge.
		mScrollX = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		// Unless the height is exact, the view takes the height of item 0 alone, or 0 when there
		// are no items.
		if (mAdapter != null && mAdapter.getCount() > 0) {
			View v = mAdapter.getView(0, null, this);
			v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			height = v.getMeasuredHeight();
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Getting null as convertView, getView must build every item afresh on each pass.
		removeAllViewsInLayout();
		if (mAdapter == null) {
			return;
		}
		int x = -mScrollX;
		int height = bottom - top;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View child = mAdapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
			// The child's height is forced to the view's height, and its width is left to the
			// child.
			child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.EXACTLY | height);
			child.layout(x, 0, x + child.getMeasuredWidth(), height);
			x += child.getMeasuredWidth();
		}
		// x ended at -mScrollX plus the summed widths, so adding mScrollX back gives the total.
		// For example, offset 100 and three items 200 wide give x = 500 and a content width of
		// 600.
		mContentWidth = x + mScrollX;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event);
	}
}
