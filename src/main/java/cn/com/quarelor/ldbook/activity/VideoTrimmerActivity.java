/*
 * Lets the user trim the video at the "videoPath" intent extra with VideoTrimmerView, then returns
 * the trimmed file's path to the caller. The view gets this activity as its VideoTrimListener, and
 * the OK button calls its onSaveClicked. onStartTrim shows a progress dialog, and onFinishTrim
 * dismisses it and returns RESULT_OK with the new path under the same "videoPath" key. The view is
 * paused in onPause and released in onDestroy or onCancel.
 */
package cn.com.quarelor.ldbook.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.BaseActivity;
import cn.com.quarelor.ldbook.listener.VideoTrimListener;
import cn.com.quarelor.ldbook.widget.CustomProgressDialog;
import cn.com.quarelor.ldbook.widget.trimmerView.VideoTrimmerView;
import cn.com.quarelor.spbook.R;

public class VideoTrimmerActivity extends BaseActivity implements VideoTrimListener {
    /**
     * Static and created only in showEmpsUpdateDialog, so onFinishTrim relies on onStartTrim
     * having run first to avoid dismissing a null dialog.
     */
    public static CustomProgressDialog progressDialog = null;
    private VideoTrimmerView videoTrimmerView;
    private String videoPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trim);

        ((TextView) findViewById(R.id.title)).setText(getString(R.string.label_trim) + getString(R.string.videos));
        videoPath = getIntent().getStringExtra("videoPath");
        setLeftButton();
        setRightButton();
        videoTrimmerView = ((VideoTrimmerView) findViewById(R.id.trimmer_view));
        videoTrimmerView.setOnTrimVideoListener(this);
        // The path from the intent is parsed as a URI, so it can be a plain file path or a content
        // URI.
        videoTrimmerView.initVideoByURI(Uri.parse(videoPath));
    }

    public void setLeftButton() {
        ImageView left_btn = (ImageView) findViewById(R.id.btn_left);
        left_btn.setImageResource(R.drawable.back);
        left_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                back();
            }
        });
    }

    public void setRightButton() {
        Button btn_right = (Button) findViewById(R.id.btn_right);
        Resources rs = this.getResources();
        btn_right.setTextColor(rs.getColor(R.color.main_green));
        btn_right.setText(R.string.ok);
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoTrimmerView.onSaveClicked();
            }
        });
    }

    private void back() {
        finish();
        // Slides the screen out to the right, the opposite of the left-in animation used for
        // forward navigation.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoTrimmerView.onVideoPause();
        // Marks the view so it can restore its state after playback is paused while the activity
        // is in the background.
        videoTrimmerView.setRestoreState(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoTrimmerView.onDestroy();
    }

    @Override
    public void onStartTrim() {
        showEmpsUpdateDialog(getResources().getString(R.string.label_trim_video));
    }

    @Override
    public void onFinishTrim(String in) {
        progressDialog.dismiss();
        Intent intent = new Intent();
        intent.putExtra("videoPath", in);
        // Uses the same "videoPath" key as the input extra, so the caller reads the trimmed file
        // under the name it sent.
        setResult(RESULT_OK, intent);
        back();
    }

    @Override
    public void onCancel() {
        // Finishes without setResult, so the caller receives RESULT_CANCELED.
        videoTrimmerView.onDestroy();
        finish();
    }

    private void showEmpsUpdateDialog(String text) {
        progressDialog = CustomProgressDialog.createDialog(this);
        progressDialog.setMessage(text);
        progressDialog.show();
    }
}
