/*
 * Blocks the screen until the user draws the gesture pattern saved under "lock_key" in the
 * "LOGIN_PREFERENCE" preferences. onCreate loads and decodes that pattern, then registers this
 * activity as the view's pattern listener. onPatternDetected finishes the activity on a match and
 * marks the drawing wrong otherwise. The back key is consumed, so a correct pattern is the only
 * way past the screen.
 */
package cn.com.quarelor.ldbook.gesturelock.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;

import cn.com.quarelor.ldbook.gesturelock.LockPatternView;
import cn.com.quarelor.spbook.R;

import java.util.List;

public class GestureLockFragment extends FragmentActivity implements  LockPatternView.OnPatternListener{

    private LockPatternView lockPatternView;
    /**
     * Holds the decoded saved pattern; it is set only when a stored string exists and stays null
     * otherwise.
     */
    private List<LockPatternView.Cell> lockPattern;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏

        setContentView(R.layout.gesture_lock_layout);


        String patternString = getSharedPreferences("LOGIN_PREFERENCE",MODE_PRIVATE).getString("lock_key",null);
        if (patternString == null){
            // When no pattern is saved, this calls onBackPressed directly, so the onKeyDown
            // override below does not block it.
            onBackPressed();
        }else {
            lockPattern = LockPatternView.stringToPattern(patternString);
            lockPatternView = (LockPatternView)findViewById(cn.com.quarelor.oa.R.id.gesture_lock);
            lockPatternView.setOnPatternListener(this);
        }
    }

    @Override
    public void onPatternStart() {

    }

    @Override
    public void onPatternCleared() {

    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {

        // List.equals compares size and each element pair in order, so the same cells drawn in a
        // different order do not match.
        if (pattern.equals(lockPattern)){
            finish();
        }else {
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);

        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so it cannot dismiss the lock.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
