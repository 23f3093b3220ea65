/*
 * Binds the login screen's views to LoginActivity fields for ButterKnife. bind looks up each
 * required view by id in source, casts it to the field's type and assigns it. The quoted field
 * name passed with each call is used in the error raised when the view is missing or has the wrong
 * type. unbind sets the same seven fields back to null. The ids come from two different R classes,
 * so the inflated layout must contain ids from both.
 */
package cn.com.quarelor.ldbook;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.com.quarelor.oa.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Lookups run in field order, and the first missing view stops the binding with an error. Fields
   * set before that point stay assigned.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.username, "field 'nameText'");
    target.nameText = finder.castView(view, R.id.username, "field 'nameText'");
    view = finder.findRequiredView(source, cn.com.quarelor.spbook.R.id.password, "field 'passText'");
    target.passText = finder.castView(view, cn.com.quarelor.spbook.R.id.password, "field 'passText'");
    view = finder.findRequiredView(source, R.id.check_savepwd, "field 'cb_savepwd'");
    target.cb_savepwd = finder.castView(view, R.id.check_savepwd, "field 'cb_savepwd'");
    view = finder.findRequiredView(source, cn.com.quarelor.spbook.R.id.image_wenan, "field 'iamgeWenan'");
    target.iamgeWenan = finder.castView(view, cn.com.quarelor.spbook.R.id.image_wenan, "field 'iamgeWenan'");
    view = finder.findRequiredView(source, cn.com.quarelor.spbook.R.id.but_login, "field 'btn_login'");
    target.btn_login = finder.castView(view, cn.com.quarelor.spbook.R.id.but_login, "field 'btn_login'");
    view = finder.findRequiredView(source, cn.com.quarelor.spbook.R.id.but_yk, "field 'but_yk'");
    target.but_yk = finder.castView(view, cn.com.quarelor.spbook.R.id.but_yk, "field 'but_yk'");
    view = finder.findRequiredView(source, cn.com.quarelor.spbook.R.id.check_yhxy, "field 'check_yhxy'");
    target.check_yhxy = finder.castView(view, cn.com.quarelor.spbook.R.id.check_yhxy, "field 'check_yhxy'");
  }

  /**
   * Clearing the fields lets the activity drop its references to the views after unbinding.
   */
  @Override public void unbind(T target) {
    target.nameText = null;
    target.passText = null;
    target.cb_savepwd = null;
    target.iamgeWenan = null;
    target.btn_login = null;
    target.but_yk = null;
    target.check_yhxy = null;
  }
}
