/*
 * Shared sound and vibration helper, reached through a lazily created singleton that takes the
 * application context from MyApp. alarmBellStart loads the default alarm ringtone into a reused
 * MediaPlayer, and alarmBellEnd or stopPlay stop it. Audio focus is tracked in mAudioFocus.
 * tryToGetAudioFocus and giveUpAudioFocus change that field only when the system grants the
 * request. onAudioFocusChange reacts to system focus events by resuming, stopping, pausing or
 * lowering the same player.
 */
package cn.com.quarelor.ldbook.clock;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.tools.Logger;

public class MediaPlayService implements AudioManager.OnAudioFocusChangeListener,  MediaPlayer.OnPreparedListener {
	
	private static MediaPlayService instance = null;
	private boolean audioCheckedFlag;
	
	/**
	 * The method is synchronized, so concurrent first calls build only one instance. MyApp must
	 * already be initialised, because the constructor reads its context.
	 */
	public static synchronized MediaPlayService getInstance() {
		if (instance == null)
			instance = new MediaPlayService();
		return instance;
	}
	  
	/**
	 * Within this class, only Stopped (in stopPlay) and Playing (in onPrepared) are assigned after
	 * the initial Idle.
	 */
	enum State {
		Idle,
		Stopped,
		Preparing,
		Playing,
	}

	/**
	 * mAudioFocus only ever moves between NoFocusNoDuck and Focused in this class.
	 */
	enum AudioFocus {
	   NoFocusNoDuck,  
	   NoFocusCanDuck, 
	   Focused
   }
	  
	private AudioManager  mAudioManager = null;
	AudioFocus      mAudioFocus = AudioFocus.NoFocusNoDuck;
	MediaPlayer	    mediaPlayer = null;
	State	        mState = State.Idle;
	private Context context;
	private Vibrator vibrator;
	
	private MediaPlayService(){
		 context = MyApp.getInstance().getApplicationContext();
		 mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		 vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		 mAudioManager.setMode(AudioManager.MODE_CURRENT);
	 }
	
    /********************************************************************************************************/
    /****************************************操作铃声/声音接口*************************************************/
    /********************************************************************************************************/
	
	public void palyInComing(){
	}
	
	public void palyBusy(){
	}
	
	/**
	 * 获取当前通知音量大小
	 * @return
	 */
	public float getCurrentVolume(){
		// Returns the stream's volume index, from 0 up to the device's maximum for
		// STREAM_NOTIFICATION, widened to float. It is not a 0–1 fraction.
		float audioCurrentVolumn = mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		return audioCurrentVolumn;
	}
	
	/**
	 * 按固定节奏振动两次
	 */
	public void playVibrator() {
		// Pattern: wait 100 ms, vibrate 300 ms, pause 100 ms, vibrate 300 ms. A repeat index of -1
		// plays it once.
		vibrator.vibrate(new long[] { 100, 300, 100, 300 }, -1);
	}
	
	 /**音频焦点处理**/
	boolean abandonFocus(){
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.abandonAudioFocus(this);
	}

	void giveUpAudioFocus() {
		// The state drops to NoFocusNoDuck only if focus was held and the abandon request was
		// granted.
		if (mAudioFocus == AudioFocus.Focused && abandonFocus())
			mAudioFocus = AudioFocus.NoFocusNoDuck;
	}

	boolean requestFocus(){
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
   }

	void tryToGetAudioFocus() {
		// Skips the request when focus is already held, so repeated calls do not stack focus
		// requests.
		if (mAudioFocus != AudioFocus.Focused && mAudioManager != null && requestFocus()) 
			mAudioFocus = AudioFocus.Focused;
   }


	private void createMediaPlayerIfNeeded() {
		// reset() returns an existing player to its idle state, so setDataSource can be called on
		// it again.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		} else {
			mediaPlayer.reset();
		}
	}

  public void stopPlay(){
		if (mediaPlayer != null) {
			mState = State.Stopped;
			mediaPlayer.stop();
		}
	}

 
  @Override
  public void onAudioFocusChange(int focusChange) {
		 switch (focusChange) {
         case AudioManager.AUDIOFOCUS_GAIN:
             // resume playback
             if (mediaPlayer == null) 
            	 createMediaPlayerIfNeeded();
             else if (!mediaPlayer.isPlaying()) 
            	 mediaPlayer.start();
             // Regaining focus restores full volume, undoing the 0.1 duck level set below.
             mediaPlayer.setVolume(1.0f, 1.0f);
             break;
             
         case AudioManager.AUDIOFOCUS_LOSS:
             // Lost focus for an unbounded amount of time: stop playback
             if (mediaPlayer.isPlaying()) mediaPlayer.stop();
             break;

         case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
             // Lost focus for a short time. But we have to stop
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
	public void onPrepared(MediaPlayer mp) {
		// Marks playback as running once a player that reports to this listener has finished
		// preparing.
		mState = State.Playing;
  }

  public void setAudioCheckedFlag(boolean audioCheckedFlag) {
	  this.audioCheckedFlag = audioCheckedFlag;
  }
/**
   * 启动闹钟铃声
*/
  public void alarmBellStart() {
	 try {
		createMediaPlayerIfNeeded();
	    Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
	    // The source is the system's default alarm ringtone URI.
	    mediaPlayer.setDataSource(context, alert);
	    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Stream type, looping and prepare are set only while the alarm stream volume is above
		// zero.
		if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
		  mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
		  mediaPlayer.setLooping(true);
		  mediaPlayer.prepare();
		}
		mediaPlayer.start(); 
	  } catch(Exception e) {
	    // Any failure from setting the source, preparing or starting is printed and logged instead
	    // of being thrown.
	    e.printStackTrace();
	    Logger.e(e.getMessage());
	  }
  }

/**
   * 停止闹钟铃声
*/
  public void alarmBellEnd() {
	// Stops only a player that is currently playing.
	if (mediaPlayer.isPlaying()) mediaPlayer.stop();	
  }
	
}
