/*
 * Provides a one-page blank canvas for hand drawing and saves the result as an image at the path
 * given in the "img" extra. prepare sets up the page and then switches the reader into drawing
 * mode with the line tool. The back key and drawFinish both lead to onBack, which either closes at
 * once or asks whether to save. The remaining DrawBaseActivity overrides do nothing or return
 * fixed values.
 */
package cn.com.quarelor.oa.write.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.word.adapter.PageAdapter;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SignDrawShape;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 类描述：手写签名类
 * </p>
 */
public class DrawActivity extends DrawBaseActivity {

	private Dialog generatorDialog;
	private PageAdapter adapter;
	private String imagePath;
	private Handler handler;
	@Override
	public void prepare() {
		handler = new Handler();
		imagePath = getIntent().getStringExtra("img");
		List<FileObject.ContentPage> content = new ArrayList<FileObject.ContentPage>();
		content.add(new FileObject.ContentPage());
		adapter = new PageAdapter(this, content);
		// total comes from the adapter, which here holds exactly one page.
		total = adapter.getCount();
		readerView.setAdapter(adapter);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// This runs 1000 ms after prepare posts it, not during prepare itself.
				readerView.changeViewModel(C.Mode.Drawing);
				ToolBox.getInstance().changeTool(ToolBox.ToolName.LINE);
			}
		}, 1000);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			onBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBack() {
		// If a shape cache exists for this hash id and its page "0" history holds no shapes,
		// nothing was drawn, so the activity closes without asking and without setting a result.
		if (ToolBox.getInstance().getShapeCache(super.getHashId()) != null) {
			ShapesHistory currentsHistory = ToolBox.getInstance().getShapeCache(super.getHashId())
					.findAll().get("0");
			if (currentsHistory.getShapes().size() == 0) {
				finish();
				return;
			}
		}
		generatorDialog = new TwDialogBuilder(this).setTitle(R.string.word_reminder)
				.setMessage(R.string.word_draw_has_finished)
				.setPositiveButton(R.string.word_draw_finish, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Only the first page's background bitmap is saved; if it is null the
						// button sets no result and the activity stays open.
						Bitmap[] bitmaps = readerView.currentBackgroundBitmap();
						if (bitmaps[0] != null) {
							DisplayUtil.saveBitmap2Img(bitmaps[0], imagePath);
							Intent tent = new Intent();
							// The result carries the image path as its data Uri, together with
							// drawFlag set to true.
							tent.setData(Uri.parse(imagePath));
							tent.putExtra("drawFlag", true);
							DrawActivity.this.setResult(RESULT_OK, tent);
							DrawActivity.this.finish();
						}

					}
				}).setNeutralButton(R.string.word_draw_continue, null)
				.setNegativeButton(R.string.oa_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel closes without setting a result, so the caller receives the
						// default cancelled code.
						DrawActivity.this.finish();
					}
				}).create();
		generatorDialog.show();
	}

	@Override
	protected void drawFinish() {
		onBack();
	}

	@Override
	public void showEditWindow(float x, float y, RectF selectedContentRect) {

	}

	@Override
	public void dismissEditWindow() {

	}

	@Override
	public void showPasteWindow(float ox, float oy, float x, float y) {

	}

	@Override
	public void dismissPasteWindow() {

	}

	@Override
	public int getTaskType() {
		return 0;
	}

	@Override
	public void showEditDialog(NativeComponent component) {

	}

	@Override
	public void removeCheck(int id) {
		
	}

	@Override
	public void hideEditForm() {
		
	}

	@Override
	public String getFormDataString() {
		return null;
	}

	@Override
	public void showMediaForm(SignDrawShape drawShape, TrueFormShape.EditRect page) {
		
	}

	@Override
	public void showEditForm(TrueFormShape.EditRect page) {
		
	}

	@Override
	public Handler getHandler() {
		// Created in prepare, so this returns null before prepare runs.
		return handler;
	}
}
