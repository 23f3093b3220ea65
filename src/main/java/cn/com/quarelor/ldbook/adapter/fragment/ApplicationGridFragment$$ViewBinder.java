/*
 * Looks up the two required image views of an ApplicationGridFragment by resource id and stores
 * them in its fields in bind, then sets both fields back to null in unbind.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.com.quarelor.spbook.R;

public class ApplicationGridFragment$$ViewBinder<T extends ApplicationGridFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view1;
    // The description string names the target field in the error raised when the id is missing
    // from the layout or the view is not an ImageView.
    view1 = (View) finder.findRequiredView(source, R.id.application_settings, "field 'applicationSettings'");
    target.applicationSettings = (ImageView) finder.castView(view1, R.id.application_settings, "field 'applicationSettings'");
    view1 = (View) finder.findRequiredView(source, R.id.delete_btn, "field 'deleteBtn'");
    target.deleteBtn = (ImageView) finder.castView(view1, R.id.delete_btn, "field 'deleteBtn'");
  }

  /**
   * Dropping both references lets the fragment stop holding views once its layout is destroyed.
   */
  @Override public void unbind(T target) {
    target.applicationSettings = null;
    target.deleteBtn = null;
  }
}
