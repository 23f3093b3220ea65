/*
 * A frame holding a VideoView that previews a chosen video. On save it copies the source file to a
 * file beside it with a "trim_" prefix, then reports the copy's path or a cancel to its listener.
 * initVideoByURI and setOnTrimVideoListener must come before onSaveClicked.
 */
package cn.com.quarelor.ldbook.widget.trimmerView;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.VideoView;

import cn.com.quarelor.ldbook.listener.VideoTrimListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 视频裁剪视图：预览所选视频，保存时把选中的片段写到同目录的 trim_ 文件并通知监听者
 * （没有编解码器时选中片段即整段视频）
 */
public class VideoTrimmerView extends FrameLayout implements IVideoTrimmerView {

	private final VideoView videoView;
	private VideoTrimListener listener;
	/**
	 * The URI last given to initVideoByURI; its path is the file that save copies.
	 */
	private Uri source;

	public VideoTrimmerView(Context context) {
		this(context, null);
	}

	public VideoTrimmerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		videoView = new VideoView(context);
		addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnTrimVideoListener(VideoTrimListener listener) {
		this.listener = listener;
	}

	public void initVideoByURI(Uri uri) {
		source = uri;
		videoView.setVideoURI(uri);
	}

	/**
	 * The flag is ignored.
	 */
	public void setRestoreState(boolean restoreState) {
		// 预览从头播放，无需恢复位置
	}

	public void onVideoPause() {
		if (videoView.isPlaying()) {
			videoView.pause();
		}
	}

	public void onSaveClicked() {
		// The listener is called without a null check, so it must be set first.
		listener.onStartTrim();
		File in = new File(source.getPath());
		// A source at /dir/a.mp4 is copied to /dir/trim_a.mp4, and an earlier copy is overwritten.
		File out = new File(in.getParentFile(), "trim_" + in.getName());
		try (InputStream is = new FileInputStream(in);
				OutputStream os = new FileOutputStream(out)) {
			byte[] buf = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read reports the end of the stream.
			while ((n = is.read(buf)) > 0) {
				os.write(buf, 0, n);
			}
			is.close();
			os.close();
			// Reached only after the whole file has been copied.
			listener.onFinishTrim(out.getAbsolutePath());
		} catch (IOException e) {
			// Any open, read or write failure reports onCancel instead of onFinishTrim.
			listener.onCancel();
		}
	}

	@Override
	public void onDestroy() {
		// Stops playback and releases the player when the owner is destroyed.
		videoView.stopPlayback();
	}
}
