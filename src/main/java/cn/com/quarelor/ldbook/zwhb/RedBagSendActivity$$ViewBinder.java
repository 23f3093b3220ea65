/*
 * Connects the send-red-packet screen's layout views to that activity's fields, and clears those
 * fields again. Nine fields are set, each by one find-and-cast pair of calls. Clearing them sets
 * each field back to null.
 */
package cn.com.quarelor.ldbook.zwhb;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.quarelor.spbook.R;

public class RedBagSendActivity$$ViewBinder<T extends cn.com.quarelor.ldbook.zwhb.RedBagSendActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Looks up each required view by id in the source and casts it to the field's declared type. The
   * quoted field name is carried into the error when a view is missing or has the wrong type.
   * Three ids do not match the field names: button1 goes to amountTV, button2 to groupTV and text
   * to myPacketTV.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnBack, "field 'btnBack'");
    target.btnBack = finder.castView(view, R.id.btnBack, "field 'btnBack'");
    view = finder.findRequiredView(source, R.id.rgCountEdit, "field 'rgCountEdit'");
    target.rgCountEdit = finder.castView(view, R.id.rgCountEdit, "field 'rgCountEdit'");
    view = finder.findRequiredView(source, R.id.rgAmountEdit, "field 'rgAmountEdit'");
    target.rgAmountEdit = finder.castView(view, R.id.rgAmountEdit, "field 'rgAmountEdit'");
    view = finder.findRequiredView(source, R.id.msgEdit, "field 'msgEdit'");
    target.msgEdit = finder.castView(view, R.id.msgEdit, "field 'msgEdit'");
    view = finder.findRequiredView(source, R.id.textTitle, "field 'textTitle'");
    target.textTitle = finder.castView(view, R.id.textTitle, "field 'textTitle'");
    view = finder.findRequiredView(source, R.id.btn_commit, "field 'btnCommit'");
    target.btnCommit = finder.castView(view, R.id.btn_commit, "field 'btnCommit'");
    view = finder.findRequiredView(source, R.id.button1, "field 'amountTV'");
    target.amountTV = finder.castView(view, R.id.button1, "field 'amountTV'");
    view = finder.findRequiredView(source, R.id.button2, "field 'groupTV'");
    target.groupTV = finder.castView(view, R.id.button2, "field 'groupTV'");
    view = finder.findRequiredView(source, R.id.text, "field 'myPacketTV'");
    target.myPacketTV = finder.castView(view, R.id.text, "field 'myPacketTV'");
  }

  /**
   * Sets each of the nine fields bound above back to null, so the target keeps no references to
   * the detached views.
   */
  @Override public void unbind(T target) {
    target.btnBack = null;
    target.rgCountEdit = null;
    target.rgAmountEdit = null;
    target.msgEdit = null;
    target.textTitle = null;
    target.btnCommit = null;
    target.amountTV = null;
    target.groupTV = null;
    target.myPacketTV = null;
  }
}
