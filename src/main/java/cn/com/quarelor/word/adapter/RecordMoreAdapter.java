/*
 * Fixed three-row menu for a recording: play, delete and cancel, each a RecordModel holding only a
 * string resource id. Each row shows that text on a standalone background. The constructor's order
 * sets the positions, so 0 is play, 1 is delete and 2 is cancel.
 */
package cn.com.quarelor.word.adapter;

import cn.com.quarelor.oa.adapter.EnhancedAdapter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.model.RecordModel;

/**
 * 录音更多按钮修改录音
 */
public class RecordMoreAdapter extends EnhancedAdapter<RecordModel> {

	public RecordMoreAdapter(Context context) {
		super(context);
		RecordModel palyItem = new RecordModel();
		palyItem.setStringId(R.string.word_play);
		RecordModel deleteItem = new RecordModel();
		deleteItem.setStringId(R.string.word_delete);
		RecordModel cancelItem = new RecordModel();
		cancelItem.setStringId(R.string.word_cancel);
		// The order of these calls sets the row order.
		addItem(palyItem);
		addItem(deleteItem);
		addItem(cancelItem);

	}

	@Override
	protected void bindView(View view, Context context, int position) {
		// The background is set on every bind, so reused views carry it as well.
		view.setBackgroundResource(R.drawable.word_standalone);
		RecordModel item = getItem(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		// setText with an int looks the id up as a string resource, so each item must hold a valid
		// id.
		holder.itemView.setText(item.getStringId());

	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.word_center_item_layout, null);
		ViewHolder holder = new ViewHolder();
		holder.itemView = (TextView) view.findViewById(R.id.title);
		view.setTag(holder);
		return view;
	}

	private static class ViewHolder {
		TextView itemView;
	}

}
