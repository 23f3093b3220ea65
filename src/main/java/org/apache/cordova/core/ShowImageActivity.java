package org.apache.cordova.core;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.ldbook.photoview.PhotoView;
import cn.com.quarelor.word.widget.TwDialogBuilder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

public class ShowImageActivity extends Activity {
	private String imgUrl;

	private PhotoView photoView;
	private ProgressBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_glance_image);

		String json = getIntent().getStringExtra("json");
		// Expects input shaped like [{"url":"..."}]; any JSONException leaves imgUrl null.
		try {
			imgUrl = new JSONArray(json).getJSONObject(0).getString("url");
		} catch (JSONException e1) {
		}

		photoView = (PhotoView) findViewById(R.id.main);
		bar = (ProgressBar) findViewById(R.id.progressBar1);

		// With no URL there is nothing to load, so the spinner is hidden and the view stays empty.
		if (TextUtils.isEmpty(imgUrl)) {
			bar.setVisibility(View.GONE);
		} else {
			// Loading runs off the main thread because disk and network reads block; results
			// return through show().
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = null;
					MemoryCache cache = MemoryCache.getInstance();

					bitmap = cache.get(imgUrl);
					if (bitmap != null) {
						show(bitmap);
					} else {
						String myurl = ShowImageActivity.this.imgUrl;
						if (ShowImageActivity.this.imgUrl.startsWith("file")) {
							myurl = ShowImageActivity.this.imgUrl.replace("file://", "");
						} else if (ShowImageActivity.this.imgUrl.startsWith("content")) {
							Uri uri = Uri.parse(myurl);
							myurl = getAbsoluteImagePath(uri);
						}
						// getAbsoluteImagePath can return null and new File(null) throws, so null
						// maps to "", which is not a file and skips decoding.
						File file = new File(myurl == null ? "" : myurl);
						if (file.isFile()) {
							bitmap = BitmapFactory.decodeFile(myurl);
							if (bitmap != null) {
								cache.put(imgUrl, bitmap);
								show(bitmap);
							}
						}
						// Any exception here, such as new URL rejecting a plain path, shows null,
						// which only hides the bar and keeps any bitmap already displayed.
						try {
							show(download());
						} catch (Exception e) {
							show(null);
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Downloads imgUrl and caches the bitmap when it decodes; the stream and the connection are
	 * closed either way.
	 */
	private Bitmap download() throws IOException {
		URL url = new URL(imgUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Connect and read each time out after 30,000 ms, surfacing as an IOException to the
		// caller.
		conn.setConnectTimeout(30 * 1000);
		conn.setReadTimeout(30 * 1000);
		conn.setInstanceFollowRedirects(true);
		InputStream is = null;
		Bitmap bitmap;
		try {
			is = conn.getInputStream();
			// decodeStream returns null for data that is not an image; null is returned uncached.
			bitmap = BitmapFactory.decodeStream(is);
		} finally {
			if (is != null) {
				is.close();
			}
			conn.disconnect();
		}
		if (bitmap != null) {
			MemoryCache.getInstance().put(imgUrl, bitmap);
		}
		return bitmap;
	}

	/**
	 * Callable from any thread because the view changes are posted to the UI thread; a null result
	 * only hides the progress bar.
	 */
	public void show(final Bitmap result) {
		runOnUiThread(new Runnable() {
			public void run() {
				bar.setVisibility(View.GONE);
				if (result != null) {
					photoView.setImageBitmap(result);
				}
			}
		});
	}

	/**
	 * uri转absolutePath
	 */
	protected String getAbsoluteImagePath(Uri uri) {
		// Returns the DATA column of the first row for the URI, or null when there are no rows; if
		// the query yields no cursor, the URI's own path is used.
		String[] proj = { MediaStore.Images.Media.DATA };

		Cursor cursor = managedQuery(uri, proj, null, null, null);
		String path = null;
		if (null != cursor) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor.moveToFirst()) {
				path = cursor.getString(column_index);
			}
		} else {
			path = uri.getPath();
		}
		return path;
	}

	/**
	 * Dispatches on the clicked view's id: the close button finishes the activity and the download
	 * button saves a copy of the image.
	 */
	public void clickAction(View view) {
		int id = view.getId();
		if (id == R.id.but_close) {
			this.finish();
		} else if (id == R.id.but_download) {
			if (imgUrl == null) {
				return;
			}
			// This rewrites imgUrl itself, so later uses see the bare path.
			if (imgUrl.startsWith("file")) {
				imgUrl = imgUrl.replace("file://", "");
			}

			// Existence on disk decides between a direct copy and fetching over the network.
			File file = new File(imgUrl);
			if (file.exists()) { // 本地文件可以直接复制
				File target = ImageLoader.getNewImageFile(file);
				try {
					FileInputStream ins = new FileInputStream(file);
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(target);
						// Writes only the i bytes just read, so the last partial 2048-byte chunk
						// is not padded.
						byte[] buffer = new byte[2048];
						int i = 0;
						while ((i = ins.read(buffer)) != -1) {
							out.write(buffer, 0, i);
						}
						out.flush();
					} finally {
						ins.close();
						if (out != null) {
							out.close();
						}
					}
					Toast.makeText(this, getString(R.string.oa_saved), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(this, getString(R.string.oa_save_fail), Toast.LENGTH_SHORT).show();
				}
			} else { // 网络文件需要从网络下载
				final Dialog dialog = new TwDialogBuilder(this).setTitle(R.string.oa_attention)
						.setMessage(R.string.oa_file_downloading).setPositiveButton(R.string.oa_cancel, null)
						.setRotate().create();
				dialog.show();
				AsyncTask<Void, Void, Bitmap> loadTask = new AsyncTask<Void, Void, Bitmap>() {

					@Override
					protected Bitmap doInBackground(Void... params) {
						Bitmap bitmap = null;
						MemoryCache cache = MemoryCache.getInstance();
						// A cached bitmap avoids refetching; otherwise any download failure
						// becomes null.
						bitmap = cache.get(imgUrl);
						if (bitmap == null) {
							try {
								bitmap = download();
							} catch (Exception e) {
								bitmap = null;
							}
						}
						return bitmap;
					}

					protected void onPostExecute(Bitmap result) {
						super.onPostExecute(result);
						dialog.dismiss();
						// A null result only dismisses the dialog, without a toast.
						if (result != null) {
							// Saves a fresh JPEG at quality 80, so the file holds a re-encoding,
							// not the original bytes.
							File myCaptureFile = ImageLoader.getNewImageFile(".jpg");
							try {
								myCaptureFile.createNewFile();
								BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
								result.compress(Bitmap.CompressFormat.JPEG, 80, bos);
								bos.flush();
								bos.close();
								Toast.makeText(ShowImageActivity.this, R.string.oa_saved, Toast.LENGTH_SHORT).show();
							} catch (IOException e) {
								e.printStackTrace();
								Toast.makeText(ShowImageActivity.this, R.string.oa_save_fail, Toast.LENGTH_SHORT).show();
							}
						}
					};
				};
				// The thread pool lets this run alongside other AsyncTasks instead of waiting on
				// the default serial executor.
				loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
}
