/*
 * Lists notice items with a title, a date and a "go" image, plus an icon that marks the first
 * connt rows as new and the rest as read. The list passed to the constructor is kept by reference,
 * so addAll and addItemFirst change the caller's list as well. getView inflates a row once and
 * reuses it through a holder stored in the tag.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.NoticNewsItem;
import cn.com.quarelor.spbook.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeNewsAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;

	private List<NoticNewsItem> dataList;

	private LayoutInflater layoutInflater;

	private HashMap<Integer, View> mapViews = new HashMap<Integer, View>();

	private Map<String, Boolean> hashMap;

	private Handler mHandler;

	/**
	 * Number of leading rows drawn with the new-notice icon, fixed at construction. addItemFirst
	 * does not change it: with connt 2 and rows A, B, C, A and B are new, and after adding X
	 * first, X and A are new and B shows as read.
	 */
	private int connt;

	private String groupName;

	private boolean isAdmim;

	private String createID;

	/**
	 * Stores dateList itself, not a copy.
	 */
	public NoticeNewsAdapter(Context cont, List<NoticNewsItem> dateList,
			int nums) {
		this.dataList = dateList;
		this.context = cont;
		this.connt = nums;

	}

	public void addAll(List<NoticNewsItem> data) {
		// Clearing before adding means that passing the adapter's own list leaves it empty.
		dataList.clear();
		dataList.addAll(data);
		notifyDataSetChanged();
	}

	public void addItemFirst(NoticNewsItem t) {
		dataList.add(0, t);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public NoticNewsItem getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh holder is made on every call; for recycled rows it is replaced by the one stored
		// in the tag.
		ViewHolder viewHolder = new ViewHolder();

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.notice_news_item, null);

			viewHolder.imgView = (ImageView) convertView
					.findViewById(R.id.icon);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.notice_text_name);
			viewHolder.timeView = (TextView) convertView
					.findViewById(R.id.notice_date);
			viewHolder.goread = (ImageView) convertView
					.findViewById(R.id.new_go);
			viewHolder.frame = convertView.findViewById(R.id.frame);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		NoticNewsItem item = dataList.get(position);
		// the first connt rows are unread
		if (position < connt) {
			viewHolder.imgView.setImageResource(R.drawable.newnotice);

		} else {
			viewHolder.imgView.setImageResource(R.drawable.noticereaded);
		}
		viewHolder.nameView.setText(item.getTitle());

		viewHolder.timeView.setText(item.getDate());

		viewHolder.goread.setImageResource(R.drawable.noticego);

		return convertView;
	}

	@Override
	public void onClick(View v) {

	}

	private static class ViewHolder {
		ImageView imgView;
		ImageView goread;
		TextView nameView;
		TextView timeView;
		View frame;
	}

	/**
	 * Returns the date of the bottom row, or an empty string when there are no rows.
	 */
	public String getLastRow() {
		return isEmpty() ? "" : getItem(getCount() - 1).getDate();
	}

}
