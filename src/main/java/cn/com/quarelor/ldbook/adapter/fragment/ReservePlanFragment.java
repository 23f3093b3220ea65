/*
 * Shows a grid of reserve plans, backed by ReservePlanAdapter, under a title. The views are bound
 * with ButterKnife when the view is created and unbound when it is destroyed, and grid taps reach
 * itemClick through the binder.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import cn.com.quarelor.ldbook.adapter.ReservePlanAdapter;
import cn.com.quarelor.spbook.R;

public class ReservePlanFragment extends Fragment {

    /**
     * These fields are package-private because the binder assigns them directly.
     */
    @Bind(R.id.tv_reserve_plan_title)
    TextView tv_reserve_plan_title;
    @Bind(R.id.gv_reserve_plan)
    GridView gv_reserve_plan;
    private ReservePlanAdapter reservePlanAdapter;

    /**
     * The framework recreates fragments through this no-argument constructor.
     */
    public ReservePlanFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reserve_plan, null);
        // Must run before the next lines, which would otherwise use null view fields.
        ButterKnife.bind(this, rootView);
        reservePlanAdapter = new ReservePlanAdapter(getActivity());
        gv_reserve_plan.setAdapter(reservePlanAdapter);
        tv_reserve_plan_title.setText(getString(R.string.reserve_plan));
        return rootView;
    }

    @OnItemClick(R.id.gv_reserve_plan)
    void itemClick(int position) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the bound view references, since the fragment can outlive its view.
        ButterKnife.unbind(this);
    }

}
