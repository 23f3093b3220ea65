/*
 * Binds MyChangeActivity's three view fields by id from source, then clears them again on unbind.
 */
package cn.com.quarelor.ldbook.zwhb;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.quarelor.spbook.R;

public class MyChangeActivity$$ViewBinder<T extends MyChangeActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * Each findRequiredView fails with a message naming the field when the id is missing from
   * source, and castView converts the view to the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnBack, "field 'btnBack'");
    target.btnBack = finder.castView(view, R.id.btnBack, "field 'btnBack'");
    view = finder.findRequiredView(source, R.id.textTitle, "field 'textTitle'");
    target.textTitle = finder.castView(view, R.id.textTitle, "field 'textTitle'");
    view = finder.findRequiredView(source, R.id.amount, "field 'amount'");
    target.amount = finder.castView(view, R.id.amount, "field 'amount'");
  }

  @Override public void unbind(T target) {
    target.btnBack = null;
    target.textTitle = null;
    target.amount = null;
  }
}
