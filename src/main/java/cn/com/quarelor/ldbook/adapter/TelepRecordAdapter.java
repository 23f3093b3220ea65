/*
 * Shows a call log. The calls given to the constructor are copied into dataList. Each row shows a
 * type icon, the number, a name, the time and a photo loaded through PhotoLoader with the caller's
 * Handler. Names are resolved from the call itself first, then from the phone-to-name map of
 * IMCache. addAllData replaces all rows without notifying, while deleteRecord removes one call and
 * refreshes.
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

import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.PhotoLoader;
import cn.com.quarelor.ldbook.model.Call;
import cn.com.quarelor.spbook.R;

import java.util.List;
import java.util.Map;

public class TelepRecordAdapter extends EnhancedAdapter<Call> {
	/**
	 * Taken once from the IMCache singleton when the adapter is created. Number keys map to
	 * display names, used only when a call carries no name.
	 */
	private Map<String, String> phoneMap = IMCache.getInstance().getPhoneMap();

	private PhotoLoader photoLoader;

	public TelepRecordAdapter(Context context, List<Call> calls, Handler handler) {
		super(context);
		dataList.addAll(calls);
		// Built with the caller's Handler and used in bindView to fill each row's icon from the
		// call's number.
		photoLoader = new PhotoLoader(context, handler);
	}

	/**
	 * Replaces the contents without notifying, so the caller must call notifyDataSetChanged to
	 * redraw.
	 */
	public void addAllData(List<Call> list){
		dataList.clear();
		dataList.addAll(list);
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		Call newcall = getItem(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		// Only types "1", "2" and "3" set an icon. For any other type, the icon is cleared.
		if (newcall.type.equals("1")) {
			holder.numberView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.record_type_1, 0, 0, 0);
		} else if (newcall.type.equals("2")) {
			holder.numberView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.record_type_2, 0, 0, 0);
		} else if (newcall.type.equals("3")) {
			holder.numberView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.record_type_3, 0, 0, 0);
		} else {
			holder.numberView.setCompoundDrawablesWithIntrinsicBounds(
					0, 0, 0, 0);
		}

		holder.numberView.setText(newcall.number);
		// The name is chosen in order: the call's own name, then the phoneMap entry for its
		// number, then the unknown_person string.
		if (TextUtils.isEmpty(newcall.name)) {
			if(phoneMap.containsKey(newcall.number)){
				holder.name.setText(phoneMap.get(newcall.number));
			}else{
				holder.name.setText(R.string.unknown_person);
			}
			
		} else {
			holder.name.setText(newcall.name);
		}
		holder.timeView.setText(newcall.time);
		if (photoLoader != null) {
			photoLoader.DisplayImage(newcall.number, holder.iconView, 1);
		}
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View convertView = LayoutInflater.from(context).inflate(
				R.layout.telep_record_item, null);
		ViewHolder holder = new ViewHolder();
		holder.numberView = (TextView) convertView
				.findViewById(R.id.num);
		holder.name = (TextView) convertView.findViewById(R.id.tri_text_name);
		holder.timeView = (TextView) convertView.findViewById(R.id.tri_text_time);
		// This layout's time and progress views are hidden once, when the row is created.
		convertView.findViewById(R.id.time).setVisibility(View.GONE);
		convertView.findViewById(R.id.progress).setVisibility(View.GONE);
		holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
		convertView.setTag(holder);
		return convertView;
	}
	
	public void deleteRecord(Call call){
		// List.remove drops the first entry equal to the given call, then the list is refreshed.
		dataList.remove(call);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView numberView;
		TextView name;
		TextView timeView;
		ImageView iconView;
	}

}
