/*
 * Lists the logged-in account's daily step records, fetched from the my-step URL with the
 * account's vid, user id and today's date. Tapping a row opens PedometerSortsActivity for that
 * row's date. The title text opens PedometerDetailActivity for the current user. When started with
 * the "notifiIntent" extra set, onCreate opens today's sorts screen straight away and leaves
 * layout building and the fetch to onStart.
 */
package cn.com.quarelor.ldbook.pedometer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.pedometer.adapter.PedometerMainAdapter;
import cn.com.quarelor.ldbook.pedometer.models.PedometerPersonModel;
import cn.com.quarelor.ldbook.pedometer.tools.ConstantPedometerURL;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.spbook.R;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PedometerMainActivity extends Activity {
	private ImageView imgBack;
	private TextView textTitle;
	private Context context;
	private ListView listView;
	private List<PedometerPersonModel> listP = new ArrayList<PedometerPersonModel>();
	AsyncHttpClient client = new AsyncHttpClient();
	NameKeyStorage nks = new NameKeyStorage();
	/**
	 * This holds the "notifiIntent" extra. When it is true, onStart rebuilds the layout and
	 * fetches again on every start, including a return from the sorts screen. When it is false,
	 * that setup runs only once, in onCreate.
	 */
	boolean flag=false;

	public void initLayout() {
		setContentView(R.layout.pedometer_main);
		context = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flag=getIntent().getBooleanExtra("notifiIntent", false);
		if(flag){
			Intent it=new Intent(PedometerMainActivity.this, PedometerSortsActivity.class);
			// Today's date goes into the reqdate extra in yyyy-MM-dd form, using the default
			// locale.
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			it.putExtra("reqdate", sdf.format(new Date()));
			startActivity(it);
		}else{
			initLayout();
			getBarInfo();
			getMyAllViews();
			getListDatas();
		}
	}

	private void getListDatas() {
		RequestParams params = new RequestParams();
		// An account must be set here; a null result would throw before the request is sent.
		PersonModel pm = MyApp.getInstance().getAccount();
		params.put("vid", pm.getVid());
		params.put("date", nks.getNowDateStrMH());
		params.put("user_id", pm.getUserid());
		client.post(PedometerMainActivity.this,
				ConstantPedometerURL.MY_STEP_URL, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						try {
							if (response.getString("success").equals("true")) {
								JSONArray ja = response.getJSONArray("data");
								// An empty array shows the no-data message and leaves any list
								// already shown unchanged.
								if (ja.length() == 0) {
									Toast.makeText(
											PedometerMainActivity.this,
											MyApp.getContext().getResources()
													.getString(R.string.nodata),
											Toast.LENGTH_SHORT).show();
								} else {
									dealJSONArr(ja);
								}
							} else {
								Toast.makeText(
										PedometerMainActivity.this,
										MyApp.getContext().getResources()
												.getString(R.string.dealdatafail),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							Logger.e(ex.getMessage());
							Toast.makeText(
									PedometerMainActivity.this,
									MyApp.getContext().getResources()
											.getString(R.string.nodata),
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Toast.makeText(
								PedometerMainActivity.this,
								MyApp.getContext().getResources()
										.getString(R.string.connectserverfail),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * The list is rebuilt from scratch, so a repeated fetch does not leave duplicate rows.
	 */
	private void dealJSONArr(JSONArray jsonArray) {
		listP.clear();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject JO = jsonArray.getJSONObject(i);
				PedometerPersonModel pm = new PedometerPersonModel();
				pm.setWalks(JO.getInt("step"));
				pm.setChampion_name(JO.getString("champion_name"));
				pm.setUser_seq(JO.getInt("user_seq"));
				pm.setDate(JO.getString("date"));
				// Inserting at index 0 reverses the server's order, so [d1, d2, d3] is shown as
				// d3, d2, d1. A malformed element is logged and skipped.
				listP.add(0, pm);
			} catch (Exception e1) {
				e1.printStackTrace();
				Logger.e(e1.getMessage());
			}
		}
		// A new adapter wraps listP on each successful fetch.
		PedometerMainAdapter adapter = new PedometerMainAdapter(listP, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent it = new Intent(PedometerMainActivity.this,
						PedometerSortsActivity.class);
				// Position i indexes listP, which is the same list handed to the adapter, so the
				// row's own date is passed on.
				it.putExtra("reqdate", listP.get(i).getDate());
				startActivity(it);
			}
		});
	}

	private void getBarInfo() {
		imgBack = (ImageView) findViewById(R.id.btnBack);
		textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText(R.string.health_waik);
		findViewById(R.id.woText).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// context is assigned in initLayout, which always runs before getBarInfo.
				Intent it = new Intent(context, PedometerDetailActivity.class);
				String userId = MyApp.getInstance().getAccount().getUserid();
				it.putExtra(PedometerDetailActivity.USER_ID_R, userId);
				startActivity(it);
			}
		});
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PedometerMainActivity.this.finish();
				// The slide-out animation is applied right after finish so that it replaces the
				// default exit transition.
				PedometerMainActivity.this.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
	}

	private void getMyAllViews() {
		// This id comes from cn.com.quarelor.word.R, not this package's R, so pedometer_main must
		// contain that id.
		listView = (ListView) findViewById(cn.com.quarelor.word.R.id.listView);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (flag){
			initLayout();
			getBarInfo();
			getMyAllViews();
			getListDatas();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
