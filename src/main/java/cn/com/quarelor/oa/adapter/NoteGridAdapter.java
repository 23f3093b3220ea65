/*
 * Shows note entries in a dynamic grid, each as a folder or file icon with its name. In check
 * mode, each cell also shows a mark whose selected state follows the entry's check flag. setCheck
 * switches check mode for every cell at once and refreshes the grid. getView inflates a cell only
 * when none is recycled and caches its children in a tagged holder.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.NoteFilePojo;
import cn.com.quarelor.oalibrary.widgets.BaseDynamicGridAdapter;

import java.util.List;

public class NoteGridAdapter extends BaseDynamicGridAdapter {

	private boolean checkFlag;

	public NoteGridAdapter(Context context, List<?> items, int numColumns) {
		super(context, items, numColumns);
	}

	public void setCheck(boolean checkFlag) {
		this.checkFlag = checkFlag;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.oa_grid_note_row, null);
			holder = new ViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.name);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.checkView = (ImageView) convertView
					.findViewById(R.id.check_load);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// The constructor takes a List of any type, but every item must be a NoteFilePojo or this
		// cast throws.
		NoteFilePojo pojo = (NoteFilePojo) getItem(position);
		// A flag of 0 shows a folder; any other value shows a file.
		if (pojo.getFlag() == 0) {
			holder.image.setImageResource(R.drawable.oa_note_folder);
		} else {
			holder.image.setImageResource(R.drawable.oa_note_file);
		}

		holder.titleText.setText(pojo.getFileNmae());
		// Both branches set visibility, because a recycled cell may come from the other mode.
		if (checkFlag) {
			holder.checkView.setVisibility(View.VISIBLE);
			if (pojo.isCheckFlag())
				holder.checkView.setSelected(true);
			else
				holder.checkView.setSelected(false);
		} else
			holder.checkView.setVisibility(View.GONE);
		return convertView;
	}

	private class ViewHolder {
		private TextView titleText;
		private ImageView image;
		private ImageView checkView;
	}
}
