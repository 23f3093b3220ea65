package cn.com.quarelor.word.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 批注输入框
 */
public class EditTextView extends EditText {

	public EditTextView(Context context) {
		super(context);
	}

	public EditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
