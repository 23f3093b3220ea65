/*
 * A dialog that shows a spinner with a text message beside it, laid out horizontally. It is
 * created through createDialog and filled through setMessage.
 */
package cn.com.quarelor.ldbook.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带转圈和提示文字的等待框
 */
public class CustomProgressDialog extends Dialog {

    private TextView messageView;

    /**
     * The constructor is private, so createDialog is the only way to build one; the layout is
     * complete before setMessage can be called.
     */
    private CustomProgressDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        layout.addView(messageView);
        setContentView(layout);
        // A touch outside the dialog does not close it.
        setCanceledOnTouchOutside(false);
    }

    public static CustomProgressDialog createDialog(Context context) {
        return new CustomProgressDialog(context);
    }

    /**
     * Returns the dialog itself, so setMessage can be chained after createDialog.
     */
    public CustomProgressDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }
}
