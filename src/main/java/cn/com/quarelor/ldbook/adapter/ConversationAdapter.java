/*
 * Adapts a caller-supplied list of TalkerRow to conversation rows and sorts it by ORDER after
 * every bulk replace, insert or time change. The list is used as passed, not copied, and every
 * method that touches it is synchronized on the adapter. Of all the methods, only getOnline calls
 * notifyDataSetChanged, so callers refresh the view after the other changes. getView binds each
 * row through a ViewHolder and picks the avatar style from the row type and OnlineCache.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.spbook.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 会话列表：置顶的会话在前（按置顶时间），其余按最后消息时间，新的在前。
 * 单聊头像在线为彩色，离线为灰色；未读数显示在右侧。
 */
public class ConversationAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<TalkerRow> rows;

    private static final Comparator<TalkerRow> ORDER = new Comparator<TalkerRow>() {
        @Override
        public int compare(TalkerRow a, TalkerRow b) {
            // Larger topTime comes first, so a row with topTime 100 precedes one with 0 whatever
            // their times; ties fall back to the newer message time.
            int top = compareLong(b.getTopTime(), a.getTopTime());
            return top != 0 ? top : compareLong(timeOf(b), timeOf(a));
        }
    };

    public ConversationAdapter(Context context, List<TalkerRow> rows) {
        this.mContext = context;
        this.rows = rows;
    }

    private static int compareLong(long x, long y) {
        // Gives the same result as Long.compare; subtracting instead could overflow.
        return x < y ? -1 : (x == y ? 0 : 1);
    }

    private static long timeOf(TalkerRow row) {
        try {
            // A null or non-numeric time counts as 0: the row sorts last and shows no time.
            return Long.parseLong(row.getTime());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 用查询结果替换整个列表. Called from the query's thread, the rows are replaced on the main thread,
     * before the query's result is handed there: a list laying out meanwhile still finds the rows it counted.
     */
    public synchronized void addAll(final List<TalkerRow> talkers) {
        // Off the main thread, the call re-posts itself and returns, so the caller returns before
        // the rows change.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    addAll(talkers);
                }
            });
            return;
        }
        rows.clear();
        rows.addAll(talkers);
        Collections.sort(rows, ORDER);
    }

    public synchronized void addItem(TalkerRow row) {
        if (row == null) {
            return;
        }
        // Removing an equal row first, as TalkerRow.equals decides, keeps one entry per
        // conversation; a new row is simply added.
        rows.remove(row);
        rows.add(row);
        Collections.sort(rows, ORDER);
    }

    public synchronized void remove(TalkerRow row) {
        rows.remove(row);
    }

    public synchronized void removeAtRow(TalkerRow row) {
        rows.remove(row);
    }

    public synchronized TalkerRow findRow(String pid) {
        // A linear scan returns the first row whose pid equals the argument; rows with a null pid
        // never match, and no match gives null.
        for (TalkerRow row : rows) {
            if (row.getPid() != null && row.getPid().equals(pid)) {
                return row;
            }
        }
        return null;
    }

    /** 会话时间变了：重新排序 */
    public synchronized void getLastTime(TalkerRow row) {
        // The argument is not used; the whole list is resorted.
        Collections.sort(rows, ORDER);
    }

    /** 在线状态变了：刷新显示 */
    public void getOnline(TalkerRow row) {
        // The argument is not used; all rows rebind, which rereads OnlineCache.
        notifyDataSetChanged();
    }

    @Override
    public synchronized int getCount() {
        return rows.size();
    }

    @Override
    public synchronized Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Holder pattern: a recycled view reuses the child views found once at inflation.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.conversation_row, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.conversation_icon);
            holder.name = (TextView) convertView.findViewById(R.id.conversation_name);
            holder.lastMsg = (TextView) convertView.findViewById(R.id.conversation_msg);
            holder.time = (TextView) convertView.findViewById(R.id.conversation_time);
            holder.unread = (TextView) convertView.findViewById(R.id.conversation_unread);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TalkerRow row = (TalkerRow) getItem(position);
        holder.name.setText(row.getName());
        holder.lastMsg.setText(row.getLastMsg());
        long time = timeOf(row);
        if (time <= 0) {
            holder.time.setText("");
        } else {
            // Today's messages show the clock time and older ones the date, both in the default
            // time zone, so a message from yesterday 23:59 shows as month-day.
            String pattern = isToday(time) ? "HH:mm" : "MM-dd";
            holder.time.setText(new SimpleDateFormat(pattern).format(new Date(time)));
        }
        // getIsRead is the unread count, capped at "99+" and hidden at 0.
        holder.unread.setText(row.getIsRead() > 99 ? "99+" : String.valueOf(row.getIsRead()));
        holder.unread.setVisibility(row.getIsRead() > 0 ? View.VISIBLE : View.GONE);
        // Rows with a non-zero topTime are drawn selected.
        convertView.setSelected(row.getTopTime() != 0);
        // Type 0 rows get a colour avatar when OnlineCache holds their pid and a grey one
        // otherwise; other types use their icon or, when it is empty, the default group drawable.
        if (row.getRowType() == 0) {
            if (OnlineCache.getInstance().getCache(row.getPid()) != null) {
                AvatarUtil.displayAvatar(row.getIcon(), holder.icon);
            } else {
                AvatarUtil.displayGreyAvatar(row.getIcon(), holder.icon);
            }
        } else if (!TextUtils.isEmpty(row.getIcon())) {
            AvatarUtil.displayGroupAvatar(row.getIcon(), holder.icon);
        } else {
            holder.icon.setImageResource(R.drawable.group_icon);
        }
        return convertView;
    }

    private static boolean isToday(long time) {
        // Compares calendar days as yyyyMMdd strings in the default time zone.
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        return day.format(new Date(time)).equals(day.format(new Date()));
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView lastMsg;
        TextView time;
        TextView unread;
    }
}
