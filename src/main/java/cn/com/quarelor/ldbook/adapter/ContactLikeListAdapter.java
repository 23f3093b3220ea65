/*
 * Shows a list of people as rows with name, department text, an online badge chosen by terminal
 * type, and an avatar, plus a letter header wherever the first letter changes. Every item is cast
 * to PersonPojo. Channel items skip the status, department and avatar work, so only their name and
 * header are set. Entries whose pid is the signed-in user's and whose name matches a localized
 * label get a fixed local icon and no badge. getView stores the online flag on the model before
 * showContactAvatar reads it, and notifyDataSetChanged builds the letter index that scrollToString
 * reads.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.model.BaseListModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.BitmapUtils;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.spbook.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ContactLikeListAdapter extends BaseAdapter {

    /**
     * Static holder caching one row's child views, stored in the row's tag.
     */
    private static class ViewHolder {
        TextView alpha;
        TextView nameText;
        TextView dpText;
        TextView onlineText;
        ImageView iv_status;
        ImageView disturb;
    }

    private List<BaseListModel> models;
    private LayoutInflater inflater;
    /**
     * Maps each first letter to the index of its first model; filled only by notifyDataSetChanged.
     */
    private HashMap<String, Integer> alphaIndexer;
    private String[] sections;

    /**
     * An empty drawable set as the badge background to clear any badge left on a recycled row.
     */
    private BitmapDrawable nullDrawable = new BitmapDrawable();

    private Context mContext;

    /**
     * Not assigned anywhere in this class, so it keeps the default 0, and the versionType != 5
     * checks in showContactAvatar pass.
     */
    private int versionType;

    public ContactLikeListAdapter(Context context, List<BaseListModel> models) {
        this.models = models;
        inflater = LayoutInflater.from(context);
        alphaIndexer = new HashMap<String, Integer>();
        mContext = context;
    }

    /**
     * Empties the shared backing list without notifying; the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void clear() {
        models.clear();
    }

    /**
     * Replaces the contents rather than appending, and sends no notification.
     */
    public void addAll(List<BaseListModel> list) {
        models.clear();
        models.addAll(list);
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
        ImageView img;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item, null);
            holder = new ViewHolder();
            holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.dpText = (TextView) convertView.findViewById(R.id.text);
            holder.onlineText = (TextView) convertView.findViewById(R.id.time);
            holder.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
            holder.disturb = (ImageView) convertView.findViewById(R.id.disturbicon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BaseListModel baseListModel = models.get(position);
        // The cast assumes every item is a PersonPojo; any other BaseListModel subtype throws
        // ClassCastException here.
        PersonPojo person = (PersonPojo) baseListModel;
        holder.nameText.setText(person.getName());

        // Nothing in this method hides the department line, so this just makes sure it is visible
        // on every bind.
        if (holder.dpText.getVisibility() == View.GONE) {
            holder.dpText.setVisibility(View.VISIBLE);
        }
        if (!person.isChannel()) {
            Method.TerminalType terminalType = OnlineCache.getInstance()
                    .getCache(person.getPid());
            // Department text comes from IMCache's contacts cache by uname and falls back to ""
            // when there is no entry.
            String dp = IMCache.getInstance().getContactsCache()
                    .get(person.getUname());
            if (dp == null) {
                dp = "";
            }

            // The user counts as online only with a cached terminal type and a pid other than the
            // signed-in user's. The flag is written to the model for showContactAvatar to read
            // later in this call. Android and iPhone get their own badges, and any other terminal
            // type gets the PC badge.
            if (null != terminalType && !person.getPid().equals(MyApp.getInstance().getAccount().getUserid())) {
                person.setOnlineFlag(true);
                if (terminalType == Method.TerminalType.TerminalType_Android) {
                    holder.onlineText
                    .setBackgroundResource(R.drawable.online_android);
                } else if (terminalType == Method.TerminalType.TerminalType_Iphone) {
                    holder.onlineText
                    .setBackgroundResource(R.drawable.online_iphone);
                } else {
                    holder.onlineText
                    .setBackgroundResource(R.drawable.online_pc);
                }
            } else {
                person.setOnlineFlag(false);
                holder.onlineText.setBackgroundDrawable(nullDrawable);
            }
            // The signed-in user's own entry always gets the Android badge, whatever the cache
            // holds. The special entries below then clear it again with resource 0.
            if (person.getPid().equals(MyApp.getInstance().getAccount().getUserid())) {
                holder.onlineText
                .setBackgroundResource(R.drawable.online_android);
            }
            holder.dpText.setText(dp);
            holder.iv_status.setTag(person);

            // Special entries are recognized by the user's own pid together with a name equal to a
            // localized label. Each one gets a fixed local icon and no online badge.
            if (person.getPid().equals(MyApp.getInstance().getAccount().getUserid())
                    && mContext.getResources().getString(R.string.mycomputer).equals(person.getName())) {
                img = holder.iv_status;
                AvatarUtil.displayLoaclAvatar(R.drawable.my_pc1, img);
                // pc_lastlogin_time is read from LOGIN_PREFERENCE with 0 as the default.
                SharedPreferences preferences = MyApp.getContext()
                        .getSharedPreferences("LOGIN_PREFERENCE",
                                Context.MODE_PRIVATE);
                Long lastLoginTime = preferences.getLong("pc_lastlogin_time", 0);

                // For this entry the department line is blanked and its text size set to 14sp.
                if(MyApp.getContext().getResources().getString(R.string.mycomputer).equals(person.getName())){
                    holder.dpText.setTextSize(14f);
                    holder.dpText.setText("");
                }
                holder.onlineText.setBackgroundResource(0);

            } else if (person.getPid().equals(
                    MyApp.getInstance().getAccount().getUserid())
                    && MyApp.getContext().getResources()
                    .getString(R.string.group)
                    .equals(person.getName())) {
                img = holder.iv_status;
                AvatarUtil.displayLoaclAvatar(R.drawable.channel1, img);
                holder.onlineText.setBackgroundResource(0);
            } else if (person.getPid().equals(
                    MyApp.getInstance().getAccount().getUserid())
                    && MyApp.getContext().getResources()
                    .getString(R.string.internet_meet)
                    .equals(person.getName())) {
                img = holder.iv_status;
                AvatarUtil.displayLoaclAvatar(R.drawable.meeting1, img);
                holder.onlineText.setBackgroundResource(0);
            } else if (person.getPid().equals(
                    MyApp.getInstance().getAccount().getUserid())
                    && MyApp.getContext().getResources()
                    .getString(R.string.leave_person)
                    .equals(person.getName())) {
                img = holder.iv_status;
                AvatarUtil.displayLoaclAvatar(R.drawable.leave_person1, img);
                holder.onlineText.setBackgroundResource(0);
            } else {
                showContactAvatar(person, holder.iv_status);
            }

            // The disturb icon is hidden on every non-channel row.
            holder.disturb.setVisibility(View.GONE);

        }

        // A header shows when this row's upper-cased first letter differs from the previous row's
        // letter, and row 0 compares with " ". Letters A, A, B give headers at rows 0 and 2, so
        // items are expected grouped by letter.
        String currentStr = baseListModel.getFirstLatter().toUpperCase();
        String previewStr = ((position - 1) >= 0) ? models.get(position - 1).getFirstLatter() : " ";
        if (!previewStr.equals(currentStr)) {
            holder.alpha.setVisibility(View.VISIBLE);
            holder.alpha.setText(currentStr);
        } else {
            holder.alpha.setVisibility(View.GONE);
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
        // Keeps only the first index seen per letter, so letters A, A, B give {A=0, B=2} and
        // sections ["A", "B"]. The rebuild finishes before super notifies observers.
        alphaIndexer.clear();
        for (int i = 0; i < models.size(); i++) {
            // 得到字母索引
            String name = models.get(i).getFirstLatter();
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

    /**
     * An avatar is greyed when the person is offline, versionType is not 5 and the pid is not the
     * signed-in user's. A non-empty icon URL is loaded; otherwise textAsBitmap draws the name with
     * 250 as its last argument, in gray_2 or title_bg by the same rule.
     */
    private void showContactAvatar(PersonPojo personPojo, ImageView imageView) {
        if (!TextUtils.isEmpty(personPojo.getIcon())) {
            if (!personPojo.isOnlineFlag() && versionType != 5
                    && !personPojo.getPid().equals(MyApp.getInstance().getAccount().getUserid())) {
                AvatarUtil.displayGreyAvatar(personPojo.getIcon(), imageView);
            } else {
                AvatarUtil.displayAvatar(personPojo.getIcon(), imageView);
            }
        } else {
            if (!personPojo.isOnlineFlag() && versionType != 5
                    && !personPojo.getPid().equals(MyApp.getInstance().getAccount().getUserid())) {
                imageView.setImageBitmap(BitmapUtils.textAsBitmap(mContext, R.color.gray_2, personPojo.getName(), 250));
            } else {
                imageView.setImageBitmap(BitmapUtils.textAsBitmap(mContext, R.color.title_bg, personPojo.getName(), 250));
            }
        }
    }

}
