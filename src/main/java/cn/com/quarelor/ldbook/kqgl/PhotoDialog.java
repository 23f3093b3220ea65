/*
 * A three-button choice dialog: pick from the gallery, capture, or cancel. Each button stores its
 * choice in callType and dismisses, and the owner reads callType from its dismiss listener. Since
 * type is always "image", the buttons show the gallery and photo labels; the video and audio
 * branches would relabel them for other media.
 */
package cn.com.quarelor.ldbook.kqgl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.com.quarelor.spbook.R;

public class PhotoDialog extends Dialog {
	private Context context;
	/**
	 * 0 means cancel or no choice, 1 select, 2 take; it stays 0 when the dialog is dismissed
	 * without a button, for example by back.
	 */
	public int callType = 0;
	private String type = "image";

	public PhotoDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		creatDialog();
	}

	private void creatDialog() {
		setContentView(R.layout.dialog);

		Button but_select = (Button) findViewById(R.id.but_select);
		Button but_take = (Button) findViewById(R.id.but_take);
		Button but_cancel = (Button) findViewById(R.id.but_cancel);
		if (type.equals("image")) {
			but_select.setText("从相册选择");
			but_take.setText("拍照");
		} else if (type.equals("video")) {
			but_select.setText("从相册选择");
			but_take.setText("录像");
		} else if (type.equals("audio")) {
			but_select.setText("从录音文件选择");
			but_take.setText("录音");
		}

		but_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
