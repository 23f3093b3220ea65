/*
 * Shows group members in a grid with name, admin badge and an avatar coloured by online status.
 * Items flagged as checked are drawn as action tiles: one with an empty name becomes an "add"
 * tile, and one with a name becomes a "delete" tile. Helper methods check admin rights, build
 * member id arrays that skip the given user and all action tiles, and sort members by Chinese
 * collation. None of the list-changing methods refresh the grid themselves.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.util.AvatarUtilwx;
import cn.com.quarelor.ldbook.util.BitmapUtils;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.spbook.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class GridMumberAdapter extends EnhancedAdapter<PersonPojo> {

    private static class ViewHolder {
        ImageView imgView;
        TextView nameView;
        ImageView adminView;
    }

    /**
     * Returns the backing list itself, so changes made by the caller change what the adapter
     * shows.
     */
    public List<PersonPojo> getAll() {
        return dataList;
    }

    public GridMumberAdapter(Context context) {
        super(context);
    }

    @Override
    public void addAll(List<PersonPojo> pojos) {
        // Replaces the items without refreshing; callers must notify the adapter.
        dataList.clear();
        dataList.addAll(pojos);
    }

    public void addFirstItem(PersonPojo personPojo) {
        // Inserting at 0 shifts every existing position by one; no refresh is triggered.
        dataList.add(0, personPojo);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        PersonPojo personPojo = getItem(position);
        ViewHolder vHolder = (ViewHolder) view.getTag();
        if (!TextUtils.isEmpty(personPojo.getName())) {
            vHolder.nameView.setText(personPojo.getName());
        } else {
            vHolder.nameView.setText("");
        }
        // Admin 1 shows the grouppig badge, any other non-zero value shows groupmanager, and 0
        // hides the badge.
        if (personPojo.getAdmin() != 0) {
            vHolder.adminView.setVisibility(View.VISIBLE);
            if (personPojo.getAdmin() == 1) {
                vHolder.adminView.setImageResource(R.drawable.grouppig);
            } else {
                vHolder.adminView.setImageResource(R.drawable.groupmanager);
            }
        } else {
            vHolder.adminView.setVisibility(View.GONE);
        }


        // Checked items are action tiles and replace the name text set above with "add" or
        // "delete".
        if (personPojo.isChecked() && TextUtils.isEmpty(personPojo.getName())) {
            AvatarUtilwx.displayLoaclAvatar(R.drawable.icon_invite, vHolder.imgView);
            vHolder.nameView.setText(R.string.add);
        } else if (personPojo.isChecked() && !TextUtils.isEmpty(personPojo.getName())) {
            AvatarUtilwx.displayLoaclAvatar(R.drawable.deletep, vHolder.imgView);
            vHolder.nameView.setText(R.string.delete);
        } else {
            // A member counts as online when OnlineCache holds an entry for their pid; with no
            // icon URL, the name is drawn as a bitmap in the title or grey colour.
            Method.TerminalType type = OnlineCache.getInstance().getCache(personPojo.getPid());
            if (!TextUtils.isEmpty(personPojo.getIcon())) {
                if (type != null) {
                    AvatarUtilwx.displayAvatar(personPojo.getIcon(), vHolder.imgView);
                } else {
                    AvatarUtilwx.displayGreyAvatar(personPojo.getIcon(), vHolder.imgView);
                }
            } else {
                if (type != null) {
                    vHolder.imgView.setImageBitmap(BitmapUtils.textAsBitmap(mContext, R.color.title_bg,
                            personPojo.getName(), 250));
                } else {
                    vHolder.imgView.setImageBitmap(BitmapUtils.textAsBitmap(mContext, R.color.gray_2,
                            personPojo.getName(), 250));
                }
            }
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        // Inflated with no parent, so the row root's own layout attributes are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.grid_mumber_row, null);

        ViewHolder vHolder = new ViewHolder();
        vHolder.imgView = (ImageView) view.findViewById(R.id.image);
        vHolder.nameView = (TextView) view.findViewById(R.id.name);
        vHolder.adminView = (ImageView) view.findViewById(android.support.v4.R.id.icon);
        view.setTag(vHolder);
        return view;
    }

    /**
     * 是否有管理员权限
     */
    public boolean isAdmin(String userId, List<PersonPojo> list) {
        // True only if a member whose pid equals userId has admin 1; other non-zero admin values
        // do not count.
        boolean isAdmin = false;
        for (PersonPojo p : list) {
            if (p.getPid().equals(userId) && p.getAdmin() == 1) {
                isAdmin = true;
                break;
            }
        }
        return isAdmin;
    }

    /**
     * Example with userId U and members [U admin 1, A admin 1, B, a checked tile]: join mode gives
     * [A, B], create mode gives [A, B, U] with U appended last, and the remaining case, which also
     * drops admin 1, gives [B].
     */
    public String[] findAllPersons(List<PersonPojo> dataList, boolean isjoinGroup, String userId, boolean isCreate) {
        String[] memberIds;
        List<String> list = new ArrayList<>();
        if (isjoinGroup) {
            for (PersonPojo p : dataList) {
                //排除创建人和已勾选项
                if (p.getPid().equals(userId) || p.isChecked()) {
                    continue;
                }
                list.add(p.getPid());
            }
            memberIds = list.toArray(new String[list.size()]);
        } else {
            for (PersonPojo p : dataList) {
                //非创建时去掉管理员，
                //排除创建人和已勾选项，创建时创建人在最后添加
                if (isCreate || p.getAdmin() != 1) {
                    if (userId.equals(p.getPid()) || p.isChecked()) {
                        continue;
                    }
                    list.add(p.getPid());
                }
            }
            if (isCreate) {
                list.add(userId);
            }

            memberIds = list.toArray(new String[list.size()]);

        }
        return memberIds;
    }

    /**
     * A Locale.CHINA Collator is fetched on each comparison, and names are ordered by its
     * collation rules.
     */
    Comparator<PersonPojo> personComparator = new Comparator<PersonPojo>() {
        @Override
        public int compare(PersonPojo p1, PersonPojo p2) {
            return Collator.getInstance(Locale.CHINA).compare(p1.getName(), p2.getName());
        }
    };

    public void sort() {
        // Sorts the backing list in place, action tiles included, without refreshing the grid.
        Collections.sort(dataList, personComparator);
    }

}
