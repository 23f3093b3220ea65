/*
 * Lists notice items with a fixed notice icon, a title, a date and a marker image that shows only
 * for items whose isDelChecked is true. newView inflates a row and stores its holder in the tag,
 * and bindView reads that holder back, so bindView expects a view made by newView. addAll and
 * addItemFirst change the inherited list and redraw. getLastRow gives the date of the bottom row.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.NoticNewsItem;
import cn.com.quarelor.spbook.R;

import java.io.File;
import java.util.List;
import java.util.Map;

public class NoticeFileAdapter extends EnhancedAdapter<NoticNewsItem> implements
		View.OnClickListener {

	/**
	 * Built once when the class loads, from the "from" string in the application context's
	 * resources, so it follows the locale in force at that moment.
	 */
	private final static String FILE_FORMAT = "%s " + MyApp.getContext().getResources().getString(R.string.from) + "%s";

	private File baseFile;

	private Map<String, Boolean> hashMap;

	private Handler mHandler;

	private String groupName;

	private boolean isAdmim;

	private String createID;

	public NoticeFileAdapter(Context context) {
		super(context);
	}

	@Override
	public void addAll(List<NoticNewsItem> data) {
		dataList.clear();
		dataList.addAll(data);
		notifyDataSetChanged();
	}

	public void addItemFirst(NoticNewsItem t) {
		// Index 0 puts the new item at the top, and every existing row shifts down by one.
		dataList.add(0, t);
		notifyDataSetChanged();
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		NoticNewsItem item = getItem(position);
		ViewHolder vHolder = (ViewHolder) view.getTag();
		vHolder.readView.setImageResource(R.drawable.btn_notice);
		// Set both ways on every bind because rows are recycled.
		if (!item.isDelChecked()) {
			vHolder.readView.setVisibility(View.GONE);
		} else {
			vHolder.readView.setVisibility(View.VISIBLE);
		}

		vHolder.imgView.setImageResource(R.drawable.notice);
		vHolder.nameView.setText(item.getTitle());

		vHolder.timeView.setText(item.getDate());

		// 设置view的tag值
		vHolder.frame.setTag(item);
	}

	@Override
	protected View newView(Context context, int position, ViewGroup viewgroup) {
		View convertView = LayoutInflater.from(context).inflate(
				R.layout.notice_news_item, null);
		ViewHolder holder = new ViewHolder();
		holder.readView = (ImageView) convertView.findViewById(R.id.new_go);
		holder.imgView = (ImageView) convertView.findViewById(R.id.icon);
		holder.nameView = (TextView) convertView
				.findViewById(R.id.notice_text_name);
		holder.timeView = (TextView) convertView.findViewById(R.id.notice_date);
		holder.frame = convertView.findViewById(R.id.frame);
		// The date is forced visible and long titles are cut in the middle; both are fixed per
		// inflated row rather than per item.
		holder.timeView.setVisibility(View.VISIBLE);
		holder.nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public void onClick(View v) {

	}

	private static class ViewHolder {
		ImageView imgView;
		ImageView readView;
		ImageView goread;
		TextView nameView;
		TextView timeView;
		View frame;
	}

	/**
	 * Returns the date of the last row, or an empty string when there are no rows.
	 */
	public String getLastRow() {
		return isEmpty() ? "" : getItem(getCount() - 1).getDate();
	}

}
