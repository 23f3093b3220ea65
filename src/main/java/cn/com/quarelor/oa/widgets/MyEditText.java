/*
 * An EditText that reports a Back key release to a KeyBackListener before the input method handles
 * it. The event still goes on to the default handling afterwards.
 */
package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import cn.com.quarelor.oa.listener.KeyBackListener;

public class MyEditText extends EditText {
	private KeyBackListener listener;
	
	public MyEditText(Context context) {
		super(context);
	}

	public MyEditText(Context context,AttributeSet attr){
		super(context,attr);
	}
	
	public void setOnKeyBackListener(KeyBackListener l){
		this.listener = l;
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (listener != null) {
			// Only ACTION_UP is reported, so the listener fires once per Back press.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
				listener.onKey(keyCode, event);
			}
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
