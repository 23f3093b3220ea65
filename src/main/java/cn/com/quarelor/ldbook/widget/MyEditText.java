/*
 * An EditText that swaps in an InputView as its keyboard input connection and hands it the
 * TextCommitListener stored here. The listener is read only when a connection is created. A
 * listener set after the keyboard has connected reaches only later connections. A touch makes the
 * field focusable in touch mode before normal touch handling runs.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class MyEditText extends EditText {
	private TextCommitListener listener;
	
	
	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		return super.onKeyPreIme(keyCode, event);
	}
	public void setTextCommitListener(TextCommitListener listener) {
		this.listener = listener;
	}	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputView tInputView = new InputView(this, false);
		tInputView.setTextCommitListener(listener);
		return tInputView;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		setFocusableInTouchMode(true);
		return super.onTouchEvent(event);
	}
	
	

}
