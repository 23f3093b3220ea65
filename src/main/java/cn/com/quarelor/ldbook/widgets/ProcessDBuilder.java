/*
 * Builds a dialog from the process_dialog layout with the IgDialog style, hiding its main view at
 * construction. Callers chain setNormalRotate and setCancelable, then call create, which hands
 * back the one dialog this builder owns, so setters called after create still change that same
 * dialog.
 */
package cn.com.quarelor.ldbook.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.com.quarelor.spbook.R;

public class ProcessDBuilder {
    private Context mContext;
    private final Dialog dialog;

    public ProcessDBuilder(Context context) {
        mContext = context;
        dialog = new Dialog(context, R.style.IgDialog);
        dialog.setContentView(R.layout.process_dialog);
        dialog.findViewById(R.id.main).setVisibility(View.GONE);
    }

    public ProcessDBuilder setNormalRotate() {
        // The spinner id comes from the recordlib R class, so process_dialog must contain a view
        // with this id.
        ImageView localImageView = (ImageView) dialog.findViewById(com.dalong.recordlib.R.id.refresh_icon);
        localImageView.setVisibility(View.VISIBLE);
        Animation localAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_spinner);
        localAnimation.reset();
        localImageView.startAnimation(localAnimation);
        return this;
    }

    public Dialog create() {
        return dialog;
    }

    public ProcessDBuilder setCancelable(boolean flag) {
        dialog.setCancelable(flag);
        return this;
    }
}
