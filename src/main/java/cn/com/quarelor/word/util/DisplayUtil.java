/*
 * Static helpers with no state of their own: dip, sp and px conversion from the application's
 * display metrics, the page-to-web scale, string preferences, date strings, vector rotation,
 * bitmap sampling, tinting and saving, and rendering the non-erased shapes of a history to a
 * cropped image file.
 */
package cn.com.quarelor.word.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Base64;
import android.util.DisplayMetrics;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 屏幕尺寸换算、图片处理、日期和本地设置
 */
public class DisplayUtil {
	private static final String PREFS = "word_prefs";
	/** 网页端页面宽度, 本地坐标按它换算 */
	private static final float WEB_WIDTH = 1024f;

	private static DisplayMetrics metrics() {
		return MyApplication.getContext().getResources().getDisplayMetrics();
	}

	public static int convertDIP2PX(float dip) {
		// Adding 0.5 before the cast rounds half up: 3 dip at density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dip * metrics().density + 0.5f);
	}

	public static float convertDIP2PXF(float dip) {
		return dip * metrics().density;
	}

	public static int convertPX2DIP(int px) {
		return (int) (px / metrics().density + 0.5f);
	}

	public static int dip2px(float dip) {
		return convertDIP2PX(dip);
	}

	public static int sp2px(float sp) {
		return (int) (sp * metrics().scaledDensity + 0.5f);
	}

	/** 本地页面宽度 -> 网页端宽度(1024)的比例, x 与 y 相同 */
	public static float getScaleXLocalToWeb() {
		PointF page = MyApplication.getPointF();
		// Uses the page width when it is known and positive, else the screen width; a 512 px page
		// gives 1024 / 512 = 2.
		float width = page != null && page.x > 0 ? page.x : metrics().widthPixels;
		return WEB_WIDTH / width;
	}

	public static float getScaleYLocalToWeb() {
		return getScaleXLocalToWeb();
	}

	/** 厘米 -> 像素 */
	public static float stampCm2Px(int cm, int dpi) {
		// 2.54 cm per inch; cm * dpi is multiplied as ints first, so 4 cm at 300 dpi gives 1200 /
		// 2.54 ≈ 472.4 px.
		return cm * dpi / 2.54f;
	}

	public static String getPrefs(String key) {
		return prefs().getString(key, "");
	}

	public static void putPrefs(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	private static SharedPreferences prefs() {
		return MyApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	public static String getCurrentDateSecond() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/** 批示时间, 如 2024年5月6日 */
	public static String getCommentCurrentDate() {
		return new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(new Date());
	}

	/** yyyy-MM-dd HH:mm:ss -> yyyy-MM-dd HH:mm; 不能解析的原样返回 */
	public static String formatDateString(String date) {
		try {
			// parse ignores text after the seconds, so any such tail is dropped from the output.
			Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date);
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(d);
		} catch (Exception e) {
			return date;
		}
	}

	/**
	 * 向量(px, py)旋转 ang 弧度; isChLen 为 true 时长度改为 newLen (画箭头用)
	 */
	public static float[] rotateVec(float px, float py, double ang, boolean isChLen, double newLen) {
		// Standard 2D rotation: (1, 0) turned by π/2 becomes (0, 1), and with newLen 5 becomes (0,
		// 5).
		double vx = px * Math.cos(ang) - py * Math.sin(ang);
		double vy = px * Math.sin(ang) + py * Math.cos(ang);
		if (isChLen) {
			double d = Math.sqrt(vx * vx + vy * vy);
			if (d != 0) {
				vx = vx / d * newLen;
				vy = vy / d * newLen;
			}
		}
		return new float[]{(float) vx, (float) vy};
	}

	public static BitmapFactory.Options getBitmapOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return options;
	}

