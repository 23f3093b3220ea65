/*
 * Shows a stored diary entry read-only, together with its comments. onCreate builds the comment
 * adapter and reads the serialized entry from the arguments. onCreateView fills in the date and
 * text, then calls requestData, which posts the user id and entry id and passes the returned JSON
 * array to parseData. parseData turns each element into a CommentObj and hands the batch to the
 * adapter.
 */
package cn.com.quarelor.oa.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.DiaryCommentAdapter;
import cn.com.quarelor.oa.models.CommentObj;
import cn.com.quarelor.oa.models.PersonalDiaryObj;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.widgets.ActionBar;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的日志
 */
public class DiaryDetailFragment extends BaseFragment implements View.OnClickListener {
	private DiaryCommentAdapter adapter;
	private PersonalDiaryObj model;
	private ListView listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is created in onCreate, before any view exists, so onCreateView can attach
		// it to the list straight away.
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
				return getString(R.string.oa_diary_my);
			}
		});
		View view = inflater.inflate(R.layout.oa_diary_detail, container, false);
		
		initLoadImg((TextView) view.findViewById(R.id.load));
		
		TextView timeView = (TextView) view.findViewById(R.id.tv_time);
		TextView contentView = (TextView) view.findViewById(R.id.tv_content);
		listView = (ListView) view.findViewById(R.id.list_comment);
		listView.setAdapter(adapter);
		
		// Date and text come from the passed entry; only the comments are fetched from the server.
		timeView.setText(model.getNoteDate());
		contentView.setText(model.getNoteContent());
		
		requestData();
		
		return view;
	}

	@Override
	public void onClick(View v) {
	}
	
	private void requestData(){
		JSONObject jsonObject = new JSONObject();
		showLoadImg();
		
		try {
			jsonObject.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			jsonObject.put("id", model.getNoteId());
			// This screen asks for type "2", while the work-diary detail screen sends "1" to the
			// same endpoint.
			jsonObject.put("type", "2");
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
			// Every element must hold all seven keys read below. The first element that lacks a
			// key, or is not an object, ends the loop, and the comments parsed before it are still
			// shown because the exception is swallowed.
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
