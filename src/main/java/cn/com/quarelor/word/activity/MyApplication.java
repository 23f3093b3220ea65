/*
 * Static holder of process-wide state for the document module: the context and display metrics set
 * by init, a lazily built five-thread executor, fonts loaded from assets, per-group handler info
 * maps, page and screen sizes, the current mode and the changed and WPS flags. init must run
 * before any method that reads context or handlerPerson, and setFontFace needs that context to
 * list the fonts asset folder. The page adapters store their measured page size here through
 * setPointF, and exit reads the handler info to decide its result.
 */
package cn.com.quarelor.word.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.com.quarelor.word.util.C;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApplication  {
	private static Context context;// 上下文
	private static DisplayMetrics dMetrics;// 屏幕信息

	/** 线程池 */
	private static ExecutorService mExecutorService;

	/**
	 * 当前处理人信息
	 */
	private static Map<String, Map<String, String>> handlerPerson;

	private static PointF pointF;// 页面大小
	private static int paddingTop;// 上边间隔
	private static Bundle parentBundle;
	private static Bundle processParentBundle;
	/** 当前模式 */
	private static C.Mode mMode;
	private static PointF screenPointF;// 屏幕大小
	private static boolean isChanged = false;// 是否修改公文
	private static String appName;
	private static Map<String, Typeface> faceMap;
	// 是否调用的WPS
	private static boolean isWPS = false;

	/**
	 * @return 获取键名为sun的字体 用作主字体
	 */
	public static Typeface getFontFace() {
		// Returns null when fonts were never loaded or no font file with the base name sun was
		// found in the assets.
		if (faceMap != null) {
			if (faceMap.containsKey("sun")) {
				return faceMap.get("sun");
			}
		}
		return null;
	}

	/**
	 * 通过键名获取字体
	 */
	public static Typeface getFontFace(String key) {
		// The key is first mapped through C.fontMap to a font base name; an unmapped or empty
		// name, or one with no loaded typeface, falls back to the sun font.
		String fontName = C.fontMap.get(key);
		if (!TextUtils.isEmpty(fontName)) {
			if (faceMap.containsKey(fontName)) {
				return faceMap.get(fontName);
			}
		}
		return getFontFace();
	}

	/**
	 * 获取所有的字体
	 */
	public static void setFontFace() {
		// Fonts load once: a non-null map means an earlier call already ran, even if that call
		// stopped early on an exception.
		if (faceMap == null) {
			try {
				faceMap = new HashMap<String, Typeface>();
				String[] fileArr = context.getAssets().list("fonts");
				if (fileArr != null) {
					for (String fileName : fileArr) {
						Typeface fFace = Typeface.createFromAsset(
								context.getAssets(), "fonts/" + fileName);
						// The key is the file name up to its first dot, so sun.ttf becomes sun; a
						// name without a dot makes substring throw, the catch below absorbs it,
						// and the fonts already put stay in the map.
						String key = fileName
								.substring(0, fileName.indexOf("."));
						faceMap.put(key, fFace);
					}
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 初始化
	 */
	public static void init(Context context, String signKey) {
		MyApplication.context = context;
		// 获取屏幕信息
		dMetrics = new DisplayMetrics();
		// Each init replaces the handler map, so handler info set before it is dropped.
		handlerPerson = new HashMap<String, Map<String, String>>();
		WindowManager mWm = (WindowManager) MyApplication.context
				.getSystemService(Context.WINDOW_SERVICE);
		mWm.getDefaultDisplay().getMetrics(dMetrics);

		// A pool left from an earlier session is shut down and cleared, so the next getExecutor
		// call builds a fresh one.
		if (mExecutorService != null) {
			mExecutorService.shutdown();
			mExecutorService = null;
		}
		// The signKey argument is what getAppName later returns.
		appName = signKey;

	}

	/** 获取全局上下文环境 */
	public static Context getContext() {
		return context;
	}

	public static DisplayMetrics getDispalyMetrics() {
		// Unlike the metrics taken in init, these are measured again on every call; the context
		// from init must already be set.
		dMetrics = new DisplayMetrics();
		WindowManager mWm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		mWm.getDefaultDisplay().getMetrics(dMetrics);
		return dMetrics;
	}

	/**
	 * 获取线程池
	 */
	public static ExecutorService getExecutor() {
		// Built on first use with five threads; shutDown and init set it back to null so a later
		// call builds a new pool.
		if (mExecutorService == null) {
			mExecutorService = Executors.newFixedThreadPool(5);
		}
		return mExecutorService;
	}

	/**
	 * 关闭线程资源
	 */
	public static void shutDown() {
		if (mExecutorService != null) {
			mExecutorService.shutdown();
			mExecutorService = null;
		}
	}

	/**
	 * 设置当前操作人
	 * 
	 * @param table
	 *            分组键
	 * @param key
	 *            信息键名
	 * @param value
	 *            信息值
	 */
	public static void setHandlerPerson(String table, String key, String value) {
		// The inner map for a group is created on first use, so later calls with the same table
		// write into it, and a repeated key overwrites its value.
		if (!handlerPerson.containsKey(table)) {
			handlerPerson.put(table, new HashMap<String, String>());
		}
		handlerPerson.get(table).put(key, value);
	}

	/**
	 * 获取当前操作人信息
	 * 
	 * @param table
	 *            分组键
	 * @return 操作人信息
	 */
	public static Map<String, String> getCurrentHandler(String table) {
		// Asking for an unknown group creates an empty one, so after init the result is never
		// null.
		if (!handlerPerson.containsKey(table)) {
			handlerPerson.put(table, new HashMap<String, String>());
		}
		return handlerPerson.get(table);

	}

	public static boolean exit() {
		boolean isExit = true;
		// When the module runs through WPS no exit broadcast is sent and false is returned.
		if (!isWPS) {
			// app 启动模式
			if (!handlerPerson.containsKey("relation")) {// 无管理信息
				isExit = true;
			} else {
				// Any value equal to "0" in the relation group makes the result false; with no
				// relation group, or no such value, it stays true, and in both cases the exit
				// broadcast is sent.
				if (handlerPerson.get("relation").containsValue("0")) {
					isExit = false;
				}
			}
			Intent exitIntent = new Intent();
			exitIntent.setAction("cn.com.quarelor.word.exit");
			context.sendBroadcast(exitIntent);
		} else {
			isExit = false;
		}
		return isExit;
	}

	public static PointF getPointF() {
		return pointF;
	}

	public static void setPointF(PointF pointF) {
		MyApplication.pointF = pointF;
	}

	public static int getPaddingTop() {
		return paddingTop;
	}

	public static void setPaddingTop(int paddingTop) {
		MyApplication.paddingTop = paddingTop;
	}

	public static Bundle getParentBundle() {
		return parentBundle;
	}

	public static void setParentBundle(Bundle parentBundle) {
		MyApplication.parentBundle = parentBundle;
	}

	public static Bundle getProcessParentBundle() {
		return processParentBundle;
	}

	public static void setProcessParentBundle(Bundle processParentBundle) {
	    MyApplication.processParentBundle = processParentBundle;
	}

	public static C.Mode getmMode() {
		return mMode;
	}

	public static void setmMode(C.Mode mMode) {
		MyApplication.mMode = mMode;
	}

	public static PointF getScreenPointF() {
		return screenPointF;
	}

	public static void setScreenPointF(PointF screenPointF) {
		MyApplication.screenPointF = screenPointF;
	}

	public static boolean isChanged() {
		return isChanged;
	}

	public static void setChanged(boolean isChanged) {
		MyApplication.isChanged = isChanged;
	}

	public static String getAppName() {
		return appName;
	}

	public static boolean isIsWPS() {
		return isWPS;
	}

	public static void setIsWPS(boolean isWPS) {
		MyApplication.isWPS = isWPS;
	}

}