	/** 按屏幕像素数限制解码大小 */
	public static Bitmap decodeFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		DisplayMetrics dm = metrics();
		// Limits the decoded pixel count to the screen's; minSideLength -1 means no side limit.
		options.inSampleSize = computeSampleSize(options, -1, dm.widthPixels * dm.heightPixels);
		return BitmapFactory.decodeFile(path, options);
	}

	public static int getMaxNumOfPixels(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return dm.widthPixels * dm.heightPixels;
	}

	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// lower = ceil(sqrt(w * h / maxNumOfPixels)) is the least whole step keeping the pixel
		// count within the limit, or 1 without one; upper is the step allowed by minSideLength, or
		// 128 when it is -1.
		int lower = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upper = minSideLength == -1 ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		// Example: a 4000 × 3000 image with a 1920 × 1080 limit gives lower = ceil(sqrt(12000000 /
		// 2073600)) = 3, and with no side limit size = 3.
		int size = upper < lower ? lower : (maxNumOfPixels == -1 && minSideLength == -1 ? 1 : (minSideLength == -1 ? lower : upper));
		// Steps up to 8 round up to a power of two (3 becomes 4); larger ones round up to a
		// multiple of 8 (10 becomes 16).
		if (size <= 8) {
			int r = 1;
			while (r < size) {
				r <<= 1;
			}
			return r;
		}
		return (size + 7) / 8 * 8;
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Doubles while both halved sides still reach the request: 4000 × 3000 asked for 1000 ×
		// 1000 gives 2, since 4 would leave a height of 750.
		while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/** base64 图片, 不透明的像素染成 color */
	public static Bitmap base64ToBitmap(String data, int color) {
		byte[] bytes = Base64.decode(data, Base64.DEFAULT);
		Bitmap src = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
		int w = out.getWidth(), h = out.getHeight();
		int[] pixels = new int[w * h];
		out.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			// 白色与透明部分去掉, 其余为印章颜色
			if (Color.alpha(p) == 0 || (Color.red(p) > 200 && Color.green(p) > 200 && Color.blue(p) > 200)) {
				pixels[i] = Color.TRANSPARENT;
			} else {
				// Every kept pixel takes color exactly, alpha included, so partly transparent
				// non-white edges become solid.
				pixels[i] = color;
			}
		}
		out.setPixels(pixels, 0, w, 0, 0, w, h);
		src.recycle();
		return out;
	}

	/**
	 * 图片按比例缩放后存为 PNG; 缩放时原图被回收, 返回缩放后的图
	 */
	public static Bitmap creatImageFileByBitmap(Bitmap bitmap, float scaleX, float scaleY, String path) {
		Bitmap out = bitmap;
		if (scaleX != 1 || scaleY != 1) {
			Matrix matrix = new Matrix();
			matrix.postScale(scaleX, scaleY);
			out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			if (out != bitmap) {
				bitmap.recycle();
			}
		}
		return saveBitmap2Img(out, path) ? out : null;
	}

	public static boolean saveBitmap2Img(Bitmap bitmap, String path) {
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			FileOutputStream out = new FileOutputStream(file);
			// Only a .jpg ending, in any case, gives JPEG; every other path is PNG, where the
			// quality 100 has no effect.
			bitmap.compress(path.toLowerCase(Locale.US).endsWith(".jpg") ? Bitmap.CompressFormat.JPEG
					: Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 把笔迹画到透明图上(按 scale 缩放)存为 PNG; 没有笔迹时返回 false */
	public static boolean generateImage(ShapesHistory history, float scale, String path) {
		RectF bounds = null;
		for (Shape shape : history.getShapes()) {
			// Erased shapes and shapes without a size add nothing to the bounds.
			if (shape.isErased() || shape.getShapeSize() == null) {
				continue;
			}
			if (bounds == null) {
				bounds = new RectF(shape.getShapeSize());
			} else {
				bounds.union(shape.getShapeSize());
			}
		}
		// An all-erased history, or bounds with zero width or height, writes no file.
		if (bounds == null || bounds.width() <= 0 || bounds.height() <= 0) {
			return false;
		}
		// The bitmap spans from the origin to the scaled right and bottom edges plus 1 px;
		// example: bounds (10, 20, 110, 70) at scale 2 give 221 × 141.
		Bitmap bitmap = Bitmap.createBitmap((int) (bounds.right * scale) + 1, (int) (bounds.bottom * scale) + 1,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (Shape shape : history.getShapes()) {
			if (!shape.isErased()) {
				shape.draw(canvas, scale);
			}
		}
		// The example then crops a 200 × 100 region from (20, 40); Math.max keeps each side at
		// least 1 px.
		Bitmap crop = Bitmap.createBitmap(bitmap, (int) (bounds.left * scale), (int) (bounds.top * scale),
				Math.max(1, (int) (bounds.width() * scale)), Math.max(1, (int) (bounds.height() * scale)));
		return saveBitmap2Img(crop, path);
	}
}
