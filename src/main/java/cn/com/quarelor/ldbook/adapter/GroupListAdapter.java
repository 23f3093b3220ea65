/*
 * Shows one row per ChannelPojo, with its name, an avatar and an icon that appears when the stored
 * channel's disturb value is 1. The constructor clears the avatar loader's disk and memory caches,
 * so avatars load again. The list is the caller's own reference, so clear and addAll change it
 * directly; neither one notifies, and the caller must call notifyDataSetChanged.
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
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.util.AvatarUtilwx;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ChannelPojo> models;
	private Context context;

	public GroupListAdapter(Context context, List<ChannelPojo> models) {
		AvatarUtilwx.getImageLoader().clearDiskCache();
		AvatarUtilwx.getImageLoader().clearMemoryCache();
		this.inflater = LayoutInflater.from(context);
		this.models = models;
		this.context = context;
	}

	@Override
	public int getCount() {
		return this.models.size();
	}

	@Override
	public Object getItem(int position) {
		return this.models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clear() {
		this.models.clear();
	}

	public void addAll(List<ChannelPojo> list) {
		models.clear();
		models.addAll(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.item_group, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.group_icon);
			holder.disturb = (ImageView) convertView.findViewById(R.id.disturbicon);
			holder.name = (TextView) convertView.findViewById(R.id.group_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(this.models.get(position).getChannelName());
		if (IMCache.getInstance().isOfficial(models.get(position).getChannelId())) {
			AvatarUtilwx.displayGroupLoaclAvatar(R.drawable.icon_official, holder.icon);
		} else if (!TextUtils.isEmpty(models.get(position).getIcon())) {
			AvatarUtilwx.displayGroup9Avatar(models.get(position).getChannelId() + ".png", holder.icon);
		} else {
			AvatarUtilwx.displayGroup9Avatar(models.get(position).getChannelId() + ".png", holder.icon);
		}
		// Each bound row runs one database query for the stored channel by id. A missing row hides
		// the icon, as does any disturb value other than 1.
		ChannelPojo pCurChannel =(ChannelPojo) new Select().from(ChannelPojo.class) 
                .where("cid=?", models.get(position).getChannelId()).executeSingle();

		if(pCurChannel != null && pCurChannel.getdisturb() ==1){
			holder.disturb.setVisibility(View.VISIBLE);
		}else{
			holder.disturb.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
		ImageView disturb;
	}

}
