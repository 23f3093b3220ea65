/*
 * Fills a title bar view from a ConfigureTitleBar supplied through attach: a left image button, a
 * title text and a right text button. Callers reach the instance through the application context's
 * getSystemService under a custom name. The configurer is kept until releaseReference, which turns
 * later configureActionBar calls into no-ops. If no left listener is given, a click on the left
 * button is sent out as a local back-click broadcast.
 */
package cn.com.quarelor.ldbook.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.word.R;

public class ActionBarService {

    public static final String ACTION_BAR_SERVICE = "cn.com.quarelor.im.action_bar_service";
    public static final String ACTION_BAR_BACK_CLICK = "cn.com.quarelor.im.action_bar_back_click";
    private Context mcontext;
    private ConfigureTitleBar mConfigure;

    public ActionBarService(Context icontext) {
        mcontext = icontext;
    }

    /**
     * Resolves the instance by asking MyApp's context for ACTION_BAR_SERVICE. If that context does
     * not return one, this throws IllegalStateException instead of returning null.
     */
    public static ActionBarService getInstance() {
        ActionBarService actionbarservice = (ActionBarService)
                MyApp.getContext().getSystemService(ACTION_BAR_SERVICE);
        if (actionbarservice == null) {
            throw new IllegalStateException("actionBar service not available");
        }
        return actionbarservice;
    }

    /**
     * The configurer is stored before configuring, because configureActionBar reads only
     * mConfigure.
     */
    public void attach(ConfigureTitleBar configurer, View actionBarView) {
        mConfigure = configurer;
        configureActionBar(actionBarView);
    }

    public void releaseReference() {
        mConfigure = null;
    }

    public void configureActionBar(final View actionbarView) {
        // Returns without touching the view when there is no view or no configurer, for example
        // after releaseReference.
        if (actionbarView == null || mConfigure == null) {
            return;
        }

        /* left */
        final BarItem left = mConfigure.getLeft();
        // The left view is cast to ImageView below, so the layout's btn_left must be an ImageView.
        View lv = actionbarView.findViewById(R.id.btn_left);
        if (left == null) {
            // The button is made INVISIBLE rather than GONE, so it still takes up its space in the
            // layout, and its click handling is removed.
            lv.setVisibility(View.INVISIBLE);
            lv.setOnClickListener(null);
        } else {
            lv.setVisibility(View.VISIBLE);
            // A drawable of -1 means "no image given", so the image already in the layout is kept.
            if (left.drawable != (-1)) {
                ((ImageView) lv).setImageResource(left.drawable);
            }
            if (left.listener == null) {
                // The default back action uses sendBroadcastSync, so every local receiver of
                // ACTION_BAR_BACK_CLICK runs before this onClick returns.
                lv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LocalBroadcastManager.getInstance(actionbarView.getContext()).sendBroadcastSync(new Intent(
                                ACTION_BAR_BACK_CLICK));
                    }
                });
            } else {
                lv.setOnClickListener(left.listener);
            }
        }

        /* Title */
        TextView tv = (TextView) actionbarView.findViewById(android.support.v4.R.id.title);
        tv.setText(mConfigure.getBarTitle());

        /* Right */
        BarItem right = mConfigure.getRight();
        Button rv = (Button) actionbarView.findViewById(R.id.btn_right);
        if (right == null) {
            rv.setVisibility(View.INVISIBLE);
            rv.setOnClickListener(null);
        } else {
            rv.setVisibility(View.VISIBLE);
            // A drawable of -1 clears the background by setting an empty BitmapDrawable.
            if (right.drawable == (-1)) {
                rv.setBackgroundDrawable(new BitmapDrawable());
            } else {
                rv.setBackgroundResource(right.drawable);
            }
            // A null title leaves whatever text the button already shows.
            if (right.title != null) {
                rv.setText(right.title);
            }
            // A null listener here clears any earlier click handler on the right button.
            rv.setOnClickListener(right.listener);
        }
    }
}
