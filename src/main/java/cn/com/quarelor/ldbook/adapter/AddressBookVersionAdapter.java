/*
 * Shows ContactVersionModel entries in a list, one text row per entry with its version number from
 * getVnumber. newView inflates a row and stores its TextView in a ViewHolder tag, and bindView
 * reads that tag back to fill the text.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.ContactVersionModel;
import cn.com.quarelor.spbook.R;

import java.util.List;

public class AddressBookVersionAdapter extends
		EnhancedAdapter<ContactVersionModel> {
	public AddressBookVersionAdapter(Context context) {
		super(context);
	}

	/**
	 * A null or empty list is ignored with no refresh; otherwise the items are appended to the end
	 * and the list redraws.
	 */
	public void addItems(List<ContactVersionModel> dataList) {
		if (dataList != null && !dataList.isEmpty()) {
			this.dataList.addAll(dataList);
			notifyDataSetChanged();
		}
	}

	@Override
	protected void bindView(View convertView, Context context, int position) {
		ContactVersionModel model = getItem(position);
		// The tag was set in newView, so every view passed here carries a ViewHolder.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.version_text.setText(model.getVnumber());
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.set_listview_item, null);
		ViewHolder holder = new ViewHolder();
		holder.version_text = (TextView) convertView
				.findViewById(R.id.set_listview_item_text);
		convertView.setTag(holder);
		return convertView;
	}

	static class ViewHolder {
		TextView version_text;
	}
}
