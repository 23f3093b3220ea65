/*
 * Lists recent chat partners, each shown with a name and an avatar picked by the kind of entry.
 * Channels, the signed-in user's own entry and other contacts each follow their own avatar rule.
 * addAll replaces the whole list but does not refresh the view. newView builds rows from
 * item_persons and keeps a MsgHolder in the tag for bindView.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.util.AvatarUtilwx;
import cn.com.quarelor.spbook.R;

import java.util.List;

/**
 * 最近聊天的人列表
 */
public class RecentAdapter extends EnhancedAdapter<PersonPojo> {


    public RecentAdapter(Context context) {
        super(context);
    }

    @Override
    public void addAll(List<PersonPojo> l) {
        // Clears before copying, so the adapter holds exactly the given list; the caller must
        // still call notifyDataSetChanged.
        dataList.clear();
        dataList.addAll(l);
    }

    private void showContactAvatar(PersonPojo pp, ImageView img) {
        // An empty or null icon address falls back to the bundled people_icon.
        if (!TextUtils.isEmpty(pp.getIcon())) {
            AvatarUtilwx.displayAvatar(pp.getIcon(), img);
        } else {
            AvatarUtilwx.displayLoaclAvatar(R.drawable.people_icon, img);
        }
    }

    @Override
    protected void bindView(View paramView, Context paramContext, int position) {
        PersonPojo pp = getItem(position);
        MsgHolder holder = (MsgHolder) paramView.getTag();
        holder.nameView.setText(pp.getName());
        // For channels, the official check wins over a custom icon, and a channel with neither
        // gets group_icon.
        if (pp.isChannel()) {
            if (IMCache.getInstance().isOfficial(pp.getPid())) {//官方号
                AvatarUtilwx.displayGroupLoaclAvatar(R.drawable.icon_official, holder.imageView);
            } else if (!TextUtils.isEmpty(pp.getIcon())) {
                AvatarUtilwx.displayGroupAvatar(pp.getIcon(), holder.imageView);
            } else {
                AvatarUtilwx.displayGroupLoaclAvatar(R.drawable.group_icon, holder.imageView);
            }
        } else if (pp.getPid().equals(MyApp.getInstance().getAccount().getUserid())) {
            AvatarUtilwx.displayLoaclAvatar(R.drawable.my_pc, holder.imageView);
            holder.nameView.setText(R.string.mycomputer);
        } else {
            showContactAvatar(pp, holder.imageView);
        }
    }

    @Override
    protected View newView(Context paramContext, int paramInt, ViewGroup paramViewGroup) {
        View view = LayoutInflater.from(paramContext).inflate(R.layout.item_persons, null);
        // The R.id.text view is hidden for every row and never filled by bindView.
        view.findViewById(R.id.text).setVisibility(View.GONE);
        MsgHolder holder = new MsgHolder();
        holder.imageView = (ImageView) view.findViewById(R.id.iv_status);
        holder.nameView = (TextView) view.findViewById(R.id.name);
        view.setTag(holder);
        return view;
    }

    private static class MsgHolder {
        ImageView imageView;
        TextView nameView;

    }
}
