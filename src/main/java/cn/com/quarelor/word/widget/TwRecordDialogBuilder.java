/*
 * Wraps a playback Dialog that has a record button, a SeekBar and an mm:ss time label. setDuration
 * resets the counters, sizes the SeekBar in whole seconds and starts a background thread. While
 * mode is PALYING, that thread ticks once a second and sends the formatted time to the Handler,
 * which updates the label and the progress on the thread that built this object. pause(),
 * playing() and end() change mode from outside; while paused, the timer thread waits on this
 * builder's monitor until playing() or end() wakes it. A user drag on the SeekBar seeks the
 * MediaPlayer and moves the counters to that position.
 */
package cn.com.quarelor.word.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.quarelor.word.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * <p>
 * 录音窗口builder
 * <p>
 */
public class TwRecordDialogBuilder implements Handler.Callback {

    private static final String TIMER_FORMAT = "%s:%s";

    private static final int PALYING = 0;
    private static final int PAUSE = 1;
    private static final int END = 2;

    private final Dialog mD;
    private Context mContext;

    private Handler handler;
    private SeekBar seekBar;
    private TextView dateView;
    /**
     * Written by UI calls and read by the timer thread, hence volatile; its default of 0 equals
     * PALYING.
     */
    private volatile int mode;

    // 格式化时间
    private DecimalFormat DECIMAL_FROMAT = new DecimalFormat("00");

    /**
     * Loop condition of the timer thread; end() clears it.
     */
    private volatile boolean runFlag;

    /**
     * Elapsed play time; mDuration counts total seconds and drives the SeekBar, while hour is
     * counted but never shown.
     */
    private volatile int second = 0, minute = 0, hour = 0, mDuration;

    private SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");

    public TwRecordDialogBuilder(Context context) {
        mContext = context;
        mD = new Dialog(context, R.style.word_IgDialog);
        mD.setContentView(R.layout.word_record_dialog);
        // The formatter is given a millisecond count as if it were a date, and UTC keeps any local
        // offset out of the minutes, so 90000 ms always shows as 01:30.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Handler(Callback) binds to the looper of the thread that runs this constructor, and
        // handleMessage touches views, so the builder must be created on the main thread.
        handler = new Handler(this);
    }

    public TwRecordDialogBuilder setPositiveButton(int resId,
            final DialogInterface.OnClickListener onClickListener) {
        // Only button1 is wired, and it reports BUTTON_POSITIVE.
        bindButton(resId, onClickListener, R.id.button1,
                DialogInterface.BUTTON_POSITIVE);
        return this;
    }

