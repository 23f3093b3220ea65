/*
 * Shows a list of plain strings, one text row each, using the word module's resources. addAll
 * swaps in a new list instead of appending to the old one.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.word.R;

import java.util.List;

public class AttachPopAdapter extends EnhancedAdapter<String> {

	public AttachPopAdapter(Context context) {
		super(context);
	}
	@Override
	public void addAll(List<String> list) {
		// Clearing first makes this a replace: passing [a, b] after [c] leaves [a, b], not [c, a,
		// b].
		clear();
		dataList.addAll(list);
	}
	@Override
	protected void bindView(View view, Context context, int position) {
		String name = getItem(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.name.setText(name);
	}

	@Override
	protected View newView(Context context, int position, ViewGroup vg) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.word_item_attach_pop, null);
        ViewHolder holder = new ViewHolder();
        holder.name=(TextView)view.findViewById(R.id.item_name);
        view.setTag(holder);
		return view;
	}

	/**
	 * Keeps the row's looked-up TextView so a reused row skips findViewById.
	 */
	class ViewHolder {
		TextView name;
	}
}
