/*
 * Renders ContactItem rows with an icon, a title and an optional subtitle, with padding on every
 * side of each row. A type of 1, fixed at construction, makes newView hide the count view and show
 * an arrow. bindView writes the count text only in that mode.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.ContactItem;
import cn.com.quarelor.oa.tools.Utils;

public class ContactAdapter extends EnhancedAdapter<ContactItem> {

	private static class ViewHolder {
		ImageView iconView;
		TextView titleView;
		TextView subTitleView;
		TextView numView;
	}

	private int type;

	public ContactAdapter(Context context, int type) {
		super(context);
		this.type = type;
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		ContactItem item = getItem(position);
		holder.iconView.setImageResource(item.getIcon());
		holder.titleView.setText(item.getTitle());
		// TextUtils.isEmpty treats null and "" alike, so either one hides the subtitle instead of
		// leaving a blank line.
		if(TextUtils.isEmpty(item.getSubTitle())){
			holder.subTitleView.setVisibility(View.GONE);
		}else{
			holder.subTitleView.setVisibility(View.VISIBLE);
			holder.subTitleView.setText(item.getSubTitle());
		}
		if (type == 1) {
			holder.numView.setText(String.valueOf(item.getCount()));
		}
	}

	@Override
	protected View newView(Context context, int position, ViewGroup vg) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.oa_contact_item, null);
		// The value from Utils.convertDIP2PX(context, 5) is used as the padding on all four sides.
		int padding = Utils.convertDIP2PX(context, 5);
		view.setPadding(padding, padding, padding, padding);
		ViewHolder holder = new ViewHolder();
		holder.iconView = (ImageView) view.findViewById(R.id.img);
		holder.titleView = (TextView) view.findViewById(R.id.title);
		holder.subTitleView = (TextView) view.findViewById(R.id.text);
		holder.numView = (TextView) view.findViewById(R.id.num);
		// In mode 1 the count view starts hidden and the arrow shown; other modes keep the
		// layout's own visibility.
		if (type == 1) {
			holder.numView.setVisibility(View.GONE);
			view.findViewById(R.id.arror).setVisibility(View.VISIBLE);
		}
		view.setTag(holder);
		return view;
	}

}
