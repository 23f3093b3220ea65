/*
 * Shows local videos in a three-column grid of square cells, each with a thumbnail, a time label
 * and a check box. Only one video can be selected at a time. The adapter tracks the selected
 * index, clears the previous item's flag when another is checked and reports the new index to the
 * hosting SelectVideoActivity.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.SelectVideoActivity;
import cn.com.quarelor.ldbook.model.VideoModel;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.spbook.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.List;

public class VideoSelectAdapter extends EnhancedAdapter<VideoModel>{
	
	private int width = 0; // 项宽度
	/**
	 * Index of the currently selected item, or -1 before any selection. Used to clear the previous
	 * item when a new one is checked.
	 */
	private int flag = -1; // 标记布标
	private int pageType = 0;
	
	public VideoSelectAdapter(Context context, List<VideoModel> list) {
		super(context);
		// The caller's list is used as is, so the selection flags set here are visible to the
		// caller.
		dataList = list;
		int screenWidth = Utils.getScreenWidth(context);
		// Three columns separated by four gaps of 5 dp. If 5 dp is 15 px on a 1080 px screen, the
		// width is (1080 - 60) / 3 = 340 px.
		width = (screenWidth - Utils.convertDIP2PX(context, 5) * 4) / 3;
	}

	public void setPageType(int pageType) {
		this.pageType = pageType;
	}
	
	@Override
	protected void bindView(View view, final Context context, final int position) {
		VideoModel image = getItem(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.timeView.setText(image.getTime());
		holder.btn_check.setChecked(image.isSelected());
		// The thumbnail is loaded from the file path, with the cached result reused on later
		// binds.
		Glide.with(context).load(Uri.fromFile(new File(image.getPath()))).dontAnimate()
				.diskCacheStrategy(DiskCacheStrategy.RESULT).crossFade()
				.into(holder.image);
		// A new listener is set on each bind so it captures the current position of a recycled
		// view.
		holder.btn_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the previous selection before marking this one. Checking the already
				// selected item again leaves it selected.
				if (flag != -1)
					dataList.get(flag).setSelected(false);
				flag = position;
				dataList.get(position).setSelected(true);
				// The hosting context is cast to SelectVideoActivity, so this adapter only works
				// inside that activity and is given the selected index.
				notifyDataSetChanged();
				((SelectVideoActivity) context).setValue(position);

			}
		});

	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View rootView = LayoutInflater.from(context).inflate(R.layout.item_video_1, parent, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.image = (ImageView) rootView.findViewById(R.id.image);
		viewHolder.timeView = (TextView) rootView.findViewById(R.id.timeView);
		viewHolder.btn_check = (CheckBox) rootView.findViewById(R.id.btn_check);
		viewHolder.rootView = (RelativeLayout) rootView.findViewById(R.id.rootView);
		// The cell height equals the computed column width, which makes each cell square.
		ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, width);
		rootView.setLayoutParams(params);
		rootView.setTag(viewHolder);
		return rootView;

	}
	
	static class ViewHolder {
		ImageView image;
		TextView timeView;
		CheckBox btn_check;
		RelativeLayout rootView;
	}

}
