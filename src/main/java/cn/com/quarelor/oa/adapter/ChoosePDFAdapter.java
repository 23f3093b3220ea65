/*
 * A list adapter for a file chooser that shows one line of text per item, the item's name.
 */
package cn.com.quarelor.oa.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.quarelor.word.model.ChoosePDFItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件选择列表: 上一级、目录、文件各一行
 */
public class ChoosePDFAdapter extends BaseAdapter {
	/**
	 * Items keep the order in which add was called.
	 */
	private final List<ChoosePDFItem> mItems = new ArrayList<ChoosePDFItem>();
	private final LayoutInflater mInflater;

	public ChoosePDFAdapter(LayoutInflater inflater) {
		mInflater = inflater;
	}

	/**
	 * Both clear and add refresh the list immediately.
	 */
	public void clear() {
		mItems.clear();
		notifyDataSetChanged();
	}

	public void add(ChoosePDFItem item) {
		mItems.add(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public ChoosePDFItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Uses the built-in single-line row, reused when possible.
		View v = convertView != null ? convertView
				: mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		((TextView) v.findViewById(android.R.id.text1)).setText(mItems.get(position).name);
		return v;
	}
}
