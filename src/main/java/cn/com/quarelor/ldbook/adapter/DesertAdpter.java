/*
 * Backs a list view with DesertJobPojo rows. It inflates item_desertjob only when no recycled row
 * is passed in, and caches the row's child views in a ViewHolder tag. The constructor keeps the
 * caller's list by reference, so clear and addAll change that same list. Neither of them notifies
 * the view, so callers must call notifyDataSetChanged afterwards.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.DesertJobPojo;
import cn.com.quarelor.spbook.R;

import java.util.ArrayList;
import java.util.List;

public class DesertAdpter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * The constructor replaces this initial empty list with the list it is given.
	 */
	private List<DesertJobPojo> models = new ArrayList<DesertJobPojo>();

	public DesertAdpter(Context context, List<DesertJobPojo> models) {
		inflater = LayoutInflater.from(context);
		this.models = models;
		this.context = context;
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an item's id changes when items before it are removed or
		// reordered.
		return position;
	}

	public void clear() {
		models.clear();
	}

	public void addAll(List<DesertJobPojo> list) {
		models.addAll(list);
	}

	public int getCurrentCount() {
		return models.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A null view means there is no recycled row to reuse. Otherwise the holder stored by
		// setTag is read back, which avoids repeating findViewById on every bind.
		if (view == null) {
			view = inflater.inflate(R.layout.item_desertjob, null);
			holder = new ViewHolder();
			holder.item_desert_title = (TextView) view
					.findViewById(R.id.item_desert_title);
			holder.item_desert_content = (TextView) view
					.findViewById(R.id.item_desert_content);
			holder.item_desert_name = (TextView) view
					.findViewById(R.id.item_desert_name);
			holder.item_desert_icon = (ImageView) view
					.findViewById(R.id.item_desert_icon);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The job goes into the name view and the name goes into the title view.
		holder.item_desert_name.setText(models.get(position).getJob());
		holder.item_desert_title.setText(models.get(position).getName());
		return view;
	}

	static class ViewHolder {
		TextView item_desert_title;
		TextView item_desert_content;
		TextView item_desert_name;
		ImageView item_desert_icon;
	}

}
