/*
 * Screen for setting a gesture password. It builds a tip text and a LockPatternView in code and
 * acts only on finished patterns. The first valid pattern is kept, and the second must match it. A
 * match is stored in shared preferences, and the screen then pops itself off the back stack.
 */
package cn.com.quarelor.ldbook.gesturelock.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.gesturelock.LockPatternView;

import java.util.List;

/**
 * 设置手势密码：画两次相同的图案（至少 4 个点）后保存为 lock_key
 */
public class GestureLockSetupFragment extends Fragment implements LockPatternView.OnPatternListener {

    private TextView tip;
    private LockPatternView lockPatternView;
    /**
     * Pattern string from the first drawing; null while that drawing is still awaited.
     */
    private String first;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        tip = new TextView(getActivity());
        tip.setText("请绘制手势密码");
        lockPatternView = new LockPatternView(getActivity());
        lockPatternView.setOnPatternListener(this);
        layout.addView(tip);
        layout.addView(lockPatternView);
        return layout;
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
        String code = LockPatternView.patternToString(pattern);
        // Each dot is one digit, so the length is the dot count. "012" (three dots) is rejected
        // and leaves first unchanged.
        if (code.length() < 4) {
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            tip.setText("手势密码最少要连线四个点");
        } else if (first == null) {
            first = code;
            // Clearing here lets the user draw the repeat at once.
            lockPatternView.clearPattern();
            tip.setText("请再次绘制手势");
        } else if (first.equals(code)) {
            // commit writes synchronously, so the key is saved before the back stack is popped.
            getActivity().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).edit()
                    .putString("lock_key", code).commit();
            Toast.makeText(getActivity(), "设置手势成功", Toast.LENGTH_SHORT).show();
            getFragmentManager().popBackStack();
        } else {
            // A mismatch drops the first drawing, so the user starts again with two new drawings.
            first = null;
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            tip.setText("与首次绘制不一致，请重新绘制");
        }
    }
}
