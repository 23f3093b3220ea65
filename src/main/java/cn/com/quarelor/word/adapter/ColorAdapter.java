/*
 * List adapter for a set of color swatches held as ColorModel items. newView inflates the item
 * layout and keeps its ColorItemView in a holder stored as the view's tag. bindView copies the
 * item's checked state and color into that view, attaches the listener from setListener, and tags
 * the view with the ColorModel itself. A click therefore hands the listener a view whose tag is
 * the tapped color's model.
 */
package cn.com.quarelor.word.adapter;

import cn.com.quarelor.oa.adapter.EnhancedAdapter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.model.ColorModel;
import cn.com.quarelor.word.widget.ColorItemView;

public class ColorAdapter extends EnhancedAdapter<ColorModel> {
	private View.OnClickListener listener;

	public View.OnClickListener getListener() {
		return listener;
	}

	/**
	 * Applies only to rows bound after this call.
	 */
	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	public ColorAdapter(Context context) {
		super(context);
	}

	@Override
	protected void bindView(View view, Context context, int position) {

		ViewHolder holder = (ViewHolder) view.getTag();
		ColorModel item = getItem(position);
		holder.itemView.setChecked(item.isChecked());
		holder.itemView.setColor(item.getColor());
		holder.itemView.setTag(item);
		holder.itemView.setOnClickListener(listener);

	}

	/**
	 * Only the models change; no refresh is requested here, so the list redraws only once
	 * notifyDataSetChanged is called.
	 */
	public void cleanAll() {
		for (ColorModel selectItem : dataList) {
			if (selectItem.isChecked()) {
				selectItem.setChecked(false);
			}
		}
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.word_brush_item, null);
		ViewHolder holder = new ViewHolder();
		holder.itemView = (ColorItemView) view.findViewById(R.id.brush);
		view.setTag(holder);
		return view;
	}

	private static class ViewHolder {
		ColorItemView itemView;
	}

}
