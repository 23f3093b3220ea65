/*
 * Shows menu entries with an icon, a title, a count badge and a delete button, and switches
 * between two modes. In normal mode badges show positive counts and delete buttons are hidden; in
 * modify mode badges are hidden and most entries show a delete button. Pressing delete only posts
 * an ItemDeleteEvent on the default EventBus, so removing the item is up to subscribers. Every
 * refresh sorts the list by each item's stored position, and bindView rewrites that position with
 * the index the item is drawn at.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.event.ItemDeleteEvent;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.spbook.R;

import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MenuAdapter extends EnhancedAdapter<MenuItem> {
    private boolean isModify = false;

    public MenuAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        final MenuItem model = dataList.get(position);
        // Stores the current index in the item, which is what PositionComparator sorts on at the
        // next refresh.
        model.setPosition(position);
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        if (model.getDrawable() != 0) {
            Uri uri = Uri.parse("res:///" + model.getDrawable());
            holder.imageView.setImageURI(uri);
        } else {
            holder.imageView.setImageURI(model.getIcon());
            Logger.w("url==img==" + model.getIcon());
        }
        holder.titleView.setText(model.getTitle());
        // In modify mode the badge is always hidden; delete is hidden for the last item and for
        // type 1 items with id 1 or 2, and shown for the rest.
        if (isModify) {
        	if(model.getType() == 1){
        		// parseInt throws NumberFormatException if a type 1 item has a non-numeric id.
        		if(Integer.parseInt(model.getId()) == 1){
        			holder.numView.setVisibility(View.GONE);
        			holder.deleteView.setVisibility(View.GONE);
        		}else if(Integer.parseInt(model.getId()) == 2){
        			holder.numView.setVisibility(View.GONE);
        			holder.deleteView.setVisibility(View.GONE);
        		}else if(position == dataList.size()-1){
        			holder.numView.setVisibility(View.GONE);
        			holder.deleteView.setVisibility(View.GONE);
        		}else{
        			holder.numView.setVisibility(View.GONE);
        			holder.deleteView.setVisibility(View.VISIBLE);
        		}
			}else if(model.getType() == 2){
				if(position == dataList.size()-1){
        			holder.numView.setVisibility(View.GONE);
        			holder.deleteView.setVisibility(View.GONE);
        		}else{
        			holder.numView.setVisibility(View.GONE);
        			holder.deleteView.setVisibility(View.VISIBLE);
        		}
			}
        }else{
        	 // In normal mode a badge appears only for a count above 0, for example 3 shows "3"
        	 // and 0 hides it.
        	 if(model.getType() == 1){
        		 if (model.getNum() > 0) {
                     holder.numView.setText(String.valueOf(model.getNum()));
                     holder.numView.setVisibility(View.VISIBLE);
                 } else {
                     holder.numView.setVisibility(View.GONE);
                 }
        	 }else if(model.getType() == 2){
        		 if (model.getNum() > 0) {
                     holder.numView.setText(String.valueOf(model.getNum()));
                     holder.numView.setVisibility(View.VISIBLE);
                 } else {
                     holder.numView.setVisibility(View.GONE);
                 }
        	 }
             holder.deleteView.setVisibility(View.GONE);
        }
        // The listener is reset on every bind so it always captures the item currently drawn in
        // this recycled view.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EventBus.getDefault().post(new ItemDeleteEvent(model));
            }
        });
    }

    @Override
    public void addAll(List<MenuItem> recordBeans) {
        // Replaces rather than appends, and the notify call below also sorts the new items by
        // their stored positions.
        if (dataList != null) {
            dataList.clear();
        }
        dataList.addAll(recordBeans);
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        dataList.clear();
        super.clear();
    }

    /**
     * Every refresh re-sorts by stored position, including those from addAll and toggleModify.
     */
    @Override
    public void notifyDataSetChanged() {
        // Collections.sort is stable, so items with equal positions keep their current order.
        Collections.sort(dataList, new PositionComparator());
        super.notifyDataSetChanged();
    }

    @Override
    protected View newView(Context context, int position, ViewGroup viewgroup) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_menu, null);
        ViewHolder holder = new ViewHolder();
        holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.imgView);
        holder.deleteView = (ImageView) convertView.findViewById(R.id.deleteView);
        holder.numView = (TextView) convertView.findViewById(R.id.numView);
        holder.titleView = (TextView) convertView.findViewById(R.id.titleView);
        convertView.setTag(holder);
        return convertView;
    }

    static class ViewHolder {
        SimpleDraweeView imageView;
        ImageView deleteView;
        TextView titleView;
        TextView numView;
    }

    /**
     * Orders items by ascending stored position.
     */
    static class PositionComparator implements Comparator {
        public int compare(Object obj, Object other) {
            MenuItem p1 = (MenuItem) obj;
            MenuItem p2 = (MenuItem) other;
            return new Integer(p1.getPosition()).compareTo(new Integer(p2.getPosition()));
        }

    }

    /**
     * Toggles modify mode, then redraws.
     */
    public void toggleModify() {
        // Flips the mode and redraws so every row rebinds its badge and delete visibility.
        isModify = !isModify;
        notifyDataSetChanged();
    }

    public boolean isModify() {
        return isModify;
    }
}
