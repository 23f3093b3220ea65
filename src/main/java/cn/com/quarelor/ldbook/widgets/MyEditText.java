/*
 * An EditText that tells its listener when the back key is released while the input method is
 * showing, the key that hides the soft keyboard.
 */
package cn.com.quarelor.ldbook.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 输入框：软键盘被返回键收起时通知 OnFinishComposingListener
 */
public class MyEditText extends EditText {

    public interface OnFinishComposingListener {
        void finishComposing();
    }

    private OnFinishComposingListener listener;

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFinishComposingListener(OnFinishComposingListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release of the back key counts, so each press reports once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && listener != null) {
            listener.finishComposing();
        }
        // The key still goes to the default handling, so the keyboard closes as usual.
        return super.onKeyPreIme(keyCode, event);
    }
}
