/*
 * Shows a dialog that records microphone audio to an AMR file while an elapsed-time clock ticks,
 * and lets the user either keep the recording or discard it. show() starts the timer and the
 * recorder first, and displays the dialog only if the recorder survived setup. A ClockTask on the
 * Timer thread advances the hour, minute and second counters each second and posts the text to
 * MyHandler, which sets the clock view. Keeping the recording reports its path to the PhonePlugin
 * as an activity result; both buttons stop and clear the shared recorder and timer fields.
 */
package org.apache.cordova.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.FileUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class AudioRecordDialog implements View.OnClickListener {

    private final Dialog dialog;

    private Timer timer;
    /**
     * Second, minute and hour are written only by ClockTask on the Timer thread.
     */
    private int second = 0;// 秒
    private int minute = 0;// 分
    private int hour = 0;// 时
    /**
     * Pads each counter to two digits, so 5 formats as "05".
     */
    private DecimalFormat DECIMAL_FROMAT = new DecimalFormat("00");

    private TextView clock;

    private static final String TIMER_FORMAT = "%s:%s:%s";

    private Handler handler;

    private MediaRecorder mMediaRecorder;
    private File mRecAudioFile;
    /**
     * Prefix handed to File.createTempFile, which appends generated characters and the ".amr"
     * suffix.
     */
    private String strTempFile = "recaudio_";

    private Context mContext;
    private PhonePlugin plugin;
    public AudioRecordDialog(Context context, PhonePlugin plugin) {
    	mContext = context;
        dialog = new Dialog(context, R.style.oa_IgDialog);
        dialog.setContentView(R.layout.oa_process_dialog);
        
        dialog.findViewById(R.id.refresh_icon).setVisibility(View.GONE);

        clock = (TextView) dialog.findViewById(R.id.record);
        this.plugin = plugin;
    }

    public Dialog create() {
        return dialog;
    }

    public AudioRecordDialog setCancelable(boolean flag) {
        dialog.setCancelable(flag);
        return this;
    }

    public void show() {
        // initRecord nulls mMediaRecorder on any failure, so this check keeps the dialog hidden
        // when recording could not begin.
        start();
        if (mMediaRecorder != null) {
            dialog.show();
        }
    }

    private void start() {
        // The handler binds to the looper of the thread calling show(), so clock text posted from
        // the Timer thread is applied there.
        handler = new MyHandler(this);
        dialog.findViewById(R.id.button1).setOnClickListener(this);
        dialog.findViewById(R.id.button2).setOnClickListener(this);
        clock.setText("00:00:00");

        timer = new Timer();
        // The first tick comes after one second, then one every second; the timer starts before
        // initRecord so the failure path can cancel it.
        timer.schedule(new ClockTask(), 1000, 1000);// 开始计时

        initRecord();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button1) {
            // button1 keeps the audio: stopping finalizes the file before its path is passed to
            // the plugin with request code 0 and RESULT_OK.
            mMediaRecorder.stop();
            mMediaRecorder.release();
            mMediaRecorder = null;
            timer.cancel();
            timer = null;

            Intent intent = new Intent();
            intent.putExtra("filepath", mRecAudioFile.getAbsolutePath());
            plugin.onActivityResult(0, Activity.RESULT_OK, intent);
            dialog.dismiss();
        } else if (id == R.id.button2) {
            mMediaRecorder.stop();
            mMediaRecorder.release();
            mMediaRecorder = null;
            timer.cancel();
            timer = null;
            // button2 discards the recording, deleting the file only after the recorder has
            // released it.
            mRecAudioFile.delete();
            dialog.dismiss();
        }
    }

    public void initRecord() {
        try {
            File mRecAudioPath = FileUtil.getBasePath();
            mRecAudioPath = new File(mRecAudioPath, "audio");
            if (!mRecAudioPath.exists()) {
                mRecAudioPath.mkdir();
            }

            if (mRecAudioPath != null) {
                mMediaRecorder = new MediaRecorder();
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

                // createTempFile gives each recording its own name in the audio folder, so earlier
                // recordings are not overwritten.
                mRecAudioFile = File.createTempFile(strTempFile, ".amr", mRecAudioPath);

                mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());

                // MediaRecorder requires source, format, encoder and output file to be set before
                // prepare, and prepare before start.
                mMediaRecorder.prepare();
                mMediaRecorder.start();
            }
        } catch (Exception e) {
            // After any setup failure mMediaRecorder is null, which show() reads to skip
            // displaying the dialog.
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            Toast.makeText(mContext, mContext.getString(R.string.oa_record_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 时钟更新任务
     */
    private class ClockTask extends TimerTask {

        @Override
        public void run() {
            // Example: at 00:59:59 the next tick sets second to 0 and minute to 60, then the
            // minute check rolls that to hour 1, minute 0, giving 01:00:00.
            if (second == 59) {
                minute++;
                second = 0;
            } else {
                second++;
            }

            if (minute == 60) {
                hour++;
                minute = 0;
            }

            String hh = DECIMAL_FROMAT.format(hour);
            String mm = DECIMAL_FROMAT.format(minute);
            String ss = DECIMAL_FROMAT.format(second);

            // what=1 marks a clock update; the formatted string travels as msg.obj.
            handler.obtainMessage(1, String.format(TIMER_FORMAT, hh, mm, ss)).sendToTarget();
        }
    }

    static class MyHandler extends Handler {
        /**
         * A weak reference keeps queued messages from holding the dialog strongly reachable.
         */
        WeakReference<AudioRecordDialog> recordView;

        MyHandler(AudioRecordDialog view) {
            recordView = new WeakReference<AudioRecordDialog>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
            	String time = (String) msg.obj;
                recordView.get().clock.setText(time);
            	
            } else if (msg.what == 2) {

            }
        }
    }
}
