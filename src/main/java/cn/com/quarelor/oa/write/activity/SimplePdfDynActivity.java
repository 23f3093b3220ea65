/*
 * Fetches a document's data from the server and shows its PDF with page adding enabled. prepare
 * shows the loading dialog and calls postDataJson. That method either reuses JSON cached in
 * MyApplication under callHashId, or posts userid, type, trueid and state and parses the reply
 * into detailInfoJson, trueJson and trueform. It then passes pdfurl to downLoad, which reuses a
 * local file named after the URL's last segment or fetches it through a download dialog. Once the
 * file is set as fileObj's temp file, initPdf opens it on a pool thread and binds a
 * MuPDFPageAdapter to readerView.
 */
package cn.com.quarelor.oa.write.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.listener.DownloadCallback;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;
import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.adapter.MuPDFPageAdapter;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.tools.SplitePdf;
import cn.com.quarelor.word.util.FileUtil;

import com.artifex.mupdfdemo.MuPDFCore;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class SimplePdfDynActivity extends BaseActivity {

	private MuPDFPageAdapter adapter;
	private SplitePdf splitePdf;

	/**
	 * Returns false if opening throws; the exception is only printed and the caller sees just the
	 * boolean.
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
	public void prepare() {
		magnifiterViewGroup.initView(fileObj.getMode());
		downLoadDialog.show();
		postDataJson();
		findViewById(R.id.select).setVisibility(View.GONE);
		findViewById(R.id.add_new).setVisibility(View.VISIBLE);
		findViewById(R.id.button2).setVisibility(View.GONE);
		findViewById(R.id.button3).setVisibility(View.VISIBLE);
		findViewById(R.id.form_edit).setVisibility(View.GONE);
		// The picture, voice and video attachment buttons appear only when DRAW_ATTACH() returns
		// 1.
		if( Constant.DRAW_ATTACH() == 1) {
			findViewById(R.id.attach_pic_edit).setVisibility(View.VISIBLE);
			findViewById(R.id.attach_voice_edit).setVisibility(View.VISIBLE);
			findViewById(R.id.attach_video_edit).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	@SuppressLint("NewApi")
	protected void onBack() {
		super.onBack();
		MyApplication.exit();
	}

	@Override
	public void prepareToolBar() {

	}

	/**
	 * Shows the failure toast, then leaves through MyApplication.exit().
	 */
	private void readError() {
		Toast.makeText(this, getString(cn.com.quarelor.oa.R.string.oa_read_true_fail), Toast.LENGTH_SHORT).show();
		MyApplication.exit();
	}

	@Override
	public void addNewFile() {
		super.addNewFile();
		adapter.addItem(new FileObject.ContentPage());
		int index = adapter.getCount() - 1;
		readerView.setDisplayedViewIndex(index);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any request still in flight that was posted with tag(this).
		getHttpClient().cancelTag(this);
		if (adapter != null)
			adapter.close();
	}

	private void postDataJson() {
		final Map<String, String> handlePerson = MyApplication.getCurrentHandler(callHashId);
		// Only the exact string "true" triggers a request; a missing key gives null and takes the
		// cached branch.
		final boolean needLoadData = "true".equals(handlePerson.get("needLoadData"));
		if (!needLoadData) {// 重返回，如果不需要重新获取
			String result = handlePerson.get("needLoadDataResult");
			// The cached branch skips the download and opens whatever fileObj's temp file
			// currently names.
			detailInfoJson = result;
			initPdf();
		} else {
			Map<String, String> params = new HashMap<String, String>();
			String url ;
			int mode = fileObj.getMode();
			// Mode 2 sends "message" and mode 6 sends "worklog"; other modes keep uploadType's
			// current value.
			if (mode == 2) {
				uploadType = "message";
			} else if (mode == 6) {
				uploadType = "worklog";
			}
			url = Constant.DOWNLOAD_DATA_URL_D();
			uploadState = "submit";
			params.put("userid", MyOAApp.getInstance().getAccount().getUserId());
			params.put("type", uploadType);
			// trueid is sent as an empty string when itemId is null or empty.
			params.put("trueid", TextUtils.isEmpty(itemId)?"":itemId+"");
			params.put("state", uploadState);
			getHttpClient();
			((PostFormBuilder) OkHttpUtils.post().tag(this).url(url)).params(params).build().execute(new MyAsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					// Marks the data as loaded so that a later return to this screen takes the
					// cached branch.
					MyApplication.setHandlerPerson(callHashId, "needLoadData", "false");
					MyApplication.setHandlerPerson(callHashId, "needLoadDataResult", handlePerson.get("childResult"));
					try {
						detailInfoJson = result;
						JSONObject obj = new JSONObject(result);
						// truepaper may arrive as an object or as a string. The strings "[null]"
						// and "[]" become an empty object, and any other string is parsed as
						// object text.
						try {
							trueJson = obj.getJSONObject("truepaper");
						} catch (Exception e) {
							String truePaper = obj.getString("truepaper");
							if ("[null]".equals(truePaper) || "[]".equals(truePaper))
								trueJson = new JSONObject();
							else
								trueJson = new JSONObject(truePaper);
						}

						trueform = obj.getJSONArray("trueform").toString();
						String pdfurl = obj.getString("pdfurl");
						String filePath = FileUtil.getBasePath().getAbsolutePath() + "/" + "message.pdf";
						File nn = new File(filePath);
						downLoad(nn, pdfurl);

					} catch (Exception e) {
						e.printStackTrace();
						readError();
					}

				}

				@Override
				public void onFailure(Throwable error) {
					error.printStackTrace();
					readError();
				}
			});

		}
	}

	private void downLoad(File nn, String url) {

		// An empty pdfurl counts as a read failure.
		if (TextUtils.isEmpty(url)) {
			downLoadDialog.dismiss();
			readError();
		} else {
			downLoadDialog.dismiss();

			// Takes the text after the last '/', so ".../files/a.pdf" gives "a.pdf". With no '/',
			// lastIndexOf returns -1 and the whole URL is used.
			String tempFileName = url.substring(url.lastIndexOf("/") + 1, url.length());
			final File myFile = new File(cn.com.quarelor.oa.tools.FileUtil.getBasePath(), tempFileName);
			// A file already stored under this name is opened without downloading again.
			if (!myFile.exists()) {// 不存在下载文件
				FileItem fileItem = new FileItem();
				fileItem.setPath(url);
				fileItem.setFileType(2);
				new TwDownloadDialogBuilder(this).setFinishListener(new DownloadCallback() {

					@Override
					public void downloadFinish(FileItem fileItem) {
						// Success is judged by whether the file exists afterwards, not by the
						// callback alone.
						if (myFile.exists()) {
							fileObj.setTempFile(myFile.getAbsolutePath());
							initPdf();
						} else {
							finish();
							readError();
						}
					}

					@Override
					public void downloadFail(FileItem fileItem) {
						finish();
					}

					@Override
					public void cancelDownload() {
						finish();
					}
				}).setTitle(cn.com.quarelor.oa.R.string.oa_downloading).setData(fileItem).create().show();
			} else {
				fileObj.setTempFile(myFile.getAbsolutePath());
				initPdf();

			}
		}
	}

	private void initPdf() {
		AsyncTask<Object, Void, Boolean> loadTask = new AsyncTask<Object, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Object... arg0) {
				return doOpenPDF();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (!result) {
					Toast.makeText(SimplePdfDynActivity.this, getString(cn.com.quarelor.oa.R.string.oa_read_true_fail), Toast.LENGTH_SHORT).show();
					finish();
					downLoadDialog.dismiss();
				} else {
					adapter = new MuPDFPageAdapter(SimplePdfDynActivity.this, splitePdf);
					// The label starts on the first page, e.g. "1/5" for five pages.
					pageTextView.setText("1/" + adapter.getCount());

					if (readerView != null)
						readerView.setAdapter(adapter);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (downLoadDialog != null)
								downLoadDialog.dismiss();
						}
					}, 1000);
				}
			}

		};
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

}
