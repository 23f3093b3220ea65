package cn.com.quarelor.word.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 列表适配器基类: 持有数据列表, 子类只需创建与绑定条目视图
 */
public abstract class EnhancedAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> dataList = new ArrayList<T>();

	public EnhancedAdapter(Context context) {
		mContext = context;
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

	public Context getContext() {
		return mContext;
	}

	public void addItem(T item) {
		dataList.add(item);
	}

	public void addAll(Collection<? extends T> items) {
		dataList.addAll(items);
	}

	public void removeItem(int position) {
		dataList.remove(position);
	}

	public void clear() {
		dataList.clear();
	}

	public List<T> getDataList() {
		return dataList;
	}

	protected abstract View newView(Context context, int position, ViewGroup parent);

	protected abstract void bindView(View view, Context context, int position);
}
