/*
 * Lists CommentObj entries as rows of employee name, comment content and creation time. newView
 * inflates the row layout and keeps its three TextViews in a ViewHolder tag. bindView reads that
 * tag back and writes the item's text, so it relies on views created by newView.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.CommentObj;

public class DiaryCommentAdapter extends EnhancedAdapter<CommentObj> {

    public DiaryCommentAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        CommentObj item = getItem(position);
        holder.name.setText(item.getEmployeeName());
        holder.content.setText(item.getContent());
        // The creation time is shown as the model's string, with no formatting.
        holder.time.setText(item.getCreateTime());
    }

    @Override
    protected View newView(Context context, int position, ViewGroup vg) {
        View view = LayoutInflater.from(context).inflate(R.layout.oa_work_diarly_lingdao_item, null);
        ViewHolder holder = new ViewHolder();
        holder.name = (TextView) view.findViewById(R.id.name);
        holder.content = (TextView) view.findViewById(R.id.content);
        holder.time = (TextView) view.findViewById(R.id.time);
        view.setTag(holder);
        return view;
    }

    private static class ViewHolder {
        TextView content;
        TextView name;
        TextView time;
    }
}
