/*
 * Binds the reserve-plan fragment's grid and title views into its fields and routes grid taps to
 * its itemClick with the tapped position. unbind clears both fields again.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.quarelor.spbook.R;

public class ReservePlanFragment$$ViewBinder<T extends cn.com.quarelor.ldbook.adapter.fragment.ReservePlanFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from the layout. The text names the field and
    // method for that error.
    view = (View) finder.findRequiredView(source, R.id.gv_reserve_plan, "field 'gv_reserve_plan' and method 'itemClick'");
    target.gv_reserve_plan = (GridView) finder.castView(view, R.id.gv_reserve_plan, "field 'gv_reserve_plan'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Only the position is forwarded; the view, parent and row id are dropped.
          target.itemClick(p2);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.tv_reserve_plan_title, "field 'tv_reserve_plan_title'");
    target.tv_reserve_plan_title = (TextView) finder.castView(view, R.id.tv_reserve_plan_title, "field 'tv_reserve_plan_title'");
  }

  @Override public void unbind(T target) {
    // Clearing the fields releases the views once the fragment's view is gone.
    target.gv_reserve_plan = null;
    target.tv_reserve_plan_title = null;
  }
}
