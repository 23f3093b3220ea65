/*
 * Shows album categories as a three-column grid of square cover images with captions, reading from
 * the items list of PagingBaseAdapter. Views are recycled through a ViewHolder stored in each
 * cell's tag, and covers are requested at a reduced decode size.
 */
package cn.com.quarelor.ldbook.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.PictureModel;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.spbook.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.paging.gridview.PagingBaseAdapter;

/**
 * 相册分类adapater
 */
public class PictureLabelAdapter extends PagingBaseAdapter<PictureModel> {

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public PictureModel getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private int screenWidth;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vholder;
		// Only a fresh inflation builds the holder and sizes the tile; recycled views already
		// carry both.
		if (convertView == null) {
			vholder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_picture_02, null);
			vholder.image = (SimpleDraweeView) convertView
					.findViewById(R.id.image);
			vholder.mainView = (RelativeLayout) convertView
					.findViewById(R.id.main);
			vholder.nameView = (TextView) convertView.findViewById(R.id.name);
			screenWidth = Utils.getScreenWidth(parent.getContext());
			// Splits the screen width less 10 dp into three; on a 1080 px screen where 10 dp is 30
			// px, each tile is (1080 - 30) / 3 = 350 px square.
			int width = (screenWidth - Utils
					.convertDIP2PX(parent.getContext(), 5 * 2)) / 3;
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, width);
			vholder.mainView.setLayoutParams(params);
			convertView.setTag(vholder);
		} else {
			vholder = (ViewHolder) convertView.getTag();
		}
		final PictureModel model = items.get(position);
		// The cover URL is Constant.API_URL() without "/wekids/", followed by the item's src path.
		setController(
				vholder.image,
				Uri.parse(Constant.API_URL().replace("/wekids/", "")
						+ model.getSrc()));
		vholder.nameView.setText(model.getTxt());
		return convertView;
	}

	static class ViewHolder {
		SimpleDraweeView image;
		RelativeLayout mainView;
		TextView nameView;
	}

	/**
	 * 压缩图片
	 */
	private void setController(SimpleDraweeView simpleDraweeView, Uri uri) {

		// Decodes near 200 by 200 pixels with auto-rotation; passing the previous controller lets
		// Fresco reuse it for recycled cells.
		ImageRequestBuilder builder = ImageRequestBuilder
				.newBuilderWithSource(uri)
				.setResizeOptions(
						new ResizeOptions(200,
								200)).setAutoRotateEnabled(true);
		PipelineDraweeControllerBuilder controller = Fresco
				.newDraweeControllerBuilder();
		controller.setOldController(simpleDraweeView.getController());
		controller.setImageRequest(builder.build());
		simpleDraweeView.setController(controller.build());
	}
}
