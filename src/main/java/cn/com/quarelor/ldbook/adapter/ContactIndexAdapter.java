/*
 * Shows a single-line list of mixed index entries: a ContactModel row shows its group name and a
 * ContactVersionModel row its version number. newView stores a ViewHolder as the row's tag, and
 * bindView reads it back.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.ContactVersionModel;
import cn.com.quarelor.spbook.R;

import java.util.List;

public class ContactIndexAdapter extends EnhancedAdapter<Object> {

	private class ViewHolder {
		TextView name;
	}

	public ContactIndexAdapter(Context context, List<Object> indexList) {

		super(context);
		// The caller's list is kept by reference, not copied.
		dataList = indexList;
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		// Entries of any other type leave the text unchanged.
		if (getItem(position) instanceof ContactModel) {
			holder.name.setText(((ContactModel) getItem(position))
					.getPgroupname());
		} else if (getItem(position) instanceof ContactVersionModel) {
			holder.name.setText(((ContactVersionModel) getItem(position))
					.getVnumber());
		}
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.contact_index_item, parent, false);
		holder.name = (TextView) convertView
				.findViewById(R.id.contact_index_item_text_name);
		convertView.setTag(holder);
		return convertView;
	}

}
