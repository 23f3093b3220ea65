/*
 * Binds a list of PedometerPersonModel entries to pedometer_mainlist_item rows, one row per entry,
 * and reuses recycled row views through a ViewHolder kept in each view's tag. Each row shows the
 * step count, a rank, the champion's name and avatar, the date, and a value derived from the date
 * by NameKeyStorage.getWeekOfDate.
 */
package cn.com.quarelor.ldbook.pedometer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.pedometer.models.PedometerPersonModel;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;

import java.util.List;

public class PedometerMainAdapter extends BaseAdapter {

    private List<PedometerPersonModel> listDatas;
    private Context context;

    private NameKeyStorage nks = new NameKeyStorage();

    /**
     * Keeps the caller's list itself, so later changes to that list appear only after
     * notifyDataSetChanged.
     */
    public PedometerMainAdapter(List<PedometerPersonModel> listDatas, Context context) {
        this.listDatas = listDatas;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.listDatas.size();
    }

    @Override
    public Object getItem(int i) {
        return this.listDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are just positions, so they are not stable when the data changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A new row is inflated only when there is no recycled view; otherwise the holder saved
        // with setTag is reused, so every field must be set again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pedometer_mainlist_item,
                    null);
            holder = new ViewHolder();

            holder.text_bs = (TextView) convertView.findViewById(R.id.text_bs);
            holder.text_mc = (TextView) convertView.findViewById(R.id.text_mc);
            holder.text_champion = (TextView) convertView.findViewById(R.id.text_champion);
            holder.text_sj = (TextView) convertView.findViewById(R.id.text_sj);
            holder.text_topsj = (TextView) convertView.findViewById(R.id.text_topsj);

            holder.bsphImg = (ImageView) convertView.findViewById(R.id.txImg);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PedometerPersonModel unit = listDatas.get(i);

        // This runs one database query per bound row. The avatar is found by matching the
        // champion's display name against nick_name, and the default avatar is shown when no person matches.
        PersonPojo person = new Select().from(PersonPojo.class).where("nick_name=?", unit.getChampion_name()).executeSingle();
        if (person != null) {
            AvatarUtil.displayAvatar(person.getIcon(), holder.bsphImg);
        } else {
            AvatarUtil.displayAvatar(null, holder.bsphImg);
        }

        holder.text_bs.setText(String.valueOf(unit.getWalks()));
        // A zero step count shows "- -" in place of a rank. For example, walks 3500 with user_seq
        // 12 shows 3500 and 12, while walks 0 shows 0 and "- -".
        if (unit.getWalks() == 0) {
            holder.text_mc.setText("- -");
        } else {
            holder.text_mc.setText(String.valueOf(unit.getUser_seq()));
        }
        // The champion name is followed by a space and then the today_chaimp string.
        holder.text_champion
                .setText(unit.getChampion_name() + " " + MyApp.getContext()
                        .getResources().getString(R.string.today_chaimp));
        holder.text_sj.setText(unit.getDate());
        holder.text_topsj.setText(NameKeyStorage.getWeekOfDate(unit.getDate()));
        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs only once per inflated row.
     */
    private class ViewHolder {
        TextView text_bs; // 步数
        TextView text_mc; // 名次
        TextView text_champion; // 冠军是
        TextView text_sj; // 时间
        TextView text_topsj; // 本日为本周第x天

        ImageView bsphImg;
    }
}
