/*
 * Shows a grouped diary list in which String headers separate PersonalDiaryObj entries, using
 * AbstractGroupedAdapter's header checks. getView builds rows itself instead of using the
 * newView/bindView pair, with one layout for headers and another for entries. Two view types keep
 * recycled header and entry rows apart, so each reused view's ViewHolder has the fields its type
 * needs.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.PersonalDiaryObj;

public class DiaryMyAdapter extends AbstractGroupedAdapter<String, PersonalDiaryObj> {
	static class ViewHolder {
		TextView titleView;
		ImageView imageview;
		TextView detailView;
		TextView tv_time;
		ImageView imagecomment;
	}
	
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;
	/**
	 * The two types are 0 and 1, so the count is TYPE_ITEM + 1 = 2.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_ITEM + 1;
	
	private View.OnClickListener listener;

	public DiaryMyAdapter(Context context, View.OnClickListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	public int getViewTypeCount() {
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
		if (convertView == null) {
			// The holder is built only for new views. A header's holder fills only titleView, and
			// an entry's fills only the other four fields.
			viewHolder = new ViewHolder();
			switch (type) {
			case TYPE_HEADER:
				convertView = getReusableView(convertView, R.layout.oa_work_diarly_title);
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.rizhi_title_tv);
				break;

			case TYPE_ITEM:
				convertView = getReusableView(convertView, R.layout.oa_work_diarly_item);
				viewHolder.detailView = (TextView) convertView.findViewById(R.id.rizhi_littleinfo_tv);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.rizhi_title_time_tv);
				viewHolder.imageview = (ImageView) convertView.findViewById(R.id.diarly_imageview);
				viewHolder.imagecomment = (ImageView) convertView.findViewById(R.id.diarly_comment);
				break;
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (isItemHeader(position)) {
			viewHolder.titleView.setText(getHeader(position));
		} else {
			PersonalDiaryObj personalDiaryObj = getItem(position);
			String content = personalDiaryObj.getNoteContent();
			viewHolder.detailView.setText(content);
			viewHolder.tv_time.setText(personalDiaryObj.getSubmitTime());
			// Status "0" hides the comment icon and any other status shows it; a null status
			// throws here.
			if(personalDiaryObj.getStatus().equals("0")){
				viewHolder.imagecomment.setVisibility(View.GONE);
			}else{
				viewHolder.imagecomment.setVisibility(View.VISIBLE);
			}
			viewHolder.imageview.setVisibility(View.VISIBLE);
			// Tagging the image with its diary object lets the shared click listener find which
			// entry was tapped.
			viewHolder.imageview.setTag(personalDiaryObj);
			viewHolder.imageview.setOnClickListener(listener);
		}

		return convertView;
	}

}
