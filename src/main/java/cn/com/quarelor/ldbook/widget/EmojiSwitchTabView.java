/*
 * A LinearLayout subclass whose two constructors only pass through to the parent; it declares
 * protected context and string-array fields.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class EmojiSwitchTabView extends LinearLayout {
	protected Context mContext;

	protected String[] stringArray;

	public EmojiSwitchTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiSwitchTabView(Context context) {
		super(context);
	}


}
