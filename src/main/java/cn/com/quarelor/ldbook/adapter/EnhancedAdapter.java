/*
 * Base list adapter that owns its data list. getView calls newView only when no recycled view is
 * given, then always calls bindView, so subclasses must fill every field in bindView. None of the
 * mutators notify the view; callers call notifyDataSetChanged afterwards.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 列表适配器基类：持有数据列表，子类在 newView 中创建条目视图、在 bindView 中填充；
 * 复用的条目只重新填充。数据改变后由调用者 notifyDataSetChanged。
 */
public abstract class EnhancedAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> dataList = new ArrayList<T>();

	public EnhancedAdapter(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void addItem(T item) {
		dataList.add(item);
	}

	/**
	 * Replaces the contents instead of appending; a null argument just empties the list.
	 */
	public void addAll(List<T> items) {
		dataList.clear();
		if (items != null) {
			dataList.addAll(items);
		}
	}

	public void remove(T item) {
		dataList.remove(item);
	}

	public void removeItem(int position) {
		dataList.remove(position);
	}

	public void clear() {
		dataList.clear();
	}

	/**
	 * Returns the live list, so edits made through it change what the adapter shows.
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
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView == null ? newView(mContext, position, parent) : convertView;
		bindView(view, mContext, position);
		return view;
	}

	protected abstract View newView(Context context, int position, ViewGroup parent);

	protected abstract void bindView(View view, Context context, int position);
}
