/*
 * Static helpers for an Android app: a network check and short toasts through one shared context,
 * opening a file in another app by the MIME type of its extension, turning Chinese text into
 * lowercase toneless pinyin, checking a password's shape, and sizing a ListView to its full
 * content height. The shared context is set by constructing an instance, and each later
 * construction replaces it. Until then, haveInternet returns false and showToast does nothing.
 */
package cn.com.quarelor.ldbook.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import java.io.File;
import java.util.regex.Pattern;

/**
 * 常用帮助方法：网络状态、打开文件、汉字全拼、密码规则。MyApp 创建时传入应用上下文。
 */
public class UtilsHelper {

	/** 图文混排消息中的图片段：[img]缩略图||大图[/img] */
	public static final Pattern MSG_MIX_PATTERN = Pattern.compile("\\[img\\](.*?)\\[/img\\]");

	private static Context sContext;

	public UtilsHelper(Context context) {
		// Prefers the application context, so the static field does not keep an Activity alive. It
		// falls back to the given context only when that is null.
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** 是否有可用网络 */
	public static boolean haveInternet() {
		// No instance has been built yet, so there is no context to ask and the answer is false.
		if (sContext == null) return false;
		ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showToast(String msg) {
		if (sContext != null) {
			Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/** 用能处理该类型的应用打开文件 */
	public static void openFile(Context context, String fileName, File file) {
		String ext = FileUtil.getFileType(fileName);
		// An unknown extension gives null, and the intent then uses the wildcard type so any
		// viewer may offer itself.
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
		}
	}

	/** 汉字转全拼（小写，无声调），其他字符原样保留 */
	public static String getFullSpell(String chinese) {
		if (chinese == null) return "";
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (char c : chinese.toCharArray()) {
			String[] py = null;
			// Characters up to 128 are only lowercased, with no lookup. A character with several
			// readings keeps its first one, and one with no reading is kept lowercased, so "张三A"
			// becomes "zhangsana".
			if (c > 128) {
				try {
					py = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (Exception e) {
					py = null;
				}
			}
			if (py != null && py.length > 0) {
				sb.append(py[0]);
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}

	/** 密码 8 到 16 位，须同时含字母和数字 */
	public static boolean checkPassword(String password) {
		// Each lookahead only needs to match somewhere, and the whole string must be 8 to 16
		// characters of any kind. So "abc12345" passes, "abcdefgh" fails for lack of a digit, and
		// "ab1" fails on length.
		return password != null && password.matches("^(?=.*[0-9])(?=.*[A-Za-z]).{8,16}$");
	}

	/** 让 ListView 的高度等于所有条目的高度之和（放在 ScrollView 中时用） */
	public static void getListViewSize(ListView listView, Context context) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) return;
		int total = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// Measuring with 0, 0 means unspecified on both axes, so each freshly built row
			// reports its natural height.
			item.measure(0, 0);
			total += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) return;
		// Dividers sit only between rows, so three 50 px rows with a 2 px divider give 150 + 2 * 2
		// = 154. With no layout params the list is left unchanged.
		params.height = total + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
