/*
 * Runs a keyword search over the user's schedules. Typing only shows or hides the delete icon, and
 * clearing the text also clears the results. A search starts on the keyboard's search action or
 * when Enter is released. toSearch posts userId and the keyword, then parseDataArray turns the
 * response into ScheduleModels. Each model is inserted or updated in the local table by serverId
 * before it is listed. Tapping a result opens ScheduleEditFragment with the model and its local
 * id.
 */
package cn.com.quarelor.oa.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.ScheduleAdapter;
import cn.com.quarelor.oa.models.ScheduleModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;

import com.activeandroid.query.Select;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleSearchFragment extends BaseFragment {
	
	/**
	 * Results are cleared in afterTextChanged when the search text becomes empty, and replaced
	 * when a new search returns.
	 */
	private ScheduleAdapter mAdapter;
	/**
	 * Holds the action bar's search field, as returned by setSearchAction, rather than a view from
	 * this layout.
	 */
	private EditText searchET;
	/**
	 * Looked up in the activity's hierarchy, not the inflated layout, so the view must already
	 * exist there when onCreateView runs.
	 */
	private ImageView deleteImg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new ScheduleAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		//搜索bar
		searchET = setSearchAction(new ActionBar.Action() {
			@Override
			public int getDrawable() {
				return R.drawable.back;
			}

			@Override
			public void performAction(View view) {
				onBackPressed();
			}

			@Override
			public String getTitle() {
				return getString(R.string.oa_search_hint);
			}

			@Override
			public String getTitleMsg() {
				return null;
			}
		});
		deleteImg = (ImageView) getActivity().findViewById(R.id.search_delete);
		
		View view = inflater.inflate(R.layout.oa_normal_listview, container, false);
		
		// The layout's own search bar is hidden because the action bar's field is used instead.
		view.findViewById(R.id.search_bar).setVisibility(View.GONE);
		
		ListView lv = (ListView) view.findViewById(android.R.id.list);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ScheduleModel model = (ScheduleModel) parent
						.getItemAtPosition(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("model", model);
				bundle.putLong("mid", model.getId());
				FragmentUtil.navigateTo(getFragmentManager(), new ScheduleEditFragment(), bundle);
			}
		});
		// The loading indicator is set up and then hidden at once, so it appears only while a
		// search is running.
		initLoadImg((TextView) view.findViewById(R.id.load));
		dismissLoadImg();
		
		searchET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only an empty field clears the results; non-empty edits do not start a search.
				if(!TextUtils.isEmpty(searchET.getText())){
					deleteImg.setVisibility(View.VISIBLE);
				}else{
					deleteImg.setVisibility(View.GONE);
					mAdapter.clear();
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
                // A hardware Enter sends both ACTION_DOWN and ACTION_UP, and only UP searches, so
                // one key press runs one search. The soft keyboard's search action arrives with a
                // null event and searches once. Returning true consumes both kinds of event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                        toSearch();
                    }
                    if (actionId == EditorInfo.IME_ACTION_SEARCH && event == null) {
                    		toSearch();
                    }
                    handled = true;
                }
                return handled;
			}
		});
		
		return view;
	}

	private void toSearch() {
		String text = searchET.getText().toString();
		// Blank text does nothing: the keyboard stays open and no request is sent.
		if(!TextUtils.isEmpty(text)){
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
			showLoadImg();
			try {
				JSONObject obj = new JSONObject();
				obj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
				obj.put("keyword", text);
				getHttpClient();
				OkHttpUtils.postString().url(ApiUtil.getInstance().SCHEDULE_QUERY_URL())
						.content(obj.toString()).build().execute(new MyAsyncHttpResponseHandler() {
							
							@Override
							public void onSuccess(String data) {
								dismissLoadImg();
								try {
									if(!TextUtils.isEmpty(data)){
										JSONArray jsonArray = new JSONArray(data);
										mAdapter.addAll(parseDataArray(jsonArray));
										mAdapter.notifyDataSetChanged();
									}
								} catch (Exception e) {
									showToast(getString(R.string.oa_no_data));
								}
							}
							
							@Override
							public void onFailure(Throwable throwable) {
								super.onFailure(throwable);
								dismissLoadImg();
								showToast(R.string.oa_server_err);
							}
						});
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Unlike ScheduleFragment's parser, it reads recycletype with getInt directly, so an empty
	 * value throws. It also has no expired-reminder case, so every item is written to the local
	 * table.
	 */
	private List<ScheduleModel> parseDataArray(JSONArray dataArray) throws JSONException {
		List<ScheduleModel> list = new ArrayList<ScheduleModel>();
		if(dataArray.length() == 0){
			return list;
		}
		
		int len = dataArray.length();
		for (int i = 0; i < len; i++) {
			ScheduleModel model = new ScheduleModel();
			JSONObject item = dataArray.getJSONObject(i);
			
			model.setTitle(item.getString("content"));
			model.setTime(Utils.getDateTime(item.getString("time")));
			model.setState(item.getInt("status"));
			model.setLevel(item.getInt("level"));
			model.setCycle(item.getInt("recycletype"));
			model.setText(item.getString("remark"));
			model.setScheduleType(item.has("scheduleType") ? item.getString("scheduleType") : "");
			model.setRemindTime(Utils.getCSTDateTime(item.getString("remindTime")));
			model.setIs_public(item.has("is_public") ? item.getString("is_public") : "");
			model.setServerId(item.getString("scheduleId"));
			
			// Reuses the existing row's mId so that save updates that row instead of adding a
			// second copy of the same schedule.
			ScheduleModel dbModel = new Select().from(ScheduleModel.class).where("serverId=?", item.getString("scheduleId")).executeSingle();
			if(dbModel == null){
				//没有找到
				model.save();
			}else{
				model.mId = dbModel.mId;
				model.save();
			}
			list.add(model);
		}
		
		return list;
	}

}
