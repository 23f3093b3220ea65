/*
 * Lists contacts and channels to pick as forward targets. Each row shows an avatar, a name, a
 * subtitle from the contacts cache, an optional check mark, and a letter header at the start of
 * each letter group. A letter-to-position index built in notifyDataSetChanged backs
 * scrollToString, so after addAll the caller must call notifyDataSetChanged before jumping to a
 * letter. checkNum counts checked rows: callers adjust it with addCheckNum and reduceCheckNum for
 * single rows, while the bulk methods update it from each row's checked flag.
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
import cn.com.quarelor.ldbook.util.BitmapUtils;
import cn.com.quarelor.spbook.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class MyForwardAdapter extends BaseAdapter {

    protected List<PersonPojo> dataList = new ArrayList<PersonPojo>();
    private LayoutInflater inflater;
    private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
    private String[] sections;// 存放存在的汉语拼音首字母

    private Context mContext;
    // 是否是复选框
    private boolean checked;
    /**
     * Running count of checked rows. It starts at 0 and is changed only by the methods below; it
     * is never recounted from the data.
     */
    private int checkNum;

    // 滚动到指定字母
    public int scrollToString(String match) {
        // Returns the first position of the rows whose first letter is match, or -1 when no row
        // has it. With rows A, A, B the index is {A=0, B=2}, so "B" gives 2.
        int position = -1;
        if (alphaIndexer.containsKey(match)) {
            position = alphaIndexer.get(match);
        }
        return position;
    }

    public MyForwardAdapter(Context context, boolean check) {
        inflater = LayoutInflater.from(context);
        alphaIndexer = new HashMap<String, Integer>();
        this.mContext = context;
        this.checked = check;
        checkNum = 0;
    }

    /**
     * Replaces the contents without notifying, so the letter index stays stale until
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
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_persons, null);
            holder = new ViewHolder();
            holder.checkView = (ImageView) convertView.findViewById(R.id.check_load);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_status);
            holder.subText = (TextView) convertView.findViewById(android.support.v4.R.id.text);

            // The check mark is made visible once, at inflation, and a recycled view keeps that
            // state. Its selected state is set on every bind below.
            if (checked) {
                holder.checkView.setVisibility(View.VISIBLE);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final PersonPojo row = dataList.get(position);
        holder.checkView.setSelected(row.isChecked());
        holder.nameText.setText(row.getName());

        // The subtitle is looked up by uname and cleared when absent, so a recycled row does not
        // keep another contact's text.
        String dp = IMCache.getInstance().getContactsCache().get(row.getUname());
        if(!TextUtils.isEmpty(dp)){
            holder.subText.setText(dp);
        }else{
            holder.subText.setText("");
        }

        // Channels use the official icon first, then their own icon, then the group placeholder.
        // People without an icon get a bitmap drawn from their name.
        if (row.isChannel()) {
            if (IMCache.getInstance().isOfficial(row.getPid())) {
                AvatarUtil.displayGroupLoaclAvatar(R.drawable.icon_official, holder.imageView);
            } else if (!TextUtils.isEmpty(row.getIcon())) {
                AvatarUtil.displayGroupAvatar(row.getIcon(), holder.imageView);
            } else {
                AvatarUtil.displayGroupLoaclAvatar(R.drawable.group_icon, holder.imageView);
            }
        } else {
            if (TextUtils.isEmpty(row.getIcon())) {
                holder.imageView.setImageBitmap(BitmapUtils.textAsBitmap(mContext, R.color.title_bg, row.getName(), 250));
            } else {
                AvatarUtil.displayAvatar(row.getIcon(), holder.imageView);
            }
        }

        // A header is shown when this row's uppercased letter differs from the previous row's
        // letter, and row 0 is compared with " ". Grouping relies on rows being ordered by letter:
        // for example, A, A, B puts headers on rows 0 and 2 only.
        String currentStr = row.getFirstLatter().toUpperCase();
        String previewStr = " ";
        if ((position - 1) >= 0) {
            previewStr = dataList.get(position - 1).getFirstLatter();
        }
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
     * Counts only the rows that were unchecked, so with 5 rows of which 2 are checked, checkNum
     * goes from 2 to 5.
     */
    public void checkAllPerson() {
        for (PersonPojo pojo : dataList) {
            if (!pojo.isChecked()) {
                checkNum++;
            }
            pojo.setChecked(true);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Subtracts one for each checked row. An empty list returns without notifying.
     */
    public void unCheckAllPerson() {
        if (dataList.size() != 0) {
            for (PersonPojo pojo : dataList) {
                if (pojo.isChecked()) {
                    checkNum--;
                }
                pojo.setChecked(false);
            }
            this.notifyDataSetChanged();
        }
    }

    /**
     * Flips every row and adds the net change. For 5 rows with 2 checked, temp = -2 + 3 = 1, so
     * checkNum goes from 2 to 3.
     */
    public void checkNotCheckedPerson() {
        if (dataList.size() != 0) {
            int temp = 0;
            for (PersonPojo p : dataList) {
                if (p.isChecked()) {
                    p.setChecked(false);
                    temp--;
                } else {
                    p.setChecked(true);
                    temp++;
                }
            }
            checkNum += temp;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds the index before the list redraws. Each letter maps to the first position where
        // it occurs, and sections holds the letters in sorted order.
        alphaIndexer.clear();
        for (int i = 0; i < dataList.size(); i++) {
            String name = dataList.get(i).getFirstLatter();
            if (!alphaIndexer.containsKey(name)) {
                alphaIndexer.put(name, i);
            }
        }
        Set<String> sectionLetters = alphaIndexer.keySet();
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
        super.notifyDataSetChanged();
    }

    private static class ViewHolder {
        ImageView checkView, imageView;
        TextView nameText, alpha, subText;
    }
}
