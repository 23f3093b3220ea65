/*
 * Lists notifications with the type in square brackets, the content, the send time, the sender
 * name and an unread marker. It relies on the inherited newView/bindView split: newView inflates
 * the row and tags it with a holder, and bindView fills that holder from the item at the position.
 * addAll hands the data to the base adapter and then redraws.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.NotificationModel;
import cn.com.quarelor.spbook.R;

import java.util.List;

public class NotificationAdapter extends EnhancedAdapter<NotificationModel> {

    public NotificationAdapter(Context context) {
        super(context);
    }

    @Override
    public void addAll(List<NotificationModel> data) {
        // Redraws right after passing the rows to the base adapter, so callers need no separate
        // notify.
        super.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        NotificationModel model = getItem(position);
        ViewHolder vholder = (ViewHolder) view.getTag();
        // A type of "notice" shows as "[notice]"; a null type shows as "[null]", because string
        // concatenation prints null.
        vholder.name.setText("["+model.getNoticeType()+"]");
        vholder.content.setText(model.getContent());
        vholder.time.setText(model.getSendTime());
        vholder.replyer.setText(model.getSenderName());
        // Only the exact string "0" shows the unread marker. Any other value, including null,
        // hides it, because the constant is on the left of equals.
        if("0".equals(model.getIsRead())){
            vholder.unread_ll.setVisibility(View.VISIBLE);
        }else{
            vholder.unread_ll.setVisibility(View.GONE);
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup viewgroup) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_notification_1, null);
        ViewHolder vholder = new ViewHolder();
        vholder.name = (TextView) convertView.findViewById(R.id.name);
        vholder.time = (TextView) convertView.findViewById(R.id.time);
        vholder.content = (TextView) convertView.findViewById(R.id.content);
        vholder.replyer = (TextView) convertView.findViewById(R.id.replyer);
        vholder.unread_ll = (RelativeLayout)convertView.findViewById(R.id.unread_ll);
        convertView.setTag(vholder);
        return convertView;
    }

    /**
     * Child views are looked up once per inflated row and reused on every later bind.
     */
    static class ViewHolder {
        TextView name;

        TextView time;

        TextView content;
        
        TextView replyer;

        RelativeLayout unread_ll;
    }

}
