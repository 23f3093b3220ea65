/*
 * A base list adapter that flattens a map into rows: each key becomes a header row followed by its
 * items. A parallel list of flags tells which rows are headers, and subclasses use it to pick the
 * row layout and to read a row as H or T.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Flat list of groups: each group is a header row of type H followed by its items of type T, in
 * the order of the map given to addDatas.
 */
public abstract class AbstractGroupedAdapter<H, T> extends BaseAdapter {

	protected Context mContext;
	/**
	 * Always the same length as headers; index i in both lists describes row i.
	 */
	private final List<Object> rows = new ArrayList<Object>();
	private final List<Boolean> headers = new ArrayList<Boolean>();

	public AbstractGroupedAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Groups are appended in the map's iteration order. A key with an empty list gives a header
	 * with no items. No change is reported, so callers must call notifyDataSetChanged.
	 */
	public void addDatas(Map<H, ? extends List<T>> map) {
		for (Map.Entry<H, ? extends List<T>> entry : map.entrySet()) {
			rows.add(entry.getKey());
			headers.add(true);
			for (T item : entry.getValue()) {
				rows.add(item);
				headers.add(false);
			}
		}
	}

	public void clear() {
		rows.clear();
		headers.clear();
	}

	/**
	 * Headers are flagged true, items false; a position outside the list throws.
	 */
	public boolean isItemHeader(int position) {
		return headers.get(position);
	}

	@SuppressWarnings("unchecked")
	public H getHeader(int position) {
		// The cast is unchecked, so call this only for rows where isItemHeader is true.
		return (H) rows.get(position);
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getItem(int position) {
		// The cast is unchecked, so check that the row is not a header first.
		return (T) rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled view is returned as it is, so the caller must rebind every field.
	 */
	protected View getReusableView(View convertView, int layoutId) {
		if (convertView != null) {
			return convertView;
		}
		return LayoutInflater.from(mContext).inflate(layoutId, null);
	}
}
