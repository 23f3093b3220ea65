/*
 * Turns schedule entries into list rows. newView inflates a row and tags it with a ViewHolder of
 * four text views, and bindView reads that tag back to fill in the title, handling state, weekday
 * and formatted time. The item's level also sets the weekday label's background colour.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.ScheduleModel;
import cn.com.quarelor.oa.tools.Utils;

/**
 * 日程管理Adapter
 * 
 */
public class ScheduleAdapter extends EnhancedAdapter<ScheduleModel> {

    /**
     * Indexed directly by ScheduleModel.getLevel(), so levels must lie in 0..3. Level 2 picks the
     * third colour, and any value outside that range throws ArrayIndexOutOfBoundsException.
     */
    private int[] levelColors = {R.color.oa_schedule_level_1,
            R.color.oa_schedule_level_2, R.color.oa_schedule_level_3,
            R.color.oa_schedule_level_4};

    public ScheduleAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        ScheduleModel model = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.titleView.setText(model.getTitle());
        holder.weekView.setBackgroundColor(context.getResources().getColor(
                levelColors[model.getLevel()]));
        // Only a state of exactly 1 shows the handled text; every other value, including 0, shows
        // the to-handle text.
        if (model.getState() == 1) {
            holder.stateView.setText(R.string.oa_had_handle);
        } else {
            holder.stateView.setText(R.string.oa_to_handle);
        }
        holder.weekView.setText(Utils.getWeek(model.getTime()));
        holder.timeView.setText(Utils.getFormatDateTime(model.getTime()));
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        View convertView = LayoutInflater.from(context).inflate(
                R.layout.oa_schedule_item, null);
        ViewHolder holder = new ViewHolder();
        holder.stateView = (TextView) convertView.findViewById(R.id.state);
        holder.timeView = (TextView) convertView.findViewById(R.id.time);
        holder.weekView = (TextView) convertView.findViewById(R.id.img);
        holder.titleView = (TextView) convertView.findViewById(R.id.title);
        // bindView casts this tag back to ViewHolder, so every view it binds must have been built
        // here.
        convertView.setTag(holder);
        return convertView;
    }


    private static class ViewHolder {

        TextView stateView;
        TextView timeView;
        TextView weekView;
        TextView titleView;
    }

}
