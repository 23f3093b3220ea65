/*
 * Feeds an ExpandableListView from a list of department rows, each holding its contacts as its
 * children. Group rows show the department name, the child count and an arrow for the expanded
 * state. Child rows show the name, post, a fixed local avatar and, in import mode only, a check
 * mark. The list is held by reference, so changes the caller makes appear once the view is
 * refreshed.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.spbook.R;

import java.util.List;

/**
 * 通讯录 tab 下的部门分组列表：组为部门（ContactModel 行），子项为其下联系人；
 * 导入模式下显示勾选框，点击子项交给 listener（子项的 tag 为该联系人）
 */
public class DepartExpandableListAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private LayoutInflater inflate;
    private List<ContactModel> departs;
    /**
     * When true, child rows show the check mark and pass clicks on their main area to listener.
     */
    private boolean isImport;
    private View.OnClickListener listener;

    public DepartExpandableListAdapter(Context context, List<ContactModel> departs, boolean isImport,
                                       View.OnClickListener listener) {
        this.mContext = context;
        this.inflate = LayoutInflater.from(context);
        this.departs = departs;
        this.isImport = isImport;
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        return departs.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count comes straight from the group's children list, so a group with an empty list
        // shows "(0)" and expands to nothing.
        return departs.get(groupPosition).getChildrenContactModelList().size();
    }

    @Override
    public ContactModel getGroup(int groupPosition) {
        return departs.get(groupPosition);
    }

    @Override
    public ContactModel getChild(int groupPosition, int childPosition) {
        return departs.get(groupPosition).getChildrenContactModelList().get(childPosition);
    }

    /**
     * Ids are plain positions and hasStableIds is false, so an id only identifies a row until the
     * list changes.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflate.inflate(R.layout.cit_department_list_work, null);
        }
        // Only a null departFour falls back to psecgroupname, and an empty departFour is still
        // used. The count is shown in brackets, so 12 contacts gives "(12)". The arrow points up
        // while the group is expanded.
        ContactModel depart = getGroup(groupPosition);
        // 第二套版本按第四级部门分组，其余按二级部门
        String name = depart.getDepartFour() != null ? depart.getDepartFour() : depart.getPsecgroupname();
        ((TextView) convertView.findViewById(R.id.cit_department_list_work)).setText(name);
        ((TextView) convertView.findViewById(R.id.num)).setText("(" + getChildrenCount(groupPosition) + ")");
        ((ImageView) convertView.findViewById(android.support.v4.R.id.icon))
                .setImageResource(isExpanded ? R.drawable.arror_up : R.drawable.arror_down);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = inflate.inflate(R.layout.cit_department_list_item, null);
        }
        ContactModel person = getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.cit_department_list_name)).setText(person.getPname());
        ((TextView) convertView.findViewById(R.id.cit_department_list_depart)).setText(person.getPpost());
        AvatarUtil.displayLoaclAvatar(R.drawable.people_light, (ImageView) convertView.findViewById(R.id.image));
        // The selected state follows the contact's isChecked flag on every bind, so a recycled row
        // never keeps another contact's mark.
        ImageView check = (ImageView) convertView.findViewById(R.id.check_load);
        check.setSelected(person.isChecked());
        check.setVisibility(isImport ? View.VISIBLE : View.GONE);
        View main = convertView.findViewById(R.id.main);
        // The tag is reset on every bind, so the listener can read the contact it now shows from
        // the clicked view.
        main.setTag(person);
        if (isImport) {
            main.setOnClickListener(listener);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
