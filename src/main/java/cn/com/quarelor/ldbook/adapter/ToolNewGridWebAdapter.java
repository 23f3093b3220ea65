/*
 * Supplies a draggable grid of tools described by DragIconHttpInfo entries. It loads each icon
 * through the shared ImageLoader and shows an install badge for type "2" entries whose package is
 * missing. Drag reordering changes the backing list in place, so getCount, getItem and getView
 * follow the new order after the next refresh.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.DragIconHttpInfo;
import cn.com.quarelor.spbook.R;

import com.norvilia.newapplication.DragAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ToolNewGridWebAdapter extends DragAdapter {

	private Context context;

	/**
	 * Sentinel value meaning "no position", used as the starting value of both position fields
	 * below.
	 */
	private final int INVALID_POSIT = -100;
	private List<DragIconHttpInfo> list = new ArrayList<DragIconHttpInfo>();

	private int mHidePosition = INVALID_POSIT;
	private int modifyPosition = INVALID_POSIT;

	public ToolNewGridWebAdapter(Context context,
			List<DragIconHttpInfo> list2) {
		this.context = context;
		// The caller's list object is used directly, so a reorder here also changes the caller's
		// list.
		this.list = list2;
	}

	/**
	 * Indices refer to the list as it stands after the removal. Moving from 0 to 2 in [A,B,C,D]
	 * gives [B,C,D] and then [B,C,A,D].
	 */
	public void onDataModelMove(int startPosition, int endPosition) {
		DragIconHttpInfo startItem = this.list.remove(startPosition);
		this.list.add(endPosition, startItem);
	}

	public View copyView(int oldPosition, View mFloatView,
			ViewGroup animateViewGroup) {
		return super.copyView(oldPosition, mFloatView, animateViewGroup);
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	private Handler mHandler = new Handler();

	private boolean hasModifyedOrder = false;

	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so item ids cannot tell entries apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vHolder = null;
		// A new row is inflated only when there is no view to recycle. Otherwise the holder saved
		// in the view's tag is reused.
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.tool_http_row, null);
			vHolder.imgView = (ImageView) convertView
					.findViewById(R.id.img);
			vHolder.wazImg = (ImageView) convertView
					.findViewById(R.id.wazImg);
			vHolder.all_tool = (RelativeLayout) convertView.findViewById(R.id.all_tool);
			vHolder.titleView = (TextView) convertView
					.findViewById(R.id.title);

			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		try {
			vHolder.titleView.setText(list.get(position).getName());
			ImageLoader.getInstance().displayImage(list.get(position).getResIconId(),
					vHolder.imgView);
			// Only entries with app type "2" can show the badge, and only while their package
			// lookup fails. If getAppType returns null, equals throws and the catch below hides
			// the badge.
			if (list.get(position).getAppType().equals("2")) {
				if (isAppInstalled(list.get(position).getPackageName())) {
					vHolder.wazImg.setVisibility(View.GONE);
				} else {
					vHolder.wazImg.setVisibility(View.VISIBLE);
					vHolder.wazImg.setImageResource(R.drawable.waz_new);
				}
			} else {
				vHolder.wazImg.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Any failure while binding hides the badge instead of crashing. The visibility
			// below is still applied.
			vHolder.wazImg.setVisibility(View.GONE);
		}
		// Positions 26 and above are made invisible but keep their grid space, as in the other
		// tool grid.
		if (position > 25) {
			vHolder.imgView.setVisibility(View.INVISIBLE);
			vHolder.titleView.setVisibility(View.INVISIBLE);

		} else {
			vHolder.imgView.setVisibility(View.VISIBLE);
			vHolder.titleView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private boolean isAppInstalled(String uri) {
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	private static class ViewHolder {
		ImageView imgView;
		ImageView wazImg;
		TextView titleView;
		RelativeLayout all_tool;

	}
}
