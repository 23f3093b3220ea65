/*
 * Shows one user's step figures for today: today's steps, total steps and top steps, plus an
 * avatar. The user id comes from the USER_ID_R intent extra. That id looks up a PersonPojo row in
 * the local database for the avatar and is posted with today's date to the self-info URL. The
 * "data" object in the reply fills the three text views. onCreate has to call initLayout before
 * getBarInfo, because the title bar views exist only once the content view is set.
 */
package cn.com.quarelor.ldbook.pedometer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.pedometer.tools.ConstantPedometerURL;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PedometerDetailActivity extends Activity {
	/**
	 * This is the intent extra key under which callers pass the user id. PedometerMainActivity
	 * sets it, and this activity reads it for both the database query and the request.
	 */
	public static final String USER_ID_R="ASADFSDFDSF";
	private ImageView imgBack;
	private TextView textTitle;
	private ImageView txImg;
	private TextView jrbs;
	private TextView ljbs;
	private TextView rzgjl;
	AsyncHttpClient client = new AsyncHttpClient();
	NameKeyStorage nks = new NameKeyStorage();

	public void initLayout() {
		setContentView(R.layout.pedometer_detail);
		jrbs = (TextView) findViewById(R.id.text_jrbs);
		ljbs = (TextView) findViewById(R.id.text_ljbs);
		rzgjl = (TextView) findViewById(R.id.text_rzgjl);
		txImg = (ImageView) findViewById(R.id.txImg);
		// executeSingle yields null when no row has a matching pid. In that case the avatar view
		// keeps its layout default.
		PersonPojo person = new Select().from(PersonPojo.class)
				.where("pid=?", getIntent().getStringExtra(USER_ID_R))
				.executeSingle();
		if (person != null) {
			AvatarUtil.displayAvatar(person.getIcon(), txImg);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
		getBarInfo();
		// The request runs asynchronously, so the three step fields stay at their layout values
		// until a reply arrives.
		getMyDatas();
	}

	private void getMyDatas() {
		RequestParams params = new RequestParams();
		params.put("user_id", getIntent().getStringExtra(USER_ID_R));
		params.put("date", nks.getNowDateStrMH());
		client.post(PedometerDetailActivity.this,
				ConstantPedometerURL.SELF_INFO, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						try {
							// A missing "data" object or "success" key throws here. The catch then
							// shows the processing-failure message.
							if (response.getString("success").equals("true")) {
								JSONObject ja = response.getJSONObject("data");
								dealJSON(ja);
							} else {
								Toast.makeText(
										PedometerDetailActivity.this,
										MyApp.getContext().getResources()
												.getString(R.string.nodata),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							Logger.e(ex.getMessage());
							Toast.makeText(
									PedometerDetailActivity.this,
									MyApp.getContext().getResources()
											.getString(R.string.dealdatafail),
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Toast.makeText(
								PedometerDetailActivity.this,
								MyApp.getContext().getResources()
										.getString(R.string.connectserverfail),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Fills today's, total and top step counts in that order. A missing or non-integer key stops
	 * the method, so the earlier fields stay set and the later ones stay unchanged.
	 */
	private void dealJSON(JSONObject JO) {
		try {
			jrbs.setText(JO.getInt("step") + "");
			ljbs.setText(JO.getInt("all_step") + "");
			rzgjl.setText(JO.getInt("top_step") + "");
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}

	}

	private void getBarInfo() {
		imgBack = (ImageView) findViewById(R.id.btnBack);
		textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText(R.string.health_waik);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Hides the title bar text. On the main screen that text is the control that opens this
		// screen.
		findViewById(R.id.woText).setVisibility(View.GONE);
	}
}
