/*
 * A TextView that turns smiley codes in text into smiley images through Smilies.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.com.quarelor.ldbook.util.Smilies;

/**
 * 显示带表情的文本：setGifText 把表情编码换成表情图片
 */
public class TextViewEx extends TextView {

	public TextViewEx(Context context) {
		super(context);
	}

	public TextViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifText(String text) {
		// A null text is shown as empty instead of being passed on.
		setText(Smilies.toSpannable(text == null ? "" : text, getContext(), this));
	}
}
