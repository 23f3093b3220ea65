/*
 * Lists system notifications from a list the caller hands in and keeps by reference. getView fills
 * each row's title, sender name, content, raw time text, a formatted timestamp and an icon. clear
 * and addAll change the shared list without notifying, so callers must call notifyDataSetChanged
 * afterwards. getLastRow gives the long time of the final entry, or 0 when empty.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.SystemPojo;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.spbook.R;

import java.util.List;

public class SystemNotificaAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	/**
	 * The same list object the caller passed in, so changes made through either side are visible
	 * to both.
	 */
	private List<SystemPojo> models;
	private Context context;

	public SystemNotificaAdapter(Context context,List<SystemPojo> list) {
		this.inflater = LayoutInflater.from(context);
		this.models = list;
		this.context=context;
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Does not notify; the list view keeps stale rows until notifyDataSetChanged is called.
	 */
	public void clear() {
		models.clear();
	}

	public void addAll(List<SystemPojo> list) {
		models.addAll(list);
	}

	/**
	 * Returns the same value as getCount.
	 */
	public int getCurrentCount() {
		return models.size();
	}

	static class ViewHolder {
		TextView time;
		TextView item_system_time;
		TextView item_system_content;
		ImageView item_system_icon;
		TextView item_system_title;
		TextView item_system_name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and caches the child views only for a fresh row. A recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_systemnoti,
					null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.item_system_title = (TextView) convertView.findViewById(R.id.item_system_title);
			holder.item_system_content = (TextView) convertView.findViewById(R.id.item_system_content);
			holder.item_system_time = (TextView) convertView.findViewById(R.id.item_system_time);
			holder.item_system_icon = (ImageView) convertView.findViewById(R.id.item_system_icon);
			holder.item_system_name = (TextView) convertView.findViewById(R.id.item_system_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.item_system_title.setText(models.get(position).getTitle());
		holder.item_system_name.setText(models.get(position).getSzSrcUserName());
		holder.item_system_content.setText(models.get(position).getSzMsgContent());
		// The raw ulTime text is shown here, while the line below formats the long time
		// separately.
		holder.item_system_time.setText(models.get(position).getUlTime());
		// The long value from getaLongtime is formatted by NameKeyStorage.getDateYyyyMMddHHmm into
		// the time label.
		holder.time.setText(NameKeyStorage.getDateYyyyMMddHHmm(models.get(position).getaLongtime()));
		AvatarUtil.displaySystemAvatar(models.get(position).getImageUrl(), holder.item_system_icon);
		return convertView;
	}

	/**
	 * 获取最后一条的时间
	 */
	public long getLastRow() {
		// With three items this returns getaLongtime of index 2. With none it returns 0.
		return isEmpty() ?
				0 :
				models.get(getCount() - 1).getaLongtime();
	}

}
