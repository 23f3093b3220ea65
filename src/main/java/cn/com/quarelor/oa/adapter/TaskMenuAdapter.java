/*
 * Shows task menu entries as icon rows with a count badge, kept in ascending getIndex() order.
 * addAll only replaces the data. The sort happens in notifyDataSetChanged, just before the base
 * adapter refreshes.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.oa.tools.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TaskMenuAdapter extends EnhancedAdapter<MenuItem> {

    Comparator<MenuItem> menuComparator = new Comparator<MenuItem>() {
        @Override
        public int compare(MenuItem arg0, MenuItem arg1) {
            // Ascending by index. For indices 3 and 1 this returns 2, so the item with index 1
            // comes first.
            return arg0.getIndex() - arg1.getIndex();
        }
    };

    public TaskMenuAdapter(Context context) {
        super(context);
    }

    @Override
    public void addAll(List<MenuItem> list) {
        // No sort happens here. The order is only fixed when notifyDataSetChanged runs.
        dataList.clear();
        dataList.addAll(list);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        MenuItem item = getItem(position);
        // A count of 0 hides the badge. Any other value, negatives included, is shown through
        // Utils.convertNum.
        if(item.getNum() == 0)
            holder.numView.setVisibility(View.GONE);
        else
        {
            holder.numView.setVisibility(View.VISIBLE);
            holder.numView.setText(Utils.convertNum(item.getNum()));
        }
        holder.icon.setImageResource(item.getDrawable());
        holder.title.setText(item.getTitle());

    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View convertView;
        convertView = LayoutInflater.from(mContext).inflate(
                R.layout.oa_task_menu_item, null);
        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.icon = (ImageView) convertView.findViewById(R.id.img);
        holder.numView = (TextView) convertView.findViewById(R.id.num);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // The sort runs before super so the base refresh already sees the sorted order.
        Collections.sort(dataList,menuComparator);
        super.notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView title;
        ImageView icon;
        TextView numView;
    }

}
