/*
 * Fills a three-column tool grid. Each cell is sized from the display width, shows a BarItem's
 * icon and title, and decodes the icon on a background task. A transparent LoadedDrawable placed
 * in the ImageView points back to the task loading it. cancelPotentialLoad and onPostExecute both
 * read that link, so a recycled cell drops a load that is no longer wanted and never shows a stale
 * bitmap. One tool also gets a badge while a given package is missing from the device.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.widget.CustomButton;
import cn.com.quarelor.spbook.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ToolNewGridAdapter extends EnhancedAdapter<BarItem> {

	/**
	 * Kept so the background task and the package lookup can use the constructor's context.
	 */
	private Context context;

	public ToolNewGridAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void bindView(View view, Context context, int position) {

		ViewHolder vHolder = (ViewHolder) view.getTag();
		BarItem item = getItem(position);

		try {
			// A load starts only when the view has no task for this same resource. The placeholder
			// is set before execute so that later calls can find the task through the view.
			if (cancelPotentialLoad(item.drawable, vHolder.imgView)) {
				AsyncLoadImageTask loadImageTask = new AsyncLoadImageTask(
						vHolder.imgView);
				LoadedDrawable loadedDrawable = new LoadedDrawable(
						loadImageTask);
				vHolder.imgView.setImageDrawable(loadedDrawable);
				loadImageTask.execute(position);
			}
		} catch (Exception e) {

		}
		// The resource is also set directly, so the icon appears even if the background load fails
		// or is skipped. Any exception from starting the load is ignored above.
		vHolder.imgView.setImageResource(item.drawable);
		vHolder.titleView.setText(item.title);
		// The badge is shown only for the zwwg_new tool, and only while the package
		// "cn.com.quarelor.word" is not installed.
		if (item.drawable == R.drawable.zwwg_new) {
			if (isAppInstalled("cn.com.quarelor.word")) {
				vHolder.wazImg.setVisibility(View.GONE);
			} else {
				vHolder.wazImg.setVisibility(View.VISIBLE);
				vHolder.wazImg.setImageResource(R.drawable.waz_new);
			}
		} else {
			vHolder.wazImg.setVisibility(View.GONE);
		}

		// Cells from position 26 onward are made INVISIBLE rather than GONE, so they keep their
		// grid space but show nothing.
		if (position > 25) {
			vHolder.rightView.setVisibility(View.INVISIBLE);
			vHolder.imgView.setVisibility(View.INVISIBLE);
			vHolder.titleView.setVisibility(View.INVISIBLE);

		} else {
			vHolder.bottomView.setVisibility(View.VISIBLE);
			vHolder.rightView.setVisibility(View.VISIBLE);
			vHolder.imgView.setVisibility(View.VISIBLE);
			vHolder.titleView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Returns true when the package manager knows the given package name, and false when the
	 * lookup throws NameNotFoundException.
	 */
	private boolean isAppInstalled(String uri) {
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.tool_new_row, null);
		ViewHolder vHolder = new ViewHolder();
		vHolder.imgView = (CustomButton) convertView.findViewById(R.id.img);
		vHolder.bottomView = convertView.findViewById(R.id.bottomView);
		vHolder.rightView = convertView.findViewById(R.id.rightView);
		vHolder.wazImg = (ImageView) convertView.findViewById(R.id.wazImg);
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		// Each cell is one third of the screen width. For a width of 1080 px, cells are 360 px
		// wide, the bottom divider is 360 px long and the right divider is 360 px plus 20 dp tall.
		int width = wm.getDefaultDisplay().getWidth();
		RelativeLayout.LayoutParams paramsRight = new RelativeLayout.LayoutParams(
				Utils.convertDIP2PX(context, 1), width / 3
						+ Utils.convertDIP2PX(context, 20));
		RelativeLayout.LayoutParams paramsBottom = new RelativeLayout.LayoutParams(
				width / 3, Utils.convertDIP2PX(context, 1));
		vHolder.rightView.setLayoutParams(paramsRight);
		vHolder.bottomView.setLayoutParams(paramsBottom);

		// The icon is a square of one third of the width minus 60 dp, placed 30 dp from the left
		// and top. Since 30 + 30 = 60, it sits centred horizontally in the cell.
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				width / 3 - Utils.convertDIP2PX(context, 60), width / 3
						- Utils.convertDIP2PX(context, 60));
		params2.leftMargin = Utils.convertDIP2PX(context, 30);
		params2.topMargin = Utils.convertDIP2PX(context, 30);
		vHolder.imgView.setLayoutParams(params2);
		vHolder.titleView = (TextView) convertView.findViewById(R.id.title);
		convertView.setTag(vHolder);
		return convertView;
	}

	/**
	 * 异步加载图片
	 */
	private class AsyncLoadImageTask extends AsyncTask<Integer, Void, Bitmap> {

		/**
		 * Stays -1 until doInBackground reads the resource id, so a task that is queued but not
		 * yet running never matches a resource in cancelPotentialLoad.
		 */
		private int drawable = -1;

		/**
		 * Held weakly so a pending task does not keep a recycled or discarded view alive.
		 */
		private final WeakReference<ImageView> imageViewReference;

		public AsyncLoadImageTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			// Reads the item at the given position from the adapter's list, then decodes that
			// resource's raw stream. The stream is closed in finally even if decoding throws.
			drawable = (dataList.get(params[0])).drawable;
			InputStream is = context.getResources().openRawResource(drawable);
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {

			// A cancelled task passes on null instead of its bitmap.
			if (isCancelled()) {
				bitmap = null;
			}

			if (imageViewReference != null) {
				ImageView imageView = imageViewReference.get();
				// The bitmap is applied only if this task is still the one linked through the
				// view's placeholder. If the view was collected, the lookup returns null and
				// nothing is set.
				AsyncLoadImageTask loadImageTask = getAsyncLoadImageTask(imageView);
				if (this == loadImageTask) {
					imageView.setImageBitmap(bitmap);
					imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}
			}
			super.onPostExecute(bitmap);
		}

	}

	private static class ViewHolder {
		CustomButton imgView;
		TextView titleView;
		View bottomView;
		View rightView;
		ImageView wazImg;

	}

	/**
	 * 根据ID判断是否下载同一个资源
	 * 
	 * @param drawable
	 * @param imageView
	 * @return false:同一个，不需要取消，true:新资源
	 */
	private boolean cancelPotentialLoad(int drawable, ImageView imageView) {
		AsyncLoadImageTask loadImageTask = getAsyncLoadImageTask(imageView);

		if (loadImageTask != null) {
			int bitmapId = loadImageTask.drawable;
			if (bitmapId == -1 || bitmapId != drawable) {
				loadImageTask.cancel(true);
			} else {
				// 同一个任务，不需要再重新下载
				return false;
			}
		}
		// 新任务，需要下载
		return true;
	}

	/**
	 * 使其可以取消
	 * 
	 * 使用这些图片加载到一个ImageView的一个特殊的Drawable子类
	 * 
	 */
	public static class LoadedDrawable extends ColorDrawable {

		/**
		 * A weak link, so the placeholder does not keep a finished or cancelled task in memory.
		 */
		private final WeakReference<AsyncLoadImageTask> loadImageTaskReference;

		public LoadedDrawable(AsyncLoadImageTask loadImageTask) {
			super(Color.TRANSPARENT);
			loadImageTaskReference = new WeakReference<AsyncLoadImageTask>(
					loadImageTask);
		}

		public AsyncLoadImageTask getLoadImageTask() {
			return loadImageTaskReference.get();
		}
	}

	/**
	 * 获取与显示与该ImageView的异步任务
	 * 
	 * @param imageView
	 *            目标ImageView
	 * @return 与ImageView关联的异步任务
	 */
	private AsyncLoadImageTask getAsyncLoadImageTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof LoadedDrawable) {
				LoadedDrawable loadedDrawable = (LoadedDrawable) drawable;
				return loadedDrawable.getLoadImageTask();
			}
		}
		return null;
	}

}
