/*
 * Lets the user pick sub-labels grouped under six fixed categories and returns the picks to the
 * caller. onCreate builds the six groups with names from string resources and shows them at once.
 * It then requests the sub-labels over HTTP. The first object of the response's result array holds
 * one JSON array per group, which Gson parses and appends to the group at the matching index.
 * Submit collects every selected sub-label, tags it with its group name, and returns the list with
 * the caller's "positions" extra as RESULT_OK. pageType only changes the title.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.LabelModel;
import cn.com.quarelor.ldbook.model.SubLabelModel;
import cn.com.quarelor.ldbook.util.ShareUtils;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.spbook.R;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectLabelActivity extends BaseActivity implements View.OnClickListener {
    private ListView listview;

    private LabelAdapter adapter;

    /**
     * Only the value 1 shows the video-search title; 0 and any other value show the select-label
     * title.
     */
    private int pageType = 0;

    /**
     * Read from the launching intent and returned unchanged in the result, so the caller gets back
     * the value it sent.
     */
    private String positions;

    /**
     * Holds the six groups in a fixed order; index is the only link between a group and its array
     * in the server response.
     */
    private List<LabelModel> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_label);
        pageType = getIntent().getIntExtra("pageType", 0);
        if (pageType == 1) {
            ((TextView) findViewById(android.support.v4.R.id.title)).setText(getResources().getString(R.string.video_search));
        } else {
            ((TextView) findViewById(android.support.v4.R.id.title)).setText(getResources().getString(R.string.select_label));
        }
        setLeftButton();
        setRightButton();
        positions = getIntent().getStringExtra("positions");
        // The loop index fixes each group's slot. getLabels depends on this order: index 0 gets
        // stuIdsAndNames, 1 nlzbIdAndNames, 2 lcbIdAndNames, 3 msIdAndNames, 4 jrdtIdAndNames and
        // 5 tagIdsAndNames.
        for (int i = 0; i < 6; i++) {
            LabelModel model = new LabelModel();
            switch (i) {
                case 0:
                    model.setName(getResources().getString(R.string.student));
                    break;
                case 1:
                    model.setName(getResources().getString(R.string.label_01));
                    break;
                case 2:
                    model.setName(getResources().getString(R.string.label_02));
                    break;
                case 3:
                    model.setName(getResources().getString(R.string.label_03));
                    break;
                case 4:
                    model.setName(getResources().getString(R.string.label_04));
                    break;
                case 5:
                    model.setName(getResources().getString(R.string.label_05));
                    break;
            }
            list.add(model);
        }
        adapter = new LabelAdapter(this);
        // The groups are shown right away with empty sub-lists, which are filled when the request
        // returns.
        adapter.addAll(list);
        listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(adapter);
        // Called after the adapter is set, because the response handler updates it.
        getLabels();
    }

    public void setLeftButton() {
        ImageView left_btn = (ImageView) findViewById(cn.com.quarelor.word.R.id.btn_left);
        left_btn.setImageResource(cn.com.quarelor.word.R.drawable.back);
        left_btn.setOnClickListener(this);
    }

    public void setRightButton() {
        Button btn_right = (Button) findViewById(cn.com.quarelor.word.R.id.btn_right);
        btn_right.setTextColor(getResources().getColor(cn.com.quarelor.oa.R.color.main_green));
        btn_right.setText(getResources().getString(R.string.submmit));
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setOnClickListener(this);
    }

    private void getLabels() {
        // The stored language defaults to zh_cn. Any other stored value is sent as zh_tw, so "en",
        // for example, becomes "zh_tw".
        String language = ShareUtils.getString(MyApp.getAppContext(), "language", "zh_cn");
        if (language.equals("zh_cn")) {
        } else {
            language = "zh_tw";
        }
        String url = Constant.API_URL();
        // The endpoint name is appended straight to the base URL, so the base URL must end with
        // its own separator.
        url += "ls_toTagLayer.do";
        RequestParams params = new RequestParams();
        params.put("classId", MyApp.getInstance().getAccount().getClassId());
        params.put("teacherId", MyApp.getInstance().getAccount().getUserid());
        params.put("fontType", language);
        MyApp.getInstance().getHttpClient().get(this, url, params, new JsonHttpResponseHandler() {
            /**
             * 请求成功调用此方法
             *
             * @param response
             */
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // The response must contain an error object whose errorID is 0 on success. A
                    // missing key throws JSONException, which the catch below turns into a
                    // request_fail toast.
                    JSONObject error = response.getJSONObject("error");
                    int errorCode = error.getInt("errorID");
                    if (errorCode == 0) {
                        JSONArray array = response.getJSONArray("result");
                        // An empty result array adds nothing and shows no message.
                        if (array.length() > 0) {
                            JSONObject object = array.getJSONObject(0);
                            JSONArray subArray = null;
                            subArray = object.getJSONArray("stuIdsAndNames");
                            Gson gson = new GsonBuilder().create();
                            // Parsed items are appended, so any entries already in the group stay.
                            list.get(0).getSubList().addAll((ArrayList<SubLabelModel>) gson.fromJson(subArray.toString().trim(), new TypeToken<List<SubLabelModel>>() {
                            }.getType()));
                            subArray = object.getJSONArray("nlzbIdAndNames");
                            list.get(1).getSubList().addAll((ArrayList<SubLabelModel>) gson.fromJson(subArray.toString().trim(), new TypeToken<List<SubLabelModel>>() {
                            }.getType()));
                            subArray = object.getJSONArray("lcbIdAndNames");
                            list.get(2).getSubList().addAll((ArrayList<SubLabelModel>) gson.fromJson(subArray.toString().trim(), new TypeToken<List<SubLabelModel>>() {
                            }.getType()));
                            subArray = object.getJSONArray("msIdAndNames");
                            list.get(3).getSubList().addAll((ArrayList<SubLabelModel>) gson.fromJson(subArray.toString().trim(), new TypeToken<List<SubLabelModel>>() {
                            }.getType()));
                            subArray = object.getJSONArray("jrdtIdAndNames");
                            list.get(4).getSubList().addAll((ArrayList<SubLabelModel>) gson.fromJson(subArray.toString().trim(), new TypeToken<List<SubLabelModel>>() {
                            }.getType()));
                            subArray = object.getJSONArray("tagIdsAndNames");
                            list.get(5).getSubList().addAll((ArrayList<SubLabelModel>) gson.fromJson(subArray.toString().trim(), new TypeToken<List<SubLabelModel>>() {
                            }.getType()));
                            // Hands the now-filled groups back to the adapter so the view picks up
                            // the sub-labels.
                            adapter.addAll(list);
                        }
                    } else {
                        // On a non-zero errorID, the server's own errorMessage is shown.
                        ToastUtil.showMessage(SelectLabelActivity.this, error.getString("errorMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showMessage(SelectLabelActivity.this, getResources().getString(R.string.request_fail));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Covers transport or HTTP failures, which are separate from a server-reported
                // errorID.
                ToastUtil.showMessage(SelectLabelActivity.this, getResources().getString(R.string.net_error_reload));
            }
        });
    }

    private void back() {
        try {
            // If nothing has focus, getCurrentFocus returns null. The resulting exception is
            // caught, so finish below still runs.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
        // Called after finish so the slide animation applies to this screen's exit.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case cn.com.quarelor.word.R.id.btn_left:
                back();
                break;
            case cn.com.quarelor.word.R.id.btn_right:
                // Goes through every group and keeps only the selected sub-labels, in group order
                // and then in list order.
                ArrayList<SubLabelModel> temList = new ArrayList<>();
                for (LabelModel model : list) {
                    List<SubLabelModel> subList = model.getSubList();
                    for (SubLabelModel subModel : subList) {
                        if (subModel.isSelected()) {
                            // Writes the group name into the sub-label itself, so the caller can
                            // tell which category each pick came from.
                            subModel.setTypeName(model.getName());
                            temList.add(subModel);
                        }
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("positions", positions);
                intent.putExtra("list", temList);
                // Set before back() finishes the activity, so the result reaches the caller.
                setResult(Activity.RESULT_OK, intent);
                back();
                break;
        }
    }
}
