package org.apache.cordova.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoActivity extends Activity {
	VideoView videoView;
	/**
	 * From the "video" extra, default false; it also decides whether the controller may hide.
	 */
	private boolean isVideo;
	/**
	 * Static, so it is shared across instances; set before loading or downloading and dismissed in
	 * onPrepared or on failure.
	 */
	private static ProgressDialog progressDialog = null;
	private String videoPath;
	private ActionBar actionBar;
	/**
	 * While true and not in video mode, MyMediaController refuses to hide.
	 */
	private boolean showFlag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_video);
		isVideo = getIntent().getBooleanExtra("video", false);
		videoPath = getIntent().getStringExtra("url");
		videoView = (VideoView) findViewById(R.id.pic);
		actionBar = (ActionBar) findViewById(R.id.actionBar);
		actionBar.setHomeAction(new ActionBar.Action() {
			@Override
			public int getDrawable() {
				return R.drawable.back;
			}

			@Override
			public void performAction(View view) {
				finish();
			}

			@Override
			public String getTitle() {
				return null;
			}

			@Override
			public String getTitleMsg() {
				return getString(R.string.oa_video_play);
			}
		});
		if (isVideo) {
			checkUri();
		} else {
			progressDialog = ProgressDialog.show(VideoActivity.this, "", getString(R.string.oa_loading_wait), true);
			progressDialog.setCancelable(true);
			PlayVideo();
		}
	}

	/**
	 * Streams the body to a temp file in 4096-byte chunks only on HTTP 200; any exception or other
	 * status yields false.
	 */
	private void toDownload() {
		AsyncTask<Object, Void, Boolean> downTask = new AsyncTask<Object, Void, Boolean>() {
			protected Boolean doInBackground(Object... params) {
				boolean success = false;
				try {
					URL url = new URL(videoPath);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(30 * 1000);
					conn.setReadTimeout(30 * 1000);
					conn.setInstanceFollowRedirects(true);
					InputStream is = conn.getInputStream();
					try {
						File target = ImageLoader.getTempFile();
						if (conn.getResponseCode() == 200) {
							byte[] buffer = new byte[4096];
							FileOutputStream fileOutputStream = new FileOutputStream(target);
							try {
								int length;
								while ((length = is.read(buffer)) != -1) {
									fileOutputStream.write(buffer, 0, length);
								}
								fileOutputStream.flush();
							} finally {
								fileOutputStream.close();
							}
							// The cache entry is keyed by the remote URL, so it must be stored
							// before videoPath is replaced by the local path.
							JsCache.getInstance().putValue(videoPath, target.getAbsolutePath());
							videoPath = target.getAbsolutePath();
							success = true;
						} else {
							success = false;
						}
					} finally {
						is.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return success;
			};

			// Runs on the UI thread; on success the dialog stays up until onPrepared, and on
			// failure the user gets a toast and the screen closes.
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					PlayVideo();
				} else {
					Toast.makeText(VideoActivity.this, getString(R.string.oa_download_error), Toast.LENGTH_SHORT).show();
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					finish();
				}
			};
		};
		downTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void checkUri() {
		if (videoPath.startsWith("http://")) {
			progressDialog = ProgressDialog.show(VideoActivity.this, "", getString(R.string.oa_downloading_video), true);
			progressDialog.setCancelable(true);
			toDownload();
		} else {
			PlayVideo();
		}
	}

	private class MyMediaController extends MediaController {

		public MyMediaController(Context context, boolean useFastForward) {
			super(context, useFastForward);
		}

		@Override
		public void hide() {
			if (isVideo || showFlag == false) {
				super.hide();
			} else {
				show();
			}
		}
	}

	private void PlayVideo() {
		try {
			// Matches any path ending in those three letters, such as "clip.mov"; the file is
			// opened by another app and this screen closes.
			if (videoPath.endsWith("mov")) {
				File file = new File(videoPath);
				Utils.openFile(VideoActivity.this, file.getName(), new File(videoPath));
				finish();
			} else {
				final MyMediaController mediaController = new MyMediaController(VideoActivity.this, true);
				mediaController.setAnchorView(videoView);
				Uri video = Uri.parse(videoPath);
				videoView.setMediaController(mediaController);
				videoView.setVideoURI(video);
				videoView.requestFocus();
				mediaController.setPadding(0, 0, 0, 0);
				// Playback starts only after preparation, because a streamed source is not ready
				// at once.
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
					public void onPrepared(MediaPlayer mp) {
						if (!isVideo) {
							mediaController.show();
						}
						if (progressDialog != null)
							progressDialog.dismiss();
						videoView.start();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (progressDialog != null)
				progressDialog.dismiss();
			System.out.println("Video Play Error :" + e.toString());
			finish();
		}
	}

}
