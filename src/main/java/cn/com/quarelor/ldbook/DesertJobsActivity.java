/*
 * Fetches the account's list from the server's api/resigning_list endpoint and shows it in a
 * load-more list view. onCreate creates an HTTP client with a 15-second timeout. initView then
 * binds the adapter to the shared list and starts getData, whose JSON handler appends the parsed
 * entries to that list and notifies the adapter. Tapping an entry opens a chat with that user when
 * it has a user id. The title bar gives a back button that finishes the activity and no right
 * item.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.adapter.DesertAdpter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.DesertJobPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.widget.DownLoadMoreListView;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.spbook.R;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class DesertJobsActivity extends BaseActivity implements ConfigureTitleBar {
	
	private DownLoadMoreListView desert_listview;

	private DesertAdpter adapter;
	/**
	 * Shared by the adapter and the response handler; the adapter shows new rows only after
	 * notifyDataSetChanged.
	 */
	private List<DesertJobPojo> list = new ArrayList<DesertJobPojo>();
	private AsyncHttpClient httpClient;
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.desert_job);
		httpClient = new AsyncHttpClient();
		// Timeout in milliseconds.
		httpClient.setTimeout(15000);
		initView();
	}
	
	
	
	public void initView(){
		desert_listview=(DownLoadMoreListView)findViewById(R.id.desert_listview);
		adapter=new DesertAdpter(this, list);
		desert_listview.setAdapter(adapter);
		getData();;
		
		
		desert_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Builds a chat target from the tapped entry, with an empty icon and row type 0.
				TalkerRow row = new TalkerRow();
				row.setName(list.get(position).getName());
				row.setUname(list.get(position).getUname());
				row.setIcon("");
				row.setPid(list.get(position).getUserId());
				row.setRowType(0);
				// The pid comes from the entry's userId; an empty one opens nothing.
				if(!TextUtils.isEmpty(row.getPid())) {
					Intent intent = new Intent(DesertJobsActivity.this, ChatActivity.class);
					intent.putExtra("user", row);
					intent.putExtra("localChat", "true");
					// These flags bring an existing chat screen in this task to the front instead
					// of stacking a new copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivityForResult(intent, 3030);
				}
				
			}
		});
		
		
	}
	  
	   
	public void getData(){
		// Rotating progress dialog; each response callback below dismisses it.
		final Dialog dialog = new TwDialogBuilder(this)
		.setTitle(R.string.attention)
		.setMessage(getString(R.string.hqlzryxx))
		.setRotate()
		.create();
		dialog.show();

		JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
				try{
					dialog.dismiss();
					// "success" is compared as the string "true". Every entry needs cid, job,
					// name, userId and vid. A missing key throws out of the loop into the empty
					// catch, so earlier entries stay in the list but the adapter is not notified.
					if(jsonObject.getString("success").equals("true")){
						JSONArray array=jsonObject.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
						DesertJobPojo entity=new DesertJobPojo();
						JSONObject jObject=array.getJSONObject(i);
						entity.setCid(jObject.getString("cid"));
						entity.setJob(jObject.getString("job"));
						entity.setName(jObject.getString("name"));
						entity.setUserId(jObject.getString("userId"));
						entity.setVid(jObject.getString("vid"));
						list.add(entity);
						}
					adapter.notifyDataSetChanged();
					
					}else{
						// When success is not "true", the server's message is shown instead.
						Toast.makeText(DesertJobsActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					}

				}catch(Exception e){
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				System.out.print(""+responseString);
				try{
					dialog.dismiss();
					Toast.makeText(DesertJobsActivity.this, DesertJobsActivity.this.getString(R.string.hqlzryxx_fail),Toast.LENGTH_SHORT).show();
				}catch(Exception e){}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				try{
					dialog.dismiss();
					Toast.makeText(DesertJobsActivity.this, DesertJobsActivity.this.getString(R.string.hqlzryxx_fail),Toast.LENGTH_SHORT).show();
				}catch(Exception e){}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				try{
					dialog.dismiss();
					Toast.makeText(DesertJobsActivity.this, DesertJobsActivity.this.getString(R.string.hqlzryxx_fail),Toast.LENGTH_SHORT).show();
				}catch(Exception e){}
			}
		};
		// The account's vid is appended as a query parameter; no other request parameters are
		// sent.
		httpClient.get(this,MyApp.getInstance().getHttpBaseUrl()+"api/resigning_list?vid=" + MyApp.getInstance().getAccount().getVid(),null, handler);
	}
	
	
	@Override
	public BarItem getLeft() {
		BarItem item = new BarItem();
		item.drawable = cn.com.quarelor.word.R.drawable.back;
		item.listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				DesertJobsActivity.this.finish();
			}
		};
		return item;
	}

	@Override
	public String getBarTitle() {
			return getString(R.string.leave_person);
	}

	@Override
	public BarItem getRight() {
		// Returning null supplies no right-hand bar item.
		return null;
	}
}
