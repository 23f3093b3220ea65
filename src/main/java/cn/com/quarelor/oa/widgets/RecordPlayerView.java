/*
 * Plays one recorded attachment at a time in a player bar inside the given layout. The constructor
 * looks up the bar's views and registers this object as their click and seek listener. playRecord
 * releases any earlier player, prepares a new MediaPlayer and starts a timer that every 100 ms
 * copies the position to the seek bar and the elapsed-time label. On completion the bar is hidden
 * and the activity's recordStop is called. PlayerViewDismiss stops playback and releases the
 * player.
 */
package cn.com.quarelor.oa.widgets;

import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.quarelor.oa.write.activity.BaseActivity;
import cn.com.quarelor.word.R;
import cn.com.quarelor.word.shapes.AttachObject;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 底层播放录音的界面
 */

public class RecordPlayerView implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private TextView b_fileName;
    private TextView b_startTime;
    private TextView b_time;
    private Button start_btn, stop_btn;
    private SeekBar seekBar;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private MediaPlayer mp;
    private boolean isChanging = false;
    private BaseActivity mContext;
    private AttachObject attach;
    private RelativeLayout palyerRl;


    /**
     * getView must run here, since every other method uses the views it finds.
     */
    public RecordPlayerView(BaseActivity mContext, RelativeLayout palyerRl) {
        super();
        this.mContext = mContext;
        this.palyerRl = palyerRl;

        getView();
    }

    /**
     * The old timer is cancelled and the old player released before a new one is built, so only
     * one recording plays. The name and length labels are set before preparing, so they still show
     * if preparing fails.
     */
    public void playRecord(AttachObject attach) {
        this.attach = attach;
        String filePath = attach.getFilepath();
        b_fileName.setText(attach.getFilename());
        b_time.setText(attach.getTime());
        try {
            if (mTimer != null) {
                mTimer.cancel();
            }
            if (mp != null) {
                mp.reset();
                mp.release();
            }
            mp = new MediaPlayer();
            mp.reset();
            mp.setDataSource(filePath); //设置数据源
            // The button switches to pause before prepare, and every caught exception switches it
            // back to play.
            setBtnInPauseState();
            //准备播放语音
            mp.prepare();
            mp.start();  // 开始播放

            mTimer = new Timer();
            // The task runs on the timer thread, and setStartTime posts the label update to the UI
            // thread. The seek bar's max is the duration in ms, so the position maps directly to
            // progress.
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        int position = mp.getCurrentPosition();
                        seekBar.setProgress(position);
                        setStartTime(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            seekBar.setMax(mp.getDuration());
            mTimer.schedule(mTimerTask, 0, 100);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            setBtnInStartState();
        } catch (SecurityException e) {
            e.printStackTrace();
            setBtnInStartState();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            setBtnInStartState();
        } catch (IOException e) {
            e.printStackTrace();
            setBtnInStartState();
        }
        // This is registered after the try, so it is attached even to a player that failed to
        // prepare. On completion the bar slides out with the push-up animation and the timer
        // stops.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setBtnInStartState();
                mContext.recordStop();
                palyerRl.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.word_push_up_out));
                palyerRl.setVisibility(View.GONE);
                mTimer.cancel();
            }
        });

    }

    /**
     * 显示暂停按钮
     */
    private void setBtnInPauseState() {
        start_btn.setBackgroundResource(R.drawable.word_record_pause);
    }

    /**
     * 显示启动按钮
     */
    private void setBtnInStartState() {
        start_btn.setBackgroundResource(R.drawable.word_record_play);
    }


    /*
     * 创建播放语音的开始时间
     */
    private String creatStartTime(int mil) {
        // Example: 125000 ms is 125 s, giving "02:05". Minutes are not wrapped at an hour, so
        // 3725000 ms gives "62:05".
        int second = mil / 1000;
        String min = second / 60 < 10 ? "0" + second / 60 : second / 60 + "";
        String sec = second % 60 < 10 ? "0" + second % 60 : second % 60 + "";
        return min + ":" + sec;
    }

    /*
     * 设置播放语音的开始时间
     * mil:语音播放到的位置
     */
    private void setStartTime(final int mil){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                b_startTime.setText(creatStartTime(mil));
            }
        });
    }

    /**
     * 获取控件
     */
    private void getView() {
        b_fileName = (TextView) palyerRl.findViewById(R.id.botton_fileName);
        b_startTime = (TextView) palyerRl.findViewById(R.id.botton_starttime);
        b_time = (TextView) palyerRl.findViewById(R.id.botton_time);
        start_btn = (Button) palyerRl.findViewById(R.id.start_btn);
        stop_btn = (Button) palyerRl.findViewById(R.id.stop_btn);
        seekBar = (SeekBar) palyerRl.findViewById(R.id.seekbar_brush);
        start_btn.setOnClickListener(this);
        stop_btn.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }

    //关闭播放界面
    public void PlayerViewDismiss() {
        // Stops playback only if it is running, then releases the player. Cancelling the timer
        // stops further position updates.
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Pressing play while paused calls prepare again; in the paused state MediaPlayer throws
        // IllegalStateException, which is caught, and start then resumes playback. After the stop
        // button, the player has been reset and given its source again, so prepare succeeds and
        // playback restarts from the beginning.
        if (id == R.id.start_btn) { //播放和暂停按钮
            if (mp != null) {
                if (mp.isPlaying()) {
                    setBtnInStartState();
                    mp.pause();
                } else {
                    setBtnInPauseState();
                    try {
                        mp.prepare();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mp.start();
                }
            }
        } else if (id == R.id.stop_btn) { //终止按钮
            if (mp != null) {
                // Stopping resets the player and reloads the same file's source, so the play
                // button can prepare it again.
                mp.stop();
                mp.reset();
                try {
                    mp.setDataSource(attach.getFilepath());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            setBtnInStartState();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean bool) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            // The bar's max is the duration in ms, so its progress is a valid position to seek to.
            // A seek made in an invalid player state is caught and printed.
            mp.seekTo(seekBar.getProgress()); // 从SeekBar上得到最新数据
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        isChanging = false;
    }
}
