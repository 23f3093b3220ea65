/*
 * Fills one grid cell per ApplicationModel, with an icon that SimpleDraweeView loads from
 * getIconPath and the item's name below it, using the ViewHolder pattern from EnhancedAdapter.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.ApplicationModel;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.spbook.R;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ApplicationNewAdapter extends EnhancedAdapter<ApplicationModel> {
	private int screenWidth;

	public ApplicationNewAdapter(Context context) {
		super(context);
		// Screen width is measured once, when the adapter is created.
		screenWidth = Utils.getScreenWidth(context);
	}

	/**
	 * The void return type makes this an ordinary method, not a constructor; it appends the list
	 * through EnhancedAdapter.addAll and redraws the grid.
	 */
	public void ApplicationNewAdapter(List<ApplicationModel> data) {
		super.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	protected void bindView(View convertView, Context context, int position) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		ApplicationModel model = getItem(position);
		// The icon path is given to SimpleDraweeView as a URI string, which loads the image.
		holder.img.setImageURI(model.getIconPath());
		holder.nameView.setText(model.getName());
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_application_01, null);
		ViewHolder holder = new ViewHolder();
		holder.nameView = (TextView) convertView.findViewById(R.id.name);
		holder.img = (SimpleDraweeView) convertView.findViewById(R.id.image);
		convertView.setTag(holder);
		return convertView;
	}

	static class ViewHolder {
		TextView nameView;
		SimpleDraweeView img;
	}
}
