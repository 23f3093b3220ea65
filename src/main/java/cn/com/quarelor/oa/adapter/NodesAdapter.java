/*
 * Lists node names as single text rows. newView creates each row with a fixed blue colour and a
 * 16sp text size, and bindView only sets the node name.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.model.NodeInfoObj;

import java.util.List;

public class NodesAdapter extends EnhancedAdapter<NodeInfoObj> {

	public NodesAdapter(Context context) {
		super(context);
	}

	/**
	 * clear() runs first and no refresh follows, so the caller has to notify the list after the
	 * entries are replaced.
	 */
	public void addAll(final List<NodeInfoObj> list) {
		clear();
		dataList.addAll(list);
	}

	@Override
	protected void bindView(View paramView, Context paramContext, int position) {
		NodeInfoObj nodeObj = getItem(position);

		ViewHolder vHolder = (ViewHolder) paramView.getTag();
		vHolder.name.setText(nodeObj.getNodeName());
	}

	class ViewHolder {
		TextView name;
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.word_item_attach_pop, null);
		ViewHolder holder = new ViewHolder();

		holder.name = (TextView) convertView.findViewById(R.id.item_name);
		holder.name.setTextColor(Color.parseColor("#3478F7"));
		// The float overload of setTextSize reads the value as scaled pixels.
		holder.name.setTextSize(16.0F);
		convertView.setTag(holder);
		return convertView;
	}

}
