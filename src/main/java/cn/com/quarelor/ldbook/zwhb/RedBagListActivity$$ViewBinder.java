/*
 * Binds RedBagListActivity's back button, title and list view by id from source, and nulls the
 * same three fields on unbind.
 */
package cn.com.quarelor.ldbook.zwhb;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.quarelor.spbook.R;

public class RedBagListActivity$$ViewBinder<T extends RedBagListActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * Views are looked up and cast one at a time; a missing id stops binding with an error naming
   * the field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnBack, "field 'btnBack'");
    target.btnBack = finder.castView(view, R.id.btnBack, "field 'btnBack'");
    view = finder.findRequiredView(source, R.id.textTitle, "field 'textTitle'");
    target.textTitle = finder.castView(view, R.id.textTitle, "field 'textTitle'");
    // listView's id comes from cn.com.quarelor.word.R, matching its @Bind; the other two ids come
    // from this app's R.
    view = finder.findRequiredView(source, cn.com.quarelor.word.R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, cn.com.quarelor.word.R.id.listView, "field 'listView'");
  }

  /**
   * Clears the references so the target no longer holds the views.
   */
  @Override public void unbind(T target) {
    target.btnBack = null;
    target.textTitle = null;
    target.listView = null;
  }
}
