/*
 * A bar that records from the microphone into an AMR file while showing the elapsed time. The
 * expected order is setRecordListener, then initRecord to start the once-a-second clock, then
 * setFileName to create the file in the listener's folder and start the MediaRecorder. finish,
 * called from the stop button or by a caller, stops the clock and the recorder and hands the file
 * to the listener.
 */
package cn.com.quarelor.word.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

/**
 * 录音条: 显示录音时长和"停止"按钮; 停止后把录音文件交给 RecordListener
 */
public class RecordView extends LinearLayout {
	private RecordListener recordListener;
	private MediaRecorder recorder;
	private String fileName;
	private File file;
	private long startTime;
	private boolean finished;
	private final TextView timeView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Reposts itself every second on the main thread until finish removes it.
	 */
	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			timeView.setText(getTime());
			handler.postDelayed(this, 1000);
		}
	};

	public RecordView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		timeView = new TextView(context);
		timeView.setText("0:00");
		addView(timeView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button stop = new Button(context);
		stop.setText("停止");
		stop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addView(stop);
	}

	public void setRecordListener(RecordListener recordListener) {
		this.recordListener = recordListener;
	}

	/** 准备录音并开始计时; 录音在 setFileName 之后开始 */
	public void initRecord() {
		finished = false;
		startTime = System.currentTimeMillis();
		handler.post(ticker);
	}

	/** 设置录音文件名并开始录音, 文件放在 listener 给出的目录 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
		// recordListener must already be set, since it is dereferenced here.
		file = new File(recordListener.currentPath(), fileName);
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure during setup leaves file null, so finish hides the view instead of
			// reporting a recording.
			file = null;
		}
	}

	/** m:ss */
	private String getTime() {
		long s = (System.currentTimeMillis() - startTime) / 1000;
		// Elapsed seconds since initRecord, shown as minutes and zero-padded seconds: for example,
		// 125 s gives "2:05".
		return s / 60 + ":" + (s % 60 < 10 ? "0" : "") + s % 60;
	}

	/** 停止录音, 回调 finishRecord(路径, 文件名, 时长) */
	public void finish() {
		// The flag makes repeated calls, such as a second tap on stop, do nothing.
		if (finished) {
			return;
		}
		finished = true;
		handler.removeCallbacks(ticker);
		// Taken before stopping, so the reported length matches the clock.
		String time = getTime();
		try {
			if (recorder != null) {
				recorder.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// release runs even when stop threw, so the recorder is freed either way.
		if (recorder != null) {
			recorder.release();
		}
		recorder = null;
		if (recordListener != null && file != null) {
			recordListener.finishRecord(file.getAbsolutePath(), fileName, time);
		} else {
			// A recording that failed to start has no file, but its view still closes.
			setVisibility(GONE);
		}
	}
}
