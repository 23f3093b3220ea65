/*
 * Shows contacts grouped by department, with a header wherever the secondary group name changes.
 * Each row shows the contact's name, their post and an avatar coloured or greyed by online state.
 * newView inflates a row and tags it with a ViewHolder. bindView reads that holder back from the
 * tag, so it needs a view that newView produced. In import mode the whole row becomes clickable
 * and a check image mirrors the model's checked flag.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.spbook.R;

import java.util.List;
import java.util.Map;

/**
 * 按部门分组显示联系人的列表 Adapter
 */
public class ContactIndexTabDepartListAdapter extends
        EnhancedAdapter<ContactModel> {

    /**
     * mainView is the whole row; in import mode it takes the click listener, and importCheck only
     * shows the state.
     */
    private class ViewHolder {
        View mainView;
        TextView department;
        TextView name;
        TextView depart;
        ImageView importCheck;
        ImageView image;
    }

    private boolean isImport;
    private android.view.View.OnClickListener listener;

    private Map<String, String> uNameMap;
    private Map<String, String> iconMap;

    /**
     * With this constructor isImport stays false and listener stays null, so rows never enter
     * import mode.
     */
    public ContactIndexTabDepartListAdapter(Context context,
            List<ContactModel> models) {
        super(context);
        // dataList is a field of the parent class; it holds the caller's list by reference.
        this.dataList = models;
        iconMap = IMCache.getInstance().getIconCache();
        uNameMap = IMCache.getInstance().getUNameMap();
    }

    public ContactIndexTabDepartListAdapter(Context context,
            List<ContactModel> models, boolean isImport, View.OnClickListener listener) {
        super(context);

        iconMap = IMCache.getInstance().getIconCache();
        uNameMap = IMCache.getInstance().getUNameMap();
        this.dataList = models;
        this.isImport = isImport;
        this.listener = listener;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();

        ContactModel ps = getItem(position);
        // Both null and the literal text "null" are shown as a blank name.
        if (!"null".equals(ps.getPname()) && ps.getPname() != null) {
            holder.name.setText(ps.getPname());
        } else {
            holder.name.setText("");
        }

        // The depart view is filled with the contact's post, not the department, which appears in
        // the header instead.
        if (!"null".equals(ps.getPpost()) && ps.getPpost() != null) {
            holder.depart.setText(ps.getPpost());
        } else {
            holder.depart.setText("");
        }

        if (isImport) {
            holder.importCheck.setVisibility(View.VISIBLE);
            // The model is the row's tag, so the shared listener can find the contact that was
            // clicked. setSelected on the image reflects the checked flag, because this view is an
            // ImageView, not a checkbox.
            holder.mainView.setTag(ps);
            holder.mainView.setOnClickListener(listener);
            holder.importCheck.setSelected(ps.isChecked());
        } else {
            holder.importCheck.setVisibility(View.GONE);
        }

        // A header shows when this row's secondary group name differs from the previous row's, and
        // row 0 compares with " ". For groups Sales, Sales, HR, headers appear at rows 0 and 2, so
        // rows must already be grouped by department.
        String currentStr = ps.getPsecgroupname();
        String previewStr = ((position - 1) >= 0) ? getItem(position - 1)
                .getPsecgroupname() : " ";
        if (!previewStr.equals(currentStr)) {
            holder.department.setVisibility(View.VISIBLE);
            holder.department.setText(currentStr);
        } else {
            holder.department.setVisibility(View.GONE);
        }

        // Colour requires a pid mapped from uname and a terminal type for it in OnlineCache;
        // otherwise grey. A URL is used when present, else the local placeholder.
        String iconUrl = iconMap.get(ps.getUname());
        String pid = uNameMap.get(ps.getUname());
        if (!TextUtils.isEmpty(pid)) {
            Method.TerminalType terminalType = OnlineCache.getInstance()
                    .getCache(pid);
            if (terminalType != null) {
                if (!TextUtils.isEmpty(iconUrl)) {
                    AvatarUtil.displayAvatar(iconUrl, holder.image);
                } else {
                    AvatarUtil.displayLoaclAvatar(R.drawable.people_icon, holder.image);
                }
            } else {
                if (!TextUtils.isEmpty(iconUrl)) {
                    AvatarUtil.displayGreyAvatar(iconUrl, holder.image);
                } else {
                    AvatarUtil.displayGreyLoaclAvatar(R.drawable.people_icon_gray, holder.image);
                }
            }
        } else {
            if (!TextUtils.isEmpty(iconUrl)) {
                AvatarUtil.displayGreyAvatar(iconUrl, holder.image);
            } else {
                AvatarUtil.displayGreyLoaclAvatar(R.drawable.people_icon_gray, holder.image);
            }
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        // Inflating against the parent without attaching lets the parent's layout params apply
        // while the list adds the view itself.
        View convertView = LayoutInflater.from(mContext).inflate(
                R.layout.cit_departlist_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.department = (TextView) convertView.findViewById(R.id.text_department);
        holder.name = (TextView) convertView.findViewById(R.id.text_name);
        holder.depart = (TextView) convertView.findViewById(R.id.text_depart);
        holder.importCheck = (ImageView) convertView.findViewById(R.id.check_load);
        holder.image = (ImageView) convertView.findViewById(R.id.image);
        holder.mainView = convertView.findViewById(R.id.main);
        convertView.setTag(holder);
        return convertView;
    }

}
