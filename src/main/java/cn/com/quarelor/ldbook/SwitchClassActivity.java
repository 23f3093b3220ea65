/*
 * Lets a teacher pick a school, then a semester, then a class from three cascading spinners. The
 * chosen class is saved as the teacher's default on the server and in the stored account.
 * getSchool, getSemester and getGrades each fetch one level over HTTP, fill their list and
 * adapter, and preselect the entry flagged defaultSelect "1". The school and semester loads then
 * start the next level, so opening the screen loads all three in turn. Picking a school or
 * semester by hand blanks the ids below it and reloads the next level. The five string fields hold
 * the current choice and are shared by the spinner listeners, the load callbacks and updateClass.
 */
package cn.com.quarelor.ldbook;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.quarelor.ldbook.adapter.BaseTextAdapter;
import cn.com.quarelor.ldbook.model.DataModel;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.spbook.R;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换班级
 */
public class SwitchClassActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Taken from the account's user id in onCreate and sent with every request this screen makes.
     */
    private String teacherId;
    private String schoolId;
    private String semesterId;
    private String gradesId;
    private String gradesName;

    //学校
    private Spinner schoolSpinner;
    private BaseTextAdapter schoolAdapter;
    /**
     * The listeners use spinner positions as indexes into this list, so it must stay in step with
     * the adapter, which is refilled from it after each successful load; the semester and class
     * lists follow the same rule.
     */
    private List<DataModel> schoolList = new ArrayList<>();
    //学期
    private Spinner semesterSpinner;
    private BaseTextAdapter semesterAdapter;
    private List<DataModel> semesterList = new ArrayList<>();
    //班级
    private Spinner gradesSpinner;
    private BaseTextAdapter gradesAdapter;
    private List<DataModel> gradesList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_class);

        ((TextView) findViewById(android.support.v4.R.id.title)).setText(getString(R.string.switch_class));
        setLeftButton();
        setRightButton();
        schoolSpinner = (Spinner) findViewById(R.id.schoolSpinner);
        semesterSpinner = (Spinner) findViewById(R.id.semesterSpinner);
        gradesSpinner = (Spinner) findViewById(R.id.gradesSpinner);

        schoolAdapter = new BaseTextAdapter(this);
        schoolSpinner.setAdapter(schoolAdapter);
        semesterAdapter = new BaseTextAdapter(this);
        semesterSpinner.setAdapter(semesterAdapter);
        gradesAdapter = new BaseTextAdapter(this);
        gradesSpinner.setAdapter(gradesAdapter);
        schoolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Blanking the lower ids stops updateClass from storing a semester or class of the
                // old school while getSemester is still loading.
                schoolId = schoolList.get(position).getId();
                semesterId = "";
                gradesId = "";
                getSemester();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        semesterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the class id is blanked here; the school choice stays.
                semesterId = semesterList.get(position).getId();
                gradesId = "";
                getGrades();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // gradesName is set here and where the class list loads, so updateClass stores the name
        // of the class whose id it sends.
        gradesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                gradesId = gradesList.get(position).getId();
                gradesName = gradesList.get(position).getName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // teacherId has to be set before getSchool, because every request sends it.
        teacherId = MyApp.getInstance().getAccount().getUserid();
        getSchool();
    }

    public void setLeftButton() {
        ImageView left_btn = (ImageView) findViewById(cn.com.quarelor.word.R.id.btn_left);
        left_btn.setImageResource(cn.com.quarelor.word.R.drawable.back);
        // Both title buttons use this activity as listener; onClick tells them apart by id.
        left_btn.setOnClickListener(this);
    }

    public void setRightButton() {
        Button right_btn = (Button) findViewById(cn.com.quarelor.word.R.id.btn_right);
        right_btn.setText(getString(cn.com.quarelor.oa.R.string.ok));
        right_btn.setTextColor(getResources().getColor(cn.com.quarelor.oa.R.color.main_green));
        right_btn.setOnClickListener(this);
        // The right button is made visible here, and its click saves the chosen class through
        // updateClass.
        right_btn.setVisibility(View.VISIBLE);
    }

    /**
     * 获取学校列表
     */
    private void getSchool() {
        // The load chain starts here: success leads to getSemester and then to getGrades.
        String url = Constant.API_URL() + "ls_getMySchool.do";
        RequestParams params = new RequestParams();
        params.put("teacherId", teacherId);
        MyApp.getInstance().getHttpClient().get(this, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // The response must hold an error object with errorID and errorMessage and a
                    // result array. A missing key throws JSONException, which shows the
                    // request_fail toast instead.
                    JSONObject error = response.getJSONObject("error");
                    // errorID 0 means success. Any other value shows the server's errorMessage and
                    // leaves the list and spinner as they were.
                    if (error.getInt("errorID") == 0) {
                        // The list is cleared before parsing so a reload replaces its entries.
                        schoolList.clear();
                        JSONArray result = response.getJSONArray("result");
                        int selectPosition = 0;
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject object = result.getJSONObject(i);
                            DataModel model = new DataModel(object.getString("schoolId"),
                                    object.getString("schoolName"), object.getString("defaultSelect"));
                            schoolList.add(model);
                            // If several entries carry defaultSelect "1", the last one wins, and
                            // with none the first is used. For example, flags 0,1,0 give position
                            // 1 and flags 1,0,1 give position 2.
                            if (!TextUtils.isEmpty(model.getDefaultSelected()) && model.getDefaultSelected().equals("1")) {
                                selectPosition = i;
                            }
                        }
                        schoolAdapter.clear();
                        schoolAdapter.addAll(schoolList);
                        // The spinner selection and schoolId come from the same index, so they
                        // agree when the semester request goes out.
                        schoolSpinner.setSelection(selectPosition);
                        // With an empty result no further level loads, and schoolId keeps whatever
                        // value it had.
                        if (result.length() > 0) {
                            schoolId = schoolList.get(selectPosition).getId();
                            // The next level is started from this callback rather than left to the
                            // spinner listener.
                            getSemester();
                        }
                    } else {
                        ToastUtil.showMessage(SwitchClassActivity.this, error.getString("errorMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showMessage(SwitchClassActivity.this, getString(R.string.request_fail));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Transport or HTTP failures show the reload message and change no list.
                ToastUtil.showMessage(SwitchClassActivity.this, getString(R.string.net_error_reload));
            }
        });
    }

    /**
     * 获取学期列表
     */
    private void getSemester() {
        // Sends schoolId with teacherId, so schoolId must already hold the chosen school when this
        // runs.
        String url = Constant.API_URL() + "ls_getSemesterBySchoolId.do";
        RequestParams params = new RequestParams();
        params.put("schoolId", schoolId);
        params.put("teacherId", teacherId);
        MyApp.getInstance().getHttpClient().get(this, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    JSONObject error = response.getJSONObject("error");
                    if (error.getInt("errorID") == 0) {
                        semesterList.clear();
                        JSONArray result = response.getJSONArray("result");
                        int selectPosition = 0;
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject object = result.getJSONObject(i);
                            DataModel model = new DataModel(object.getString("semesterId"),
                                    object.getString("semesterName"), object.getString("defaultSelect"));
                            semesterList.add(model);
                            // Same default rule as for schools: the last flagged entry wins, else
                            // position 0.
                            if (!TextUtils.isEmpty(model.getDefaultSelected()) && model.getDefaultSelected().equals("1")) {
                                selectPosition = i;
                            }
                        }
                        semesterAdapter.clear();
                        semesterAdapter.addAll(semesterList);
                        semesterSpinner.setSelection(selectPosition);
                        // semesterId is set from the chosen index before getGrades reads it; an
                        // empty result leaves it unchanged and loads no classes.
                        if (result.length() > 0) {
                            semesterId = semesterList.get(selectPosition).getId();
                            getGrades();
                        }
                    } else {
                        ToastUtil.showMessage(SwitchClassActivity.this, error.getString("errorMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showMessage(SwitchClassActivity.this, getString(R.string.request_fail));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastUtil.showMessage(SwitchClassActivity.this, getString(R.string.net_error_reload));
            }
        });
    }

    /**
     * 获取班级列表
     */
    private void getGrades() {
        // The class request needs the teacher, school and semester ids and ends the chain; it
        // starts no further load.
        String url = Constant.API_URL() + "ls_getMyClass.do";
        RequestParams params = new RequestParams();
        params.put("teacherId", teacherId);
        params.put("schoolId", schoolId);
        params.put("semesterId", semesterId);
        MyApp.getInstance().getHttpClient().get(this, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    JSONObject error = response.getJSONObject("error");
                    if (error.getInt("errorID") == 0) {
                        gradesList.clear();
                        JSONArray result = response.getJSONArray("result");
                        int selectPosition = 0;
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject object = result.getJSONObject(i);
                            DataModel model = new DataModel(object.getString("classId"),
                                    object.getString("className"), object.getString("defaultSelect"));
                            gradesList.add(model);
                            // Same default rule again: the last entry flagged "1" is selected,
                            // else the first.
                            if (!TextUtils.isEmpty(model.getDefaultSelected()) && model.getDefaultSelected().equals("1")) {
                                selectPosition = i;
                            }
                        }
                        gradesAdapter.clear();
                        gradesAdapter.addAll(gradesList);
                        gradesSpinner.setSelection(selectPosition);
                        if (result.length() > 0) {
                            // Both are set here too: a reload that keeps the spinner's position
                            // does not fire its listener.
                            gradesId = gradesList.get(selectPosition).getId();
                            gradesName = gradesList.get(selectPosition).getName();
                        }
                    } else {
                        ToastUtil.showMessage(SwitchClassActivity.this, error.getString("errorMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showMessage(SwitchClassActivity.this, getString(R.string.request_fail));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastUtil.showMessage(SwitchClassActivity.this, getString(R.string.net_error_reload));
            }
        });
    }

    /**
     * 修改默认班级
     */
    private void updateClass() {
        // Only teacherId and classId go to the server; the school and semester ids are stored
        // locally after success.
        String url = Constant.API_URL() + "ls_updateTeacherDefaultClass.do";
        RequestParams params = new RequestParams();
        params.put("teacherId", teacherId);
        params.put("classId", gradesId);
        MyApp.getInstance().getHttpClient().get(this, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    JSONObject error = response.getJSONObject("error");
                    // The account is changed only after the server confirms. On any failure the
                    // screen stays open with a toast, so the user can try again.
                    if (error.getInt("errorID") == 0) {
                        //存入对象
                        PersonModel model = MyApp.getInstance().getAccount();
                        model.setSemesterId(semesterId);
                        model.setSchoolId(schoolId);
                        model.setClassId(gradesId);
                        model.setClassName(gradesName);
                        // The changed model is handed back through setAccount so the new default
                        // class is kept in the app's account.
                        MyApp.getInstance().setAccount(model);
                        // Leaving follows a successful save. back() is also the left button's
                        // action, so that path closes without saving.
                        back();
                    } else {
                        ToastUtil.showMessage(SwitchClassActivity.this, error.getString("errorMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showMessage(SwitchClassActivity.this, getString(R.string.request_fail));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastUtil.showMessage(SwitchClassActivity.this, getString(R.string.net_error_reload));
            }
        });
    }

    private void back() {
        finish();
        // The slide animation replaces the default exit transition because
        // overridePendingTransition is called straight after finish.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two title buttons fall through with no action.
        switch (v.getId()) {
            case cn.com.quarelor.word.R.id.btn_left:
                back();
                break;
            case cn.com.quarelor.word.R.id.btn_right:
                updateClass();
                break;
        }

    }
}
