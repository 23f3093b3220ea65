/*
 * Lists students by name, styling each name by the student's type and selection. newView inflates
 * a row and stores its TextView in a holder on the tag, and bindView reads that holder back to
 * fill the row. addAll refreshes the list right after adding.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.StudentModel;
import cn.com.quarelor.spbook.R;

import java.util.List;

public class StudentAdapter extends EnhancedAdapter<StudentModel> {
	
	public StudentAdapter(Context context) {
		super(context);
	}
	
	@Override
	public void addAll(List<StudentModel> data) {
		super.addAll(data);
		// Notifies right away so newly added students appear without a separate call.
		notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView nameView;
    }
	
	@Override
	protected void bindView(View view, Context context, int position) {
		StudentModel model = getItem(position);
		final ViewHolder vholder = (ViewHolder) view.getTag();
		vholder.nameView.setText(model.getStudentName());
		// Types 2 and 3 are always drawn gray, whatever their selection. All other types are
		// green: filled with white text when selected, outlined with green text when not.
		if(model.getType() == 2 || model.getType() == 3){
			vholder.nameView.setBackgroundResource(R.drawable.bg_gray_01);
			vholder.nameView.setTextColor(context.getResources().getColor(R.color.word_gray_2));
		}else{
			if(model.isSelected()){
				vholder.nameView.setBackgroundResource(R.drawable.bg_green_02);
				vholder.nameView.setTextColor(context.getResources().getColor(R.color.white));
				
			}else{
				vholder.nameView.setBackgroundResource(R.drawable.bg_green_01);
				vholder.nameView.setTextColor(context.getResources().getColor(R.color.main_green));
			}
		}
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.item_student, null);
		final ViewHolder vholder = new ViewHolder();
		vholder.nameView = (TextView)convertView.findViewById(R.id.name);
		convertView.setTag(vholder);
		return convertView;
	}

}
