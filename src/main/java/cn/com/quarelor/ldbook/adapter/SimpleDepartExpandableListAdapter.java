/*
 * Shows people grouped under headers in an expandable list, with check marks that can be shown or
 * hidden for the whole list. Group order comes from the keys array, and each key looks up that
 * group's children in the map. Both are taken by reference from the DepartItem passed to the
 * constructor. Each child row's main view carries its SimpleDepartItem as a tag and the shared
 * click listener, so the listener can tell which person was tapped. checkNum is set by
 * checkAllPerson and checkNotCheckedPerson, and callers keep it current with addCheckNum and
 * reduceCheckNum. findChecked gathers the ids of the checked people.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.SimpleDepartItem;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.spbook.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class SimpleDepartExpandableListAdapter extends BaseExpandableListAdapter {
    private Context mContext = null;
    private LayoutInflater inflate = null;
    /**
     * Maps each group key to its children. Every entry of keys must be present here, or getChild
     * and getChildrenCount call a method on a null list and throw.
     */
    private Map<String,List<SimpleDepartItem>> map;
    /**
     * Index i is group position i. It may be null, in which case getGroupCount reports no groups.
     */
    private String[] keys;
    /**
     * Count of checked people. Toggling a single item elsewhere does not change it, so the code
     * that flips one item must call addCheckNum or reduceCheckNum to keep it in step.
     */
    private int checkNum;
    /**
     * Controls whether the check indicator is visible on child rows; applied on the next bind of
     * each row.
     */
    private boolean isCheck;
    /**
     * Attached to the main view of every child row, which carries its SimpleDepartItem as tag.
     */
    private View.OnClickListener listener;
    public SimpleDepartExpandableListAdapter(Context mContext,SimpleDepartItem.DepartItem departItem,View.OnClickListener listener) {
        this.mContext = mContext;
        this.inflate = LayoutInflater.from(mContext);
        this.map = departItem.map;
        this.keys = departItem.keys;
        this.listener = listener;
    }

    public void setChecked(boolean isCheck){
        this.isCheck = isCheck;
    }

    public void addCheckNum(){
        checkNum++;
    }

    public void reduceCheckNum(){
        checkNum--;
    }

    public int getCheckNum() {
        return checkNum;
    }

    @Override
    public SimpleDepartItem getChild(int groupPosition, int childPosition) {
        return map.get(keys[groupPosition]).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the position inside the group, so children of different groups share ids.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return map.get(keys[groupPosition]).size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ViewWorkHolder holder;
        // Inflates and caches the child views in a holder only for a fresh row; a recycled row
        // reuses its holder from the tag.
        if (convertView == null) {
            convertView = inflate.inflate(R.layout.cit_department_list_item, null);

            holder = new ViewWorkHolder();

            holder.name = (TextView) convertView
                    .findViewById(R.id.cit_department_list_name);
            holder.depart = (TextView) convertView.findViewById(R.id.cit_department_list_depart);
            holder.importCheck = (ImageView) convertView.findViewById(R.id.check_load);
            holder.image = (ImageView)convertView.findViewById(R.id.image);
            holder.mainView = convertView.findViewById(R.id.main);

            convertView.setTag(holder);
        } else {
            holder = (ViewWorkHolder) convertView.getTag();
        }
        // The listener and tag are set again on every bind because a recycled row may still point
        // at the item it showed before.
        holder.mainView.setOnClickListener(listener);
        SimpleDepartItem ps = getChild(groupPosition, childPosition);
        
        holder.name.setText(ps.getName());
        holder.depart.setText(ps.getDepartName());
        // Every child row shows the same local drawable rather than a per-person picture.
        AvatarUtil.displayLoaclAvatar(R.drawable.people_light, holder.image);

        // The selected state follows the item's own flag, while visibility follows the
        // adapter-wide isCheck.
        holder.importCheck.setSelected(ps.isChecked());
        if(isCheck){
        	holder.importCheck.setVisibility(View.VISIBLE);
        }else{
        	holder.importCheck.setVisibility(View.GONE);
        }
        
        holder.mainView.setTag(ps);
        return convertView;
    }
    
    /**
     * Marks every person in every group as checked and sets checkNum to the total. For groups of 3
     * and 2 people, checkNum becomes 5.
     */
    public void checkAllPerson(){
        int size = 0;
        Collection<List<SimpleDepartItem>> lists = map.values();
        for(List<SimpleDepartItem> dataList : lists){
        	size += dataList.size();
        	for(SimpleDepartItem ps : dataList){
        		ps.setChecked(true);
        	}
        }
        checkNum = size;
        notifyDataSetChanged();
    }
    
    /**
     * Inverts every person's flag, and checkNum becomes the number that were unchecked before.
     * With 5 people of whom 2 were checked, 3 end up checked and checkNum is 3.
     */
    public void checkNotCheckedPerson(){
        Collection<List<SimpleDepartItem>> lists = map.values();
        int count = 0;
    	for(List<SimpleDepartItem> dataList : lists){
        	for(SimpleDepartItem ps : dataList){
        		if(ps.isChecked()){
        			ps.setChecked(false);
        		}else{
        			ps.setChecked(true);
        			count++;
        		}
        		
        	}
        }
        checkNum = count;
        notifyDataSetChanged();
    }
    
    /**
     * Ids come out in the map's value order, which need not match the order of keys.
     */
    public ArrayList<String> findChecked(){
        ArrayList<String> ids = new ArrayList<String>();
        Collection<List<SimpleDepartItem>> lists = map.values();
        for(List<SimpleDepartItem> dataList : lists){
        	for(SimpleDepartItem ps : dataList){
        		if(ps.isChecked()){
        			ids.add(ps.getPid());
        		}
        	}
        }
        return ids;
    }

    private class ViewWorkHolder {
        TextView name;
        TextView depart;
        ImageView importCheck;
        ImageView image;
        View mainView;
    }

    @Override
    public String getGroup(int groupPosition) {
        return keys[groupPosition];
    }
    
    @Override
    public int getGroupCount() {
        return (keys == null)?0:keys.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ViewPersonHolder holder;
        if (convertView == null) {
            convertView = inflate.inflate(
                    R.layout.cit_department_list_work, null);
            holder = new ViewPersonHolder();
            holder.name = (TextView) convertView
                    .findViewById(R.id.cit_department_list_work);
            holder.icon = (ImageView) convertView
                    .findViewById(android.support.v4.R.id.icon);
            holder.num = (TextView) convertView
            		.findViewById(R.id.num);
            convertView.setTag(holder);
        } else {
            holder = (ViewPersonHolder) convertView.getTag();
        }
        String ps = getGroup(groupPosition);
        holder.name.setText(ps);
        // Shows the child count in parentheses, for example "(4)" for a group of four.
        holder.num.setText("(" + getChildrenCount(groupPosition) + ")");
        // A collapsed header gets a fixed light background and a down arrow. An expanded one gets
        // the list_bg color and an up arrow.
        if (!isExpanded) {
            convertView.setBackgroundColor(0xFFF6F7F6);
            holder.icon.setImageResource(R.drawable.arror_down);
        } else {
            convertView.setBackgroundColor(mContext.getResources()
                    .getColor(R.color.list_bg));
            holder.icon.setImageResource(R.drawable.arror_up);
        }
        return convertView;
    }

    private class ViewPersonHolder {
        TextView name;
        ImageView icon;
        TextView num;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


}
