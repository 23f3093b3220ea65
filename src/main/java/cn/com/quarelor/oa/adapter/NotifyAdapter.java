/*
 * Lists notices, each with an icon, a title and a subtitle made of the author and the time. On
 * every bind, the icon comes from the address set through setImgUrl when one is set; otherwise
 * from drawableId, and when that is 0, from a default resource. OACache's read record decides
 * whether the title gets an unread marker. newView hides the count badge when the row is created,
 * and bindView never shows it.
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
import cn.com.quarelor.oa.models.NotifyModel;
import cn.com.quarelor.oa.tools.OACache;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.word.util.DisplayUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

public class NotifyAdapter extends EnhancedAdapter<NotifyModel> {

	/**
	 * When set, this one address is used for every row's icon.
	 */
	private String imgUrl;

	private int drawableId;

	public NotifyAdapter(Context context) {
		super(context);
	}

	public void setDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		NotifyModel item = getItem(position);
		// The address wins over drawableId whenever both are set.
		if (!TextUtils.isEmpty(imgUrl))
			ImageLoader.getInstance().displayImage(imgUrl, holder.iconView);
		else {
			if (drawableId != 0)
				holder.iconView.setImageResource(drawableId);
			else
				holder.iconView.setImageResource(R.drawable.oa_main_icon_2);
		}

		holder.titleView.setText(item.getTitle());
		// Unread notices get a marker icon in front of the title
		if (OACache.getInstance().hadRead(item.getNid())) {
			// The marker is cleared explicitly because a recycled row may still carry it from an
			// unread notice.
			holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else {
			holder.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unread_notify, 0, 0, 0);
			// The padding is set only together with the marker; read rows have no drawable for it
			// to space.
			holder.titleView.setCompoundDrawablePadding(DisplayUtil.convertDIP2PX(6));
		}
		// The author and the time are joined with two spaces.
		holder.subTitleView.setText(item.getAuthor() + "  " + item.getTime());
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.oa_contact_item, null);
		int padding = Utils.convertDIP2PX(context, 5);
		// Each row gets 5dp above and below, converted to pixels.
		view.setPadding(0, padding, 0, padding);
		ViewHolder holder = new ViewHolder();
		holder.iconView = (ImageView) view.findViewById(R.id.img);
		holder.titleView = (TextView) view.findViewById(R.id.title);
		holder.subTitleView = (TextView) view.findViewById(R.id.text);
		holder.numView = (TextView) view.findViewById(R.id.num);
		holder.numView.setVisibility(View.GONE);
		holder.nameView = (TextView) view.findViewById(R.id.name);
		view.setTag(holder);
		return view;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	private static class ViewHolder {
		ImageView iconView;
		TextView titleView;
		TextView subTitleView;
		TextView numView;
		TextView nameView;
	}

}
