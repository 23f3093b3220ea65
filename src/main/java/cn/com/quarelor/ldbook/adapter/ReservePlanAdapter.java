/*
 * Shows a fixed set of nine reserve plans, each an icon paired with the text at the same index of
 * the reserve_plans string array. Rows are reused: getView inflates item_reserve_plan only when no
 * view is passed in, binds a ButterKnife ViewHolder to it and keeps that holder in the tag.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.quarelor.spbook.R;

public class ReservePlanAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * The two arrays are matched by index, and the count comes from icons. reserve_plans therefore
     * needs at least nine entries, or getView fails with ArrayIndexOutOfBoundsException.
     */
    private int[] icons;
    private String[] texts;

    static class ViewHolder {
        @Bind(R.id.iv_item)
        ImageView iv_item;
        @Bind(R.id.tv_item)
        TextView tv_item;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }


    public ReservePlanAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        icons = new int[]{
                R.drawable.reserve_plan1,
                R.drawable.reserve_plan2,
                R.drawable.reserve_plan3,
                R.drawable.reserve_plan4,
                R.drawable.reserve_plan5,
                R.drawable.reserve_plan6,
                R.drawable.reserve_plan7,
                R.drawable.reserve_plan8,
                R.drawable.reserve_plan9
        };
        texts = context.getResources().getStringArray(R.array.reserve_plans);
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the drawable resource id boxed as an Integer, not the text.
        return icons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_reserve_plan, null);
            // The holder's constructor binds its fields through ButterKnife, so the holder is
            // usable as soon as it is created.
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.iv_item.setImageResource(icons[position]);
        vh.tv_item.setText(texts[position]);

        return convertView;
    }
}
