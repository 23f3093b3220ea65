/*
 * Looks up the dialog's six views by id and assigns them to RedBagDialog's fields, then clears
 * those fields again on unbind. findRequiredView fails when an id is absent from the inflated
 * layout, and castView checks that the view matches the field's type. RedBagDialog runs this
 * through ButterKnife.bind(this) after setContentView, so the views exist by then.
 */
package cn.com.quarelor.ldbook.zwhb.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.quarelor.spbook.R;

public class RedBagDialog$$ViewBinder<T extends RedBagDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.closeImg, "field 'closeImg'");
    target.closeImg = finder.castView(view, R.id.closeImg, "field 'closeImg'");
    view = finder.findRequiredView(source, R.id.txImg, "field 'txImg'");
    target.txImg = finder.castView(view, R.id.txImg, "field 'txImg'");
    view = finder.findRequiredView(source, R.id.nameText, "field 'nameText'");
    target.nameText = finder.castView(view, R.id.nameText, "field 'nameText'");
    view = finder.findRequiredView(source, R.id.msgText, "field 'msgText'");
    target.msgText = finder.castView(view, R.id.msgText, "field 'msgText'");
    view = finder.findRequiredView(source, R.id.msgText2, "field 'msgText2'");
    target.msgText2 = finder.castView(view, R.id.msgText2, "field 'msgText2'");
    view = finder.findRequiredView(source, R.id.openRgImg, "field 'openRgImg'");
    target.openRgImg = finder.castView(view, R.id.openRgImg, "field 'openRgImg'");
  }

  /**
   * Nulls each bound field so the views are not held once the target is unbound.
   */
  @Override public void unbind(T target) {
    target.closeImg = null;
    target.txImg = null;
    target.nameText = null;
    target.msgText = null;
    target.msgText2 = null;
    target.openRgImg = null;
  }
}
