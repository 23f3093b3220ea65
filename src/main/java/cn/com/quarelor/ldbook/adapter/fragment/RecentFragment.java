/*
 * Lists up to 50 of the newest call-log entries. A long press deletes an entry after confirmation,
 * and a tap dials its number. onCreate registers a receiver that reloads the list on each
 * "trueim_call_msg" broadcast, and onDestroy unregisters it. onCreate also builds the adapter and
 * starts an ad request. Because the ad reply may arrive before or after onCreateView runs, it is
 * kept in adJson and is also pushed straight to adView if the view already exists.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.NoteActivity;
import cn.com.quarelor.ldbook.adapter.TelepRecordAdapter;
import cn.com.quarelor.ldbook.model.Call;
import cn.com.quarelor.ldbook.widget.AdBannerView;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.spbook.R;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * 最近联系人
 * 
 */
public class RecentFragment extends Fragment {

	private TelepRecordAdapter tRecordAdapter;
	private Handler mHandler;
	private Button note_button;
	private AdBannerView adView;

	/**
	 * Holds the last ad reply body. It stays null until a request succeeds, so onCreateView may
	 * pass null to showAD.
	 */
	private String adJson;

	/**
	 * Builds one Call per call-log row, carrying name, number, type, formatted date and the row id
	 * as a string. DEFAULT_SORT_ORDER sorts by date descending, and the appended "limit 0,50"
	 * keeps only the first 50 of those rows.
	 */
	private List<Call> lookupTelepRecord(Context context) {
		// 查看全部的电话通话记录
		List<Call> callList = new ArrayList<Call>();
		String[] seaString = { BaseColumns._ID, // 编号
				CallLog.Calls.DATE, // 日期
				CallLog.Calls.CACHED_NAME, // 名字
				CallLog.Calls.NUMBER, // 号码
				CallLog.Calls.TYPE // 类型
		};
		// Both formatters are made once per lookup and reused for every row.
		SimpleDateFormat ymd = new SimpleDateFormat("yy-MM-dd", Locale.CHINA);
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.CHINA);
		Cursor cursor = context.getContentResolver().query(
				CallLog.Calls.CONTENT_URI, seaString, null, null,
				CallLog.Calls.DEFAULT_SORT_ORDER + " limit 0,50");
		while (cursor.moveToNext()) {
			int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
			String data = cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.DATE));
			// The DATE column holds epoch milliseconds, read here as text and parsed. For example,
			// 0 formats as 70-01-01 under UTC.
			Date date = new Date(Long.parseLong(data));
			String str_time = ymd.format(date);
			if (str_time.equals("")) {
				str_time = hm.format(date);
			}

			String name = cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.CACHED_NAME));
			String number = cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.NUMBER));
			Call newCall = new Call(name, number, cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.TYPE)), str_time, id + "");
			callList.add(newCall);
		}
		// The cursor is closed only after every row has been copied into callList.
		cursor.close();
		return callList;
	}

	/**
	 * Refreshes the adapter with a fresh query on each matching broadcast. It calls getActivity(),
	 * so it relies on being unregistered in onDestroy.
	 */
	private BroadcastReceiver callReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			tRecordAdapter.addAllData(lookupTelepRecord(getActivity()));
			tRecordAdapter.notifyDataSetChanged();
		}

	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, on the same activity.
		getActivity().unregisterReceiver(callReceiver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		// Only broadcasts carrying exactly this action trigger a reload.
		filter.addAction("trueim_call_msg");
		getActivity().registerReceiver(callReceiver, filter);

		mHandler = new Handler();
		// The adapter is built here, before onCreateView, so the list view can be attached to it
		// as soon as it is inflated.
		tRecordAdapter = new TelepRecordAdapter(getActivity(),
				lookupTelepRecord(getActivity()), mHandler);

		((MainTabActivity) getActivity()).getHttpClient().get(getActivity(),
				"http://ads.example:26064/api/adlist",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The body is stored even when no view exists yet, so a later onCreateView
						// can still show it.
						adJson = new String(responseBody);
						if (adView != null) {
							adView.showAD(new String(responseBody));
						}
					}

					// Failures are ignored, so adJson keeps its previous value.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.listview, null);
		TextView mTitleView = (TextView) view.findViewById(R.id.tv);
		note_button = (Button) view.findViewById(R.id.btn_notepad);
		note_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), NoteActivity.class);
				getActivity().startActivity(intent);
			}
		});

		// When the app reports version type 5, the notepad button is hidden.
		if (MyApp.getInstance().getVersionType() == 5) {
			note_button.setVisibility(View.GONE);
		}
		mTitleView.setText(R.string.recent);
		ProgressBar processBar = (ProgressBar) view
				.findViewById(R.id.btn_refersh);
		((MainTabActivity) getActivity()).setProcessBar(processBar);
		view.findViewById(cn.com.quarelor.oa.R.id.btn_switch).setVisibility(View.GONE);
		adView = (AdBannerView) view.findViewById(cn.com.quarelor.word.R.id.topBar);
		adView.setHandler(mHandler);
		// Shows whatever reply has already arrived. A reply arriving later goes through the adView
		// check in onSuccess instead.
		adView.showAD(adJson);
		ListView listView = (ListView) view.findViewById(android.R.id.list);
		listView.setAdapter(tRecordAdapter);
		setListener(listView);
		return view;
	}

	/**
	 * 根据编号删除电话通话记录
	 * 
	 * @param mid
	 */
	private void deleteTelepRecordByNameAndNumber(String mid) {
		// Removes only the provider row whose _ID equals mid, passed as a bound selection
		// argument.
		getActivity().getContentResolver().delete(CallLog.Calls.CONTENT_URI,
				CallLog.Calls._ID + "=?", new String[] { mid });
	}

	private void setListener(ListView tRecordView) {
		tRecordView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(final AdapterView<?> adapterView,
					View view, final int position, long id) {
				// 删除最近通信记录
				final Call ncall = (Call) adapterView
						.getItemAtPosition(position);
				new TwDialogBuilder(getActivity())
						.setTitle(R.string.attention)
						.setMessage(R.string.del_confirm)
						.setPositiveButton(cn.com.quarelor.oa.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// The row was looked up at the long press, so a later
										// refresh of the list does not change which record is removed.
										// The provider row is removed first, then the adapter's
										// copy, so the list keeps matching the call log.
										deleteTelepRecordByNameAndNumber(ncall._id);
										tRecordAdapter.deleteRecord(ncall);
									}
								})
						.setNegativeButton(R.string.cancel, null).create()
						.show();
				// Returning true consumes the long press, so the tap listener does not also dial.
				return true;
			}

		});
		tRecordView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Call call = (Call) adapterView.getItemAtPosition(position);
				// ACTION_CALL places the call directly rather than opening the dialer.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + call.number));
				startActivity(intent);
			}
		});
	}

}
