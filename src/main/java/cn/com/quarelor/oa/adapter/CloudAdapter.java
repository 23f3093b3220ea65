/*
 * Renders FileItem rows in one of two modes fixed by the constructor's type. Mode 0 shows an icon,
 * a title and a count badge on a white background. Any other mode shows a folder or file icon, an
 * arrow for folders and an upload-time/uploader line. newView sets the per-mode visibility once
 * and bindView fills in per-item values, so the mode must not change once rows exist.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.tools.Utils;

import java.util.List;

public class CloudAdapter extends EnhancedAdapter<FileItem> {
	private int type;

	/**
	 * Replaces the contents instead of appending.
	 */
	public void addAll(List<FileItem> list) {
		dataList.clear();
		dataList.addAll(list);
	}

	public CloudAdapter(Context context, int type) {
		super(context);
		this.type = type;
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		FileItem item = getItem(position);
		holder.iconView.setImageResource(item.getIcon());
		holder.titleView.setText(item.getTitle());
		if (type == 0) {
			// A zero count hides the badge; otherwise the badge shows the number as formatted by
			// Utils.convertNum.
			if (item.getNum() == 0) {
				holder.numView.setVisibility(View.GONE);
			} else {
				holder.numView.setVisibility(View.VISIBLE);
				holder.numView.setText(Utils.convertNum(item.getNum()));
			}
		} else {
			holder.textView.setText(item.getTitle());
			// Item type 0 is shown as a folder, with the folder icon and the arrow; any other
			// value is shown as a file, and in both cases the icon set above is replaced.
			if(item.getType() == 0){
				holder.arrorView.setVisibility(View.VISIBLE);
				holder.iconView.setImageResource(R.drawable.oa_icon_folder);
			}else{
				holder.arrorView.setVisibility(View.GONE);
				holder.iconView.setImageResource(R.drawable.oa_icon_file);
			}
			// With an upload time the line reads time, four spaces, then uploader; without one it
			// shows only the uploader. Either way it overwrites the title written into this view
			// just above.
			if (!TextUtils.isEmpty(item.getUploadTime())) {
				holder.textView.setText(item.getUploadTime() + "    "
						+item.getUploader());
			} else {
				holder.textView.setText(item.getUploader());
			}
		}
	}

	@Override
	protected View newView(Context context, int position, ViewGroup vg) {
		View view = LayoutInflater.from(context).inflate(R.layout.oa_file_item,
				null);
		ViewHolder holder = new ViewHolder();
		holder.iconView = (ImageView) view.findViewById(R.id.img);
		holder.titleView = (TextView) view.findViewById(R.id.title);
		holder.numView = (TextView) view.findViewById(R.id.num);
		holder.arrorView = view.findViewById(R.id.arror);
		holder.titleView.setTextColor(context.getResources().getColor(R.color.oa_text_dark));
		holder.textView = (TextView) view.findViewById(R.id.text);
		if (type != 0) {
			holder.numView.setVisibility(View.GONE);
			holder.textView.setVisibility(View.VISIBLE);
		}else{
			holder.textView.setVisibility(View.GONE);
			view.setBackgroundColor(Color.WHITE);
		}
		view.setTag(holder);
		return view;
	}

	private static class ViewHolder {
		ImageView iconView;
		TextView titleView;
		TextView numView;
		TextView textView;
		View arrorView;
	}
}
