/*
 * Shows contacts as list rows, each with a name that can carry a job suffix, a department line, an
 * optional import checkbox, a letter header and an avatar drawn in colour or grey by online state.
 * Rows are recycled through a ViewHolder stored in each view's tag. notifyDataSetChanged rebuilds
 * a map from each sort key to its first position, and scrollToString reads that map. Jump
 * positions are therefore only current after notifyDataSetChanged has run since the list last
 * changed.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.spbook.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactIndexTabAlphaListAdapter extends BaseAdapter {

    /**
     * Caches the child views of one inflated row, so a recycled row is filled without calling
     * findViewById again.
     */
    private class ViewHolder {
        TextView alpha;
        TextView name;
        TextView depart;
        ImageView image;
        CheckBox importCheck;
    }

    /**
     * Kept by reference, so later changes to the caller's list show up here once the adapter is
     * notified.
     */
    private List<ContactModel> models;
    private LayoutInflater inflater;
    /**
     * Maps each sort key to the index of the first model with that key. Only notifyDataSetChanged
     * fills it, so it is empty until that first call.
     */
    private HashMap<String, Integer> alphaIndexer;
    /**
     * Distinct sort keys in ascending string order, rebuilt together with alphaIndexer.
     */
    private String[] sections;

    private Context mContext;

    /**
     * When true, each row's checkbox is shown and wired to listener; when false it is hidden.
     */
    private boolean isImport;
    private CompoundButton.OnCheckedChangeListener listener;

    /**
     * uNameMap turns a contact's uname into the pid that OnlineCache is keyed by, and iconMap
     * turns it into an icon URL. Both are fetched once, at construction.
     */
    private Map<String, String> uNameMap;
    private Map<String, String> iconMap;

    public ContactIndexTabAlphaListAdapter(Context context,
            List<ContactModel> models, boolean isImport, CompoundButton.OnCheckedChangeListener listener) {
        mContext = context;
        iconMap = IMCache.getInstance().getIconCache();
        uNameMap = IMCache.getInstance().getUNameMap();
        this.models = models;
        inflater = LayoutInflater.from(context);
        this.isImport = isImport;
        this.listener = listener;
        alphaIndexer = new HashMap<String, Integer>();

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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A row is inflated only when there is no view to recycle, and its holder goes into the
        // view's tag for later reuse.
        if (convertView == null) {
            ViewHolder holder1 = new ViewHolder();
            convertView = inflater.inflate(R.layout.cit_alpha_list_item, null);
            holder = new ViewHolder();
            holder.alpha = (TextView) convertView
                    .findViewById(R.id.cit_alpha_list_alpha);
            holder.name = (TextView) convertView
                    .findViewById(R.id.cit_alpha_list_name);
            holder.depart = (TextView) convertView
                    .findViewById(R.id.cit_alpha_list_depart);
            holder.importCheck = (CheckBox) convertView
                    .findViewById(R.id.import_file_list_item_check);
            holder.image = (ImageView) convertView
                    .findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ContactModel ps = models.get(position);
        String ppost = ps.getPpost();
        // A name with a post renders as "<name> [<job label>: <post>]". A name alone renders bare,
        // and an empty name gives blank text even if a post exists.
        if (!TextUtils.isEmpty(ppost) && !TextUtils.isEmpty(ps.getPname())) {
            holder.name.setText(ps.getPname()+" ["+mContext.getResources().getString(R.string.job)+": "+ppost+"]");
        }else if (!TextUtils.isEmpty(ps.getPname())) {
            holder.name.setText(ps.getPname());
        } else {
            holder.name.setText("");
        }
        // The secondary group name wins when it is non-empty; otherwise the primary group name is
        // used.
        String pgroupName = "";
        if (!TextUtils.isEmpty(ps.getPsecgroupname())) {
            pgroupName = ps.getPsecgroupname();
        } else {
            pgroupName = ps.getPgroupname();
        }
        holder.depart.setText(mContext.getResources().getString(R.string.department)+"：" + pgroupName);

        if (isImport) {
            holder.importCheck.setVisibility(View.VISIBLE);
            // The model is the checkbox's tag, so the shared listener can tell which contact was
            // toggled. The listener is attached before setChecked, so restoring the state on a
            // recycled box can call it, with this row's model as the tag.
            holder.importCheck.setTag(ps);
            holder.importCheck.setOnCheckedChangeListener(listener);
            holder.importCheck.setChecked(ps.isChecked());
        } else {
            holder.importCheck.setVisibility(View.GONE);
        }

        // A letter header appears only when this row's upper-cased sort key differs from the
        // previous row's. Row 0 compares against " ", so it gets a header. For keys A, A, B,
        // headers show at rows 0 and 2, which assumes rows arrive grouped by key.
        String currentStr = ps.getPsort_key().toUpperCase();
        String previewStr = ((position - 1) >= 0) ? models.get(position - 1)
                .getPsort_key().toUpperCase() : " ";
        if (!previewStr.equals(currentStr)) {
            holder.alpha.setVisibility(View.VISIBLE);
            holder.alpha.setText(currentStr);
        } else {
            holder.alpha.setVisibility(View.GONE);
        }

        // Colour is used only when the uname maps to a pid and OnlineCache holds a terminal type
        // for it; every other case is grey. Each state uses the icon URL when present and
        // otherwise a local placeholder.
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

        return convertView;
    }

    // 首字母位置
    public int scrollToString(String str) {
        int position = -1;
        if (alphaIndexer.containsKey(str)) {
            position = alphaIndexer.get(str);
        }
        return position;
    }

    /** 重新刷新 */
    @Override
    public void notifyDataSetChanged() {
        // The index is rebuilt before super is called, so views redrawn by that notification see
        // the fresh positions. Only the first occurrence is kept: keys A, A, B give {A=0, B=2} and
        // sections ["A", "B"].
        alphaIndexer.clear();
        for (int i = 0; i < models.size(); i++) {
            // 得到字母索引
            String name = models.get(i).getPsort_key();
            if (!alphaIndexer.containsKey(name)) {
                alphaIndexer.put(name, i);
            }
        }

        Set<String> sectionLetters = alphaIndexer.keySet();
        // set不支持排序，先转list，再排序
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);

        super.notifyDataSetChanged();
    }
}
