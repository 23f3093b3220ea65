/*
 * Lists employees with their name, job and an avatar whose colour reflects online state. The
 * avatar choice uses two maps fetched from IMCache at construction, plus the OnlineCache
 * singleton. A user name maps to an id, a cached terminal type for that id marks the user online,
 * and the name also maps to an icon URL. clear and addAll edit the list given to the constructor
 * in place.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.spbook.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AuthorityAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The constructor replaces this initial list, so the adapter works on the caller's list
	 * itself.
	 */
	private List<EmployeePojo> models = new ArrayList<EmployeePojo>();
	private Context context;
	private Map<String, String> iconMap;
	private Map<String, String> uNameMap;

	public AuthorityAdapter(Context context, List<EmployeePojo> models) {
		super();
		inflater = LayoutInflater.from(context);
		this.models = models;
		this.context = context;
		// The map references are taken once here; getView reads these instances rather than asking
		// IMCache again.
		iconMap = IMCache.getInstance().getIconCache();
		uNameMap = IMCache.getInstance().getUNameMap();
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
	 * Neither clear nor addAll notifies observers, so callers need notifyDataSetChanged before the
	 * list view redraws.
	 */
	public void clear() {
		models.clear();
	}

	public void addAll(List<EmployeePojo> list) {
		models.addAll(list);
	}

	/**
	 * Returns the same value as getCount.
	 */
	public int getCurrentCount() {
		return models.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_authority, null);
			holder = new ViewHolder();
			holder.item_auth_title = (TextView) convertView.findViewById(R.id.item_auth_title);
			holder.item_auth_name = (TextView) convertView.findViewById(R.id.item_auth_name);
			holder.item_auth_icon = (ImageView) convertView.findViewById(R.id.item_auth_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// item_auth_title shows the name and item_auth_name shows the job.
		holder.item_auth_title.setText(models.get(position).getName());
		holder.item_auth_name.setText(models.get(position).getJob());
		// uName is mapped to an id, which is used as the key for the online lookup. With no id,
		// the grey local placeholder is shown.
		String pid = uNameMap.get(models.get(position).getUname());
		if(!TextUtils.isEmpty(pid)){
			String iconUrl = iconMap.get(models.get(position).getUname());
			// A non-null cache entry for the id counts as online and selects a coloured avatar;
			// null selects a grey one. In each case, an empty or missing icon URL falls back to
			// the bundled people_icon drawable of the matching colour.
			Method.TerminalType terminalType = OnlineCache.getInstance().getCache(pid);
			if (terminalType != null) {
				if (!TextUtils.isEmpty(iconUrl)) {
					AvatarUtil.displayAvatar(iconUrl, holder.item_auth_icon);
				} else {
					AvatarUtil.displayLoaclAvatar(R.drawable.people_icon,
							holder.item_auth_icon);
				}
			} else {
				if (!TextUtils.isEmpty(iconUrl)) {
					AvatarUtil.displayGreyAvatar(iconUrl,holder.item_auth_icon);
				} else {
					AvatarUtil.displayGreyLoaclAvatar(R.drawable.people_icon_gray,
							holder.item_auth_icon);
				}
			}
		} else {
			AvatarUtil.displayGreyLoaclAvatar(R.drawable.people_icon_gray,
					holder.item_auth_icon);
		}
		
		return convertView;
	}

	static class ViewHolder {
		TextView item_auth_title;
		TextView item_auth_name;
		ImageView item_auth_icon;
	}
}
