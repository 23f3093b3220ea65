/*
 * Binds a grouped list of diary entries to a list view, using two row kinds: header rows show the
 * group string from getHeader, and item rows show a PersonalDiaryObj's content, date and user
 * name. getItemViewType asks isItemHeader, so the list recycles header rows and item rows in
 * separate pools. getView inflates the matching layout only for a fresh view and caches its
 * children in a ViewHolder stored as the view's tag.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.PersonalDiaryObj;

public class DiaryWorkAdapter extends
		AbstractGroupedAdapter<String, PersonalDiaryObj> {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;
	private static final int TYPE_MAX_COUNT = 2;

	public DiaryWorkAdapter(Context context) {
		super(context);
	}

	@Override
	public int getViewTypeCount() {
		// The list needs this count to keep two recycle pools, so a convertView passed back always
		// has the same row kind as the position being drawn.
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		return isItemHeader(position) ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder viewHolder;
		// A recycled view reuses its tagged holder; this relies on the type split, because a
		// header holder has null item fields and an item holder has a null titleView.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			switch (type) {
			case TYPE_HEADER:
				convertView = getReusableView(convertView,
						R.layout.oa_work_diarly_title);
				viewHolder.titleView = (TextView) convertView
						.findViewById(R.id.rizhi_title_tv);
				break;
			case TYPE_ITEM:
				convertView = getReusableView(convertView,
						R.layout.oa_work_diarly_lingdao_item);
				viewHolder.content = (TextView) convertView
						.findViewById(R.id.content);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				viewHolder.photo = (ImageView) convertView.findViewById(R.id.photo);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				break;
			default:
				break;
			}
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		// The header check is repeated here so both fresh and recycled views get their text.
		if (isItemHeader(position)) {
			viewHolder.titleView.setText(getHeader(position));
		} else {
			PersonalDiaryObj personalDiaryObj = getItem(position);

			String html = personalDiaryObj.getNoteContent();
			viewHolder.content.setText(html);
			viewHolder.time.setText(personalDiaryObj.getNoteDate());
			viewHolder.name.setText(personalDiaryObj.getUserName());
		}
		return convertView;
	}

	static class ViewHolder {
		TextView titleView;
		TextView content;
        TextView name;
        ImageView photo;
        TextView time;
	}

}
