/*
 * An input connection that hands text committed by the input method to a TextCommitListener when
 * one is set, and otherwise writes it to the target view as usual.
 */
package cn.com.quarelor.ldbook.widget;

import android.view.View;
import android.view.inputmethod.BaseInputConnection;

/**
 * 输入连接：输入法提交的文字先交给监听者，没有监听者时照常写入输入框。
 */
public class InputView extends BaseInputConnection {

	private TextCommitListener listener;

	public InputView(View targetView, boolean fullEditor) {
		super(targetView, fullEditor);
	}

	public void setTextCommitListener(TextCommitListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {
		// While a listener is set, the committed text goes only to the listener and is not
		// inserted.
		if (listener != null) {
			listener.onCommit(text);
			return true;
		}
		return super.commitText(text, newCursorPosition);
	}
}