    private void bindButton(int resId, final DialogInterface.OnClickListener onClickListener,
            int buttonResId, final int buttonPositive) {
        // The view at buttonResId must be a Button, and resId is a string resource for its text.
        View view = mD.findViewById(buttonResId);
        ((Button) view).setText(resId);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 点击按钮后会直接回调onlickListener中的onClick，而不是dialog中的setOncancelListener里面的。
                if (onClickListener != null) {
                    onClickListener.onClick(mD, buttonPositive);
                }
                // Dismisses after the callback, and also when no listener was given.
                mD.dismiss();
            }
        });
    }

    public Dialog create() {
        return mD;
    }

    /**
     * 设置是否点击返回可以取消回调灰色背板 <br>
     * setCancelable
     * 
     * @param cancelable
     * @return this builder
     */
    public TwRecordDialogBuilder setCancelable(boolean cancelable) {
        mD.setCancelable(cancelable);
        return this;
    }

    public void setListener(final RecordListener listener) {

        // The button only reports to the listener; mode changes only through pause(), playing()
        // and end(), so until one of them is called every tap repeats the same callback.
        Button btn = (Button) mD.findViewById(R.id.record);

        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mode == PALYING) {
                    listener.pause();
                } else {
                    listener.continuePlay();
                }
            }
        });
    }

    public void setDuration(int duration, final MediaPlayer play) {

        Button btn = (Button) mD.findViewById(R.id.record);
        // The pause image marks the playing state that this call starts.
        btn.setBackgroundResource(R.drawable.word_record_pause);

        // The counters restart at zero for the new clip before the thread begins counting.
        restore();

        int processMax;
        seekBar = (SeekBar) mD.findViewById(R.id.record_length);

        // Milliseconds are truncated to whole seconds, e.g. a 65500 ms clip gives a max of 65.
        processMax = duration / 1000;

        seekBar.setMax(processMax);
        // Progress starts at 1 while the label reads 00:00; the first tick sets mDuration to 1, so
        // the bar only moves on the second tick.
        seekBar.setProgress(1);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Also runs for the progress set in handleMessage; only a user drag seeks the
            // player to that whole second, e.g. progress 75 seeks to 75000 ms and shows 01:15.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                int duration = progress * 1000;
                play.seekTo(duration);
                mDuration = progress;
                // The timer counts on from the dragged position.
                second = progress % 60;
                // Splits whole seconds into clock parts, e.g. 3725 gives hour 1, minute 2, second
                // 5.
                minute = progress / 60 % 60;
                hour = progress / 3600;

                String formatTime = formatter.format(duration);
                dateView.setText(formatTime);
            }
        });

        // dateView and seekBar are assigned only in this method, and handleMessage uses both, so
        // this method must run before any tick message arrives.
        dateView = (TextView) mD.findViewById(R.id.data);
        dateView.setText("00:00");
        // Both flags are set before the thread starts, so its first loop check sees PALYING.
        runFlag = true;
        mode = PALYING;

        // Each call to setDuration starts a new thread, and end() is what stops it.
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (runFlag) {
                    if (mode == PALYING) {
                        try {
                            // Mode is checked before the sleep, so a pause that arrives during the
                            // sleep still lets that one second be counted.
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Rolls over like a clock: second 59 moves to minute + 1 and second 0, and
                        // minute 60 moves to hour + 1 and minute 0.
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

                        mDuration += 1;
                        String mm = DECIMAL_FROMAT.format(minute);
                        String ss = DECIMAL_FROMAT.format(second);
                        String time = String.format(TIMER_FORMAT, mm, ss);
                        // handleMessage accepts only what code 1, and it applies the text on the
                        // Handler's thread.
                        handler.obtainMessage(1, time).sendToTarget();
                    } else if (mode == END) {
                        break;
                    } else if (mode == PAUSE) {
                        // Waits on the builder's monitor, the same one that playing() and end()
                        // notify; the while loop re-checks mode after each wake-up, so a spurious
                        // wake-up keeps it waiting.
                        synchronized (TwRecordDialogBuilder.this) {
                            try {
                                while (mode == PAUSE) {
                                    TwRecordDialogBuilder.this.wait();
                                }
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                        }
                    }
                }
            }
        }).start();

    }

    public void playing() {
        mode = PALYING;
        Button btn = (Button) mD.findViewById(R.id.record);
        btn.setBackgroundResource(R.drawable.word_record_pause);

        synchronized (TwRecordDialogBuilder.this) {
            TwRecordDialogBuilder.this.notify();
        }
    }

    public void pause() {
        mode = PAUSE;
        Button btn = (Button) mD.findViewById(R.id.record);
    }

    public void end() {
        mode = END;
        runFlag = false;
        // wake the timer thread if it is waiting in pause so it can exit
        synchronized (TwRecordDialogBuilder.this) {
            TwRecordDialogBuilder.this.notify();
        }
    }

    public void restore() {
        second = 0;
        minute = 0;
        hour = 0;
        mDuration = 0;
    }

    public void seek(int duration) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false for any other what code, so the Handler passes those messages on to its
        // own handleMessage.
        boolean success = false;
        if (msg.what == 1) {
            dateView.setText((String) msg.obj);
            // mDuration is in seconds, which matches the SeekBar max set in setDuration.
            seekBar.setProgress(mDuration);
            success = true;
        }
        return success;
    }
}
