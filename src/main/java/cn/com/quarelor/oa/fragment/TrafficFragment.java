/*
 * Shows the stored Wi-Fi and mobile data usage and the time counting began, and lets the user
 * reset the counters. onCreate refreshes the TrafficModel figures before the view is built.
 * setTraffic then queries the model and fills the three labels, both on first display and after a
 * reset.
 */
package cn.com.quarelor.oa.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.TrafficModel;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;

public class TrafficFragment extends BaseFragment {
	private TextView wifiTV;
	private TextView phoneTV;
	private TextView clearTV;
	private TextView timeTV;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The refresh runs before setTraffic first queries the model in onCreateView.
		TrafficModel.refersh(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHomeAction(new ActionBar.Action() {

			@Override
			public void performAction(View view) {
				finish();
			}

			@Override
			public int getDrawable() {
				return R.drawable.back;
			}

			@Override
			public String getTitle() {
				return null;
			}

			@Override
			public String getTitleMsg() {
				return getString(R.string.oa_data_statistics);
			}
		});
		View view = inflater.inflate(R.layout.oa_traffic_layout, container, false);
		
		// The Wi-Fi label is button2 and the mobile label is button1 in this layout.
		wifiTV = (TextView) view.findViewById(R.id.button2);
		phoneTV = (TextView) view.findViewById(R.id.button1);
		clearTV = (TextView) view.findViewById(R.id.button3);
		timeTV = (TextView) view.findViewById(R.id.time);
		setTraffic();
		clearTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The labels are re-read after the reset so they show the cleared values.
				TrafficModel.reset(getActivity());
				setTraffic();
				showToast(getString(R.string.oa_restore_success));
			}
		});
		return view;
	}
	
	/**
	 * The traffic values are numeric strings parsed with Long.parseLong, so a non-numeric value
	 * throws NumberFormatException. A begin time of "0" shows the unknown label; any other value
	 * is parsed as a long timestamp and formatted.
	 */
	private void setTraffic(){
		TrafficModel model = TrafficModel.query(getActivity());
		String value0= getString(R.string.oa_data_wifi) + Utils.formatFileSize(Long.parseLong(model.getWifiTraffic()));
		wifiTV.setText(value0);
		String value = getString(R.string.oa_data_3g) + Utils.formatFileSize(Long.parseLong(model.getMobileTraffic()));
		phoneTV.setText(value);
		String time;
		if("0".equals(model.getBeginTime())){
			time = getString(R.string.oa_unknow);
		}else{
			time = Utils.getFormatDateTime(Long.parseLong(model.getBeginTime()));
		}
		timeTV.setText(getString(R.string.oa_last_restore_time) + time);
	}
}
