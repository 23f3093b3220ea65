/*
 * Fills a tool grid whose cells show each BarItem's drawable as the button background, with its
 * title below.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.widget.CustomButton;
import cn.com.quarelor.spbook.R;

public class ToolGridAdapter extends EnhancedAdapter<BarItem> {

	public ToolGridAdapter(Context context) {
		super(context);
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		ViewHolder vHolder = (ViewHolder) view.getTag();
		BarItem item = getItem(position);

		// The drawable is set as the background, not as image content, so it fills the whole
		// button area.
		vHolder.imgView.setBackgroundResource(item.drawable);
		vHolder.titleView.setText(item.title);

	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.tool_row, null);
		ViewHolder vHolder = new ViewHolder();
		vHolder.imgView = (CustomButton) convertView.findViewById(R.id.img);
		vHolder.titleView = (TextView) convertView.findViewById(R.id.title);

		convertView.setTag(vHolder);
		return convertView;
	}

	private static class ViewHolder {
		CustomButton imgView;
		TextView titleView;
	}

}
