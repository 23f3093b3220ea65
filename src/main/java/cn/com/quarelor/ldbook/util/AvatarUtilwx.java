/*
 * Displays avatars, group icons and other images in ImageViews through the shared Universal Image
 * Loader, using option sets that cache in memory and on disk, decode as RGB_565, stretch to the
 * view and round corners with a 5-pixel radius. Avatar requests copy a lazily built base set with
 * each call's own default image; the group and grey sets are built once and reused, and local
 * options are rebuilt on every call. The grey set passes loaded bitmaps through grey, and zoomImg
 * scales a bitmap to a given height.
 */
package cn.com.quarelor.ldbook.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.ImageView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.spbook.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class AvatarUtilwx {
	/**
	 * Radius in pixels of every RoundedBitmapDisplayer built in this class.
	 */
	private static final int defaultAvatarRadiusPixels = 5;

	/**
	 * These option sets are built on first use and then shared by every later caller; lightOption is
	 * the base that each getAvatarImageOptions call copies with its own default image.
	 */
	private static DisplayImageOptions lightOption;
	/**
	 * Built on the first getGroupImageOptions call and reused afterwards, so the default image
	 * from that first call stays in place.
	 */
	private static DisplayImageOptions groupOption;
	private static DisplayImageOptions geryOption;

	// 将网络图片处理成灰色
	private static BitmapProcessor bitmapProcessor = new BitmapProcessor() {
		// Acts as the grey set's post-processor: the loader applies it after memory-caching the
		// decoded bitmap and before display, so the greying is repeated each time.
		@Override
		public Bitmap process(Bitmap bitmap) {
			return grey(bitmap);
		}
	};

	/**
	 * Scales both axes by newHeight / height, so a 300x150 source with newHeight 75 gives scale
	 * 0.5 and a 150x75 result. Integer division in the ratio test means only sources at least 11
	 * times wider than tall, such as 2200x200, skip scaling and keep their left half, 1100x200.
	 */
	public static Bitmap zoomImg(Bitmap bm, int newHeight) {
		// 图片源
		Bitmap bitmap = bm;
		// 获取这个图片的宽和高
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 缩放图片的尺寸
		int newWidth = width;
		// 缩放图片的尺寸
		int newHeigt = height;
		float scale = 0f;
		// 计算缩放比例
		scale = (float) newHeight / height;

		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		// setScale below overwrites this scale rather than combining with it, so the wide branch
		// stays unscaled; createBitmap filters bilinearly whenever it does scale.
		matrix.postScale(scale, scale);
		if (width / height > 10) {
			// 超宽图片不缩放，只取左半部分
			matrix.setScale(1, 1);
			newWidth = width / 2;

		}
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, newWidth, newHeigt, matrix, true);

		return newbm;
	}

	/**
	 * Passes straight through to zoomImg; no corner rounding happens here.
	 */
	public static Bitmap zoomAndRoundCorner(Bitmap source, int newHeight) {
		return zoomImg(source, newHeight);
	}

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	public static DisplayImageOptions getAvatarImageOptions(int defaultAvatar, int cornerRadiusPixels) {
		// Built on the first call; every call returns a copy carrying its own default image.
		if (lightOption == null) {
			lightOption = new DisplayImageOptions.Builder().showImageForEmptyUri(defaultAvatar)
					.displayer(new RoundedBitmapDisplayer(defaultAvatarRadiusPixels)).showImageOnFail(defaultAvatar)
					.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		}
		// cloneFrom copies every setting of the base, including the 5-pixel displayer, and only
		// the empty and failure images are swapped, for example to ic_sys_notify for
		// displaySystemAvatar.
		return new DisplayImageOptions.Builder().cloneFrom(lightOption).showImageForEmptyUri(defaultAvatar)
				.showImageOnFail(defaultAvatar).build();
	}

	public static DisplayImageOptions getGroupImageOptions(int defaultAvatar, int cornerRadiusPixels) {
		if (groupOption == null) {
			groupOption = new DisplayImageOptions.Builder().showImageForEmptyUri(defaultAvatar)
					.displayer(new RoundedBitmapDisplayer(defaultAvatarRadiusPixels)).showImageOnFail(defaultAvatar)
					.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		}
		return groupOption;
	}

	/**
	 * Built fresh on every call, so the defaultAvatar given is the one used.
	 */
	public static DisplayImageOptions getLocalImageOptions(int defaultAvatar, int cornerRadiusPixels) {
		return new DisplayImageOptions.Builder().showImageForEmptyUri(defaultAvatar)
				.displayer(new RoundedBitmapDisplayer(defaultAvatarRadiusPixels)).showImageOnFail(defaultAvatar)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	public static DisplayImageOptions getGreyAvatarImageOptions(int defaultAvatar, int cornerRadiusPixels) {
		if (geryOption == null) {
			// Same settings as the group set plus bitmapProcessor as post-processor.
			geryOption = new DisplayImageOptions.Builder().showImageForEmptyUri(defaultAvatar)
					.showImageOnFail(defaultAvatar).cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(defaultAvatarRadiusPixels))
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).postProcessor(bitmapProcessor).build();
		}
		return geryOption;
	}

	/**
	 * A null or empty url shows people_icon instead of starting a load.
	 */
	public static void displayAvatar(String url, ImageView imageView) {
		getImageLoader().displayImage(url, imageView,
				getAvatarImageOptions(R.drawable.people_icon, defaultAvatarRadiusPixels));
	}

	public static void displayGroupAvatar(String url, ImageView imageView) {
		// For url "x.png" the request is getFileBaseUrl(0) followed by "postdata/x.png", so the
		// base has to end with a slash for the path to join.
		getImageLoader().displayImage(MyApp.getInstance().getFileBaseUrl(0) + String.format("postdata/%s", url),
				imageView, getGroupImageOptions(R.drawable.group_icon, defaultAvatarRadiusPixels));
	}

	public static void displayGroup9Avatar(String pid, ImageView imageView) {
		// The address is the fixed groupIcon prefix with pid appended, so pid 42 gives an address
		// ending in groupIcon/42.
		getImageLoader().displayImage("http://media.example:10001/static/groupIcon/" + pid, imageView,
				getGroupImageOptions(R.drawable.group_icon, defaultAvatarRadiusPixels));
	}

	/**
	 * 变灰
	 * 
	 * @param url
	 */
	public static void displayGreyAvatar(String url, ImageView imageView) {
		// Goes through the grey set, so the loaded bitmap is desaturated by grey before display.
		getImageLoader().displayImage(url, imageView,
				getGreyAvatarImageOptions(R.drawable.people_icon_gray, defaultAvatarRadiusPixels));
	}

	public static void displaySystemAvatar(String url, ImageView imageView) {
		getImageLoader().displayImage(url, imageView,
				getAvatarImageOptions(R.drawable.ic_sys_notify, defaultAvatarRadiusPixels));
	}

	public static void displayLoaclAvatar(int imgId, ImageView imageView) {
		getImageLoader().displayImage("drawable://" + imgId, imageView,
				getAvatarImageOptions(R.drawable.people_icon, defaultAvatarRadiusPixels));
		// Setting the same resource directly after the request lets the view show it without
		// waiting for the loader.
		imageView.setImageResource(imgId);
	}

	public static void displayGroupLoaclAvatar(int drawableId, ImageView imageView) {
		// With no options argument the loader's configured defaults apply, so no 5-pixel rounding
		// is added here.
		getImageLoader().displayImage("drawable://" + drawableId, imageView);
	}

	public static void displayGreyLoaclAvatar(int imgId, ImageView imageView) {
		// The grey icon only serves as the empty and failure image; imgId itself gets no grey
		// processing.
		getImageLoader().displayImage("drawable://" + imgId, imageView,
				getAvatarImageOptions(R.drawable.people_icon_gray, defaultAvatarRadiusPixels));
		imageView.setImageResource(imgId);
	}

	/**
	 * 显示登录的本地默认界面
	 */
	public static void displayLoginLocalIcon(ImageView imageView) {
		getImageLoader().displayImage("drawable://" + R.drawable.base_avatar, imageView);
	}

	public static void displayLoginIcon(String url, ImageView imageView) {
		getImageLoader().displayImage(url, imageView,
				getLocalImageOptions(R.drawable.base_avatar, defaultAvatarRadiusPixels));
	}

	public static void displaySettingLocalIcon(ImageView imageView) {
		getImageLoader().displayImage("drawable://" + R.drawable.people_icon, imageView);
	}

	public static void displaySettingIcon(String url, ImageView imageView) {
		getImageLoader().displayImage(url, imageView,getLocalImageOptions(R.drawable.people_icon, 0));
	}

	public static void displayNotifyImg12(String url, ImageView imageView) {
		// Built on every call with only a loading placeholder, so no empty-URI or failure image is
		// set.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_img)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).displayer(new RoundedBitmapDisplayer(5)).build();
		getImageLoader().displayImage(url, imageView, options);

	}

	/**
	 * 将彩色图转换为灰度图
	 * 
	 * @param bitmap
	 *            位图
	 * @return 返回转换好的位图
	 */
	public static Bitmap grey(Bitmap bitmap) {
		// Draws the source onto a new bitmap of the same size through a saturation-0 colour
		// matrix, turning each pixel grey and leaving the source untouched.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// RGB_565 has no alpha channel, so any transparency in the source is lost.
		Bitmap faceIconGreyBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(faceIconGreyBitmap);
		Paint paint = new Paint();
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0);
		ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
		paint.setColorFilter(colorMatrixFilter);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return faceIconGreyBitmap;
	}

}
