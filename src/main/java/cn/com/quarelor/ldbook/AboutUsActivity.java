/*
 * Shows an about screen in one of two modes, chosen by the title passed in the launching intent.
 * When the title equals the sysm string, a text view shows the package's version code and version
 * name, with that version text tinted red, followed by usage text. Otherwise a web view loads a
 * bundled HTML page. The same title feeds the title bar, and getBarTitle returns null until
 * onCreate has read the extra.
 */
package cn.com.quarelor.ldbook;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.spbook.R;

public class AboutUsActivity extends BaseActivity implements ConfigureTitleBar {

	private WebView webView;
	private String title;

	/**
	 * Reads versionCode from this app's own package info, falling back to 0 when the lookup throws
	 * NameNotFoundException.
	 */
	private int getVersionCode(Context ctx) {
		int versionCode = 0;
		try {
			// ---get the package info---
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi;
			pi = pm.getPackageInfo(ctx.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}

		return versionCode;
	}

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	private String getVersionString(Context ctx) {
		// Empty string is what the caller gets when the package lookup fails.
		String version = "";
		try {
			PackageManager packManager = ctx.getPackageManager();
			PackageInfo packInfo = packManager.getPackageInfo(
					ctx.getPackageName(), 0);
			version = packInfo.versionName;
			return version;
		} catch (NameNotFoundException e) {
			return version;
		}
	}

	/**
	 * Wraps all of content but colors only the characters from start (inclusive) to end
	 * (exclusive) with color c; the exclusive-exclusive flag keeps text inserted at either edge
	 * from taking the color.
	 */
	public SpannableString getForegroundColorSpan(String content, int start,
			int end, int c) {
		SpannableString spannableString = new SpannableString(content);
		spannableString.setSpan(new ForegroundColorSpan(c), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);

		title = getIntent().getStringExtra("title");
		webView = (WebView) findViewById(R.id.content);
		TextView input_edit = (TextView) findViewById(R.id.input_edit);

		// A null or differing title falls through to the web page branch.
		if (getResources().getString(R.string.sysm).equals(title)) {
			input_edit.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);

			// For example, versionCode 12 and versionName 1.2.0 give "12 - 1.2.0".
			String versonId = getVersionCode(this) + " - "
					+ getVersionString(this);
			String c = getResources().getString(R.string.nowversion)
					+ "："
					+ versonId;
			c += "\n\n" + getText(R.string.use_desc);
			// The red span starts at index 6 and runs for versonId's length, so it covers exactly
			// the version text only when the nowversion label plus the full-width colon is six
			// characters long.
			input_edit.setText(getForegroundColorSpan(c, 6, 6 + versonId
					.length(), Color.RED));
		} else {
			input_edit.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);

			webView.loadUrl("file:///android_asset/about_us.html");
		}

	}

	/**
	 * The left bar item carries only the back icon, and getRight returns null, so the right side
	 * stays empty.
	 */
	@Override
	public BarItem getLeft() {
		BarItem barItem = new BarItem();
		barItem.drawable = R.drawable.back;
		return barItem;
	}

	@Override
	public String getBarTitle() {
		return title;
	}

	@Override
	public BarItem getRight() {
		return null;
	}
}
