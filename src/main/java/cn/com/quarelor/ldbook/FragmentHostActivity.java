/*
 * Hosts one fragment under a title bar: the intent names the fragment class, the title and the
 * argument Bundle, and onCreate builds the page from them. The fragment talks back through the
 * ActionBarListener methods, which forward title, home, right-action and search changes to the
 * ActionBar. It may also register one back listener, which onBackPressed calls after the normal
 * back handling.
 */
package cn.com.quarelor.ldbook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import cn.com.quarelor.ldbook.listener.ActionBarListener;
import cn.com.quarelor.ldbook.listener.BackListener;
import cn.com.quarelor.ldbook.widgets.ActionBar;
import cn.com.quarelor.spbook.R;

/**
 * 片段的宿主界面（FragmentUtil.navigateToInNewActivity）：标题栏加一个按类名创建的片段。
 */
public class FragmentHostActivity extends BaseActivity implements ActionBarListener {

    /**
     * Intent extras: the fully qualified fragment class name, the bar title, and the Bundle handed
     * to the fragment as its arguments.
     */
    public static final String EXTRA_FRAGMENT = "fragment";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_ARGS = "args";

    private ActionBar actionBar;
    /**
     * Holds at most one listener: a second addBaclListener replaces the first, and
     * removeBaclListener clears it.
     */
    private BackListener backListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ldbook_fragment_host);
        actionBar = (ActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        actionBar.setHomeAction(new ActionBar.Action() {
            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public int getDrawable() {
                return R.drawable.back;
            }

            @Override
            public void performAction(View view) {
                onBackPressed();
            }

            @Override
            public String getTitleMsg() {
                return null;
            }
        });
        // Only on a first start; after recreation the fragment manager restores the fragment
        // itself, and adding it again would put a second copy into R.id.frame.
        if (savedInstanceState == null) {
            try {
                // Needs a public no-argument constructor; a missing class name, a class that is
                // not a Fragment or a failing constructor all land in the catch, which closes the
                // page.
                Fragment fragment = (Fragment) Class.forName(getIntent().getStringExtra(EXTRA_FRAGMENT)).newInstance();
                fragment.setArguments(getIntent().getBundleExtra(EXTRA_ARGS));
                getSupportFragmentManager().beginTransaction().add(R.id.frame, fragment).commit();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    @Override
    public void changeTitle(String title) {
        actionBar.setTitle(title);
    }

    @Override
    public void setHomeAction(ActionBar.Action action) {
        actionBar.setHomeAction(action);
    }

    @Override
    public void addRightAction(ActionBar.Action action) {
        actionBar.addRightAction(action);
    }

    @Override
    public void openMenu() {
    }

    @Override
    public void removeRightActions() {
        actionBar.removeRightActions();
    }

    @Override
    public EditText setSearch(ActionBar.Action action) {
        return actionBar.setSearchAction(action);
    }

    @Override
    public void addBaclListener(BackListener listener) {
        backListener = listener;
    }

    @Override
    public void removeBaclListener() {
        backListener = null;
    }

    @Override
    public void onBackPressed() {
        // The listener runs after super.onBackPressed, so by then the back stack may already be
        // popped or the activity finishing.
        super.onBackPressed();
        if (backListener != null) {
            backListener.onBackListener();
        }
    }
}
