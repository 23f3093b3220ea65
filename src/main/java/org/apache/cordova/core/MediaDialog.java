/*
 * Dialog with select, take and cancel buttons whose labels depend on the media type given at
 * construction. Each button records its choice in the public callType field and then dismisses.
 * Whoever listens for dismissal therefore reads the choice after the dialog closes.
 */
package org.apache.cordova.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.com.quarelor.oa.R;

public class MediaDialog extends Dialog {

	private Context context;
	private String type;
	public int callType;// 0:cancel; 1:select; 2:take

	public MediaDialog(Context context, int theme, String type) {
		super(context, theme);
		// Starts at 0, so a dismissal that runs no button handler, such as the back key, reads as
		// cancel.
		callType = 0;
		this.type = type;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		creatDialog();
	}

	private void creatDialog() {
		
		setContentView(R.layout.oa_photo_dialog);
		Button but_select = (Button) this.findViewById(R.id.but_select);
		Button but_take = (Button) this.findViewById(R.id.but_take);
		Button but_cancel = (Button) this.findViewById(R.id.but_cancel);
		
		// A type other than image, video or audio keeps the labels from the layout.
		if (type.equals("image")) {
			but_select.setText(R.string.oa_select_from_album);
			but_take.setText(R.string.oa_take_photo);
		} else if (type.equals("video")) {
			but_select.setText(R.string.oa_select_from_album);
			but_take.setText(R.string.oa_take_video);
		} else if (type.equals("audio")) {
			but_select.setText(R.string.oa_select_from_record_files);
			but_take.setText(R.string.oa_audio);
		}

		but_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before dismiss() because the dismiss listener reads callType.
				callType = 1;
				dismiss();
			}
		});

		but_take.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				callType = 2;
				dismiss();
			}
		});

		but_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callType = 0;
				dismiss();
			}
		});

	}

}
