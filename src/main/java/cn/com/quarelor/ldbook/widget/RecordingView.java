/*
 * Popup that records audio to a file while it is shown. Showing it creates a file through the
 * RecordLoader, which must be set beforehand. It then starts the recorder and a half-second timer
 * that tracks elapsed time and feeds the volume bar, and closes itself after about two minutes of
 * recording. Callers end recording with stopRecording and read the result with getRecordInfo.
 * dismiss notifies the listener given to setListener.
 */
package cn.com.quarelor.ldbook.widget;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.RecordLoader;
import cn.com.quarelor.ldbook.util.Md5;
import cn.com.quarelor.ldbook.util.MediaRecorderUtil;
import cn.com.quarelor.spbook.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class RecordingView extends PopupWindow implements Handler.Callback{

	public static String SUFFIX = ".amr";
	
	private View recordView;
	
	private View recordCancelBtn;
	
	private TextView recordInfo;
	
	private Context context;
	
	private View.OnClickListener dismissListener;
	
	private MediaRecorder mediaRecorder;
	
	private File recordFile;
	
	/**
	 * Elapsed recording seconds, grown by 0.5 per timer tick once the file holds data.
	 */
	private float count;
	
	private Timer timer;
	
	private TimerTask timerTask;
	
	private RecordLoader loader;
	
	
	public void setLoader(RecordLoader loader) {
		this.loader = loader;
	}

	
	private boolean isRecording;
	
	private RecordingVolumnView demoLayout;

	public RecordingView(Context context, View contentView, int weight, int height, boolean b) {
		super(contentView, weight, height, b);
		this.context = context;
		recordView = contentView.findViewById(R.id.recording_view_voice);
		recordInfo = (TextView) contentView.findViewById(R.id.recording_view_info);
		demoLayout = (RecordingVolumnView)contentView.findViewById(R.id.demo_layout);
		recordCancelBtn = contentView.findViewById(R.id.button1);
		initValue();
	}

	private int currentRingerMode;
	
	private AudioManager audioManager;
	
	private void initValue() {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		currentRingerMode = audioManager.getRingerMode(); 
		handler = new Handler(this);
	}
	
	public void changRecordInfo(String info,boolean flag){
		// true shows the cancel button and hides the voice icon and volume bar. false does the
		// reverse and also clears the info background.
		if(flag){
			recordCancelBtn.setVisibility(View.VISIBLE);
			recordView.setVisibility(View.GONE);
			demoLayout.setVisibility(View.GONE);
		}else{
			recordInfo.setBackgroundResource(0);
			recordCancelBtn.setVisibility(View.GONE);
			recordView.setVisibility(View.VISIBLE);
			demoLayout.setVisibility(View.VISIBLE);
		}
		recordInfo.setText(info);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {

		NotificationManager nManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		// On API 24 and later without notification policy access, only the settings screen opens:
		// neither recording nor the popup starts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
				!nManager.isNotificationPolicyAccessGranted()) {
			//没有权限
			Intent intent = new Intent(
					android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
			context.startActivity(intent);
		}else {
			if (!startRecording()) {
				Toast.makeText(context, MyApp.getContext().getResources().getString(R.string.audio_author), Toast.LENGTH_SHORT).show();
			}else {
				super.showAtLocation(parent, gravity, x, y);
			}
			autoFlag = false;
			Log.e("RecordingView", "showAtLocation");
		}
	}
	private boolean autoFlag;
	
	public Bundle getRecordInfo(){
		Bundle data = new Bundle();
		data.putInt("time_count", (int)count);
		// Renames the file to its MD5 in the same directory. time_count drops any half second, so
		// 12.5 becomes 12. Returns null when no file exists.
		if (recordFile.exists()) {
			String md5 = Md5.getMD5(recordFile);
			File newFile = new File(recordFile.getParent() + "/" + md5);
			recordFile.renameTo(newFile);
			data.putSerializable("record_file", newFile);
		}else {
			data = null;
		}
		return data;
	}
	
	public void stopRecording(){
		isRecording = false;
		MediaRecorderUtil.stopRecord(audioManager, mediaRecorder, currentRingerMode);
		stopTime();
	}

	private boolean startRecording() {
		recordFile = loader.createFile();
		// A null file dismisses the popup and reports failure. A recorder that cannot be built
		// also returns false, before isRecording is set.
		if (recordFile != null) {
			try {
				mediaRecorder = new MediaRecorder();
			} catch (Exception e) {
				return false;
			}
			isRecording = true;
			if (!MediaRecorderUtil.startRecorder(audioManager, mediaRecorder, recordFile)) {
				stopRecording();
				return false;
			}
			startTime();
		}else {
			dismiss();
			return false;
		}
		
		return true;
	}
	
	int countTime = 0;
	
	private Handler handler;
	
	private void startTime() {
		countTime = 0;
		timer = new Timer();
		count = 0;
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// Ticks before any bytes reach the file are skipped, so neither the time nor the
				// auto-stop count advances.
				if(recordFile.length() != 0){
					countTime++;
					count += 0.5;
					int x = mediaRecorder.getMaxAmplitude();
					// Scales amplitude to 0..20 bars: 4095 gives 4096 * 40 / 16384 = 10, and
					// anything from 8191 up is capped at 20.
					x = (x + 1) * 40 / 16384;
					if(x > 20){
						x =20;
					}
					demoLayout.setValue(x);
					Log.e("RecordingView","demoLayout.invalidate();");
					// The task runs on the Timer thread, so the redraw is requested with a post
					// rather than invalidate.
					demoLayout.postInvalidateDelayed(0);
					// After 241 counted ticks, about 120.5 seconds, the popup is marked
					// auto-closed and dismissed on the handler's thread.
					if(countTime > 240){
						handler.post(new Runnable() {
							@Override
							public void run() {
								autoFlag = true;
								dismiss();
							}
						});
					}
				}
			}
		};
		timer.schedule(timerTask, 0, 500);
	}
	
	private void stopTime() {
		if (timer != null) {
			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			
		}
		return false;
	}
	
	public boolean isAutoFlag() {
		return autoFlag;
	}

	public boolean isRecording() {
		return isRecording;
	}
	
	@Override
	public void dismiss() {
		// The listener runs on a later turn of the handler's looper, after this dismiss finishes,
		// and only when the popup was showing. It must be set by then.
		if(isShowing()){
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					dismissListener.onClick(null);
				}
			});
			
		}
		super.dismiss();
	}

	public void setListener(View.OnClickListener dismissListener) {
		this.dismissListener = dismissListener;
	}
	
	

}
