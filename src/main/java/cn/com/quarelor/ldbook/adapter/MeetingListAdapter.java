/*
 * Shows a list of meetings, where any entry without a meeting id is drawn as a grey header text
 * and every other entry as a row with name, start time and an in-meeting or ended status. The
 * adapter holds the caller's list itself, so clear and addAll change that list directly and do not
 * redraw; the caller has to call notifyDataSetChanged afterwards.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.MeetingPojo;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.spbook.R;

import java.util.List;

public class MeetingListAdapter extends BaseAdapter {
	private List<MeetingPojo> models;
	private LayoutInflater inflater;
	private Context context;

	public MeetingListAdapter(Context context, List<MeetingPojo> models) {
		inflater = LayoutInflater.from(context);
		this.models = models;
		this.context = context;
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int arg0) {
		return models.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are just positions, so they change whenever the list is reordered.
		return position;
	}
	
	public void clear(){
		models.clear();
	}

	/**
	 * Clears and refills the shared list without notifying the view.
	 */
	public void addAll(List<MeetingPojo> models) {
		this.models.clear();
		this.models.addAll(models);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Entries without a meeting id are shown as plain header rows
		if (models.get(position).getMeetId() == null) {
			// Header rows get a new TextView every time and are never recycled.
			final TextView textView = new TextView(context);
			textView.setBackgroundColor(Color.parseColor("#E4E4E4"));
			textView.setTextColor(Color.parseColor("#BBBBBB"));
			textView.setPadding(DisplayUtil.convertDIP2PX(15), 0, 0, 0);
			// Header text is the name followed by the id in brackets, for example "Board(3)".
			textView.setText(models.get(position).getMeetingName() + "(" + models.get(position).getId() + ")");
			return textView;
		} else {
			ViewHolder holder;
			// A recycled header TextView has no ViewHolder tag, so a meeting row needs a freshly
			// inflated layout in that case as well.
			if (convertView == null || convertView instanceof TextView) {
				convertView = inflater.inflate(R.layout.meeting_item, null);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.status = (TextView) convertView.findViewById(R.id.status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(models.get(position).getMeetingName());
			// Multiplying by 1000L makes the product a long, so a large start time cannot overflow
			// int.
			holder.time.setText(DateUtil.formatTime(models.get(position).getStartTime() * 1000L));
			// Only status 1 counts as in progress; every other value is shown as ended.
			if(models.get(position).getStatus() == 1){
				holder.status.setBackgroundResource(R.drawable.btn_yellow);
				holder.avatar.setImageResource(R.drawable.metting_ing);
				holder.status.setText(R.string.inmeeting);
			}else{
				holder.status.setBackgroundResource(R.drawable.btn_gary);
				holder.avatar.setImageResource(R.drawable.metting_end);
				holder.status.setText(R.string.overed);
			}
			return convertView;
		}

	}

	private static class ViewHolder {
		ImageView avatar;
		TextView title;
		TextView time;
		TextView status;
	}
}
