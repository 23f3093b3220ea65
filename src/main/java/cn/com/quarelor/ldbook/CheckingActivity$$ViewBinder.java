/*
 * Connects CheckingActivity's five view fields to the views with matching ids, and clears them
 * again. bind uses findRequiredView, which fails when an id is absent, then casts each view to its
 * field's type; unbind nulls the same five fields.
 */
package cn.com.quarelor.ldbook;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.quarelor.spbook.R;

public class CheckingActivity$$ViewBinder<T extends CheckingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field in the failure message when the lookup or the cast
    // fails.
    view = finder.findRequiredView(source, R.id.check_savemzsm, "field 'checkSavemzsm'");
    target.checkSavemzsm = finder.castView(view, R.id.check_savemzsm, "field 'checkSavemzsm'");
    view = finder.findRequiredView(source, R.id.statement, "field 'staTement'");
    target.staTement = finder.castView(view, R.id.statement, "field 'staTement'");
    view = finder.findRequiredView(source, R.id.obtain_edittext, "field 'obtainEdittext'");
    target.obtainEdittext = finder.castView(view, R.id.obtain_edittext, "field 'obtainEdittext'");
    view = finder.findRequiredView(source, R.id.obtain_code, "field 'obtainCode'");
    target.obtainCode = finder.castView(view, R.id.obtain_code, "field 'obtainCode'");
    view = finder.findRequiredView(source, R.id.but_login, "field 'butLogin'");
    target.butLogin = finder.castView(view, R.id.but_login, "field 'butLogin'");
  }

  @Override public void unbind(T target) {
    target.checkSavemzsm = null;
    target.staTement = null;
    target.obtainEdittext = null;
    target.obtainCode = null;
    target.butLogin = null;
  }
}
