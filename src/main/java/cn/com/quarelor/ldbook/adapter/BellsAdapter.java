/*
 * Lists BellItem entries with their title and a marker that shows the seled string for selected
 * items. newView builds each row and holds both text views in a tag, and bindView fills them in.
 * getAll exposes the inherited dataList.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.BellItem;
import cn.com.quarelor.spbook.R;

import java.util.List;

public class BellsAdapter extends EnhancedAdapter<BellItem> {

	public BellsAdapter(Context context) {
		super(context);
	}

	@Override
	protected void bindView(View paramView, Context paramContext, int position) {
		BellItem item = getItem(position);
		// The cast relies on newView having stored a ViewHolder as the tag.
		ViewHolder holder = (ViewHolder) paramView.getTag();
		holder.name.setText(item.getTitle());

		if (item.isSelect()) {
			holder.selectView.setText(R.string.seled);
		} else {
			// Clearing the text is needed because a recycled row may still carry the marker from a
			// selected item.
			holder.selectView.setText("");
		}
	}

	@Override
	protected View newView(Context context, int position, ViewGroup viewgroup) {
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bell, null);
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) convertView.findViewById(cn.com.quarelor.word.R.id.name);
		// The two views are looked up through two other R classes than the layout's.
		holder.selectView = (TextView) convertView.findViewById(cn.com.quarelor.oa.R.id.btn_switch);
		convertView.setTag(holder);
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView selectView;
	}

	/**
	 * Returns the dataList field itself, not a copy, so changes made through it show up on the
	 * next bind.
	 */
	public List<BellItem> getAll() {

		return dataList;
	}
}
