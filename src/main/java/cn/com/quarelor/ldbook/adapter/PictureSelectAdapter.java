/*
 * Shows pictures in a three-column grid with a checkbox on each, from which PictureListActivity
 * picks. A checkbox tap does not change the model itself; it asks the activity to select or
 * unselect that position, and each bind then sets the checkbox from the model's selected flag.
 * Images are decoded smaller here than in the other grids, at 150 pixels.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import cn.com.quarelor.ldbook.PictureListActivity;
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

import java.util.ArrayList;

/**
 * 相册选择adapter
 */
public class PictureSelectAdapter extends PagingBaseAdapter<PictureModel> {
	private int screenWidth;

	/**
	 * Returns the adapter's own list, cast rather than copied, so the caller sees and changes the
	 * same items the grid shows.
	 */
	public ArrayList<PictureModel> getAll() {
		return (ArrayList<PictureModel>) items;
	}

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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vholder;
		// Holder creation and tile sizing happen only on a fresh inflation.
		if (convertView == null) {
			vholder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_picture_01, null);
			vholder.image = (SimpleDraweeView) convertView
					.findViewById(R.id.image);
			vholder.checkbox = (CheckBox) convertView
					.findViewById(R.id.checkbox);

			screenWidth = Utils.getScreenWidth(parent.getContext());
			// Same three-column rule as the category grid, (screen width - 10 dp) / 3, which gives
			// 350 px on a 1080 px screen where 10 dp is 30 px.
			int width = (screenWidth - Utils
					.convertDIP2PX(parent.getContext(), 5 * 2)) / 3;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
			vholder.image.setLayoutParams(params);
			Log.d("bbbbbbb", "position:" + position);
			convertView.setTag(vholder);

		} else {
			vholder = (ViewHolder) convertView.getTag();
		}
		final PictureModel model = items.get(position);
		Log.d("aaaaaa", "position:" + position);
		setController(
				vholder.image,
				Uri.parse(Constant.API_URL().replace("/wekids/", "")
						+ model.getSrc()));
		// Each bind sets the tick from the model, so a recycled view never keeps another picture's
		// tick.
		vholder.checkbox.setChecked(model.isSelected());
		// A new listener on each bind captures the current position.
		vholder.checkbox.setOnClickListener(new MyOnClickListener(parent
				.getContext(), position));
		return convertView;
	}

	class ViewHolder {
		SimpleDraweeView image;
		CheckBox checkbox;
	}

	/**
	 * 压缩图片
	 */
	private void setController(SimpleDraweeView simpleDraweeView, Uri uri) {

		// Decodes near 150 by 150 pixels with auto-rotation; the old controller is passed so that
		// Fresco can reuse it.
		ImageRequestBuilder builder = ImageRequestBuilder
				.newBuilderWithSource(uri)
				.setResizeOptions(
						new ResizeOptions(150,
								150)).setAutoRotateEnabled(
						true);
		PipelineDraweeControllerBuilder controller = Fresco
				.newDraweeControllerBuilder();
		controller.setOldController(simpleDraweeView.getController());
		controller.setImageRequest(builder.build());
		simpleDraweeView.setController(controller.build());
	}

	class MyOnClickListener implements View.OnClickListener {
		private Context context;
		private int position;

		public MyOnClickListener(Context context, int position) {
			this.context = context;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Only a PictureListActivity host is told of the tap, and it receives the inverse of
			// the item's current selected flag.
			if (context instanceof PictureListActivity) {
				((PictureListActivity) context).select(position,
						!items.get(position).isSelected());
			}
		}
	}

}
