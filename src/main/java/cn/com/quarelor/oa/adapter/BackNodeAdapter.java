/*
 * Lists NodeInfoObj items by name and marks each selected item with a check icon at the row's
 * right edge. newView builds a row and stores its TextView in a ViewHolder tag, and bindView reads
 * that tag back, so bindView expects a view created by newView.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.word.model.NodeInfoObj;

public class BackNodeAdapter extends EnhancedAdapter<NodeInfoObj> {

    private static class ViewHolder {
        TextView titleView;
    }

    public BackNodeAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        NodeInfoObj model = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.titleView.setText(model.getNodeName());
        if (model.isSelected()) {
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.oa_btn_checked_meeting, 0);
        } else {
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup vg) {
        View view = LayoutInflater.from(context).inflate(R.layout.oa_back_item, null);
        ViewHolder holder = new ViewHolder();
        holder.titleView = (TextView) view.findViewById(R.id.name);
        view.setTag(holder);
        return view;
    }
}
