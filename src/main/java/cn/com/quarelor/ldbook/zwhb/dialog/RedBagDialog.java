/*
 * A themed, title-less dialog that shows a red packet with a close button and an open button.
 * onCreate sets the layout, injects the views with ButterKnife, then wires the click handlers.
 * onClick dismisses the dialog on close and shows a toast on open.
 */
package cn.com.quarelor.ldbook.zwhb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.spbook.R;

public class RedBagDialog extends Dialog implements View.OnClickListener {

	@Bind(R.id.closeImg)
	ImageView closeImg;
	@Bind(R.id.txImg)
	ImageView txImg;
	@Bind(R.id.nameText)
	TextView nameText;
	@Bind(R.id.msgText)
	TextView msgText;
	@Bind(R.id.msgText2)
	TextView msgText2;
	@Bind(R.id.openRgImg)
	ImageView openRgImg;
	/**
	 * Assigned only in the one-argument constructor; the open button's toast uses it.
	 */
	private Context ctx;

	public RedBagDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Applies the dialog style resource, then keeps the context for the toast.
	 */
	public RedBagDialog(Context context) {
		super(context, R.style.ImageloadingDialogStyle);
		ctx = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.redbag_dialog);
		// Binding must follow setContentView, because the views are found in the inflated layout;
		// bindView relies on the fields being set.
		ButterKnife.bind(this);

		
		bindView();
	}

	private void bindView() {
		openRgImg.setImageResource(R.drawable.redbg_chb);
		closeImg.setOnClickListener(this);
		openRgImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closeImg:
			this.dismiss();
			break;
		case R.id.openRgImg:
			ToastUtil.showMessage(ctx,MyApp.getContext().getResources().getString(R.string.open_rb));
			break;

		default:
			break;
		}

	}

}
