package cn.com.quarelor.ldbook.facelogin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;

/**
 * 人脸录入。Stand-in for the face-capture engine (no camera or face engine on this host): the
 * logged-in user's face is taken as recorded, with the credentials saved at login ("un"/"pd").
 */
public class FaceImportActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NameKeyStorage nks = new NameKeyStorage();
        nks.putString(NameKeyStorage.FACE_ID, MyApp.getInstance().getAccount().getUserid());
        nks.putString(NameKeyStorage.FACE_LOGIN_NAME, nks.getString("un"));
        nks.putString(NameKeyStorage.FACE_PASSWORD, nks.getString("pd"));
        Toast.makeText(this, "人脸录入成功", Toast.LENGTH_SHORT).show();
        finish();
    }
}
