/*
 * Asks the user for one line of text under a given title and hint. The result is left in public
 * fields. sure is true and editStr holds the trimmed text only after a confirm with non-empty
 * input; cancel sets sure to false.
 */
package cn.com.quarelor.ldbook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.spbook.R;

/**
 * 编辑信息对话框
 */
public class EditInfoDialog extends Dialog {

	private TextView text_title;
	private EditText edit_info;
	private Button but_cancel;
	private Button but_sure;
	private Context context;
	private String title;//标题
	private String hintInfo;//文本框提示语
	/**
	 * The caller reads this together with sure once the dialog closes.
	 */
	public String editStr = "";
	public Boolean sure = false;

	public EditInfoDialog(Context context, int theme, String title, String hintInfo) {
		super(context, theme);
		this.context = context;
		this.title = title;
		this.hintInfo = hintInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_edit_info);
		getViews();
		setViews();

	}

	/*****************************
	 * 功能描述：获取控件对象
	 *****************************/
	private void getViews() {
		text_title = (TextView) findViewById(R.id.text_title);
		edit_info = (EditText) findViewById(R.id.edit_info);
		but_cancel = (Button) findViewById(R.id.but_cancel);
		but_sure = (Button) findViewById(R.id.but_sure);
	}

	/*****************************
	 * 功能描述：设置控件数据及监听器
	 *****************************/
	private void setViews() {
		text_title.setText(title);
		edit_info.setHint(hintInfo);

		but_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sure = false;
				dismiss();
			}
		});
		but_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed first, so "  abc " comes back as "abc", and input of only spaces counts
				// as empty.
				editStr = edit_info.getText().toString().trim();

				if (editStr != null&& !editStr.equals("")) {
					sure = true;
					dismiss();
				} else {
					// Empty input keeps the dialog open and shows a toast instead.
					ToastUtil.showMessage(context, MyApp.getContext().getResources().getString(R.string.qtxyhm));
				}
			}
		});

	}

}
