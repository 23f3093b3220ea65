package com.dalong.recordlib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for dalong recordlib's RecordVideoActivity (not the real library): there is no camera
 * to record from here, so the screen closes at once as cancelled; a recording would come back
 * under TAKE_VIDEO_PATH (the "video_path" extra) with RESULT_OK.
 */
public class RecordVideoActivity extends Activity {

    public static final String RECORD_VIDEO_PATH = "video_path";
    public static final String RECORD_MAX_TIME = "max_time";
    public static final String TAKE_VIDEO_PATH = "TAKE_VIDEO_PATH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
