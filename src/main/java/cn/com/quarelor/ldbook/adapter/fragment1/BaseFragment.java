/*
 * Fragment base that inflates the subclass's layoutId without attaching it, then calls initView on
 * that view before returning it, so the controls are bound when onCreateView ends.
 */
package cn.com.quarelor.ldbook.adapter.fragment1;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 页面基类：子类给出布局（layoutId），在 initView 里取控件。
 */
public abstract class BaseFragment extends Fragment {

    public abstract int layoutId();

    public abstract void initView(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId(), container, false);
        initView(view);
        return view;
    }
}
