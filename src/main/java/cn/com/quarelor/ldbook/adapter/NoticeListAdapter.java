/*
 * Lists notice threads with the participant names, the last message and the first ten characters
 * of the creation time. It uses the inherited newView/bindView split, in which newView tags each
 * inflated row with a holder and bindView fills it from the item.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.NoticeList;
import cn.com.quarelor.spbook.R;

import java.util.List;

public class NoticeListAdapter extends EnhancedAdapter<NoticeList> {

	public NoticeListAdapter(Context context) {
		super(context);
	}

	@Override
	public void addAll(List<NoticeList> list) {
		// Replaces the rows without redrawing, so the caller must call notifyDataSetChanged before
		// they appear.
		dataList.clear();
		dataList.addAll(list);
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		final NoticeList itemRow = getItem(position);
		holder.nameView.setText(itemRow.getPersonNames());
		holder.msgView.setText(itemRow.getLastMsg());
		// Requires a creation time of at least ten characters; a shorter value makes subSequence
		// throw, and a null one fails on the call.
		holder.timeView.setText(itemRow.getCreateTime().subSequence(0, 10));

	}

	@Override
	protected View newView(Context context, int position, ViewGroup viewgroup) {
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.notice_row, null);

		ViewHolder holder = new ViewHolder();
		holder.nameView = (TextView) convertView.findViewById(R.id.name);
		holder.msgView = (TextView) convertView.findViewById(R.id.msg);
		holder.timeView = (TextView) convertView.findViewById(R.id.time);

		convertView.setTag(holder);
		return convertView;
	}

	private static class ViewHolder {
		TextView nameView;

		TextView timeView;

		TextView msgView;

	}
}
