/*
 * Shows one video message as a thumbnail, a play button and a surface driven by
 * VideoPlaybackManager. When the message's video URL contains "||", the name before it is played
 * from the local video folder straight away. Otherwise a cache file named by Md5.encode of the
 * full remote URL is played if it exists, or is downloaded on a worker thread when play is tapped
 * and then played. The play button's tag (0 idle, 1 playing), isDown and loadFlag are shared by
 * the click handler, the playback callbacks and the download thread's UI posts. Pausing finishes
 * the screen, and onDestroy discards a download that was never set up for playback.
 */
package cn.com.quarelor.ldbook;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.oa.tools.Md5;
import cn.com.quarelor.spbook.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.skd.androidrecording.video.AdaptiveSurfaceView;
import com.skd.androidrecording.video.PlaybackHandler;
import com.skd.androidrecording.video.VideoPlaybackManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoPlaybackActivity extends BaseActivity implements ConfigureTitleBar, View.OnClickListener {

    private File videoFile;
    private VideoMsgItem msgItem;
    private AdaptiveSurfaceView videoView;
    private ImageView playBtn;
    private ImageView thumbImgView;
    /**
     * Becomes true once the player has prepared or finished; taps on the video surface pause only
     * after that.
     */
    private boolean isDown = false;
    private String videoUrl;
    /**
     * Callbacks from VideoPlaybackManager; both of them leave isDown true so that surface taps can
     * pause.
     */
    private PlaybackHandler playbackHandler = new PlaybackHandler() {

        @Override
        public void onPreparePlayback() {
            runOnUiThread(new Runnable() {

                public void run() {
                    isDown = true;
                }
            });

        }

        @Override
        public void onCompletion() {

            thumbImgView.setVisibility(View.VISIBLE);
            playBtn.setImageResource(R.drawable.icon_video_play);
            // Tag 0 lets the next play tap restart playback through start().
            playBtn.setTag(0);
            isDown = true;
        }
    };
    /**
     * Cache file for a remote video; it stays null for local "||" messages, which sends onClick
     * straight to the play path.
     */
    private File localFile;
    private ImageView progressBar;
    private HttpURLConnection conn;
    /**
     * True once setupPlayback has been called on a file, so onClick does not set up twice; while
     * it is false, onDestroy treats localFile as a download to throw away.
     */
    private boolean loadFlag = false;
    private VideoPlaybackManager playbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.video_play);
        msgItem = (VideoMsgItem) getIntent().getSerializableExtra("video_msg");
        // A message without a video URL closes the screen before any view is looked up.
        if (TextUtils.isEmpty(msgItem.getVideoUrl())) {
            finish();
            Toast.makeText(this, getString(R.string.video_noexist), Toast.LENGTH_SHORT).show();
            return;
        }

        thumbImgView = (ImageView) findViewById(R.id.image_icon);
        FileUtil.getBasePath();
        videoFile = FileUtil.getVideoPath();
        // The thumbnail follows the same rule as the video: text before the first "||" names a
        // file in the local video folder, so "a.jpg||x" gives videoFolder/a.jpg; anything else is
        // fetched from the server's postdata path.
        if (msgItem.getMsg().contains("||")) {
            thumbImgView.setImageURI(Uri.parse(videoFile + "/" + msgItem.getMsg().split("\\|\\|")[0]));
        } else {
            ImageLoader.getInstance().displayImage(String.format(MyApp.getInstance().getFileBaseUrl(0) + "postdata/%s", msgItem.getMsg()), thumbImgView);
        }
        playBtn = (ImageView) findViewById(com.dalong.recordlib.R.id.button3);
        playBtn.setVisibility(View.VISIBLE);
        playBtn.setOnClickListener(this);
        playBtn.setTag(0);
        videoView = (AdaptiveSurfaceView) findViewById(R.id.videoView);
        videoView.setOnClickListener(this);

        // Created before branching so that the local and remote paths share one manager.
        playbackManager = new VideoPlaybackManager(this, videoView, playbackHandler);

        if (msgItem.getVideoUrl().contains("||")) {
            // split takes a regex, so the pipes are escaped; "clip.mp4||meta" yields "clip.mp4".
            videoFile = new File(videoFile, msgItem.getVideoUrl().split("\\|\\|")[0]);
            if (!videoFile.exists()) {
                finish();
                Toast.makeText(this, getString(R.string.video_noexist), Toast.LENGTH_SHORT).show();
            } else {

                try {
                    // Set before setupPlayback so that a later play tap goes straight to start().
                    loadFlag = true;
                    playbackManager.setupPlayback(videoFile.getAbsolutePath());
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(VideoPlaybackActivity.this, getString(R.string.video_p_fail), Toast.LENGTH_SHORT).show();
                        }
                    });
                    finish();
                }
            }
        } else {
            // The remote address is the file base URL, then "postdata/", then the stored name.
            videoUrl = String.format(MyApp.getInstance().getFileBaseUrl(0) + "postdata/%s", msgItem.getVideoUrl());
            // Hashing the full URL gives a stable cache name, so a video downloaded on an earlier
            // visit is found again and played without a new download.
            String filename = Md5.encode(videoUrl);
            localFile = new File(videoFile.getAbsoluteFile() + "/" + filename);
            // The spinner is needed only for remote videos, which may have to be downloaded first.
            progressBar = (ImageView) findViewById(com.dalong.recordlib.R.id.refresh_icon);
        }
    }

    /**
     * Sets up playback from the cache file when it exists. It is called from the first play tap
     * and from the download's completion post.
     */
    private void playVideo() {
        if (localFile != null && localFile.exists()) {
            try {
                loadFlag = true;
                playbackManager.setupPlayback(localFile.getAbsolutePath());
            } catch (Exception e) {
                finish();
                Toast.makeText(this, getString(R.string.video_p_fail), Toast.LENGTH_SHORT).show();
            }

        } else {
            progressBar = (ImageView) findViewById(com.dalong.recordlib.R.id.refresh_icon);
        }
    }

    protected void onPause() {
        super.onPause();
        if (playbackManager != null) {
            playbackManager.pause();
        }
        // Finishing on pause ends the screen whenever it leaves the foreground, so the cleanup in
        // onDestroy follows.
        finish();
    }

    @Override
    protected void onDestroy() {
        if (playbackManager != null) {
            playbackManager.dispose();
        }
        playbackHandler = null;
        // With no playback set up, a file at localFile is treated as an incomplete or unused
        // download and deleted. Disconnecting makes a blocked read in downloadVideo fail into its
        // catch block.
        if (!loadFlag) {
            if (localFile != null) {
                localFile.delete();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        super.onDestroy();
    }

    @Override
    public BarItem getLeft() {
        BarItem item = new BarItem();
        item.drawable = cn.com.quarelor.word.R.drawable.back;
        item.listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves with the push-right slide animations.
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        };
        return item;
    }

    @Override
    public String getBarTitle() {
        return getString(R.string.video_p);
    }

    @Override
    public BarItem getRight() {
        // No right-hand title-bar item.
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.dalong.recordlib.R.id.button3:
                // Plays when no cache file is involved (a local message) or when the cache file
                // already exists; otherwise it starts a download. A tap while the tag is 1 only
                // hides the thumbnail.
                if (null == localFile || localFile.exists()) {
                    int playFlag = (Integer) playBtn.getTag();
                    thumbImgView.setVisibility(View.GONE);
                    if (playFlag == 0) {
                        playBtn.setImageDrawable(null);
                        playBtn.setTag(1);
                        // The first tap on a cached file sets up playback; playVideo closes the
                        // screen if setup throws.
                        if (!loadFlag) {
                            playVideo();
                        }
                        playbackManager.start();
                    }
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    // The spinner turns and the play button stays hidden until the download ends.
                    Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_spinner);
                    hyperspaceJumpAnimation.reset();
                    progressBar.startAnimation(hyperspaceJumpAnimation);
                    playBtn.setVisibility(View.GONE);
                    // Android does not allow network access on the main thread, so the download
                    // runs on a plain thread and posts its results back.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            downloadVideo();
                        }
                    }).start();
                }

                break;
            case R.id.videoView:
                int playFlag = (Integer) playBtn.getTag();

                // A surface tap pauses only while playing; resetting the tag to 0 lets the next
                // play tap resume through start().
                if (isDown && playFlag == 1) {
                    playBtn.setImageResource(R.drawable.icon_video_play);
                    playBtn.setTag(0);
                    playbackManager.pause();
                }
                break;
            default:
                break;
        }
    }

    private void downloadVideo() {

        InputStream is = null;
        FileOutputStream fileOutputStream = null;
        try {
            URL url = new URL(videoUrl);
            // Kept in a field so that onDestroy can disconnect it in the middle of a download.
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // Redirects are followed. The next call, HttpURLConnection.getInputStream, throws for
            // error statuses such as 404 or 500, which sends those cases to the catch block.
            conn.setInstanceFollowRedirects(true);
            is = conn.getInputStream();
            int length = -1;

            // Only status 200 writes the file.
            if (conn.getResponseCode() == 200) {
                localFile.createNewFile();
                byte[] buffer = new byte[4096];
                fileOutputStream = new FileOutputStream(localFile);
                // Copies the body in 4096-byte chunks until read returns -1 at end of stream.
                while ((length = is.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, length);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                is.close();
                // View changes must run on the main thread. Setting loadFlag before
                // onClick(playBtn) matters: with the tag still 0, onClick hides the thumbnail,
                // sets tag 1 and skips a second playVideo before calling start().
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        loadFlag = true;
                        playBtn.setVisibility(View.VISIBLE);
                        progressBar.startAnimation(AnimationUtils.loadAnimation(VideoPlaybackActivity.this, R.anim.popup_out));
                        progressBar.setVisibility(View.GONE);
                        playVideo();
                        onClick(playBtn);
                    }
                });
            }
        } catch (Exception e) {
            // Deleting the partial file means the next play tap finds no cache and downloads
            // again.
            loadFlag = false;
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            localFile.delete();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Leaving the screen disconnects the download, which is no failure to report.
                    if (isFinishing()) {
                        return;
                    }
                    progressBar.clearAnimation();
                    progressBar.setVisibility(View.GONE);
                    playBtn.setVisibility(View.VISIBLE);
                    Toast.makeText(VideoPlaybackActivity.this, getString(R.string.video_p_fail), Toast.LENGTH_SHORT).show();
                }
            });
            if (is != null) {

                try {
                    is.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }

}
