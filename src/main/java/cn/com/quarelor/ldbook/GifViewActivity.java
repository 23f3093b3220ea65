/*
 * Shows an animated GIF whose path or server name arrives as the "img" extra. If that path exists
 * locally, it is decoded into a GifDrawable at once. Otherwise a loading dialog shows while a
 * background task downloads the image from the file base URL plus "postdata/" into a folder named
 * by the "pid" extra, and onPostExecute decodes the result. Any decode failure shows a toast and
 * finishes the activity.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.spbook.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pl.droidsonroids.gif.GifDrawable;

/**
 * gif图片浏览
 */
public class GifViewActivity extends BaseActivity implements ConfigureTitleBar {

	private ImageView gifView;
	private Dialog mLoadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gif_view);
		gifView = (ImageView) findViewById(R.id.view);
		String imgName = getIntent().getStringExtra("img");
		// The same "img" value serves as the local path here and as the server-relative name for
		// the download, so the extra must be present.
		File file = new File(imgName);
		if (file.exists()) {
			try {
				GifDrawable drawable = new GifDrawable(file);
				gifView.setImageDrawable(drawable);
			} catch (IOException e) {
				Toast.makeText(GifViewActivity.this, getResources().getString(R.string.tpwfdk),
						Toast.LENGTH_SHORT).show();
				GifViewActivity.this.finish();
			}
		} else {
			mLoadDialog = new TwDialogBuilder(this).setRotate()
					.setTitle(R.string.attention)
					.setMessage(getResources().getString(R.string.image_loading)).create();
			mLoadDialog.show();
			ExpandAsyncTask<Object, Void, File> loadTask = new ExpandAsyncTask<Object, Void, File>() {

				@Override
				protected File doInBackground(Object... params) {
					String imgName = getIntent().getStringExtra("img");
					String userid = getIntent().getStringExtra("pid");
					File cacheDir = FileUtil.getBasePath();
					if (!cacheDir.exists()) {
						cacheDir.mkdirs();
					}
					// The cache file is base/pid/img with slashes removed: "img/a.gif" becomes
					// "imga.gif". When it already exists, it is returned without any network
					// access.
					File filedir = new File(cacheDir, userid);
					if (!filedir.exists()) {
						filedir.mkdirs();
					}
					File mFile = new File(filedir, imgName.replace("/", ""));
					if (!mFile.exists()) {
						try {
							URL myFileUrl = new URL(String.format(
									MyApp.getInstance().getFileBaseUrl(0)
											+ "postdata/%s", getIntent()
											.getStringExtra("img")));
							HttpURLConnection conn = (HttpURLConnection) myFileUrl
									.openConnection();
							// Connect and read each give up after 30 seconds.
							conn.setConnectTimeout(30000);
							conn.setReadTimeout(30000);
							conn.setInstanceFollowRedirects(true);
							InputStream is = conn.getInputStream();
							// The nested finally blocks close the output stream, the input stream
							// and the connection even when the copy throws.
							try {
								OutputStream os = new FileOutputStream(mFile);
								try {
									FileUtil.CopyStream(is, os);
								} finally {
									os.close();
								}
							} finally {
								is.close();
								conn.disconnect();
							}
						} catch (Exception e) {
							// A partial or empty download is deleted, but mFile is still returned,
							// so the decode in onPostExecute fails and takes the toast-and-finish
							// path.
							mFile.delete();
							e.printStackTrace();
							Logger.e(e.getMessage());
						}
					}
					return mFile;
				}

				@Override
				protected void onPostExecute(File file) {
					super.onPostExecute(file);
					try {
						// The dialog is closed before decoding, so it goes away whether decoding
						// succeeds or not.
						mLoadDialog.dismiss();
						GifDrawable drawable = new GifDrawable(file);
						gifView.setImageDrawable(drawable);
					} catch (Exception e) {
						Toast.makeText(GifViewActivity.this, getResources().getString(R.string.tpwfdk),
								Toast.LENGTH_SHORT).show();
						GifViewActivity.this.finish();
					}
				}
			};
			loadTask.executeExpand();
		}
	}

	@Override
	public BarItem getLeft() {
		BarItem item = new BarItem();
		item.drawable = R.drawable.back;
		return item;
	}

	@Override
	public String getBarTitle() {
		return getResources().getString(R.string.tpll);
	}

	@Override
	public BarItem getRight() {
		return null;
	}

}
