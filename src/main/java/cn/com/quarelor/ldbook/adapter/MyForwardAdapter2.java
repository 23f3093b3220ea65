/*
 * Lists contacts and channels in rows that show an optional check mark, an avatar, a subtitle from
 * the contacts cache and a letter header above the first row of each initial. addAll replaces the
 * backing list and getView binds each row. notifyDataSetChanged rebuilds the index from initial to
 * first position that scrollToString reads, so that index is only current after a notify. checkNum
 * is a running count of checked rows: the caller keeps it through addCheckNum and reduceCheckNum,
 * the check-all methods adjust it in bulk, and nothing here recounts it from the rows.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.spbook.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class MyForwardAdapter2 extends BaseAdapter {

    protected List<PersonPojo> dataList = new ArrayList<PersonPojo>();

    /**
     * Set once from the constructor; when true every row shows its check view, otherwise the check
     * view is hidden.
     */
    private boolean checked;

    private LayoutInflater inflater;
    /**
     * Maps each first letter to the index of the first row carrying it, filled only in
     * notifyDataSetChanged.
     */
    private HashMap<String, Integer> alphaIndexer;
    /**
     * Sorted distinct first letters, built alongside alphaIndexer.
     */
    private String[] sections;
    /**
     * Count of checked rows; starts at zero and changes only through the methods below.
     */
    private int checkNum;

    /**
     * Returns the first row for the given letter, or -1 when the letter has no rows or the index
     * was not built since the list last changed. With rows whose initials are A, A, B the index
     * holds A→0 and B→2, so "B" gives 2 and "C" gives -1.
     */
    public int scrollToString(String string) {
        int position = -1;
        if (alphaIndexer.containsKey(string)) {
            position = alphaIndexer.get(string);
        }
        return position;
    }

    public MyForwardAdapter2(Context context, boolean checkedable) {
        inflater = LayoutInflater.from(context);
        alphaIndexer = new HashMap<String, Integer>();
        this.checked = checkedable;
        checkNum = 0;
    }

    /**
     * Replaces the rows without notifying, so the letter index and the list view stay stale until
     * notifyDataSetChanged is called.
     */
    public void addAll(Collection<PersonPojo> conversations) {
        dataList.clear();
        dataList.addAll(conversations);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder keeps the child views in the row's tag, so recycled rows skip the
        // findViewById lookups.
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_persons, null);
            holder = new ViewHolder();
            holder.checkView = (ImageView) convertView.findViewById(R.id.check_load);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_status);
            holder.subText = (TextView) convertView.findViewById(R.id.text);
            if (checked) {
                holder.checkView.setVisibility(View.VISIBLE);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, not only on inflate, because a recycled row may carry any earlier
        // state.
        holder.checkView.setVisibility(checked ? View.VISIBLE : View.GONE);
        PersonPojo row = dataList.get(position);
        holder.checkView.setSelected(row.isChecked());
        holder.nameText.setText(row.getName());
        // The subtitle is looked up in the contacts cache by uname. A missing or empty entry
        // clears the text, so a recycled row does not keep the previous subtitle.
        String orgDesc = IMCache.getInstance().getContactsCache().get(row.getUname());
        // 设置描述
        if (!TextUtils.isEmpty(orgDesc)) {
            holder.subText.setText(orgDesc);
        } else {
            holder.subText.setText("");
        }
        // A channel shows the official icon when its pid is official, else its own icon, else a
        // default group icon. A person shows their icon or a default person icon.
        if (row.isChannel()) {
            if (IMCache.getInstance().isOfficial(row.getPid())) {
                AvatarUtil.displayGroupLoaclAvatar(R.drawable.icon_official, holder.imageView);
            } else {
                if (!TextUtils.isEmpty(row.getIcon())) {
                    AvatarUtil.displayGroupAvatar(row.getIcon(), holder.imageView);
                } else {
                    AvatarUtil.displayGroupLoaclAvatar(R.drawable.group_icon, holder.imageView);
                }
            }
        } else {
            if (TextUtils.isEmpty(row.getIcon())) {
                AvatarUtil.displayLoaclAvatar(R.drawable.people_icon, holder.imageView);
            } else
                AvatarUtil.displayAvatar(row.getIcon(), holder.imageView);
        }

        // A header letter shows only when this row's initial differs from the previous row's. The
        // first row compares against a single space, so it normally gets a header. Rows A, A, B
        // show headers on rows 0 and 2.
        String currentStr = row.getFirstLatter().toUpperCase();
        String previewStr;

        if ((position - 1) >= 0)
            previewStr = dataList.get(position - 1).getFirstLatter();
        else
            previewStr = " ";

        if (!previewStr.equals(currentStr)) {
            holder.alpha.setVisibility(View.VISIBLE);
            holder.alpha.setText(currentStr);
        } else {
            holder.alpha.setVisibility(View.GONE);
        }

        return convertView;
    }

    public List<PersonPojo> getAll() {
        return dataList;
    }

    public void addCheckNum() {
        checkNum++;
    }

    public void reduceCheckNum() {
        checkNum--;
    }

    public int getCheckNum() {
        return checkNum;
    }

    /**
     * Adds the number of newly checked rows to checkNum. notifyDataSetChanged also rebuilds the letter index.
     */
    public void checkAllPerson() {
        // With five rows of which two are already checked, added ends at 3 and checkNum rises by
        // 3.
        int added = 0;
        for (PersonPojo pojo : dataList) {
            if (!pojo.isChecked()) {
                added++;
            }
            pojo.setChecked(true);
        }
        checkNum = checkNum + added;
        notifyDataSetChanged();
    }

    public void unCheckAllPerson() {
        // Mirrors checkAllPerson but subtracts only the rows that were checked. An empty list
        // skips the notify entirely.
        if (dataList.size() != 0) {
            int removed = 0;
            for (PersonPojo pojo : dataList) {
                if (pojo.isChecked()) {
                    removed++;
                }
                pojo.setChecked(false);
            }
            checkNum = checkNum - removed;
            notifyDataSetChanged();
        }
    }

    public void checkNotCheckedPerson() {
        if (dataList.size() != 0) {
            // Each checked row adds -1 and each unchecked row adds +1. With five rows of which two
            // are checked, change is +1 and checkNum moves from 2 to 3.
            int change = 0;
            for (PersonPojo pojo : dataList) {
                if (pojo.isChecked()) {
                    pojo.setChecked(false);
                    change = change - 1;
                } else {
                    pojo.setChecked(true);
                    change = change + 1;
                }
            }
            checkNum = checkNum + change;
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Keeps only the first index seen per letter, which is the first row of that letter when
        // rows are grouped by initial.
        alphaIndexer.clear();
        for (int i = 0; i < dataList.size(); i++) {
            String name = dataList.get(i).getFirstLatter();
            if (!alphaIndexer.containsKey(name)) {
                alphaIndexer.put(name, i);
            }
        }

        Set<String> sectionLetters = alphaIndexer.keySet();

        // create a list from the set to sort
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);

        Collections.sort(sectionList);

        sections = new String[sectionList.size()];

        sectionList.toArray(sections);

        // Runs last so the list redraws only after the index is ready.
        super.notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView nameText;
        TextView subText;
        TextView alpha;
        ImageView imageView;
        ImageView checkView;
    }

}
