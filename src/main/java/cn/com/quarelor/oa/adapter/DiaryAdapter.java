/*
 * Holds DiaryItem rows, each shown with a fixed diary icon, a title and a time string, and with
 * the edit icon hidden. addAll and addmore sort incoming items by time string in descending order,
 * while addSource keeps the order it is given. getAll exposes the adapter's own list.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.DiaryItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DiaryAdapter extends EnhancedAdapter<DiaryItem> {
    private static class ViewHolder {
        private ImageView imgView;
        private TextView timeView;
        private TextView titleView;
        private ImageView editView;
    }

    private View.OnClickListener listener;

    /**
     * Negating compareTo gives descending order. For times "b" and "a", "b".compareTo("a") is
     * positive and becomes negative, so "b" sorts first. A null time on either side throws.
     */
    Comparator<DiaryItem> comparator = new Comparator<DiaryItem>() {
        @Override
        public int compare(DiaryItem lhs, DiaryItem rhs) {
            return -lhs.getTime().compareTo(rhs.getTime());
        }
    };

    public DiaryAdapter(Context context, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void addAll(List<DiaryItem> list) {
        // Sorts the caller's list in place before copying it in, so the caller also sees the new
        // order.
        Collections.sort(list, comparator);
        dataList.clear();
        dataList.addAll(list);
    }

    public void addSource(List<DiaryItem> list) {
        dataList.clear();
        dataList.addAll(list);
    }

    public List<DiaryItem> getAll() {
        // Returns the adapter's list itself, so changes made through it change the rows.
        return dataList;
    }

    public void addmore(List<DiaryItem> list) {
        // Only the new batch is sorted. The whole list stays in order only if no new item sorts
        // ahead of the last existing one.
        Collections.sort(list, comparator);
        dataList.addAll(list);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        DiaryItem item = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.titleView.setText(item.getTitle());
        holder.timeView.setText(item.getTime());
        holder.imgView.setImageResource(R.drawable.oa_icon_daily);
        holder.editView.setVisibility(View.GONE);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup vg) {
        View view = LayoutInflater.from(context).inflate(R.layout.oa_diary_item, null);
        ViewHolder holder = new ViewHolder();
        holder.imgView = (ImageView) view.findViewById(R.id.img);
        holder.timeView = (TextView) view.findViewById(R.id.time);
        holder.titleView = (TextView) view.findViewById(R.id.title);
        holder.editView = (ImageView) view.findViewById(R.id.edit);
        view.setTag(holder);
        return view;
    }
}
