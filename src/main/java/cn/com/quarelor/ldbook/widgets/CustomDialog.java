/*
 * Builds a themed dialog from one fixed layout with either a single button or two buttons. The
 * Builder inflates the layout in its constructor. The setters only record text, listeners, a
 * message or a content view. A create method then shows the matching button row, wires listeners
 * and texts, and calls the private create to fill the body and set cancel rules. Setter values are
 * read only at that moment, so every setter must be called before a create method. Each Builder
 * holds one dialog and one layout, and every create method returns that same dialog.
 */
package cn.com.quarelor.ldbook.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.spbook.R;

public class CustomDialog extends Dialog{

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private String positiveButtonText;
        private View.OnClickListener positiveButtonClickListener;
        private String message;
        private View contentView;
        private CustomDialog dialog;
        private View layout;

        public Builder(Context context) {
            // The dialog gets the Dialog style, and create later passes this same layout to
            // setContentView.
            dialog = new CustomDialog(context, R.style.Dialog);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = inflater.inflate(R.layout.dialog_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog content view
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button text and its listener
         */
        public Builder setPositiveButton(String positiveButtonText,
                View.OnClickListener listener) {
            this.positiveButtonText =positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        private String negativeButtonText;
        private View.OnClickListener negativeButtonClickListener;

        /**
         * Set the negative button text and its listener
         */
        public Builder setNegativeButton(String negativeButtonText,
                View.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Set the Dialog button
         */
        public Builder setSingleButton(String singleButtonText,
                                         View.OnClickListener listener) {
            this.singleButtonText = singleButtonText;
            this.singleButtonClickListener = listener;
            return this;
        }

        private String singleButtonText;
        private View.OnClickListener singleButtonClickListener;

        /**
         * header is a drawable resource shown above the message text. Its bounds must be set first
         * because setCompoundDrawables draws a drawable using the bounds it already has.
         */
        public CustomDialog createSingleButtonDialog(Context context, int header) {
            showSingleButton();
            layout.findViewById(R.id.singleButton).setOnClickListener(
                    singleButtonClickListener);
            Drawable dra= context.getResources().getDrawable(header);
            dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
            TextView padding=(TextView) layout.findViewById(com.dalong.recordlib.R.id.message);
            padding.setCompoundDrawables(null, dra, null, null);
            // A null text gives an empty label rather than leaving the layout's own text in place.
            if (singleButtonText != null) {
                ((Button) layout.findViewById(R.id.singleButton))
                        .setText(singleButtonText);
            } else {
                ((Button) layout.findViewById(R.id.singleButton))
                        .setText("");
            }
            create();
            return dialog;
        }

        /**
         * default two button dialog
         */
        public CustomDialog createTwoButtonDialog() {
            // The buttons do not dismiss the dialog by themselves; any closing has to happen in
            // the supplied listeners.
            showTwoButton();
            layout.findViewById(R.id.positiveButton).setOnClickListener(
                    positiveButtonClickListener);
            layout.findViewById(R.id.negativeButton).setOnClickListener(
                    negativeButtonClickListener);
            if (positiveButtonText != null) {
                ((Button) layout.findViewById(R.id.positiveButton))
                        .setText(positiveButtonText);
            } else {
                ((Button) layout.findViewById(R.id.positiveButton))
                        .setText("");
            }
            if (negativeButtonText != null) {
                ((Button) layout.findViewById(R.id.negativeButton))
                        .setText(negativeButtonText);
            } else {
                ((Button) layout.findViewById(R.id.negativeButton))
                        .setText("");
            }
            create();
            return dialog;
        }

        /**
         * two button dialog with different color,logo
         */
        public CustomDialog createTwoButtonDialog(int poresouse,
                int neporesouse, int resouse) {
            showTwoButton();
            ((ImageView) layout.findViewById(R.id.logo))
                    .setImageResource(resouse);
            layout.findViewById(R.id.positiveButton).setBackgroundResource(
                    poresouse);
            layout.findViewById(R.id.negativeButton).setBackgroundResource(
                    neporesouse);
            layout.findViewById(R.id.positiveButton).setOnClickListener(
                    positiveButtonClickListener);
            layout.findViewById(R.id.negativeButton).setOnClickListener(
                    negativeButtonClickListener);
            if (positiveButtonText != null) {
                ((Button) layout.findViewById(R.id.positiveButton))
                        .setText(positiveButtonText);
            } else {
                ((Button) layout.findViewById(R.id.positiveButton))
                        .setText("");
            }
            if (negativeButtonText != null) {
                ((Button) layout.findViewById(R.id.negativeButton))
                        .setText(negativeButtonText);
            } else {
                ((Button) layout.findViewById(R.id.negativeButton))
                        .setText("");
            }
            create();
            return dialog;
        }
        private void create(){
            // A message takes precedence: the content view is used only when no message was set,
            // and the content container is emptied before it is added.
            if (message != null) {
                ((TextView) layout.findViewById(com.dalong.recordlib.R.id.message)).setText(message);
            } else{
            	if (contentView != null) {
            		((LinearLayout) layout.findViewById(cn.com.quarelor.word.R.id.content))
                    	.removeAllViews();
            		((LinearLayout) layout.findViewById(cn.com.quarelor.word.R.id.content))
                    .addView(contentView, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            	}
            }
            dialog.setContentView(layout);
            // With these settings the back key can cancel the dialog but a touch outside it
            // cannot.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
        }

        /**
         * The two rows are toggled together so exactly one button row is visible.
         */
        private void showTwoButton() {
            layout.findViewById(R.id.singleButtonLayout).setVisibility(
                    View.GONE);
            layout.findViewById(R.id.twoButtonLayout).setVisibility(
                    View.VISIBLE);
        }

        private void showSingleButton() {
            layout.findViewById(R.id.singleButtonLayout).setVisibility(
                    View.VISIBLE);
            layout.findViewById(R.id.twoButtonLayout).setVisibility(View.GONE);
        }
    }
}
