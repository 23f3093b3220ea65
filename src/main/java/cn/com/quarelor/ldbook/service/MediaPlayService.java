/*
 * Lazily created singleton that plays app sounds. It plays the message bell and a looping media
 * sound from a SoundPool, gives a short vibration, and plays voice recordings through a
 * MediaPlayer. During a recording, an AnimationDrawable runs on the given ImageView, and
 * playFinish stops the player and resets that icon. Playback requests flow from palyRecord through
 * processPlayRequest to playSong. Audio focus is requested before playing and given up on
 * completion, with mAudioFocus tracking what was last obtained.
 */
package cn.com.quarelor.ldbook.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.Log;
import android.widget.ImageView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.spbook.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 播放方法封装
 *
 */
public class MediaPlayService implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /**
     * Created on first use by the synchronized getInstance, so concurrent first calls build only
     * one instance.
     */
    private static MediaPlayService instance;
    private AudioManager mAudioManager = null;
    /**
     * Code here only assigns Focused or NoFocusNoDuck; the NoFocusCanDuck value is never set.
     */
    AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;
    MediaPlayer mediaPlayer = null;
    State mState = State.Idle;
    private Context context = MyApp.getContext();
    private Vibrator vibrator;
    private AnimationDrawable anim;
    private ImageView imageView;
    private boolean isLeft;

    private SoundPool soundPool;
    private int currentMsgBell;
    private int currentMediaBell;
    private File currentMusic;
    private FileInputStream fis;
    private int StreamID;
    private boolean audioCheckedFlag;

    enum AudioFocus {
        NoFocusNoDuck, NoFocusCanDuck, Focused
    }

    enum State {
        Idle, Stopped, Preparing, Playing
    }

    /**
     * A bell id of 1 means the custom file at basePath/bell, falling back to the bundled system
     * sound if that file is missing. Any other id is loaded as a raw resource id. If that load
     * throws, the error is logged and currentMsgBell keeps its default 0.
     */
    private MediaPlayService() {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mAudioManager.setMode(AudioManager.MODE_CURRENT);
        // Up to 4 sounds can play at once on the music stream.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        if (MyApp.getInstance().getBellID() == 1) {
            File targetFile = new File(FileUtil.getBasePath().getAbsolutePath() + "/bell");
            if (targetFile.exists())
                currentMsgBell = soundPool.load(targetFile.getAbsolutePath(), 1);
            else if (MyApp.getInstance().getBellID() == 1)
                currentMsgBell = soundPool.load(MyApp.getContext(), R.raw.system, 1);
        } else {
            try {
                currentMsgBell = soundPool.load(MyApp.getContext(), MyApp.getInstance().getBellID(), 1);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }

        }
        currentMediaBell = soundPool.load(MyApp.getContext(), R.raw.audio, 2);
        SharedPreferences loginshare = context.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        // Sound is on by default when the preference has never been saved.
        audioCheckedFlag = loginshare.getBoolean("audio", true);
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
     * Returns the notification stream volume as a ratio of its maximum, from 0 to 1.
     */
    public float getVolumnRatio() {
        float audioCurrentVolumn = mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        float audioMaxVolumn = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        // For example, a notification volume of 3 out of a maximum of 7 gives about 0.43, which is
        // used as both the left and right SoundPool volume.
        return audioCurrentVolumn / audioMaxVolumn;
    }

    public void playMsg() {
        // The bell sounds only when sound is enabled and the ringer is not silent, but the
        // vibration below runs in every case.
        if (audioCheckedFlag) {
            int ringMode = mAudioManager.getRingerMode();
            if (ringMode != AudioManager.RINGER_MODE_SILENT) {
                float streamVolumeCurrent = getVolumnRatio();
                soundPool.play(currentMsgBell, streamVolumeCurrent, streamVolumeCurrent, 1, 0, 1);
            }
        }
        playVibrator();
    }

    public void playVibrator() {
        long[] pattern = {100, 200, 100, 200};   // 停止 开启 停止 开启
        // The pattern waits 100 ms, vibrates 200 ms, waits 100 ms, vibrates 200 ms; a repeat index
        // of -1 plays it once.
        vibrator.vibrate(pattern, -1);
    }

    boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.abandonAudioFocus(this);
    }

    void giveUpAudioFocus() {
        // mAudioFocus is reset only when focus was held and the system granted the release.
        if (mAudioFocus == AudioFocus.Focused && abandonFocus())
            mAudioFocus = AudioFocus.NoFocusNoDuck;
    }

    public void release() {

    }

    /**
     * 播放录音
     */
    public void palyRecord(ImageView imageView, AnimationDrawable anim, boolean isLeft, String musicPath) {
        File file = new File(musicPath);
        // A path to a missing file is ignored, leaving current playback and icons untouched.
        if (file.exists()) {
            giveUpAudioFocus();
            this.anim = anim;
            // When a different bubble is tapped, the previous one is stopped and its icon reset
            // while the fields still point to it.
            if (this.imageView != imageView)
                playFinish();
            this.isLeft = isLeft;
            this.imageView = imageView;
            this.currentMusic = file;
            // Acts as a toggle: if the player is already playing, this stops it instead of
            // starting the new file.
            processPlayRequest();
        }
    }

    void playSong() {
        // anim must be non-null here; stopping before starting restarts the animation from its
        // first frame.
        mState = State.Stopped;
        anim.stop();
        anim.start();
        try {
            if (currentMusic != null) {
                createMediaPlayerIfNeeded();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                fis = new FileInputStream(currentMusic.getAbsolutePath());
                try {
                    // MediaPlayer allows the descriptor to be closed once setDataSource returns,
                    // so the stream is closed right away in finally.
                    mediaPlayer.setDataSource(fis.getFD());
                } finally {
                    fis.close();
                }
                mState = State.Preparing;
                // prepare is synchronous, so start can follow at once.
                mediaPlayer.prepare();
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnPreparedListener(this);
            }
        } catch (IOException ex) {
            Log.e("MusicService", "IOException playing next song: " + ex.getMessage());
            // When an IOException occurs, stopPlay stops the player and resets the icon, so the
            // bubble does not stay animated.
            stopPlay();
            ex.printStackTrace();
        }

    }

    boolean requestFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Starts playback only after trying for focus; playSong runs even if focus is refused.
     */
    void processPlayRequest() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playFinish();
        } else {
            tryToGetAudioFocus();
            playSong();
        }
    }

    void tryToGetAudioFocus() {
        if (mAudioFocus != AudioFocus.Focused && mAudioManager != null
                && requestFocus())
            mAudioFocus = AudioFocus.Focused;
    }

    /**
     * Reuses one player; reset returns it to the idle state so a new data source can be set.
     */
    private void createMediaPlayerIfNeeded() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
    }

    public void stopPlay() {
        if (mediaPlayer != null) {
            mState = State.Stopped;
            mediaPlayer.stop();
            playFinish();
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // On regaining focus, this creates or resumes the player and restores full volume. A
        // permanent loss stops playback, a short loss pauses it, and a loss that allows ducking
        // lowers the volume to 0.1.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (mediaPlayer == null) createMediaPlayerIfNeeded();
                else if (!mediaPlayer.isPlaying()) mediaPlayer.start();
                mediaPlayer.setVolume(1.0f, 1.0f);
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: stop playback
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                if (mediaPlayer.isPlaying()) mediaPlayer.pause();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (mediaPlayer.isPlaying()) mediaPlayer.setVolume(0.1f, 0.1f);
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Runs when a recording ends: focus is released and the icon goes back to its static
        // frame.
        giveUpAudioFocus();
        mState = State.Stopped;
        playFinish();
    }

    /**
     * Does nothing until a recording has set anim and imageView. The static icon is then chosen by
     * isLeft.
     */
    public void playFinish() {
        if (anim != null && imageView != null) {
            if (mediaPlayer != null && mediaPlayer.isPlaying())
                mediaPlayer.stop();
            anim.stop();
            if (isLeft)
                imageView.setImageResource(R.drawable.action_l_3);
            else
                imageView.setImageResource(R.drawable.action_r_3);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mState = State.Playing;
    }

    public void setAudioCheckedFlag(boolean audioCheckedFlag) {
        this.audioCheckedFlag = audioCheckedFlag;
    }

    public void playMedia() {
        if (audioCheckedFlag) {
            float streamVolumeCurrent = getVolumnRatio();
            // A loop value of -1 repeats without end, so the returned stream id is kept for
            // pauseMedia to stop it.
            StreamID = soundPool.play(currentMediaBell, streamVolumeCurrent, streamVolumeCurrent, 1, -1, 1);
        }
    }

    public void pauseMedia() {
        // stop ends the stream completely; playMedia starts a new one with a new id.
        soundPool.stop(StreamID);
    }

    /**
     * Loads the raw sound, saves its id as the bell, and plays it once loading completes. Each
     * call replaces the pool's single load listener, so later loads on this pool also trigger
     * playMsg.
     */
    public void changeRaw(int rawId) {
        int pooID = soundPool.load(MyApp.getContext(), rawId, 1);
        MyApp.getInstance().setBellID(rawId);
        currentMsgBell = pooID;
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                playMsg();
            }
        });

    }

    public void changePath() {
        File targetFile = new File(FileUtil.getBasePath().getAbsolutePath() + "/bell");
        int pooID = soundPool.load(targetFile.getAbsolutePath(), 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                playMsg();
            }
        });
        // Saving id 1 makes the constructor load the custom bell file on the next start.
        MyApp.getInstance().setBellID(1);
        currentMsgBell = pooID;
    }
}
