/*
 * Shows menu entries as rows with a title, a selected state and a count badge. newView inflates
 * the row and tags it with a holder, and bindView fills that holder from the entry at the
 * position. setItemCount changes the badge count of one entry found by its text, then refreshes
 * the list.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.MenuItem;

public class LeftMenuAdapter extends EnhancedAdapter<MenuItem> {

	private LayoutInflater inflater;

	public LeftMenuAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	protected void bindView(View paramView, Context paramContext, int position) {
		ViewHolder holder = (ViewHolder) paramView.getTag();
		MenuItem item = getItem(position);
		holder.titleView.setText(item.getTitle());
		holder.titleView.setSelected(item.isSelected());
		// A count of 0 hides the badge; any other count under 100 is shown as is, and 100 or more
		// shows "99+", so 150 becomes "99+".
		if (item.getNum() == 0)
			holder.numView.setVisibility(View.GONE);
		else {
			holder.numView.setVisibility(View.VISIBLE);
			if (item.getNum() < 100)
				holder.numView.setText(String.valueOf(item.getNum()));
			else
				holder.numView.setText("99+");
		}
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View rootView = inflater
				.inflate(R.layout.oa_left_menu_item, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.numView = (TextView) rootView.findViewById(R.id.num);
		holder.titleView = (TextView) rootView.findViewById(R.id.title);
		rootView.setTag(holder);
		return rootView;
	}

	private class ViewHolder {
		TextView numView;
		TextView titleView;
	}

	/**
	 * Entries are matched on getText rather than the displayed title, and only the first match is
	 * updated; when nothing matches, the list is still refreshed.
	 */
	public void setItemCount(String type, int count) {
		for (MenuItem item : dataList)
			if (item.getText().equals(type)) {
				item.setNum(count);
				break;
			}
		this.notifyDataSetChanged();
	}

}
