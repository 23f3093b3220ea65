/*
 * Shows settings rows driven by SettingItem, each with a name, an optional subtitle, an icon, a
 * red-dot marker, an arrow and an on/off switch. addItems appends to the list and refreshes it.
 * newView keeps a ViewHolder in the tag, and bindView sets each part of a reused row so the part
 * does not carry over from the item the row showed before.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.SettingItem;
import cn.com.quarelor.spbook.R;

import com.bumptech.glide.Glide;

import java.util.List;

public class SettingAdapter extends EnhancedAdapter<SettingItem> {

    public SettingAdapter(Context context) {
        super(context);
    }

    public void addItems(List<SettingItem> items) {
        // Null or empty input is ignored and no refresh happens; otherwise the items are added
        // after the existing ones.
        if (items == null || items.isEmpty()) {
            return;
        }
        dataList.addAll(items);
        notifyDataSetChanged();
    }

    private SpannableString getForegroundColorSpan(Context context, String text, int start, int end, int color) {
        SpannableString spanString = new SpannableString(text);
        ForegroundColorSpan span = new ForegroundColorSpan(color);

        spanString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    @Override
    protected void bindView(View paramView, Context paramContext, int position) {
        SettingItem si = getItem(position);
        ViewHolder holder = (ViewHolder) paramView.getTag();
        // The news drawable goes to the right of the name as a marker, and clearing it otherwise
        // keeps a reused row from showing it.
        if (si.isShowRed()) {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.news, 0);
        } else {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // A nonzero resource id wins over the icon address: the bitmap is decoded and set as the
        // background. Loading null through Glide replaces any earlier Glide request on this view,
        // so an icon from a previous row's address cannot land on top.
        if (si.getIconDrawable() != 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), si.getIconDrawable());
            Glide.with(getContext()).load((String) null).into(holder.icon);
            holder.icon.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }else{
			// The background is cleared first, so a resource bitmap from the row's previous item
			// does not show behind the loaded icon.
			holder.icon.setBackgroundDrawable(null);
			Glide.with(getContext()).load(si.getIcon()).into(holder.icon);
		}

        // A row with a switch listener shows the button, selected when isSwtich is true, and hides
        // the arrow; rows without a listener hide the button.
        if (si.getSwtichListener() != null) {
            holder.arrowView.setVisibility(View.GONE);
            holder.button.setVisibility(View.VISIBLE);
            if (si.isSwtich()) {
                holder.button.setSelected(true);
            } else {
                holder.button.setSelected(false);
            }
            holder.button.setOnClickListener(si.getSwtichListener());
        } else {
            holder.button.setVisibility(View.GONE);
        }
        holder.name.setText(si.getName());
        if (TextUtils.isEmpty(si.getSubName())) {
            // Empty text keeps a reused row from showing the previous item's subtitle.
            holder.item_subname.setText("");
        } else {
            holder.item_subname.setText(si.getSubName());
        }
        // Runs after the switch branch, so isShowArrow has the last word on the arrow even for
        // rows with a switch.
        if (si.isShowArrow()) {
            holder.arrowView.setVisibility(View.VISIBLE);
        } else {
            holder.arrowView.setVisibility(View.GONE);
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_setting, null);
        ViewHolder holder = new ViewHolder();
        holder.name = (TextView) convertView.findViewById(R.id.item_setting_name);
        holder.item_subname = (TextView) convertView.findViewById(R.id.item_subname);
        holder.icon = (ImageView) convertView.findViewById(R.id.item_setting_icon);
        holder.button = (Button) convertView.findViewById(R.id.btn_switch);
        holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
        convertView.setTag(holder);
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        ImageView icon;
        Button button;
        ImageView arrowView;
        TextView item_subname;
    }
}
