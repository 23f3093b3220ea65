/*
 * Records a video with the camera, lets the user replay it and returns it to the caller. onCreate
 * probes MediaRecorder, prepares the video folder and places a camera preview surface under the
 * layout. The record button's tag moves from 0 to 1 to start writing a timestamp-named file; a
 * second tap, or the progress-bar timer running out, stops it and switches to a playback surface
 * with a thumbnail. Sending keeps tag 1, so backClick saves a JPEG thumbnail and returns result
 * code 1 with both file names. Closing, Back, pausing without sending and a matching
 * "video_finish" broadcast all reset the tag to 0, so backClick deletes the recording instead.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.quarelor.ldbook.listener.CameraListener;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.widget.MyProgressBar;
import cn.com.quarelor.spbook.R;

import com.skd.androidrecording.video.AdaptiveSurfaceView;
import com.skd.androidrecording.video.CameraHelper;
import com.skd.androidrecording.video.PlaybackHandler;
import com.skd.androidrecording.video.VideoPlaybackManager;
import com.skd.androidrecording.video.VideoRecordingHandler;
import com.skd.androidrecording.video.VideoRecordingManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录制视频
 */
public class VideoRecordingActivity extends Activity implements
        View.OnClickListener, CameraListener {

    private AdaptiveSurfaceView videoView;
    /**
     * Surface for replaying the finished take; videoView is the camera preview and is rebuilt on
     * each camera switch.
     */
    private AdaptiveSurfaceView playView;

    private RelativeLayout mainView;
    private MyProgressBar timeView;
    private VideoRecordingManager recordingManager;
    private VideoPlaybackManager playbackManager;
    private String filename;
    private File videoFile;
    private ImageView clostBtn;
    private ImageView switchBtn;
    private ImageView recordBtn;
    private ImageView playBtn;
    private ImageView thumbImgView;
    private Button reRecordBtn;
    private Button sendBtn;
    //视频的尺寸
    private Camera.Size videoSize = null;
    /**
     * Set when the player is prepared or finished; taps on playView pause only after that.
     */
    private boolean isDown = false;

    /**
     * Set by the send button so that the onPause following finish() does not reset the tag and
     * call backClick again, which would delete the file just returned.
     */
    boolean isSend = false;

    /**
     * Closes the screen and discards any recording when a "video_finish" broadcast carries the
     * same "groupid" extra as the intent that opened this screen.
     */
    private BroadcastReceiver delReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String groupId = intent.getStringExtra("groupid");
            if (groupId.equals(getIntent().getStringExtra("groupid"))) {
                recordBtn.setTag(0);
                backClick();
            }
        }
    };

    /**
     * Called when the progress bar's timer ends. It replays a record-button tap on the UI thread,
     * which stops the recording while the tag is 1.
     */
    private MyProgressBar.MediaRecordListener mListener = new MyProgressBar.MediaRecordListener() {

        @Override
        public void finish() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    onClick(recordBtn);
                }
            });
        }
    };

    private VideoRecordingHandler recordingHandler = new VideoRecordingHandler() {

        @Override
        public boolean onPrepareRecording() {
            // Asks CameraHelper for a video size the current camera supports. The size is stored
            // for getVideoSize and startRecording and is also applied as the preview size.
            videoSize = CameraHelper.getCameraSupportedVideoSizes(recordingManager.getCameraManager().getCamera());
            updateVideoSizes();
            return false;
        }

        @Override
        public Camera.Size getVideoSize() {
            return videoSize;
        }

        @Override
        public int getDisplayRotation() {
            // Reports the display's current rotation to the recording manager.
            return getWindowManager().getDefaultDisplay().getRotation();
        }
    };

    /**
     * Each call builds a fresh preview surface. Adding it at index 0 draws it beneath the layout's
     * other children, so the controls stay on top.
     */
    private void initVideoView() {
        videoView = new AdaptiveSurfaceView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        videoView.setLayoutParams(layoutParams);
        mainView.addView(videoView,0);
        // The first call creates the manager. Later calls come from switchCamera, which moves the
        // existing manager onto the new surface and calls the camera manager's switchCamera.
        if (recordingManager == null) {
            recordingManager = new VideoRecordingManager(videoView,
                    recordingHandler, this);
        } else {
            recordingManager.changeSurfaceView(videoView);
            recordingManager.getCameraManager().switchCamera();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册删除广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("video_finish");
        // Registered before any early return, so the unregister call in onDestroy has a matching
        // registration on every exit path.
        registerReceiver(delReceiver, filter);
        // 判断视屏录制权限
        MediaRecorder mediaRecorder = null;
        try {
            mediaRecorder = new MediaRecorder();
            // The probe recorder is released at once; only whether the constructor throws matters.
            mediaRecorder.release();
        } catch (Exception e) {
            Toast.makeText(this,
                    this.getString(R.string.video_p_fail_author),
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cleared at start; it becomes true only when startRecording succeeds.
        MainTabActivity.ISRECORDING = false;
        setContentView(R.layout.video_rec);
        timeView = (MyProgressBar) findViewById(android.support.v4.R.id.time);

        // Without external storage there is nowhere to write, so the screen closes.
        if (!FileUtil.checkExternalStorageAvailable()) {
            Toast.makeText(VideoRecordingActivity.this, getString(R.string.no_read_sdcard), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mainView = (RelativeLayout) findViewById(R.id.main);
        File baseFile = FileUtil.getBasePath();
        // Recordings and thumbnails go into a "video" folder under the base path; mkdir creates
        // only this last level.
        videoFile = new File(baseFile, "video");
        if (!videoFile.exists()) {
            videoFile.mkdir();
        }
        timeView.setListener(mListener);

        // Must run before the hasMultipleCameras check below, which reads the manager this call
        // creates.
        initVideoView();

        playView = (AdaptiveSurfaceView) findViewById(R.id.videoView);
        playView.setOnClickListener(this);

        clostBtn = (ImageView) findViewById(R.id.close_mic);
        playBtn = (ImageView) findViewById(com.dalong.recordlib.R.id.button3);
        playBtn.setTag(0);
        playBtn.setOnClickListener(this);
        clostBtn.setOnClickListener(this);

        switchBtn = (ImageView) findViewById(R.id.rotate_camera);
        thumbImgView = (ImageView) findViewById(R.id.image_icon);
        recordBtn = (ImageView) findViewById(R.id.img);
        recordBtn.setOnClickListener(this);

        reRecordBtn = (Button) findViewById(com.dalong.recordlib.R.id.button1);
        sendBtn = (Button) findViewById(com.dalong.recordlib.R.id.button2);
        reRecordBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);

        // Tag 0 means there is nothing to keep; tag 1 means a recording is running or a finished
        // take is kept.
        recordBtn.setTag(0);
        // The switch button is wired only when a second camera exists.
        if (recordingManager.getCameraManager().hasMultipleCameras()) {
            switchBtn.setOnClickListener(this);
        } else {
            switchBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Clears ISRECORDING however the screen ends, then stops the timer and releases the recorder,
     * player and broadcast receiver.
     */
    protected void onDestroy() {
        MainTabActivity.ISRECORDING = false;
        if (recordingManager != null) {
            recordingManager.dispose();
            recordingHandler = null;
        }
        if (playbackManager != null) {
            playbackManager.dispose();
        }
        if (timeView != null) {
            timeView.endTimer();
        }
        if (delReceiver != null) {
            unregisterReceiver(delReceiver);
        }
        super.onDestroy();
    }

    private void updateVideoSizes() {
        recordingManager.setPreviewSize(videoSize);

    }

    /**
     * The preview is stopped before its surface is removed; initVideoView then builds a new
     * surface and switches camera.
     */
    private void switchCamera() {
        recordingManager.stopPreview();
        mainView.removeView(videoView);
        initVideoView();
    }

    private void record() {

        timeView.setVisibility(View.VISIBLE);
        timeView.startTimer();
        // Named by the current time in milliseconds with no extension, so each take gets a new
        // name.
        File videofile = new File(videoFile, System.currentTimeMillis() + "");
        try {
            // A failure here is only logged; recording is still attempted on this path.
            videofile.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
            Logger.e(e1.getMessage());
        }
        // filename holds the full path used later by stopping, re-recording and backClick.
        filename = videofile.getAbsolutePath();

        startRecording();
    }

    private void startRecording() {
        // A false result means the camera could not record, and the screen closes.
        boolean flag = recordingManager.startRecording(filename, videoSize,
                this);
        if (flag) {
            // Hidden so the camera is not switched during a recording.
            switchBtn.setVisibility(View.GONE);
            MainTabActivity.ISRECORDING = true;
        } else {
            Toast.makeText(this, this.getString(R.string.nouse_this),
                    Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen without sending discards the take: tag 0 makes backClick delete the
        // file and finish.
        if (!isSend) {
            recordBtn.setTag(0);
            backClick();
        }
    }

    @Override
    public void onClick(View v) {
        // playView has no case in the switch, so its tap is handled here. It pauses only when
        // prepared and playing, and it resets the tag so the play button resumes with start().
        if (v == playView) {
            int playFlag = (Integer) playBtn.getTag();

            if (isDown && playFlag == 1) {
                playBtn.setImageResource(R.drawable.icon_video_play);
                playBtn.setTag(0);
                playbackManager.pause();
            }
        }
        switch (v.getId()) {
            case com.dalong.recordlib.R.id.button3:
                int playFlag = (Integer) playBtn.getTag();
                thumbImgView.setVisibility(View.GONE);
                // Tag 0 starts or resumes the player; a tap while playing only hides the
                // thumbnail.
                if (playFlag == 0) {
                    playBtn.setImageDrawable(null);
                    playBtn.setTag(1);
                    playbackManager.start();
                }
                break;
            case com.dalong.recordlib.R.id.button1:
                // Re-record stops playback, deletes the previous take and restores the recording
                // controls. Both tags go back to 0 so that the next record tap starts a new file.
                isSend = false;
                thumbImgView.setVisibility(View.GONE);
                playbackManager.getPlayerManager().stopPlaying();
                if (!TextUtils.isEmpty(filename)) {
                    File videofile = new File(filename);
                    videofile.delete();
                }
                playBtn.setTag(0);
                recordBtn.setTag(0);
                recordBtn.setImageResource(R.drawable.icon_reocrd_start);
                findViewById(R.id.frame).setVisibility(View.VISIBLE);
                findViewById(cn.com.quarelor.oa.R.id.action_bar).setVisibility(View.GONE);
                findViewById(R.id.rotate_camera).setVisibility(View.VISIBLE);

                playBtn.setImageResource(R.drawable.icon_video_play);
                playBtn.setVisibility(View.GONE);
                playView.setVisibility(View.INVISIBLE);
                videoView.setVisibility(View.VISIBLE);
                break;
            case com.dalong.recordlib.R.id.button2:
                isSend = true;
                backClick();
                break;
            case R.id.img:
                int flag = (Integer) recordBtn.getTag();
                // First tap: the icon switches to stop, the tag becomes 1 and writing starts.
                if (flag == 0) {
                    recordBtn.setImageResource(R.drawable.icon_reocrd_stop);
                    recordBtn.setTag(1);
                    record();
                } else if (flag == 1) {
                    MainTabActivity.ISRECORDING = false;
                    timeView.setVisibility(View.GONE);
                    try {
                        recordingManager.stopRecording();
                        timeView.endTimer();
                        findViewById(R.id.frame).setVisibility(View.GONE);
                        findViewById(cn.com.quarelor.oa.R.id.action_bar).setVisibility(View.VISIBLE);
                        playView.setVisibility(View.VISIBLE);

                        // MINI_KIND asks for a small frame of the video; a null result leaves the
                        // image empty.
                        Bitmap thum = ThumbnailUtils.createVideoThumbnail(filename, MediaStore.Video.Thumbnails.MINI_KIND);
                        thumbImgView.setImageBitmap(thum);
                        thumbImgView.setVisibility(View.VISIBLE);
                        // The player is created once and reused for later takes; setupPlayback
                        // loads each new file.
                        if (playbackManager == null) {
                            playbackManager = new VideoPlaybackManager(this, playView, new PlaybackHandler() {

                                @Override
                                public void onPreparePlayback() {
                                    // Once the take is ready, the camera preview is hidden and the
                                    // play button is shown.
                                    videoView.setVisibility(View.GONE);
                                    playBtn.setVisibility(View.VISIBLE);
                                    isDown = true;

                                }

                                @Override
                                public void onCompletion() {
                                    thumbImgView.setVisibility(View.VISIBLE);
                                    playBtn.setImageResource(R.drawable.icon_video_play);
                                    playBtn.setTag(0);
                                    isDown = true;
                                }
                            });
                        }
                        playbackManager.setupPlayback(filename);
                    } catch (Exception e) {
                        // Any failure in stopping or preparing playback closes the screen with an
                        // error message.
                        e.printStackTrace();
                        Logger.e(e.getMessage());
                        Toast.makeText(this,
                                this.getString(R.string.video_error),
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
                break;
            case R.id.close_mic:
                // Closing discards the take.
                recordBtn.setTag(0);
                backClick();
                break;
            case R.id.rotate_camera:
                switchCamera();
                break;
        }
    }

    /**
     * 退出
     */
    private void backClick() {
        MainTabActivity.ISRECORDING = false;
        // Tag 1 keeps the take. This path is reached from send, because the tag stays 1 after
        // stopping.
        if (1 == (Integer) recordBtn.getTag()) {
            Intent intent = new Intent();
            // Only file names are returned; both files are in the video folder.
            intent.putExtra("videofile", new File(filename).getName());
            Bitmap thum = ThumbnailUtils.createVideoThumbnail(filename, MediaStore.Video.Thumbnails.MINI_KIND);
            // The thumbnail is named by the current millisecond plus ".jpg".
            String imgString = System.currentTimeMillis() + ".jpg";
            File file = new File(videoFile, imgString);
            try {
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                // Saved as JPEG at quality 50; when no frame could be taken, the record-start icon
                // is saved in its place.
                if (thum != null) {
                    thum.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                } else {
                    BitmapFactory.decodeResource(getResources(), R.drawable.icon_reocrd_start)
                            .compress(Bitmap.CompressFormat.JPEG, 50, fos);
                }
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
            intent.putExtra("imgfile", imgString);
            // Result code 1 is set only on this keep path.
            setResult(1, intent);
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        } else {
            // Discard path: stops any recording still running and deletes its file.
            if (recordingManager != null) {
                recordingManager.stopRecording();
            }
            if (!TextUtils.isEmpty(filename)) {
                File videofile = new File(filename);
                videofile.delete();
            }
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retValue = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed and discards the take, as the close button does.
            recordBtn.setTag(0);
            backClick();
            retValue = true;
        } else {
            retValue = super.onKeyDown(keyCode, event);
        }

        return retValue;
    }

    /**
     * CameraListener failure callback: reports the recording-permission error and closes the
     * screen.
     */
    @Override
    public void fail() {
        Toast.makeText(this, this.getString(R.string.video_p_fail_author),
                Toast.LENGTH_SHORT).show();
        finish();

    }
}
