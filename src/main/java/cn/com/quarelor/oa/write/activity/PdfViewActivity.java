/*
 * Shows a PDF read-only. prepare forces landscape when the intent asks for it, hides the editing,
 * undo/redo, slide and save controls, then calls initPdf. initPdf opens fileObj's temp file on a
 * pool thread through doOpenPDF, which wraps it in a one-document SplitePdf. Back on the UI
 * thread, onPostExecute either shows a toast and finishes, or binds a MuPDFPageAdapter to
 * readerView and dismisses the loading dialog a second later. The back key leads to
 * MyApplication.exit(), and onDestroy closes the adapter if one was built.
 */
package cn.com.quarelor.oa.write.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.adapter.MuPDFPageAdapter;
import cn.com.quarelor.word.tools.SplitePdf;

import com.artifex.mupdfdemo.MuPDFCore;

@SuppressLint("NewApi")
public class PdfViewActivity extends BaseActivity {

	private MuPDFPageAdapter adapter;
	private SplitePdf splitePdf;

	@Override
	public void prepare() {
		// The extra defaults to false, so only an explicit true switches to landscape.
		if (getIntent().getBooleanExtra("isLandscape", false))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		viewFlag = true;
		// 只有查看功能
		findViewById(R.id.select).setVisibility(View.GONE);
		findViewById(R.id.select).setVisibility(View.GONE);
		findViewById(R.id.button1).setVisibility(View.GONE);
		findViewById(R.id.button2).setVisibility(View.GONE);
		findViewById(R.id.button3).setVisibility(View.GONE);
		findViewById(R.id.undo).setVisibility(View.GONE);
		findViewById(R.id.redo).setVisibility(View.GONE);
		findViewById(R.id.edit_move).setVisibility(View.GONE);

		findViewById(R.id.slideBar).setVisibility(View.GONE);
		// 保存按钮
		findViewById(R.id.btn_temp_save).setVisibility(View.GONE);

		magnifiterViewGroup.initView(fileObj.getMode());

		initPdf();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so the default finish is skipped and onBack decides how to leave.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onBack() {
		super.onBack();
		MyApplication.exit();
	}

	@Override
	public void prepareToolBar() {

	}

	private void initPdf() {
		// executeOnExecutor with the thread pool runs the load alongside other AsyncTasks instead
		// of queueing it on the default serial executor.
		AsyncTask<Object, Void, Boolean> loadTask = new AsyncTask<Object, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Object... arg0) {
				return doOpenPDF();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (!result) {
					Toast.makeText(PdfViewActivity.this, getString(cn.com.quarelor.oa.R.string.oa_read_true_fail), Toast.LENGTH_SHORT).show();
					finish();
					downLoadDialog.dismiss();
					return;
				}

				SplitePdf.PdfModel model = splitePdf.findCore(0);
				if (model != null) {
					// A document of at most one page gets the label "1/1" here; longer documents
					// leave pageTextView unchanged.
					if (model.core.countPages() <= 1) {
						pageTextView.setText("1/1");
					}

					adapter = new MuPDFPageAdapter(PdfViewActivity.this, splitePdf);
					readerView.setAdapter(adapter);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if (downLoadDialog != null)
								downLoadDialog.dismiss();
						}
					}, 1000);
				} else {
					Toast.makeText(PdfViewActivity.this, getString(cn.com.quarelor.oa.R.string.oa_read_true_fail), Toast.LENGTH_SHORT).show();
					finish();
					downLoadDialog.dismiss();
				}

			}

		};

		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Returns false if MuPDFCore or SplitePdf throws; the exception is only printed. splitePdf is
	 * set here on the worker thread and read in onPostExecute on the UI thread.
	 */
	private boolean doOpenPDF() {
		boolean success = false;
		try {
			MuPDFCore core = new MuPDFCore(this, fileObj.getTempFile());

			splitePdf = new SplitePdf();

			splitePdf.appendPdf(core, "", false);

			success = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// adapter is still null if loading failed or never finished.
		if (adapter != null)
			adapter.close();
	}

}
