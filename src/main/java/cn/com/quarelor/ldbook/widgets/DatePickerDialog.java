/*
 * Builds a themed two-button dialog around a date picker layout. The Builder inflates the layout
 * in its constructor and records the button listeners. createDialog finds the picker, sets its
 * divider colour and starting date, wires both buttons and sets cancel rules. The caller then
 * reads the chosen value through getDate, usually inside a button listener.
 */
package cn.com.quarelor.ldbook.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.quarelor.ldbook.widget.CustomDatePicker;
import cn.com.quarelor.spbook.R;

public class DatePickerDialog extends Dialog{

    public DatePickerDialog(Context context) {
        super(context);
    }

    public DatePickerDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private CustomDatePicker datePicker;
        private String message;
        private View contentView;
        private DatePickerDialog dialog;
        private View layout;

        public Builder(Context context) {
            // The dialog uses the shared Dialog style and the date picker layout.
            dialog = new DatePickerDialog(context, R.style.Dialog);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = inflater.inflate(R.layout.dialog_date_picker, null);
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

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button listener
         */
        public Builder setPositiveButton(View.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        private View.OnClickListener negativeButtonClickListener;

        /**
         * Set the negative button listener
         */
        public Builder setNegativeButton(View.OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        private View.OnClickListener positiveButtonClickListener;

        /**
         * The picker field is not set here, so getDate only works after createDialog.
         */
        public DatePickerDialog createTwoButtonDialog() {
            layout.findViewById(R.id.positiveButton).setOnClickListener(
                    positiveButtonClickListener);
            layout.findViewById(R.id.negativeButton).setOnClickListener(
                    negativeButtonClickListener);
            create();
            return dialog;
        }

        /**
         * This returns the picker's current value at the time of the call, so read it in a
         * listener to get the user's final pick.
         */
        public String getDate(){
            return datePicker.getDate();
        }

        /**
         * date is handed to the picker unchanged, so its format must be one CustomDatePicker
         * accepts. resouse goes to setDividerColor unchanged.
         */
        public DatePickerDialog createDialog(String date, int resouse){
            datePicker = (CustomDatePicker) layout.findViewById(R.id.datePicker);
            datePicker.setDividerColor(resouse);
            datePicker.setDate(date);
            // Listeners are read now, so setPositiveButton and setNegativeButton must come before
            // this call; the buttons never close the dialog themselves.
            layout.findViewById(R.id.positiveButton).setOnClickListener(
                    positiveButtonClickListener);
            layout.findViewById(R.id.negativeButton).setOnClickListener(
                    negativeButtonClickListener);
            create();
            return dialog;
        }

        /**
         * Back can cancel the dialog, but touching outside it cannot.
         */
        private void create(){
            dialog.setContentView(layout);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
        }
    }
}
