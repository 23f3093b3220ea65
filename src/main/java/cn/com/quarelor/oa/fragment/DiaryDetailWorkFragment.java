/*
 * Shows another employee's diary entry with its comments and lets the viewer post a new comment.
 * Setup matches the read-only detail screen: the entry comes from the arguments, its fields fill
 * the header along with the owner's name, and requestData fetches comments with type "1" and
 * passes them through parseData into the adapter. Tapping submit checks the comment text, and
 * submit then posts it with the entry id and the viewer's real name. On success, submit clears the
 * adapter and the input box and calls requestData again, so the list is rebuilt from the server.
 */
package cn.com.quarelor.oa.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.DiaryCommentAdapter;
import cn.com.quarelor.oa.models.CommentObj;
import cn.com.quarelor.oa.models.PersonalDiaryObj;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.word.util.LogUtil;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作日志
 */
public class DiaryDetailWorkFragment extends BaseFragment implements View.OnClickListener {
	private DiaryCommentAdapter adapter;
	private PersonalDiaryObj model;
	private ListView listView;
	/**
	 * Input box for a new comment. Its text is read on submit and cleared after a successful post.
	 */
	private EditText commentView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new DiaryCommentAdapter(getActivity());
		
		if (getArguments() != null) {
			model = (PersonalDiaryObj) getArguments().getSerializable("model");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHomeAction(new ActionBar.Action() {
			
			@Override
			public void performAction(View view) {
				onBackPressed();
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
				return getString(R.string.oa_diary_detail);
			}
		});
		View view = inflater.inflate(R.layout.oa_diary_detail_work, container, false);
		
		initLoadImg((TextView) view.findViewById(R.id.load));
		view.findViewById(R.id.submit).setOnClickListener(this);
		
		commentView = (EditText) view.findViewById(R.id.comment);
		TextView nameView = (TextView) view.findViewById(R.id.name);
		// The header shows the entry owner's name followed by a fixed suffix string.
		nameView.setText(model.getUserName() + getString(R.string.oa_diary_of_diary));
		TextView timeView = (TextView) view.findViewById(R.id.tv_time);
		TextView contentView = (TextView) view.findViewById(R.id.tv_content);
		listView = (ListView) view.findViewById(R.id.list_comment);
		listView.setAdapter(adapter);
		
		timeView.setText(model.getNoteDate());
		contentView.setText(model.getNoteContent());
		
		requestData();
		
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.submit) {
			// Blank or whitespace-only text is refused with a toast before any request is made or
			// the indicator is shown.
			String comment = commentView.getText().toString().trim();
			if (TextUtils.isEmpty(comment)) {
				LogUtil.showToast(getString(R.string.oa_comment_no_empty));
				return;
			}
			submit(comment);
		}
	}
	
	/**
	 * 提交
	 */
	private void submit(final String comment){
		JSONObject jsonObject = new JSONObject();
		showLoadImg();
		
		try {
			jsonObject.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			// The entry id is sent here under "dailyId", but requestData sends it as "id" to the
			// comment-list endpoint.
			jsonObject.put("dailyId", model.getNoteId());
			jsonObject.put("type", "1");
			// The signer is the logged-in viewer's real name, not the owner of the entry.
			jsonObject.put("comment_signer", MyOAApp.getInstance().getAccount().getRealName());
			jsonObject.put("comment_content", comment);
			getHttpClient();
			OkHttpUtils.postString()
			.url(ApiUtil.getInstance().DIARY_COMMENT_WORK())
			.content(jsonObject.toString())
			.build()
			.execute(new MyJsonHttpResponseHandler(){
				@Override
				public void onSuccess(JSONObject jsonObj) {
					super.onSuccess(jsonObj);
					
					dismissLoadImg();
					try {
						String isSuccess = jsonObj.getString("success");
						// On "1" the adapter is emptied and the box cleared. requestData then
						// shows the indicator again, fetches the full comment list, and parseData
						// hands it to the now-empty adapter.
						if ("1".equals(isSuccess)) {
							adapter.clear();
							commentView.setText("");
							requestData();
						} else {
							// Any other code leaves the typed comment in place so it can be
							// resent.
							showToast(R.string.oa_comment_fail);
						}
					} catch (JSONException e) {
						// A reply without the status key is only logged; the indicator is already
						// hidden and no toast is shown.
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable e){
					super.onFailure(e);
					
					dismissLoadImg();
					showToast(R.string.oa_server_err);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void requestData(){
		JSONObject jsonObject = new JSONObject();
		showLoadImg();
		
		try {
			jsonObject.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			jsonObject.put("id", model.getNoteId());
			// This screen uses type "1", while the read-only detail screen asks with "2".
			jsonObject.put("type", "1");
			getHttpClient();
			OkHttpUtils.postString()
			.url(ApiUtil.getInstance().DIARY_COMMENT())
			.content(jsonObject.toString())
			.build()
			.execute(new MyJsonHttpResponseHandler(){
				@Override
				public void onSuccess(JSONArray jsonObj) {
					super.onSuccess(jsonObj);
					
					dismissLoadImg();
					parseData(jsonObj);
				}
				
				@Override
				public void onFailure(Throwable e) {
					super.onFailure(e);
					
					dismissLoadImg();
					showToast(R.string.oa_server_err);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void parseData(JSONArray response){
		List<CommentObj> list = new ArrayList<CommentObj>();
		
		try {
			// Parsing matches the read-only detail screen: every element needs all seven keys. The
			// first bad element ends parsing, and the comments read before it are kept.
			int len = response.length();
			JSONObject fileObj = null;
			CommentObj model = null;
			for (int i = 0; i < len; i++) {
				fileObj = response.getJSONObject(i);
				model = new CommentObj();
				model.setCommentId(fileObj.getString("id"));
				model.setDairlyId(fileObj.getString("rjId"));
				model.setContent(fileObj.getString("content"));
				model.setCreateTime(fileObj.getString("createTime"));
				model.setEmployeeId(fileObj.getString("employeeId"));
				model.setEmployeeName(fileObj.getString("employeeName"));
				model.setType(fileObj.getString("type"));
				list.add(model);
			}
		} catch (Exception e) {
		}
		
		// An empty reply, or a failure on the first element, passes an empty list.
		adapter.addItems(list);
		adapter.notifyDataSetChanged();
	}
}
