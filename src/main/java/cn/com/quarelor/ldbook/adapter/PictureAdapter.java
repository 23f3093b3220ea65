/*
 * Feeds the picture grid of AddDynamicActivity, showing built-in resource tiles, image thumbnails,
 * and video thumbnails with a play button. Each non-resource tile has a delete button that asks
 * the activity to remove that position. Tapping an image opens a pager over all images, while
 * tapping the last tile asks the activity for its popup. Network paths are built by stripping
 * "/wekids/" from Constant.API_URL() and appending the model's path, and every image is decoded at
 * a reduced size through setController. The host context must be an AddDynamicActivity, since the
 * click handlers cast to it.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.quarelor.ldbook.AddDynamicActivity;
import cn.com.quarelor.ldbook.ImageViewPagerActivity;
import cn.com.quarelor.ldbook.model.PictureModel;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.spbook.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.core.VideoActivity;

/**
 * 相册adapter
 */
public class PictureAdapter extends EnhancedAdapter<PictureModel> {
	private int screenWidth;

	public PictureAdapter(Context context) {
		super(context);
		screenWidth = Utils.getScreenWidth(context);
	}

	@Override
	public void addAll(List<PictureModel> data) {
		// Redraws at once after adding, so callers need no separate notify.
		super.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	protected void bindView(View view, final Context context, final int position) {
		final PictureModel model = getItem(position);
		ViewHolder vholder = (ViewHolder) view.getTag();
		if (model.getResId() != 0) {
			vholder.delBtn.setVisibility(View.GONE);
		} else {
			vholder.delBtn.setVisibility(View.VISIBLE);
		}
		if (model.getResId() != 0) {
			vholder.btn_video.setVisibility(View.GONE);
			vholder.image.setImageURI("res:///" + model.getResId());
		} else if (model.getType().contains("video")) {
			// Video tiles show the image at getRelatedId as their thumbnail, while the play button
			// streams getSrc.
			setController(
					vholder.image,
					Uri.parse(Constant.API_URL().replace("/wekids/", "")
							+ model.getRelatedId()));
			vholder.btn_video.setVisibility(View.VISIBLE);
		} else {

			vholder.btn_video.setVisibility(View.GONE);
			setController(
					vholder.image,
					Uri.parse(Constant.API_URL().replace("/wekids/", "")
							+ model.getSrc()));
		}
		// Listeners are recreated on each bind so that they capture the current position of a
		// recycled view.
		vholder.image.setOnClickListener(new MyOnClickListener(position));
		vholder.delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AddDynamicActivity) context).deletePic(position);
			}
		});
		vholder.btn_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, VideoActivity.class);
				intent.putExtra("video", false);
				intent.putExtra("url", Constant.API_URL().replace("/wekids/", "") + model.getSrc());
				mContext.startActivity(intent);
				if (mContext instanceof AddDynamicActivity) {
					((AddDynamicActivity) mContext).overridePendingTransition(
							cn.com.quarelor.spbook.R.anim.push_left_in,
							cn.com.quarelor.spbook.R.anim.push_left_out);
				}
			}
		});
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.item_pic,
				null);
		ViewHolder vholder = new ViewHolder();
		vholder.image = (SimpleDraweeView) convertView.findViewById(R.id.image);
		// Three square tiles per row after reserving 80 dp; on a 1080 px screen where 80 dp is 240
		// px, each side is (1080 - 240) / 3 = 280 px, with a 5 dp margin on every side.
		int width = (screenWidth - Utils.convertDIP2PX(context, 40 * 2)) / 3;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
		int margin = Utils.convertDIP2PX(context, 5);
		params.setMargins(margin, margin, margin, margin);
		vholder.image.setLayoutParams(params);
		vholder.delBtn = (ImageView) convertView.findViewById(R.id.delBtn);
		vholder.btn_video = (ImageView) convertView.findViewById(R.id.btn_video);

		convertView.setTag(vholder);
		return convertView;
	}

	/**
	 * 压缩图片
	 */
	private void setController(SimpleDraweeView simpleDraweeView, Uri uri) {

		// Decodes at about 200 by 200 pixels and rotates from the image's orientation data, which
		// keeps grid memory low.
		ImageRequestBuilder builder = ImageRequestBuilder
				.newBuilderWithSource(uri)
				.setResizeOptions(
						new ResizeOptions(200,
								200)).setAutoRotateEnabled(true);
		PipelineDraweeControllerBuilder controller = Fresco
				.newDraweeControllerBuilder();
		// Passing the old controller lets Fresco reuse it when the view is recycled.
		controller.setOldController(simpleDraweeView.getController());
		controller.setImageRequest(builder.build());
		simpleDraweeView.setController(controller.build());
	}

	static class ViewHolder {
		SimpleDraweeView image;
		ImageView delBtn;
		ImageView btn_video;
	}

	class MyOnClickListener implements View.OnClickListener {
		private int position;

		public MyOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Taps on a video tile's image do nothing here; its play button handles playback
			// instead.
			if (!dataList.get(position).getType().contains("video")) {
				// The last position is taken as the add tile and opens the activity's popup rather
				// than the viewer.
				if (position == dataList.size() - 1) {
					((AddDynamicActivity) mContext).showPopWindow();
				} else {
					Intent intent = new Intent(mContext,
							ImageViewPagerActivity.class);
					String tempPaths = "";
					// Joins into a comma list the URLs of every image before the last tile; with
					// images a and b the string is "prefix/a,prefix/b,", and split drops the
					// trailing empty part, leaving two entries.
					for (int i = 0; i < dataList.size() - 1; i++) {
						PictureModel model = dataList.get(i);
						if (!model.getType().contains("video")) {
							tempPaths += Constant.API_URL().replace("/wekids/",
									"")
									+ dataList.get(i).getSrc() + ",";
						}
					}
					intent.putExtra("bigurl",
							(Serializable) Arrays.asList(tempPaths.split(",")));// 图片网络地址集合
					// The tapped image's URL, built the same way as the list entries, tells the
					// viewer which picture to start on.
					intent.putExtra("current", (Constant.API_URL().replace(
							"/wekids/", "") + dataList.get(position).getSrc()));// 当前播放的图片
					intent.putExtra("pageType", 1); // 1加载网络图片，其他加载本地已安装图片
					mContext.startActivity(intent);
					((AddDynamicActivity) mContext).overridePendingTransition(
							cn.com.quarelor.spbook.R.anim.push_left_in,
							cn.com.quarelor.spbook.R.anim.push_left_out);

				}
			}
		}
	}
}
