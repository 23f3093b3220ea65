/*
 * Shows DataModel items as single text rows on top of EnhancedAdapter, which holds the data.
 * newView builds a row and stores its holder as the tag, and bindView reads that holder back to
 * show the item's name.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.DataModel;
import cn.com.quarelor.spbook.R;

import java.util.List;

public class BaseTextAdapter extends EnhancedAdapter<DataModel>{


	public BaseTextAdapter(Context context) {
		super(context);
	}

	/**
	 * Refreshes the list right after the data grows, so callers of this override need no separate
	 * notify.
	 */
	@Override
	public void addAll(List<DataModel> data) {
		super.addAll(data);
		notifyDataSetChanged();
	}
	@Override
	protected void bindView(View paramView, Context paramContext, int position) {
		DataModel model =getItem(position);
		// The cast relies on newView having set a ViewHolder as the row's tag.
		ViewHolder vholder = (ViewHolder) paramView.getTag();
		vholder.textView.setText(model.getName());
	}

	@Override
	protected View newView(Context context, int i, ViewGroup viewgroup) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.item_text, null);
		ViewHolder vholder = new ViewHolder();
		// The id is resolved through a different R class than the layout.
		vholder.textView = (TextView) convertView.findViewById(cn.com.quarelor.oa.R.id.textView);
		convertView.setTag(vholder);
		return convertView;
	}
	
	static class ViewHolder{
		 TextView textView;
	}

}
