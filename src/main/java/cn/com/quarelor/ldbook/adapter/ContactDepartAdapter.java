/*
 * Shows a list of departments, one row per DepartMentItem with its name beside the same local
 * company icon. newView inflates the row and stores a ViewHolder as its tag, which bindView reads
 * back, so bindView works only on views built by newView.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.DepartMentItem;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.spbook.R;

import java.util.List;

public class ContactDepartAdapter extends EnhancedAdapter<DepartMentItem> {
	private class ViewHolder {
		TextView name;
		ImageView image;
	}

	public ContactDepartAdapter(Context context, List<DepartMentItem> contactDepartList) {
		super(context);
		// The caller's list is kept by reference, not copied, so later changes to it show once the
		// adapter is notified.
		dataList = contactDepartList;
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.name.setText(dataList.get(position).getDepartName());
		AvatarUtil.displayLoaclAvatar(R.drawable.company_icon, holder.image);
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.contact_depart_item, parent, false);
		holder.name = (TextView) convertView
				.findViewById(R.id.contact_index_item_text_name);
		holder.image = (ImageView) convertView.findViewById(R.id.image);
		convertView.setTag(holder);
		return convertView;
	}

}
