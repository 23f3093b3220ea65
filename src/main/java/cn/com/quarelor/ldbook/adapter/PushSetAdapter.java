/*
 * Lists push notification projects, each with a name and an on/off button whose selected state
 * follows the item's state. The list given to the constructor is kept and used directly, so clear
 * and addAll change the caller's list too, and neither refreshes the view by itself. A button
 * click flips the button and posts a SetPushEvent on the default EventBus, carrying the row
 * position and the new state.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.quarelor.ldbook.event.SetPushEvent;
import cn.com.quarelor.ldbook.model.PushInfo;
import cn.com.quarelor.spbook.R;

import de.greenrobot.event.EventBus;

import java.util.List;

public class PushSetAdapter extends BaseAdapter {

    private Context context;
    private List<PushInfo> models;
    private LayoutInflater inflater;

    public PushSetAdapter(Context context, List<PushInfo> models) {
        inflater = LayoutInflater.from(context);
        this.models = models;
        this.context = context;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int i) {
        return models.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void clear() {
        models.clear();
    }

    /**
     * Replaces the contents rather than appending; call notifyDataSetChanged afterwards to show
     * the change.
     */
    public void addAll(List<PushInfo> list) {
        models.clear();
        this.models.addAll(list);
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_pushset, null);
            holder = new ViewHolder();
            holder.item_pushset_name = (TextView) view.findViewById(R.id.item_pushset_name);
            holder.pushset_switch = (Button) view.findViewById(R.id.pushset_switch);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.item_pushset_name.setText(models.get(position).getSzPushProjectName());
        // State 0 shows the button off; any other value, such as 1 or 2, shows it on.
        int state = models.get(position).getSzPushProjectState();
        if (state == 0) {
            holder.pushset_switch.setSelected(false);
        } else {
            holder.pushset_switch.setSelected(true);
        }
        // The listener is replaced on every bind, so a reused view posts the position of the row
        // it shows now.
        holder.pushset_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the button and the event change here. The PushInfo keeps its old state, and
                // the next getView sets the button from that state again.
                if (view.isSelected()) {
                    view.setSelected(false);
                    EventBus.getDefault().post(new SetPushEvent(position, 0));
                } else {
                    view.setSelected(true);
                    EventBus.getDefault().post(new SetPushEvent(position, 1));
                }
            }
        });
        return view;
    }

    static class ViewHolder {
        TextView item_pushset_name;
        Button pushset_switch;
    }
}
