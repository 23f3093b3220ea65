/*
 * A ProgressBar built with the platform's horizontal style attribute, so it draws a bar rather
 * than a spinner.
 */
package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** Horizontal progress bar (progress of batch handling). */
public class NumberProgressBar extends ProgressBar {

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}
}
