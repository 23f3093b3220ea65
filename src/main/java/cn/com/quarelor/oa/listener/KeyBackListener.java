package cn.com.quarelor.oa.listener;

import android.view.KeyEvent;

/** Told of the key an edit box got before the input method took it. */
public interface KeyBackListener {

	void onKey(int keyCode, KeyEvent event);
}
