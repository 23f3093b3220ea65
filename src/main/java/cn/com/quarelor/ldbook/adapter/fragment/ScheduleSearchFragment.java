/*
 * Searches the user's schedules by keyword using a search field supplied by BaseFragment's action
 * bar, whose back icon closes the screen. Typing shows the clear icon, and emptying the field
 * clears the results. The search key or Enter posts the keyword and user id. The reply is parsed,
 * each item is upserted into the local table by server id, and the list shows that reply. Tapping
 * a result opens the edit fragment inside the same fragment manager.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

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

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.adapter.ScheduleAdapter;
import cn.com.quarelor.ldbook.model.ScheduleModel;
import cn.com.quarelor.ldbook.tools.ApiUtil;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.widgets.ActionBar;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleSearchFragment extends BaseFragment {

    private EditText searchET;
    private ImageView deleteImg;
    private ScheduleAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new ScheduleAdapter(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The returned field takes its hint from getTitle.
        searchET = setSearchAction(new ActionBar.Action() {

            @Override
            public String getTitle() {
                return getString(R.string.search_hint);
            }

            @Override
            public String getTitleMsg() {
                return null;
            }

            @Override
            public int getDrawable() {
                return R.drawable.icon_back;
            }

            @Override
            public void performAction(View view) {
                onBackPressed();
            }
        });

        // Looked up among the activity's views, not in this fragment's inflated layout.
        deleteImg = (ImageView) getActivity().findViewById(R.id.search_delete);

        View view = inflater.inflate(R.layout.normal_listview, container, false);

        ListView lv = (ListView) view.findViewById(android.R.id.list);
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ScheduleModel model = (ScheduleModel) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("model", model);
                bundle.putLong("mid", model.getId());

                // Navigates inside this fragment manager rather than opening a new activity,
                // passing the model and its local id under "mid".
                FragmentUtil.navigateTo(getFragmentManager(), new ScheduleEditFragment(), bundle);
            }
        });
        initLoadImg((TextView) view.findViewById(R.id.load));
        // The loading text stays hidden until a search starts.
        dismissLoadImg();
        searchET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Results are cleared only when the text becomes empty; editing to other text
                // leaves the old results until the next search.
                if (!TextUtils.isEmpty(searchET.getText())) {
                    deleteImg.setVisibility(View.VISIBLE);
                } else {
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
                // Reacts to the IME search action or the Enter key, and returns true for both so
                // the key is consumed.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    handled = true;

                    // A null event comes from the IME action; for a key event only ACTION_UP
                    // searches, so one Enter press runs one search.
                    if (event == null) {
                        toSearch();
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        toSearch();
                    } else if (actionId == EditorInfo.IME_ACTION_SEARCH && event == null) {
                        toSearch();
                    }

                }
                return handled;
            }
        });
        return view;
    }

    /**
     * Does nothing for empty text; otherwise hides the keyboard, shows the loading text and posts
     * the query.
     */
    private void toSearch() {
        String text = searchET.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
            showLoadImg();
            try {
                JSONObject obj = new JSONObject();
                obj.put("userId", MyApp.getInstance().getAccount().getUserid());
                obj.put("keyword", text);
                // The body is encoded as UTF-8, so a keyword in any script is sent intact.
                StringEntity se = new StringEntity(obj.toString(), "utf-8");
                MyApp.getInstance().getHttpClient()
                        .post(getActivity(), ApiUtil.SCHEDULE_QUERY_URL, se, null, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                                super.onSuccess(statusCode, headers, jsonArray);
                                dismissLoadImg();
                                try {
                                    // The list shows this query's results only.
                                    List<ScheduleModel> results = parseDataArray(jsonArray);
                                    mAdapter.clear();
                                    mAdapter.addAll(results);
                                    mAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    // A parse error leaves the previous results in the list and
                                    // shows the load-failure toast.
                                    showToast(R.string.load_fail);
                                }

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);
                                dismissLoadImg();
                            }
                        });
            } catch (Exception e) {
            }
        }

    }

    /**
     * Unlike ScheduleFragment's version, the time comes from "createTime" and recycletype is read
     * as a plain int, so a non-numeric value throws. Every item is saved, expired or not. Items
     * saved before a throw stay in the table.
     */
    private List<ScheduleModel> parseDataArray(JSONArray dataArray) throws JSONException {
        List<ScheduleModel> list = new ArrayList<ScheduleModel>();
        if (dataArray.length() != 0) {
            int len = dataArray.length();
            for (int i = 0; i < len; i++) {
                ScheduleModel model = new ScheduleModel();
                JSONObject item = dataArray.getJSONObject(i);
                model.setTitle(item.getString("content"));
                model.setTime(Utils.getDateTime(item.getString("createTime")));
                model.setState(item.getInt("status"));
                model.setLevel(item.getInt("level"));
                model.setCycle(item.getInt("recycletype"));
                model.setText(item.getString("remark"));
                model.setRemindTime(Utils.getCSTDateTime(item.getString("remindTime")));
                model.setServerId(item.getString("scheduleId"));
                model.setMyId(MyApp.getInstance().getAccount().getUserid());

                ScheduleModel dbModel = new Select().from(ScheduleModel.class)
                        .where("serverId=?", item.getString("scheduleId")).executeSingle();
                if (dbModel == null) {
                    model.save();
                } else {
                    // Reusing the stored mId makes save update the existing row rather than add a
                    // second one.
                    model.mId = dbModel.mId;
                    model.save();
                }
                list.add(model);
            }
        }
        return list;
    }
}
