/*
 * Base list adapter that keeps its rows in dataList and lets subclasses build and fill row views.
 * Every mutator changes the list and then calls notifyDataSetChanged so the attached list redraws.
 * getView asks newView for a row only when there is no recycled view, and it calls bindView every
 * time. Because of that, bindView must set every field it touches.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over an in-memory list: subclasses make a row in newView and fill it in bindView;
 * a recycled row is only bound again.
 */
public abstract class EnhancedAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> dataList = new ArrayList<T>();
	/**
	 * Nothing in this class reads this flag, so subclasses can read it while binding; setChecked
	 * redraws every row.
	 */
	protected boolean checked;

	public EnhancedAdapter(Context context) {
		mContext = context;
	}

	/** Rows of someone else's list (read only). */
	public void setChecked(boolean checked) {
		this.checked = checked;
		notifyDataSetChanged();
	}

	public Context getContext() {
		return mContext;
	}

	public void addItem(T item) {
		dataList.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the contents rather than appending: 3 rows followed by addAll of a 2-item list
	 * gives a count of 2, and a null list leaves the adapter empty.
	 */
	public void addAll(List<T> list) {
		dataList.clear();
		if (list != null) {
			dataList.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * Same as addAll, so it also replaces the current rows.
	 */
	public void addItems(List<T> list) {
		addAll(list);
	}

	/**
	 * List.remove drops only the first element that is equal to the item; a redraw is requested
	 * even if nothing matched.
	 */
	public void remove(T item) {
		dataList.remove(item);
		notifyDataSetChanged();
	}

	public void clear() {
		dataList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, so changes made through it do not notify the view.
	 */
	public List<T> getDataList() {
		return dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public T getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside 0..getCount()-1.
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when an earlier row is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = newView(mContext, position, parent);
		}
		bindView(view, mContext, position);
		return view;
	}

	protected abstract void bindView(View view, Context context, int position);

	protected abstract View newView(Context context, int position, ViewGroup parent);
}
