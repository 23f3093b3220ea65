/*
 * Builds a side menu with three row shapes chosen by position: a header at position 0 with a
 * remotely loaded avatar, a plain red text button at the last position, and icon rows in between.
 * getItemViewType reports that split so recycled views keep their shape. newView builds each shape
 * and tags it with a ViewHolder, and bindView fills only the fields that shape holds. settingFlag
 * switches rows between full-width dark-text styling and a narrower menu styling. The header
 * avatar is fetched once and then cached in avaterBitmap for later binds.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.net.URLEncoder;
import java.util.List;

/**
 * 侧边菜单Adapter
 * 
 */
public class SlidingMenuAdapter extends EnhancedAdapter<MenuItem> {

	/**
	 * Read only in newView, so it must be set before rows are created. Rows that already exist
	 * keep the styling they were built with.
	 */
	private boolean settingFlag;

	public void setSettingFlag(boolean settingFlag) {
		this.settingFlag = settingFlag;
	}

	public SlidingMenuAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is checked first, so a one-item list gives type 0 (header), not type 2. With
		// 5 items, positions 1..3 are type 1 and position 4 is type 2.
		return position == 0 ? 0 : position == getCount() - 1 ? 2 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public void addAll(List<MenuItem> list) {
		// Replaces the contents rather than appending. It does not call notifyDataSetChanged, so
		// the list only redraws when the caller notifies.
		dataList.clear();
		dataList.addAll(list);
	}

	private static final int defaultAvatarRadiusPixels = 10;

	@Override
	protected void bindView(View view, Context context, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		MenuItem item = getItem(position);
		if (position == 0) {
			holder.title.setText(item.getTitle());
			holder.textView.setText(item.getText());
			// After one load succeeds or fails, avaterBitmap holds a bitmap and later header binds
			// reuse it without another network request. It stays cached for the adapter's
			// lifetime.
			if (avaterBitmap == null) {
			    String url = null;
			    // When the app name contains this marker, the avatar URL comes from the header
			    // item itself. Otherwise the URL-encoded user id is substituted into the
			    // AVATER_URL format.
			    if (Constant.APP().contains("无锡统计局"))
			        url = item.getLinkUrl();
			    else
			        url = String.format(Constant.AVATER_URL(), URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId()));
				ImageLoader.getInstance().displayImage(
						url,
						holder.icon, lightOption, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String arg0, View arg1) {

							}

							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
								// A failed load caches the default avatar drawable, so the header
								// stops retrying and keeps showing the placeholder.
								avaterBitmap = BitmapFactory.decodeResource(
										mContext.getResources(), defaultAvater);
								((ImageView) arg1).setImageBitmap(avaterBitmap);
							}

							@Override
							public void onLoadingComplete(String arg0,
									View arg1, Bitmap arg2) {
								avaterBitmap = arg2;
								((ImageView) arg1).setImageBitmap(arg2);
							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {

							}
						});
			} else
				holder.icon.setImageBitmap(avaterBitmap);
		} else if (position == getCount() - 1) {
			holder.title.setText(item.getTitle());
		} else {
			holder.title.setText(item.getTitle());
			holder.icon.setImageResource(item.getDrawable());
			// Because rows are recycled, visibility is set in both branches. An empty text hides
			// the label, and a non-empty one restores it.
			if (TextUtils.isEmpty(item.getText()))
				holder.textView.setVisibility(View.GONE);
			else {
				holder.textView.setVisibility(View.VISIBLE);
				holder.textView.setText(item.getText());	
			}
		}

	}

	private Bitmap avaterBitmap;
	/**
	 * Declared before lightOption so the default avatar id is assigned before the field
	 * initialiser below passes it to the builder.
	 */
	private int defaultAvater = R.drawable.oa_icon_user_header;
	/**
	 * Shared by every header load. It rounds the corners by defaultAvatarRadiusPixels, caches in
	 * memory and on disc, uses RGB_565 to halve memory per pixel compared with ARGB_8888, and
	 * shows the default avatar for empty URIs or failures.
	 */
	private DisplayImageOptions lightOption = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(defaultAvater)
			.displayer(new RoundedBitmapDisplayer(defaultAvatarRadiusPixels))
			.showImageOnFail(defaultAvater).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View convertView;
		if (position == 0) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.oa_menu_item_header, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.textView = (TextView) convertView.findViewById(R.id.text);
			holder.icon = (ImageView) convertView.findViewById(R.id.img);
			if (settingFlag) {
				holder.title.setTextColor(context.getResources().getColor(
						R.color.oa_text_dark));
			}
			convertView.setTag(holder);
		} else if (position == getCount() - 1) {
			// The footer is built in code. A LinearLayout wraps a TextView with a 10dp margin on
			// every side.
			LinearLayout layout = new LinearLayout(context);
			if (settingFlag) {
				// Without settingFlag the footer is 60% of the screen width and 64dp tall. For
				// example, a 1080px-wide screen gives 648px.
				layout.setLayoutParams(new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			} else
				layout.setLayoutParams(new AbsListView.LayoutParams(
						(int) (Utils.getScreenWidth(context) * 0.6), Utils
								.convertDIP2PX(context, 64)));
			TextView button = new TextView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			int off = Utils.convertDIP2PX(context, 10);
			params.setMargins(off, off, off, off);
			button.setLayoutParams(params);
			button.setPadding(Utils.convertDIP2PX(context, 15), 0,
					Utils.convertDIP2PX(context, 15), 0);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			button.setPadding(off, off, off, off);
			button.setTextColor(context.getResources().getColor(R.color.oa_white));
			button.setGravity(Gravity.CENTER);
			button.setBackgroundResource(R.drawable.oa_btn_red);
			layout.addView(button);
			convertView = layout;
			// The button is stored as title so bindView can set its label through the same holder
			// field as the other rows.
			holder.title = button;
			convertView.setTag(holder);
		} else {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.oa_menu_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.icon = (ImageView) convertView.findViewById(R.id.img);
			holder.textView = (TextView) convertView.findViewById(R.id.text);
			if (settingFlag) {
				holder.title.setTextColor(context.getResources().getColor(
						R.color.oa_text_dark));
				holder.textView.setTextColor(context.getResources().getColor(
						R.color.oa_text_dark));
				// AbsListView.LayoutParams is needed because these rows are placed inside a list
				// view. The non-setting width of 60% of the screen matches the footer.
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			} else
				convertView
						.setLayoutParams(new AbsListView.LayoutParams(
								(int) (Utils.getScreenWidth(context) * 0.6),
								LayoutParams.WRAP_CONTENT));
			convertView.setTag(holder);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView title;
		ImageView icon;
		TextView textView;
	}

}
