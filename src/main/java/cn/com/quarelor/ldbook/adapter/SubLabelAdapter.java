/*
 * Shows labels as rows with a name and a checkbox. Ticking a box writes the selected flag straight
 * into the matching model in dataList. Tapping a name opens a popup below it that shows the full
 * name. Each bind attaches fresh listeners that hold the row's current position, so a recycled row
 * acts on the item it now displays.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.SubLabelModel;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.widget.CommonPopWindow;
import cn.com.quarelor.spbook.R;

import java.util.List;

public class SubLabelAdapter extends EnhancedAdapter<SubLabelModel> {
	/**
	 * Read once when the adapter is built and used to size the name popup.
	 */
	private int screenWidth;
	
	public SubLabelAdapter(Context context) {
		super(context);
		screenWidth = Utils.getScreenWidth(context);
	}
	
	@Override
	public void addAll(List<SubLabelModel> data) {
		super.addAll(data);
		notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView nameView;
		CheckBox checkbox;
    }
	
	@Override
	protected void bindView(View view, Context context, int position) {
		SubLabelModel model = getItem(position);
		final ViewHolder vholder = (ViewHolder) view.getTag();
		vholder.nameView.setText(model.getName());
		// detach the listener of a recycled row so it does not update the previous item
		vholder.checkbox.setOnCheckedChangeListener(null);
		vholder.checkbox.setChecked(model.isSelected());
		// Both listeners are created anew per bind so they carry this row's position, not that of
		// the row's earlier item.
		vholder.nameView.setOnClickListener(new MyOnClickListener(position));
		vholder.checkbox.setOnCheckedChangeListener(new MyOnCheckedChangeListener(position));
	}

	@Override
	protected View newView(Context context, int viewType, ViewGroup parent) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.item_sub_label, null);
		final ViewHolder vholder = new ViewHolder();
		vholder.nameView = (TextView)convertView.findViewById(R.id.name);
		vholder.checkbox = (CheckBox)convertView.findViewById(R.id.checkbox);
		convertView.setTag(vholder);
		return convertView;
	}

	class MyOnCheckedChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener{
		private int position;
		
		public MyOnCheckedChangeListener(int position){
			this.position = position;
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Uses the position captured at bind time, so it writes to whichever item the row
			// showed when last bound.
			dataList.get(position).setSelected(isChecked);
		}
		
	}
	
	class MyOnClickListener implements View.OnClickListener{
		private int position;
		
		public MyOnClickListener(int position){
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			// The popup is the screen width less the pixel value Utils.convertDIP2PX gives for 60
			// wide, wraps its content in height, and shows the tapped label's name below the
			// tapped view.
			CommonPopWindow.newBuilder()
	        .setView(R.layout.layout_pop_01)
	        .setSize(screenWidth - Utils.convertDIP2PX(mContext, 60), ViewGroup.LayoutParams.WRAP_CONTENT)
	        .setVlue(dataList.get(position).getName())
	        .build(mContext)
	        .showAsDown(v);
		}
		
	}
	
}
