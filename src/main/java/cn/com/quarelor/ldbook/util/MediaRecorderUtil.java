/*
 * Records from the microphone to an AMR file, with the ringer set to silent while recording.
 * stopRecord restores whatever mode the caller passes, so the caller must read the ringer mode
 * before starting.
 */
package cn.com.quarelor.ldbook.util;

import android.media.AudioManager;
import android.media.MediaRecorder;

import java.io.File;

/**
 * 录音：开始时静音铃声并把麦克风录成 AMR 文件，结束时停止录音并恢复原来的铃声模式。
 */
public class MediaRecorderUtil {

	public static boolean startRecorder(AudioManager audioManager, MediaRecorder mediaRecorder, File file) {
		try {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		} catch (SecurityException ignored) {
			// 没有勿扰权限时保持原铃声模式
		}
		try {
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(file.getAbsolutePath());
			// MediaRecorder needs this order: source, format, encoder and output file, then
			// prepare and start.
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static void stopRecord(AudioManager audioManager, MediaRecorder mediaRecorder, int ringerMode) {
		if (mediaRecorder != null) {
			try {
				// stop throws when nothing was recorded; release still runs so the recorder is
				// freed.
				mediaRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaRecorder.release();
		}
		try {
			audioManager.setRingerMode(ringerMode);
		} catch (SecurityException ignored) {
		}
	}
}
