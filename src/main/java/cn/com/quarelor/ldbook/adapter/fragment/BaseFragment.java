/*
 * Shared base for the app's fragments, forwarding action-bar, search, back-listener and menu
 * requests to the host activity when it implements ActionBarListener, and doing nothing otherwise.
 * It also finishes the activity with a slide-out animation, shows toasts, drives an optional
 * loading indicator held in a TextView, and builds a floating circular menu whose home button
 * finishes the activity. The loading view and the menu objects are fields set by initLoadImg and
 * showCircleMenu. The show, dismiss and hide methods do nothing until those have run.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.listener.ActionBarListener;
import cn.com.quarelor.ldbook.listener.BackListener;
import cn.com.quarelor.ldbook.widgets.ActionBar;
import cn.com.quarelor.spbook.R;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import pl.droidsonroids.gif.GifDrawable;

public class BaseFragment extends Fragment {
    private TextView loadView;
    /**
     * Both are replaced on every showCircleMenu call, so hideCircleMenu acts only on the most
     * recently built button and menu.
     */
    protected FloatingActionButton rightLowerButton;
    protected FloatingActionMenu floatingMenu;

    public void changeTitle(String title) {
        // Like the other forwarding methods below, this is a no-op while the fragment is detached
        // or when the host does not implement ActionBarListener.
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            ((ActionBarListener) getActivity()).changeTitle(title);
        }
    }

    public void setHomeAction(ActionBar.Action action) {
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            ((ActionBarListener) getActivity()).setHomeAction(action);
        }
    }

    public void addRightAction(ActionBar.Action action) {
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            ((ActionBarListener) getActivity()).addRightAction(action);
        }
    }

    public void openMenu() {
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            ((ActionBarListener) getActivity()).openMenu();
        }
    }

    public void removeRightActions() {
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            ((ActionBarListener) getActivity()).removeRightActions();
        }
    }

    public void finish() {
        if (getActivity() != null) {
            // overridePendingTransition is called right after finish so that the push-right
            // animations apply to this exit.
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    public void onBackPressed() {
        if (getActivity() != null) {
            // The floating menu is closed and its button detached before the activity handles the
            // back press.
            hideCircleMenu();
            getActivity().onBackPressed();
        }
    }

    public void showToast(String msg) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int msg) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public EditText setSearchAction(ActionBar.Action msg) {
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            return ((ActionBarListener) getActivity()).setSearch(msg);
        }
        // Callers get null when the host cannot supply a search field, so they must check before
        // using the returned EditText.
        return null;
    }

    public void initLoadImg(TextView loadView) {
        try{
            this.loadView = loadView;
            // Loading the animated GIF can throw. The catch then uses the same resource as a plain
            // drawable, placed above the text in either case.
            GifDrawable gifDrawable=new GifDrawable(getResources(), cn.com.quarelor.spbook.R.drawable.oa_loading);
            loadView.setCompoundDrawablesWithIntrinsicBounds(null, gifDrawable, null, null);
        }catch (Exception e){
            loadView.setCompoundDrawablesWithIntrinsicBounds(0, cn.com.quarelor.spbook.R.drawable.oa_loading, 0 , 0);
        }
        // The indicator becomes visible as soon as it is set up, so callers only need
        // dismissLoadImg when loading ends.
        showLoadImg();

    }

    public void showLoadImg() {
        if (loadView != null) loadView.setVisibility(View.VISIBLE);
    }

    public void dismissLoadImg() {
        if (loadView != null) loadView.setVisibility(View.GONE);
    }

    public void showCircleMenu() {
        ImageView fabIconNew = new ImageView(getActivity());
        fabIconNew.setImageDrawable(getResources().getDrawable(
                cn.com.quarelor.spbook.R.drawable.ic_action_new));
        rightLowerButton = new FloatingActionButton.Builder(getActivity())
                .setContentView(fabIconNew).build();
        SubActionButton.Builder rLSubBuilder = new SubActionButton.Builder(
                getActivity());
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tags are 2 for favorite, 1 for home and 0 for to-do. Only tag 1 has an
                // action, finishing the activity, so the other two sub-buttons do nothing when
                // tapped.
                int id = (Integer) v.getTag();
                switch (id) {
                    case 1:
                        finish();
                        break;

                    default:
                        break;
                }
            }
        };
        TextView rlIcon1 = new TextView(getActivity());
        rlIcon1.setTag(2);
        rlIcon1.setOnClickListener(listener);
        TextView rlIcon2 = new TextView(getActivity());
        rlIcon2.setOnClickListener(listener);
        rlIcon2.setTag(1);
        TextView rlIcon3 = new TextView(getActivity());
        rlIcon3.setOnClickListener(listener);
        rlIcon3.setTag(0);
        rlIcon1.setCompoundDrawablesWithIntrinsicBounds(0, cn.com.quarelor.spbook.R.drawable.icon_menu_fav, 0, 0);
        rlIcon1.setText(R.string.favorite_icon);
        rlIcon2.setCompoundDrawablesWithIntrinsicBounds(0, cn.com.quarelor.spbook.R.drawable.icon_home, 0, 0);
        rlIcon2.setText(R.string.index_icon);
        rlIcon3.setCompoundDrawablesWithIntrinsicBounds(0, cn.com.quarelor.spbook.R.drawable.icon_todo, 0, 0);
        rlIcon3.setText(R.string.needtodo_icon);
        // Sub-action views are added in the order favorite, home, to-do, and the menu is attached
        // to rightLowerButton, which therefore has to be built first.
        floatingMenu = new FloatingActionMenu.Builder(getActivity())
                .addSubActionView(
                        rLSubBuilder
                                .setContentView(rlIcon1)
                                .build())
                .addSubActionView(rLSubBuilder.setContentView(rlIcon2).build())
                .addSubActionView(rLSubBuilder.setContentView(rlIcon3).build())
                .attachTo(rightLowerButton).build();
        floatingMenu
                .setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {

                    @Override
                    public void onMenuOpened(FloatingActionMenu menu) {

                    }

                    @Override
                    public void onMenuClosed(FloatingActionMenu menu) {

                    }
                });
    }

    public void hideCircleMenu() {
        if (rightLowerButton != null) {
            // floatingMenu is assigned in the same showCircleMenu call as rightLowerButton, so a
            // non-null button means there is a menu to check. The menu is closed with animation
            // before the button is detached.
            if (floatingMenu.isOpen()) {
                floatingMenu.close(true);
            }
            rightLowerButton.detach();
        }
    }

    public void addBaclListener(BackListener listener) {
        // Registers the listener with the host activity; a host that does not implement
        // ActionBarListener never receives it.
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            ((ActionBarListener) getActivity()).addBaclListener(listener);
        }
    }

    public void removeBaclListener() {
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            ((ActionBarListener) getActivity()).removeBaclListener();
        }
    }
}
