/*
 * Shows contacts as rows with a name, a photo fetched by PhotoLoader, an optional check marker,
 * and a header above the first contact of each sort-key group. A row gets a header when its
 * upper-cased sort key differs from the previous row's, so the list is expected to be ordered by
 * that key. notifyDataSetChanged rebuilds the map from each sort key to its first position.
 * scrollToString reads that map, so it finds nothing until notifyDataSetChanged has run.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.loader.PhotoLoader;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.spbook.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class LocalContactAdapter extends BaseAdapter {

    private List<ContactModel> models;

    private LayoutInflater inflater;

    /**
     * Key is the raw sort key and value is the position of its first contact; it is filled only in
     * notifyDataSetChanged.
     */
    private HashMap<String, Integer> alphaIndexer;

    private String[] sections;

    private PhotoLoader photoLoader;

    private boolean isCheckModel = false;
    /**
     * Changed only through addCheckNum and reduceCheckNum; no code here ties it to the contacts'
     * checked flags.
     */
    private int checkNum = 0;

    public LocalContactAdapter(Context context, List<ContactModel> models, boolean isCheckModel) {

        this.isCheckModel = isCheckModel;
        // The caller's list is kept as is, so later changes to it are picked up by the next
        // notifyDataSetChanged.
        this.models = models;

        inflater = LayoutInflater.from(context);

        alphaIndexer = new HashMap<String, Integer>();

        photoLoader = new PhotoLoader(context, new Handler());
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.local_contact_item, null);

            holder = new ViewHolder();

            holder.alpha = (TextView) convertView.findViewById(R.id.alpha);

            holder.name = (TextView) convertView.findViewById(R.id.name);

            holder.image = (ImageView) convertView.findViewById(R.id.image);

            // The check view is looked up only in check mode, so holder.checkView stays null
            // otherwise; that is why its use below is guarded by the same flag.
            if (isCheckModel) {
                convertView.findViewById(R.id.check_load).setVisibility(View.VISIBLE);
                holder.checkView = (ImageView) convertView.findViewById(R.id.check_load);
            }

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        ContactModel contact = models.get(position);


        if (isCheckModel) {
            if (contact.isChecked()) {
                holder.checkView.setSelected(true);
            } else {
                holder.checkView.setSelected(false);
            }
        }

        // Null, empty and the literal text "null" all clear the label, so a recycled row never
        // keeps an older name.
        if (!"null".equals(contact.getPname()) && contact.getPname() != null && contact.getPname().length() > 0) {
            holder.name.setText(contact.getPname());
        } else {
            holder.name.setText("");
        }

        // The sort key must not be null, because it is upper-cased here without a check.
        String currentStr = contact.getPsort_key().toUpperCase();

        String previewStr;
        // The first row is compared with a single space, so it shows a header unless its key is a
        // space. With keys a, A, b, row 0 shows "A", row 1 shows no header, and row 2 shows "B".
        if ((position - 1) >= 0) {
            previewStr = models.get(position - 1).getPsort_key().toUpperCase();
        } else {
            previewStr = " ";
        }

        // Show the section header only for the first item of each sort key
        if (!previewStr.equals(currentStr)) {
            holder.alpha.setVisibility(View.VISIBLE);
            holder.alpha.setText(currentStr);
        } else {
            holder.alpha.setVisibility(View.GONE);
        }

        photoLoader.DisplayImage(contact.getPid() + "", holder.image, 0);

        return convertView;
    }

    /**
     * Returns the first position for exactly this key, or -1. The lookup uses raw keys, so it is
     * case-sensitive, unlike the upper-cased headers.
     */
    public int scrollToString(String letter) {

        int index = -1;

        if (alphaIndexer.containsKey(letter)) {
            index = alphaIndexer.get(letter);
        }

        return index;
    }

    @Override
    public void notifyDataSetChanged() {

        alphaIndexer.clear();

        for (int i = 0; i < models.size(); i++) {


            String name = models.get(i).getPsort_key();

            // Keeping only the first hit stores the lowest index. For keys A, A, B the map is A→0
            // and B→2.
            if (!alphaIndexer.containsKey(name)) {
                alphaIndexer.put(name, i);
            }
        }

        Set<String> sectionLetters = alphaIndexer.keySet();

        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);

        // Uses natural String order, so upper-case keys sort before lower-case ones.
        Collections.sort(sectionList);

        sections = new String[sectionList.size()];

        sectionList.toArray(sections);

        super.notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView alpha;
        TextView name;
        ImageView image;
        ImageView checkView;
    }

    public void addCheckNum() {
        checkNum++;
    }

    /**
     * No lower bound is applied, so the count drops below zero if it is reduced more times than it
     * was increased.
     */
    public void reduceCheckNum() {
        checkNum--;
    }

    public int getCheckNum() {
        return checkNum;
    }
}
