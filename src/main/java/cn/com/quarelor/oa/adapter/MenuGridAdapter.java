/*
 * Fills a grid of menu entries with an icon, a title and a count badge. Icons are loaded through
 * Universal Image Loader, either from a drawable resource id or from the entry's icon address.
 * Address loads use options built on first use, with disk and memory caching, and a listener that
 * crops tall images and falls back to a default icon. Badge counts come from a JSON array stored
 * by array position and are matched to an entry's index minus one. Every notifyDataSetChanged call
 * sorts the entries by index first, so any refresh can reorder the cells.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuGridAdapter extends EnhancedAdapter<MenuItem> {

	/**
	 * The key is the entry's place in the array and the value is its "num"; an item with index 1
	 * reads key 0.
	 */
	private Map<Integer, Integer> countIndex = new HashMap<Integer, Integer>();
	private static final String packageName = "cn.com.quarelor.oa";
	private int backgroundColor;
	/**
	 * While this is false, the cell at position 0 gets a built-in icon instead of its loaded one.
	 */
	private boolean isLoadImage;

	private DisplayImageOptions imgOption;
	private ImageLoadingListener listener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		// Besides the crop, a null bitmap gets the default icon; for example, a 100x160 image is
		// shown as its top 100x100 square.
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			// Portrait images are cropped to a square from the top
			if (bitmap != null && bitmap.getHeight() > bitmap.getWidth())
				((ImageView) view).setImageBitmap(Bitmap.createBitmap(bitmap,
						0, 0, bitmap.getWidth(), bitmap.getWidth()));
			else if(bitmap==null){
				((ImageView) view).setImageResource(R.drawable.oa_main_icon_3);
			}else
				((ImageView) view).setImageBitmap(bitmap);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	public MenuGridAdapter(Context context) {
		super(context);
	}

	/**
	 * An empty array leaves the old counts unchanged. The old counts are cleared before parsing,
	 * so a bad entry keeps only the entries read before it: a failure at entry 2 keeps entries 0
	 * and 1. The error is swallowed, and the grid is refreshed only when parsing succeeds.
	 */
	public void initColumnCount(JSONArray array) {
		try {
			if (array.length() > 0) {
				countIndex.clear();
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					countIndex.put(i, obj.getInt("num"));
				}
				notifyDataSetChanged();
			}
		} catch (Exception e) {

		}
	}

	public void setLoadImage(boolean isLoadImage) {
		this.isLoadImage = isLoadImage;
	}

	/**
	 * The entries are neither sorted nor refreshed until notifyDataSetChanged runs.
	 */
	public void addAll(final List<MenuItem> list) {
		this.dataList.clear();
		this.dataList.addAll(list);
	}

	private DisplayImageOptions getImageOptions() {
		// The options are built once and shared by every later icon load.
		if (imgOption != null)
			return imgOption;
		imgOption = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.cacheInMemory(true)
				.showImageOnFail(R.drawable.oa_main_icon_3)
				.showImageForEmptyUri(R.drawable.oa_main_icon_3).build();
		return imgOption;
	}

	@Override
	protected void bindView(View paramView, Context paramContext, int position) {
		ViewHolder holder = (ViewHolder) paramView.getTag();
		MenuItem item = getItem(position);
		holder.titleView.setText(item.getTitle());
		// A non-zero backgroundColor selects the styled grid. There, an entry with a drawable id
		// shows that resource, and the others load their icon address.
		if (backgroundColor != 0) {
			if (item.getDrawable() != 0) {
				ImageLoader.getInstance().displayImage(
						"drawable://" + item.getDrawable(), holder.iconView);
			} else
				ImageLoader.getInstance().displayImage(item.getIcon(),
						holder.iconView, getImageOptions(), listener);
		} else {
			// Because entries are sorted, position 0 is the entry with the lowest index.
			if (position == 0 && !isLoadImage) {
				try {
					ImageLoader.getInstance().displayImage(
							"drawable://" + R.drawable.oa_main_icon_1,
							holder.iconView);
				} catch (Exception e) {
					ImageLoader.getInstance().displayImage(item.getIcon(),
							holder.iconView, getImageOptions(), listener);
				}
				
			} else
				ImageLoader.getInstance().displayImage(item.getIcon(),
						holder.iconView, getImageOptions(), listener);
		}
		// For example, an item with index 3 reads the third array entry. A count of zero or less,
		// or no entry at all, hides the badge, and 100 or more shows "99+".
		if (countIndex.containsKey(item.getIndex() - 1)) {
			int count = countIndex.get(item.getIndex() - 1);
			if (count > 0) {
				holder.numView.setVisibility(View.VISIBLE);
				if (count < 100)
					holder.numView.setText(String.valueOf(count));
				else
					holder.numView.setText("99+");
			} else
				holder.numView.setVisibility(View.GONE);
		} else
			holder.numView.setVisibility(View.GONE);
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.oa_grid_menu_item, null);
		ViewHolder holder = new ViewHolder();
		holder.titleView = (TextView) view.findViewById(R.id.title);
		holder.iconView = (ImageView) view.findViewById(R.id.img);
		// The 5dp spacing is converted to pixels once per cell.
		int padding = Utils.convertDIP2PX(context, 5);
		// Styling happens only when a cell is created, so setBackgroundColor must be called before
		// the grid creates its cells.
		if (backgroundColor != 0) {
			view.setBackgroundResource(R.drawable.oa_grid_item_bg);
			holder.iconView.setPadding(0, padding * 1, 0, 0);
			if (Constant.ITEM_ICON() == 1) {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				holder.iconView.setLayoutParams(lp);
			}
			holder.titleView.setPadding(0, padding, 0, padding * 1);
		} else
			holder.titleView.setPadding(0, padding, 0, padding);
		holder.numView = (TextView) view.findViewById(R.id.num);
		view.setTag(holder);
		return view;
	}

	private static class ViewHolder {
		TextView titleView;
		ImageView iconView;
		TextView numView;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	@Override
	public void notifyDataSetChanged() {
		// The entries are sorted in place by ascending getIndex before the base refresh, so the
		// order drawn always follows the index.
		Collections.sort(dataList, menuComparator);
		super.notifyDataSetChanged();
	}

	Comparator<MenuItem> menuComparator = new Comparator<MenuItem>() {
		@Override
		public int compare(MenuItem lhs, MenuItem rhs) {
			return lhs.getIndex() - rhs.getIndex();
		}
	};
}
