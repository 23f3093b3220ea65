/*
 * Binds ranking rows of PedometerComModel to pedometer_sortslist_item views for the tab chosen by
 * tag: 0 for day, 1 for week, and any other value for department. Each row shows its 1-based rank,
 * the name and avatar of the matching local person, the step count for that tab, and a
 * StepProgressView given the first row's count alongside the row's own count.
 */
package cn.com.quarelor.ldbook.pedometer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.pedometer.models.PedometerComModel;
import cn.com.quarelor.ldbook.pedometer.tools.StepProgressView;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;

import java.util.List;

public class PedometerSortsAdapter extends BaseAdapter {
    private List<PedometerComModel> listDatas;
    private Context context;
    /**
     * Fixed at construction, so a tab switch needs a new adapter; PedometerSortsActivity builds
     * one for every load.
     */
    private int tag;

    public PedometerSortsAdapter(List<PedometerComModel> listDatas, Context context, int tag) {
        this.listDatas = listDatas;
        this.context = context;
        this.tag = tag;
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
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Rows are inflated only when nothing is recycled; reused rows get their holder back from
        // the tag and have every field set again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pedometer_sortslist_item,
                    null);
            holder = new ViewHolder();

            holder.progressView = (StepProgressView) convertView.findViewById(R.id.progressView);
            holder.text_numner = (TextView) convertView.findViewById(R.id.text_numner);
            holder.text_name = (TextView) convertView.findViewById(cn.com.quarelor.word.R.id.name);

            holder.imgTx = (ImageView) convertView.findViewById(R.id.img_tx);

            holder.text_steps = (TextView) convertView.findViewById(R.id.steps);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            PedometerComModel pm = listDatas.get(i);

            // The name and avatar come from the local PersonPojo whose pid equals the row's user
            // id. When nothing matches, the tourist label and the default avatar are shown.
            PersonPojo person = new Select().from(PersonPojo.class).where("pid=?", pm.getUserId()).executeSingle();
            if (person != null) {
                AvatarUtil.displayAvatar(person.getIcon(), holder.imgTx);

                if (TextUtils.isEmpty(person.getName())) {
                    holder.text_name.setText(R.string.tourist);
                } else {
                    holder.text_name.setText(person.getName());
                }
            } else {
                AvatarUtil.displayAvatar(null, holder.imgTx);
                holder.text_name.setText(R.string.tourist);
            }

            // The first row's count is passed as the reference value. For example, in the day tab
            // with a first row of 8000 steps, a row with 4000 calls setStep(8000, 4000) and shows
            // 4000.
            if (tag == 0) {
                holder.progressView.setStep(listDatas.get(0).getDay_step(),
                        pm.getDay_step());

                holder.text_steps.setText(pm.getDay_step() + "");
            } else if (tag == 1) {
                holder.progressView.setStep(listDatas.get(0).getWeek_step(),
                        pm.getWeek_step());

                holder.text_steps.setText(pm.getWeek_step() + "");
            } else {// 本部门
                holder.progressView.setStep(listDatas.get(0).getDay_step(),
                        pm.getDay_step());

                holder.text_steps.setText(pm.getDay_step() + "");
            }

            // The rank is the 1-based list position, not a value from the reply.
            holder.text_numner.setText((i + 1) + "");

            // Positions 0 to 2, the top three, are coloured yellow_little. The colour is set in
            // both branches because a recycled view keeps the colour it had last.
            if (i < 3) {
                holder.text_numner.setTextColor(context.getResources().getColor(R.color.yellow_little));
            } else {
                holder.text_numner.setTextColor(context.getResources().getColor(R.color.black));
            }
        } catch (Exception e) {
            // A failure while binding only triggers notifyDataSetChanged, and the row is returned
            // with whatever its views already hold.
            notifyDataSetChanged();
        }

        return convertView;
    }

    /**
     * Holds one row's child views, saved in that row's tag.
     */
    private class ViewHolder {
        StepProgressView progressView;// 进度条
        TextView text_numner;// 排名
        TextView text_name;// 姓名
        ImageView imgTx;// 头像

        TextView text_steps;// 步数
    }
}
