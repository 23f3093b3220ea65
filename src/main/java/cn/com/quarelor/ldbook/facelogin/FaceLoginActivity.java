package cn.com.quarelor.ldbook.facelogin;

import android.app.Activity;
import android.os.Bundle;

/**
 * 刷脸登录。Stand-in for the face-recognition engine (no camera or face engine on this host):
 * the face counts as recognised and the screen returns to the caller at once.
 */
public class FaceLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
