/*
 * Keeps the grid's items in its own list and moves one item to a new slot on each reorder call,
 * refreshing the grid after every change; subclasses supply the views.
 */
package cn.com.quarelor.oalibrary.widgets;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 可拖动排序网格的适配器基类：持有列表项，按拖动结果重新排序。
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter implements DynamicGridAdapterInterface {

    private final Context mContext;
    /**
     * Filled from the constructor's list, so later changes to that list are not seen here; a null
     * list leaves it empty.
     */
    private final List<Object> mItems = new ArrayList<Object>();
    private final int mColumnCount;

    public BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        mContext = context;
        mColumnCount = columnCount;
        if (items != null) {
            mItems.addAll(items);
        }
    }

    public Context getContext() {
        return mContext;
    }

    public void add(Object item) {
        mItems.add(item);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list; edits made through it skip notifyDataSetChanged.
     */
    public List<Object> getItems() {
        return mItems;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void reorderItems(int originalPosition, int newPosition) {
        // Example: [A, B, C, D] with reorderItems(0, 2) removes A to give [B, C, D], then inserts
        // it at 2, giving [B, C, A, D].
        if (newPosition < getCount()) {
            Object item = mItems.remove(originalPosition);
            mItems.add(newPosition, item);
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean canReorder(int position) {
        return true;
    }

    @Override
    public int getColumnCount() {
        return mColumnCount;
    }
}
