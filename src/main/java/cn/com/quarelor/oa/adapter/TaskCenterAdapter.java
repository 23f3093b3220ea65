/*
 * Feeds a swipeable task list. generateView inflates each row, sets up its SwipeLayout and tags it
 * with a ViewHolder, and fillValues binds a TaskModel into it. Row controls store their model as
 * the view tag, so the click listeners supplied by the caller can recover which task was tapped. A
 * selection mode replaces the status icon with a checkbox image. In that mode,
 * notifyDataSetChanged rebuilds selectedList from the models' own selected flags, so selection
 * state lives on the TaskModel objects.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.tools.Constant;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TaskCenterAdapter extends BaseSwipeAdapter {

    /**
     * The backing list itself is returned by getAll, so changes made through that reference reach
     * the adapter directly.
     */
    private List<TaskModel> dataList = new ArrayList<TaskModel>();
    private int currentType;
    private boolean hideIcon;
    private boolean isSelected;
    private View.OnClickListener getBackListener;
    private View.OnClickListener  statusListener;
    private View.OnClickListener favListener;

    /**
     * Rebuilt only by notifyDataSetChanged while selection mode is on. Outside that mode it keeps
     * whatever it last held.
     */
    private List<TaskModel> selectedList = new ArrayList<TaskModel>();

    public List<TaskModel> getAll()
    {
        return dataList;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setGetBackListener(View.OnClickListener getBackListener) {
        this.getBackListener = getBackListener;
    }

    public void setStatusListener(View.OnClickListener statusListener) {
        this.statusListener = statusListener;
    }

    public List<TaskModel> getSelectedList() {
        return selectedList;
    }

    public void setFavListener(View.OnClickListener favListener) {
        this.favListener = favListener;
    }

    /**
     * The context is ignored. Row inflation takes its context from the parent ViewGroup in
     * generateView.
     */
    public TaskCenterAdapter(Context context) {

    }

    public void clear() {
        dataList.clear();
    }

    public void setHideIcon(boolean hideIcon) {
        this.hideIcon = hideIcon;
    }

    public void setCurrentType(int currentType) {
        this.currentType = currentType;
    }

    /**
     * Orders by time string, newest first, which only holds while the strings compare in date
     * order. Items with an empty time sort last.
     */
    Comparator<TaskModel> comparator = new Comparator<TaskModel>() {
        @Override
        public int compare(TaskModel arg0, TaskModel arg1) {
            String time0 = arg0.getTime() == null ? "" : arg0.getTime();
            String time1 = arg1.getTime() == null ? "" : arg1.getTime();
            return -time0.compareTo(time1);
        }
    };

    public void addAll(List<TaskModel> newlist) {
        // Sorting happens only when the app name contains this marker. Collections.sort reorders
        // the caller's list in place before it is copied in.
        if(Constant.APP().contains("开发区"))
            Collections.sort(newlist, comparator);
        dataList.clear();
        dataList.addAll(newlist);
    }

    public void addmore(List<TaskModel> newlist) {
        if(Constant.APP().contains("开发区"))
            Collections.sort(newlist, comparator);
        // Appends a page. Only the new page is sorted, so with the marker the combined list is
        // ordered within each page, not across pages.
        dataList.addAll(newlist);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public TaskModel getItem(int position) {
        TaskModel model = null;
        // Out-of-range positions, including negative ones, yield null rather than throwing.
        if (position >= 0 && position < getCount()) {
            model = dataList.get(position);
        }
        return model;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public void fillValues(int position, View convertView) {
        TaskModel model = dataList.get(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if(model.getType() == 1)
        {
            // The back button appears only for type-1 tasks whose status is "0" and isBack is "3".
            // The model is stored as its tag so getBackListener can tell which task was tapped.
            if("0".equals(model.getStatus()) && "3".equals(model.getIsBack()))
            {
                holder.recycleView.setVisibility(View.VISIBLE);
                if(getBackListener != null) holder.recycleView.setOnClickListener(getBackListener);
                holder.recycleView.setTag(model);
            }
            else
            {
                holder.recycleView.setVisibility(View.GONE);
            }
        }
        else{
            holder.recycleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(model.getTaskType()))
        {
            String itemName = model.getTaskType();
            holder.itemNameView.setText(itemName);
            // Four specific task-type labels each get their own colour, and any other label falls
            // back to this default. An empty task type clears the label text.
            String color = "#f18c33";
            if("收文".equals(itemName))
            {
                color = "#4190dd";
            }
            else if("发文".equals(itemName))
            {
                color = "#f18c33";
            }
            else if("客情申请".equals(itemName))
            {
                color = "#00bf95";
            }
            else if("用车申请".equals(itemName))
            {
                color = "#506fe2";
            }
            else
            {
                color = "#f18c33";
            }
            holder.itemNameView.setTextColor(Color.parseColor(color));
        }
        else
        {
            holder.itemNameView.setText("");
        }
        holder.titleView.setText(" " + model.getTitle());
        TextPaint paint = holder.titleView.getPaint();
        // Bold marks unread items, but only for type 0. Both branches set the flag because the
        // paint belongs to a recycled TextView and would otherwise keep the previous row's weight.
        if (("0".equals(model.getIsRead())) && model.getType() == 0)
            paint.setFakeBoldText(true);
        else
            paint.setFakeBoldText(false);

        // Rows carrying a message id have no favourite button. Otherwise the icon, label and
        // colours flip with isFav().
        if (!TextUtils.isEmpty(model.getMessageId())) {
            holder.favView.setVisibility(View.GONE);
        } else {
            holder.favView.setVisibility(View.VISIBLE);
            if (model.isFav()) {
                holder.favView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.oa_fav_pressed, 0, 0);
                holder.favView.setText("取消收藏");
                holder.favView.setBackgroundColor(Color.parseColor("#E7E7E7"));
                holder.favView.setTextColor(Color.BLACK);
            } else {
                holder.favView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.oa_fav_normal, 0, 0);
                holder.favView.setText("收藏");
                holder.favView.setBackgroundColor(Color.parseColor("#FEA330"));
                holder.favView.setTextColor(Color.WHITE);
            }
        }

        // The tag is set even when the button is hidden, so favListener always receives this row's
        // model.
        holder.favView.setTag(model);

        String desc;
        // For example, post name "A" and time "T" give "A   T". A non-empty stay-user id then
        // appends the holder label and that id after four spaces.
        if (TextUtils.isEmpty(model.getPostName())) {
            desc = model.getTime();
        } else
        {
            desc = model.getPostName() + "   " + model.getTime();
        }
        if(!TextUtils.isEmpty(model.getStayuserId()))
            desc += "    " + convertView.getContext().getString(R.string.oa_holder) + model.getStayuserId();
        holder.timeView.setText(desc);

        // The status button is shown only for type-14 tasks. statusListener is reattached on every
        // bind, so it can be replaced at any time.
        if(model.getType() == 14)
        {
            holder.statusView.setTag(model);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setOnClickListener(statusListener);
            holder.statusView.setTag(model);
        }
        else
        {
            holder.statusView.setVisibility(View.GONE);
        }

        // Selection mode overrides the branch above and hides the status button even for type-14
        // rows.
        if(isSelected)
        {
            holder.statusView.setVisibility(View.GONE);
            holder.selectView.setVisibility(View.VISIBLE);
            holder.selectView.setImageResource(model.isSelected() ? R.drawable.oa_blue_checked : R.drawable.oa_blue_check);
        }
        else
        {
            holder.selectView.setVisibility(View.GONE);
        }
        
        // Closing without animation makes a recycled row start closed, even if the task previously
        // shown in it was swiped open.
        holder.swipeLayout.close(true);
    }

    @Override
    public View generateView(int position, ViewGroup parent) {

        View convertView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.oa_task_item, null);

        SwipeLayout swipeLayout = (SwipeLayout) convertView
                .findViewById(getSwipeLayoutResourceId(position));
        swipeLayout
                .setShowMode(SwipeLayout.ShowMode.LayDown);
        swipeLayout.setClickToClose(true);

        ViewHolder holder = new ViewHolder();
        holder.titleView = (TextView) convertView.findViewById(R.id.title);
        holder.timeView = (TextView) convertView.findViewById(R.id.time);
        holder.itemNameView = (TextView) convertView.findViewById(R.id.item_name);
        holder.statusView = (ImageView) convertView.findViewById(R.id.status);
        holder.recycleView = (TextView) convertView.findViewById(R.id.back);
        holder.selectView = (ImageView) convertView.findViewById(R.id.select);
        holder.swipeLayout = swipeLayout;
        holder.favView = (TextView) convertView.findViewById(R.id.fav);
        // Attached once when the view is created, so setFavListener must be called before rows are
        // generated. Rows built earlier keep the old listener.
        holder.favView.setOnClickListener(favListener);
        convertView.setTag(holder);
        return convertView;
    }

    private static class ViewHolder {

        SwipeLayout swipeLayout;

        TextView recycleView;

        ImageView selectView;

        TextView titleView;

        TextView timeView;

        TextView itemNameView;

        ImageView statusView;

        TextView favView;
    }

    /**
     * This only flips the flags on the models. The UI and selectedList reflect the change after
     * notifyDataSetChanged.
     */
    public void setAllSelected(boolean selected) {
        for(TaskModel model : dataList)
        {
            model.setSelected(selected);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The selection rebuild runs after super, so it reflects the models' selected flags at the
        // time of the call, in dataList order.
        if (isSelected) {
            selectedList.clear();
            for(TaskModel model : dataList)
            {
                if(model.isSelected())selectedList.add(model);
            }
        }
    }
}
