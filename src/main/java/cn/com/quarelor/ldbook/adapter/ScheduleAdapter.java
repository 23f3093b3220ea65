/*
 * Lists schedule entries with a title, a handled state, a date and a weekday, and colors the
 * weekday label by the entry's level. newView keeps a ViewHolder in the row's tag, and bindView
 * fills it from the ScheduleModel at that position.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.ScheduleModel;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.spbook.R;

public class ScheduleAdapter extends EnhancedAdapter<ScheduleModel> {

    /**
     * Indexed directly by the model's level, so levels run from 0 to 3. Level 0 uses
     * schedule_level_1 and level 3 uses schedule_level_4, while any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] levelColors = {
            R.color.schedule_level_1,
            R.color.schedule_level_2,
            R.color.schedule_level_3,
            R.color.schedule_level_4
    };

    public ScheduleAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View paramView, Context paramContext, int position) {
        ScheduleModel sm = getItem(position);

        ViewHolder vholder = (ViewHolder) paramView.getTag();
        vholder.titleView.setText(sm.getTitle());
        vholder.weekView.setBackgroundColor(paramContext.getResources().getColor(levelColors[sm.getLevel()]));

        // Only state 1 counts as handled; any other value shows the unhandled text.
        if (sm.getState() == 1) {
            vholder.stateView.setText(R.string.dealed);
        } else {
            vholder.stateView.setText(R.string.undealed);
        }
        vholder.weekView.setText(Utils.getWeek(sm.getTime()));
        vholder.timeView.setText(Utils.getFormatDateTime(sm.getTime()));

    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.schedule_item, null);
        ViewHolder vholder = new ViewHolder();
        vholder.stateView = (TextView) view.findViewById(R.id.state);

        vholder.timeView = (TextView) view.findViewById(R.id.time);
        // The view with id img is a TextView that shows the weekday.
        vholder.weekView = (TextView) view.findViewById(R.id.img);
        vholder.titleView = (TextView) view.findViewById(R.id.title);
        view.setTag(vholder);
        return view;
    }

    private static class ViewHolder {
        TextView stateView;
        TextView timeView;
        TextView titleView;
        TextView weekView;
    }

}
