/*
 * Base for the app's fragments. It forwards action bar, search, back listener and HTTP client
 * calls to the host activity when that activity implements ActionBarListener, and it owns a shared
 * loading indicator. Most forwarding methods do nothing, or return null, when the fragment is
 * detached or the host lacks the interface. The loading indicator must be set with initLoadImg
 * before showLoadImg and dismissLoadImg have any effect.
 */
package cn.com.quarelor.oa.fragment;


import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.listener.ActionBarListener;
import cn.com.quarelor.oa.listener.BackListener;
import cn.com.quarelor.oa.widgets.ActionBar;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.zhy.http.okhttp.OkHttpUtils;

import pl.droidsonroids.gif.GifDrawable;

/**
 * fragment的基类
 */
public class BaseFragment extends Fragment {
    protected FloatingActionMenu floatingMenu;
    protected FloatingActionButton rightLowerButton;
    /**
     * loadView stays null until initLoadImg runs, and until then the show and dismiss calls are
     * no-ops.
     */
    protected TextView loadView;

    public void changeTitle(String title) {
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            ((ActionBarListener) getActivity()).changeTitle(title);
        }
    }

    public void setHomeAction(ActionBar.Action homeAction) {
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            ((ActionBarListener) getActivity()).setHomeAction(homeAction);
        }
    }

    /**
     * Returns the view the host created for the action, or null when there is no suitable host.
     */
    public View addRightAction(ActionBar.Action action) {
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            return ((ActionBarListener) getActivity()).addRightAction(action);
        }
        return null;
    }

    public void removeRightActions() {
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            ((ActionBarListener) getActivity()).removeRightActions();
        }
    }

    /**
     * The right-push transition is set right after finish() so that it applies to this close.
     */
    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.oa_push_right_in, R.anim.oa_push_right_out);
        }
    }

    public void onBackPressed() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    public void showToast(String msg) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This overload takes a string resource id rather than text.
     */
    public void showToast(int msg) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns the host's search field, or null when the host is missing or lacks the interface.
     */
    public EditText setSearchAction(ActionBar.Action homeAction) {
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            return ((ActionBarListener) getActivity()).setSearch(homeAction);
        }
        return null;
    }

    /**
     * An animated GIF is tried first; if building it throws any exception, the static drawable of
     * the same resource is used instead. The view is left visible, so a caller wanting it hidden
     * must call dismissLoadImg afterwards.
     */
    public void initLoadImg(TextView loadView) {
        try {
            this.loadView = loadView;
            GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.oa_loading);
            loadView.setCompoundDrawablesWithIntrinsicBounds(null, gifDrawable, null, null);
        }
        catch (Exception e) {
            loadView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.oa_loading, 0, 0);
        }

        showLoadImg();
    }

    public void showLoadImg() {
        if (loadView != null) {
            loadView.setVisibility(View.VISIBLE);
        }
    }

    public void dismissLoadImg() {
        if (loadView != null) {
            loadView.setVisibility(View.GONE);
        }
    }

    /**
     * Only attachment is checked here, not the interface, so the host must implement
     * ActionBarListener.
     */
    public OkHttpUtils getHttpClient() {
        if (getActivity() != null) {
            return ((ActionBarListener) getActivity()).getHttpClient();
        }
        return null;
    }

    /**
     * Registers a back listener on the host; removeBaclListener takes no argument and leaves
     * removal to the host.
     */
    public void addBaclListener(BackListener backListener) {
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            ((ActionBarListener) getActivity()).addBaclListener(backListener);
        }
    }

    public void removeBaclListener() {
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            ((ActionBarListener) getActivity()).removeBaclListener();
        }
    }

    public void hideActionBar() {
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            ((ActionBarListener) getActivity()).hideActionBar();
        }
    }
}
