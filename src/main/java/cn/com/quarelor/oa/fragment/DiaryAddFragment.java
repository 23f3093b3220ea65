/*
 * Lets the user write, save, submit or delete one diary entry. onCreate takes an optional
 * serialized PersonalDiaryObj from the arguments, and onCreateView fills the date and text from
 * it, or shows the current date when there is none. Each of the three buttons opens a confirm
 * dialog whose OK calls addDiary or deleteDiary. Those methods post a JSON body and, on code "1",
 * broadcast a list-refresh intent and leave the screen. The model field links these steps:
 * addDiary creates it on the first save of a new entry, and the delete path reads its note id.
 */
package cn.com.quarelor.oa.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.models.PersonalDiaryObj;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.LogUtil;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的日志
 */
public class DiaryAddFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Entry being edited. It is null for a new entry until addDiary creates one, and its note id
	 * decides whether delete needs a server call at all.
	 */
	private PersonalDiaryObj model;
	/**
	 * Kept as a field because addDiary reads the typed text from it long after the view is built.
	 */
	private EditText contentView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// With no "model" argument the field stays null, which onCreateView and onClick treat
			// as a new, unsaved entry.
			model = (PersonalDiaryObj) getArguments().getSerializable("model");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHomeAction(new ActionBar.Action() {
			
			@Override
			public void performAction(View view) {
				getActivity().onBackPressed();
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
		View view = inflater.inflate(R.layout.oa_diary_add, container, false);
		view.findViewById(R.id.but_delete).setOnClickListener(this);
		view.findViewById(R.id.but_save).setOnClickListener(this);
		view.findViewById(R.id.but_submit).setOnClickListener(this);
		
		TextView timeView = (TextView) view.findViewById(R.id.tv_time);
		contentView = (EditText) view.findViewById(R.id.et_content);
		
		// The loading indicator is bound and hidden at once. It is shown only while a save or
		// delete request is running.
		initLoadImg((TextView) view.findViewById(R.id.load));
		dismissLoadImg();
		
		// An existing entry shows its stored date and text. A new one shows
		// DisplayUtil.getCurrentDate, but addDiary stamps the new model with getCommentCurrentDate
		// instead.
		if (model != null) {
			timeView.setText(model.getNoteDate());
			contentView.setText(model.getNoteContent());
		} else {
			timeView.setText(DisplayUtil.getCurrentDate());
		}
		
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.but_delete) {
			// An entry with no note id was never stored on the server, so delete leaves the screen
			// with no dialog and no request.
			if (model == null || TextUtils.isEmpty(model.getNoteId())) {
				onBackPressed();
				return;
			}
			
			new TwDialogBuilder(getActivity())
			.setTitle(R.string.oa_attention)
			.setMessage(R.string.oa_delete_confirm)
			.setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteDiary();
				}
			}).create().show();
		} else if (id == R.id.but_save) {
			// Save and submit both call addDiary. They differ only in the flag, which is sent as
			// saveOrSubmit "0" for save and "1" for submit.
			new TwDialogBuilder(getActivity())
			.setTitle(R.string.oa_attention)
			.setMessage(R.string.oa_save_confirm)
			.setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					addDiary(false);
				}
			}).create().show();
		} else if (id == R.id.but_submit) {
			new TwDialogBuilder(getActivity())
			.setTitle(R.string.oa_attention)
			.setMessage(R.string.oa_submit_confirm)
			.setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					addDiary(true);
				}
			}).create().show();
		}
	}
	
	/**
	 * 保存&提交
	 * 
	 * @param isSubmit true是提交  false是保存
	 */
	private void addDiary(boolean isSubmit){
		
		// Trimmed text is checked before the loading indicator appears, so blank or
		// whitespace-only content shows a toast and sends nothing.
		String content = contentView.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			LogUtil.showToast(getString(R.string.oa_diary_content_not_null));
			return;
		}

		JSONObject jsonObject = new JSONObject();
		showLoadImg();
		// A new entry gets its model on the first save. A retry in the same screen reuses that
		// model and its date.
		if (model == null) {
			model = new PersonalDiaryObj();
			model.setNoteDate(DisplayUtil.getCommentCurrentDate());
		}
		
		model.setNoteContent(content);
		try {
			jsonObject.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			jsonObject.put("userName", MyOAApp.getInstance().getAccount().getRealName());
			jsonObject.put("workLogContent", model.getNoteTitle());
			jsonObject.put("log_content", model.getNoteContent());
			jsonObject.put("content_formobile", model.getFormcontent());
			jsonObject.put("workLogDate", model.getNoteDate());
			// A null id is sent as an empty string, which is how a new entry is posted.
			// JSONObject.put with a null value would drop the key instead.
			jsonObject.put("workLogId", model.getNoteId()==null? "" : model.getNoteId());
			jsonObject.put("saveOrSubmit", isSubmit ? "1" : "0");
			getHttpClient();
			OkHttpUtils.postString()
			.url(ApiUtil.getInstance().DIARY_ADD())
			.content(jsonObject.toString())
			.build()
			.execute(new MyJsonHttpResponseHandler(){
				@Override
				public void onSuccess(JSONObject jsonObj) {
					super.onSuccess(jsonObj);
					
					dismissLoadImg();
					try {
						// The status code is read from this key of the reply. If the key is
						// missing, JSONException is thrown and the catch below reports a failed
						// submit.
						String result = jsonObj.getString("sucess");
						// Code "1" shows a success toast, broadcasts REFRESH_LISTVIEW so listening
						// lists reload, and leaves. Code "2" shows the error-info toast but still
						// leaves. Any other code keeps the screen and the typed text so the user
						// can try again.
						if ("1".equals(result)) {
							LogUtil.showToast(getString(R.string.oa_diary_submit_success));
							getActivity().sendBroadcast(new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW"));
							onBackPressed();
						} else if ("2".equals(result)) {
							showToast(R.string.oa_diary_submit_error_info);
							onBackPressed();
						} else {
							showToast(R.string.oa_diary_submit_fail);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						showToast(R.string.oa_diary_submit_fail);
					}
				}
				
				@Override
				public void onFailure(Throwable e) {
					super.onFailure(e);
					
					// A transport failure hides the indicator and keeps the screen open with its
					// text.
					dismissLoadImg();
					showToast(R.string.oa_server_err);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 删除日志
	 */
	private void deleteDiary(){
		JSONObject jsonObject = new JSONObject();
		showLoadImg();
		
		try {
			jsonObject.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			// This line is only reached after onClick has confirmed that the model and its note id
			// are present.
			jsonObject.put("workLogId", model.getNoteId());
			getHttpClient();
			OkHttpUtils.postString()
			.url(ApiUtil.getInstance().DIARY_DELETE())
			.content(jsonObject.toString())
			.build()
			.execute(new MyJsonHttpResponseHandler(){
				@Override
				public void onSuccess(JSONObject jsonObj) {
					super.onSuccess(jsonObj);
					
					dismissLoadImg();
					try {
						// Code "1" sends the same refresh broadcast as a save and then leaves. Any
						// other code, or a missing key, keeps the screen and shows a delete-failed
						// toast.
						String result = jsonObj.getString("success");
						if ("1".equals(result)) {
							LogUtil.showToast(getString(R.string.oa_diary_delete_success));
							getActivity().sendBroadcast(new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW"));
							onBackPressed();
						} else {
							showToast(R.string.oa_diary_delete_fail);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						showToast(R.string.oa_diary_delete_fail);
					}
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
}
