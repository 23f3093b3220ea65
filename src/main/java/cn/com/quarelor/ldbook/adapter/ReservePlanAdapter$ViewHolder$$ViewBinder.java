/*
 * Fills the fields of ReservePlanAdapter.ViewHolder for ButterKnife. bind finds the views with ids
 * iv_item and tv_item in the source and casts them into the holder, and unbind sets both fields
 * back to null. Both lookups are required, so a row layout missing either id fails at bind.
 */
package cn.com.quarelor.ldbook.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.quarelor.spbook.R;

public class ReservePlanAdapter$ViewHolder$$ViewBinder<T extends ReservePlanAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.iv_item, "field 'iv_item'");
        target.iv_item = (ImageView) finder.castView(view, R.id.iv_item, "field 'iv_item'");
        view = finder.findRequiredView(source, R.id.tv_item, "field 'tv_item'");
        target.tv_item = (TextView) finder.castView(view, R.id.tv_item, "field 'tv_item'");
    }

    @Override
    public void unbind(T target) {
        target.iv_item = null;
        target.tv_item = null;
    }
}
