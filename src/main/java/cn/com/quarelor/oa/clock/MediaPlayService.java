/*
 * A process-wide singleton that wraps audio output for alerts. It owns one MediaPlayer that is
 * reused: each play resets it, sets the default alarm ringtone and starts it on the alarm stream.
 * It also tracks audio focus in mAudioFocus, adjusts playback when the system reports focus
 * changes, and can run a short one-shot vibration. The application context comes from MyOAApp and
 * is fixed when the single instance is created.
 */
package cn.com.quarelor.oa.clock;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import cn.com.quarelor.oa.activity.MyOAApp;

public class MediaPlayService implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnPreparedListener {

    /**
     * The single shared instance, created lazily in getInstance. Because getInstance is
     * synchronized, only one instance is created even if several threads call it at once.
     */
    private static MediaPlayService instance;
    private AudioManager mAudioManager = null;
    private boolean audioCheckedFlag;

    private MediaPlayService() {
        // The context field's initializer runs before the constructor body, even though it appears
        // later in the class, so context is already set when it is used here.
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mAudioManager.setMode(AudioManager.MODE_CURRENT);
    }

    public static synchronized MediaPlayService getInstance() {
        if (instance == null)
            instance = new MediaPlayService();
        return instance;
    }

    public void palyInComing() {
    }

    public void palyBusy() {
    }

    /**
     * Returns the notification stream's current volume index.
     */
    public float getCurrentVolume() {
        // Returns the raw volume index of the notification stream converted to a float, not a 0–1
        // fraction.
        float audioCurrentVolumn = mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        return audioCurrentVolumn;
    }

    private Vibrator vibrator;

    public void playVibrator() {
        // The first value is the delay before vibrating starts: wait 100 ms, vibrate 300 ms, pause
        // 100 ms, vibrate 300 ms. An index of -1 plays the pattern once.
        long[] pattern = {100, 300, 100, 300};   // 停止 开启 停止 开启
        vibrator.vibrate(pattern, -1);           // 不重复
    }

    enum State {
        Idle,
        Stopped,
        Preparing,
        Playing
    }
    ;

    enum AudioFocus {
        NoFocusNoDuck,
        NoFocusCanDuck,
        Focused
    }
    ;

    AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;

    boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager
                .abandonAudioFocus(this);
    }

    void giveUpAudioFocus() {
        // Focus is given up only while it is held, and the state is reset only if the system
        // grants the request.
        if (mAudioFocus == AudioFocus.Focused && abandonFocus()) {
            mAudioFocus = AudioFocus.NoFocusNoDuck;
        }
    }

    boolean requestFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager
                .requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
    }

    void tryToGetAudioFocus() {
        // Focus is requested only when it is not already held, so repeated calls do not stack
        // requests.
        if (mAudioFocus != AudioFocus.Focused && mAudioManager != null
                && requestFocus()) {
            mAudioFocus = AudioFocus.Focused;
        }
    }

    MediaPlayer mediaPlayer = null;
    State mState = State.Idle;

    private void createMediaPlayerIfNeeded() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();

        } else {
            // reset returns the existing player to its idle state so setDataSource can be called
            // again. Calling setDataSource on a player that already has a source throws
            // IllegalStateException.
            mediaPlayer.reset();
        }
    }

    public void stopPlay() {
        if (mediaPlayer != null) {
            mState = State.Stopped;
            mediaPlayer.stop();
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Full focus restores full volume, a permanent loss stops playback, a transient loss
        // pauses it, and a duckable loss lowers the volume to 10% while playing.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (mediaPlayer == null)
                    createMediaPlayerIfNeeded();
                else if (!mediaPlayer.isPlaying())
                    mediaPlayer.start();
                mediaPlayer.setVolume(1.0f, 1.0f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mediaPlayer.isPlaying())
                    mediaPlayer.pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mediaPlayer.isPlaying())
                    mediaPlayer.setVolume(0.1f, 0.1f);
                break;
        }
    }

    @Override
    public void onPrepared(MediaPlayer m) {
        mState = State.Playing;
    }

    private Context context = MyOAApp.getInstance().getAPP()
            .getApplicationContext();

    public void setAudioCheckedFlag(boolean flag) {
        audioCheckedFlag = flag;
    }

    public void alarmBellStart() {
        try {
            createMediaPlayerIfNeeded();
            Uri alert = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_ALARM);
            mediaPlayer.setDataSource(context, alert);
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The player is prepared and set to loop only when the alarm stream volume is not
            // zero.
            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
            }
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void alarmBellEnd() {
        // Stops only if the player is currently playing.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

}
