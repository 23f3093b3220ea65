/*
 * Binds a list of red-packet records to rows showing the sender's avatar and name, the amount, the
 * time and an optional highlight mark. getView reuses recycled row views through a cached
 * ViewHolder, looks up the sender in the local PersonPojo table, and formats each record's amount
 * and time. The highlight is driven by the isShow flag and userId given at construction. The
 * adapter reads from the caller's list directly, so the list must not change without the view
 * being refreshed.
 */
package cn.com.quarelor.ldbook.zwhb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.RedBugInfo;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 红包列表适配器
 *
 */
public class RedBagListAdapter extends BaseAdapter {
	/**
	 * Backing rows, read on every getCount, getItem and getView call; the position passed in must
	 * be a valid index.
	 */
	private List<RedBugInfo> listDatas;
	private Context context;
	/**
	 * When false, the highlight views are hidden on every row, whatever userId holds.
	 */
	private boolean isShow;
	/**
	 * Sender id whose row gets the highlight when isShow is true.
	 */
	private String userId;
	

	public RedBagListAdapter(List<RedBugInfo> listDatas, Context context, boolean isShow, String userId) {
		this.listDatas = listDatas;
		this.context = context;
		this.isShow = isShow;
		this.userId = userId;
	}

	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means a fresh row: inflate it once and cache its child views in the
		// tag, so recycled rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.redbag_list_row, null);
			holder = new ViewHolder();

			holder.txImg = (ImageView) convertView.findViewById(R.id.txImg);
			holder.text_name = (TextView) convertView.findViewById(R.id.xmText);
			holder.text_time = (TextView) convertView
					.findViewById(R.id.timeText);
			holder.text_money = (TextView) convertView.findViewById(R.id.jeText);
			holder.bestText = (TextView) convertView.findViewById(R.id.sqzjText);
			holder.bestImg = (ImageView) convertView.findViewById(R.id.sqzjImg);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RedBugInfo rbi = listDatas.get(position);
		// One database query per bound row, by sender id. If no person matches, the default avatar
		// and an empty name are shown.
		PersonPojo pi = new Select().from(PersonPojo.class).where("pid=?", rbi.getSzUserID()).executeSingle();
		if(pi!=null){
			AvatarUtil.displayAvatar(pi.getIcon(), holder.txImg);
			holder.text_name.setText(pi.getName());
		}else{
			AvatarUtil.displayAvatar(null, holder.txImg);
			holder.text_name.setText("");
		}
		
		// The amount is held in cents: 1234 shows as 12.34, and 1250 as 12.5 because "#.##" drops
		// trailing zeros. Zero or less clears the text.
		if(rbi.getiPacketMoney() > 0){
			float mMoney = rbi.getiPacketMoney() / 100f;
			DecimalFormat  format = new DecimalFormat("#.##");	
			holder.text_money.setText(format.format(mMoney) + MyApp.getContext().getResources().getString(R.string.rmb));
		}else{
			holder.text_money.setText("");
		}
		
		// A record whose MMdd form matches today's shows only hours and minutes; any other day
		// shows the month-day form with the time as well.
		if(NameKeyStorage.getDateMMdd(rbi.getSzTime()).equals(NameKeyStorage.getDateMMdd(System.currentTimeMillis()))){
			holder.text_time.setText(NameKeyStorage.getDateHHmm(rbi.getSzTime()));
		}else{
			holder.text_time.setText(NameKeyStorage.getDateMMddHHmm(rbi.getSzTime()));
		}
		
		
		
		// Both branches set visibility explicitly because a recycled row keeps whatever visibility
		// its previous record left. The sender id must not be null here, or equals throws.
		if(isShow){
			if(listDatas.get(position).getSzUserID().equals(userId)){
				holder.bestImg.setVisibility(View.VISIBLE);
				holder.bestText.setVisibility(View.VISIBLE);
			}else{
				holder.bestImg.setVisibility(View.GONE);
				holder.bestText.setVisibility(View.GONE);
			}
		}else{
			holder.bestImg.setVisibility(View.GONE);
			holder.bestText.setVisibility(View.GONE);
		}
		

		return convertView;
	}

	/**
	 * Caches the six child views of one row; it lives in the row's tag.
	 */
	private class ViewHolder {
		ImageView txImg;
		TextView text_name;
		TextView text_time;
		TextView text_money;
		TextView bestText;
		ImageView bestImg;
	}

}
