/*
 * Runs a screen for writing a post with text and attached pictures or videos, aimed at the whole
 * school (type "1"), chosen classes ("2") or chosen students of one class ("3"), then saving it to
 * the server. onCreate builds the adapters and, when the intent carries jsonValue, fills the text,
 * type, saved ids and media from it. It then fires two ls_getMyClass.do requests whose async
 * replies fill the class and grade grids; the grade reply triggers getStudents, which fills the
 * student grid. Selection lives in each StudentModel's selected flag, which the grid handlers
 * change and saveDynamic reads. Uploads and server-side picture lookups add entries to picList,
 * and their ids are joined into picIds when the right button saves. Most requests read an "error"
 * object whose errorID 0 means success and whose errorMessage is toasted otherwise.
 */
package cn.com.quarelor.ldbook;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.adapter.PictureAdapter;
import cn.com.quarelor.ldbook.adapter.StudentAdapter;
import cn.com.quarelor.ldbook.event.DynamicSuccessEvent;
import cn.com.quarelor.ldbook.loader.ImageLoaderPro;
import cn.com.quarelor.ldbook.model.PictureModel;
import cn.com.quarelor.ldbook.model.StudentModel;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.widget.CustomProgressDialog;
import cn.com.quarelor.ldbook.widget.NoScrollGridView;
import cn.com.quarelor.ldbook.widgets.CustomDialog;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.spbook.R;

import com.dalong.recordlib.RecordVideoActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the five media buttons, the overlay and both title-bar buttons through
 * onClick.
 */
public class AddDynamicActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key under which MultiImageSelectorActivity returns the chosen file paths, read in the
     * 3040 branch of onActivityResult.
     */
    public static final String EXTRA_RESULT = "select_result";

    /**
     * Set only in the 3040 branch of onActivityResult, from the selector's result list.
     */
    private ArrayList<String> mSelectPaths;

    /**
     * Overlay that holds the five media-source buttons; showPopWindow makes it visible, and
     * tapping it or any of those buttons hides it.
     */
    private LinearLayout popupWindow;
    /**
     * Static and reassigned on every showEmpsUpdateDialog call, so each dismiss in a callback acts
     * on the most recently created dialog.
     */
    public static CustomProgressDialog progressDialog = null;

    private TextView btn_1;
    private TextView btn_2;
    private TextView btn_3;
    private TextView btn_4;
    private TextView btn_5;
    private String imagePath;
    private CustomDialog.Builder builder;
    private CustomDialog mDialog;

    private int pageType = 0;//0:新增，1:更新，2:查看

    /**
     * Sent as "dyId" by saveDynamic; stays empty for a new post and takes the "id" of the
     * "dynamics" object when jsonValue is given.
     */
    private String dyId = "";

    private ImageLoaderPro.LocalThumb localThumb = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dynamic);
        TextView tv = (TextView) findViewById(android.support.v4.R.id.title);
        tv.setText(getResources().getString(R.string.add_dynamic));
        setLeftButton();
        setRightButton();

        // pageType defaults to 0 when the extra is missing; jsonValue may be null here and is
        // normalised further down.
        pageType = getIntent().getIntExtra("pageType", 0);
        jsonValue = getIntent().getStringExtra("jsonValue");

        builder = new CustomDialog.Builder(this);
        typeAdapter = new StudentAdapter(this);
        gradeAdapter = new StudentAdapter(this);
        picAdapter = new PictureAdapter(this);
        studentAdapter = new StudentAdapter(this);
        classAdapter = new StudentAdapter(this);

        // The first tempList entry is always this select-all control (type 1); the student grid
        // handler relies on index 0 being it when it clears its flag.
        addStudentItem("全班", 1);
        studentAdapter.addAll(tempList);

        // The add-picture entry goes in first, so every later insert at picList.size() - 1 lands
        // just before it and it stays last.
        addImgBtn();
        picAdapter.addAll(picList);

        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        grade_ll = (LinearLayout) findViewById(R.id.grade_ll);
        class_ll = (LinearLayout) findViewById(R.id.class_ll);
        student_ll = (LinearLayout) findViewById(R.id.student_ll);
        typeGrid = (NoScrollGridView) findViewById(R.id.typeGrid);
        studentGrid = (NoScrollGridView) findViewById(R.id.studentGrid);
        gradeGrid = (NoScrollGridView) findViewById(R.id.gradeGrid);
        classGrid = (NoScrollGridView) findViewById(R.id.classGrid);
        imgGrid = (NoScrollGridView) findViewById(R.id.imgGrid);
        editText = (EditText) findViewById(R.id.editText);
        btn_1 = (TextView) findViewById(R.id.btn_1);
        btn_2 = (TextView) findViewById(R.id.btn_2);
        btn_3 = (TextView) findViewById(R.id.btn_3);
        btn_4 = (TextView) findViewById(R.id.btn_4);
        btn_5 = (TextView) findViewById(R.id.btn_5);
        popupWindow = (LinearLayout) findViewById(R.id.popupWindow);

        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btn_3.setOnClickListener(this);
        btn_4.setOnClickListener(this);
        btn_5.setOnClickListener(this);
        popupWindow.setOnClickListener(this);

        typeGrid.setAdapter(typeAdapter);
        gradeGrid.setAdapter(gradeAdapter);
        studentGrid.setAdapter(studentAdapter);
        classGrid.setAdapter(classAdapter);
        imgGrid.setAdapter(picAdapter);

        // Single-select over the three post types; in view mode (pageType 2) taps are ignored and
        // the type stays as loaded.
        typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (pageType != 2) {
                    // Only the tapped item ends up selected, and its id ("1", "2" or "3") becomes
                    // dynamicType, which saveDynamic reads.
                    for (int i = 0; i < typeList.size(); i++) {
                        if (i == position) {
                            dynamicType = typeList.get(i).getStudentId();
                            typeList.get(i).setSelected(true);
                        } else {
                            typeList.get(i).setSelected(false);
                        }
                    }
                    StudentModel model = typeList.get(position);
                    // School-wide posts hide every target selector and drop the pictures with
                    // sourceType 1, which getPic adds per student.
                    if ("1".equals(model.getStudentId())) {
                        relativeLayout.setVisibility(View.GONE);
                        grade_ll.setVisibility(View.GONE);
                        Iterator<PictureModel> it = picList.iterator();
                        while (it.hasNext()) {
                            PictureModel str = it.next();
                            if (1 == str.getSourceType()) {
                                it.remove();
                            }
                        }
                        picAdapter.addAll(picList);
                    } else if ("2".equals(model.getStudentId())) {
                        grade_ll.setVisibility(View.GONE);
                        class_ll.setVisibility(View.VISIBLE);
                        student_ll.setVisibility(View.GONE);
                        relativeLayout.setVisibility(View.VISIBLE);
                        Iterator<PictureModel> it = picList.iterator();
                        while (it.hasNext()) {
                            PictureModel str = it.next();
                            if (1 == str.getSourceType()) {
                                it.remove();
                            }
                        }
                        picAdapter.addAll(picList);
                    } else if ("3".equals(model.getStudentId())) {
                        grade_ll.setVisibility(View.VISIBLE);
                        class_ll.setVisibility(View.GONE);
                        student_ll.setVisibility(View.VISIBLE);
                        relativeLayout.setVisibility(View.VISIBLE);
                        String studentIds = "";
                        for (StudentModel m : studentList) {
                            if (m.getType()==0&&m.isSelected()) {
                                studentIds += m.getStudentId() + ",";
                            }
                        }
                        getPic(studentIds);
                    }
                    typeAdapter.addAll(typeList);
                }
            }
        });

        // Picking a class in student mode wipes the current per-student pictures locally, asks the
        // server to drop them, single-selects the class and reloads its students.
        gradeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (pageType != 2) {
                    Iterator<PictureModel> pic_it = picList.iterator();
                    while (pic_it.hasNext()) {
                        PictureModel str = pic_it.next();
                        if (1 == str.getSourceType()) {
                            pic_it.remove();
                        }
                    }
                    picAdapter.addAll(picList);

                    // This studentIds is the field, the ids loaded from jsonValue, passed as the
                    // studentIds parameter with an empty studentId.
                    deletePic("", studentIds);

                    for (int i = 0; i < gradeList.size(); i++) {
                        if (i == position) {
                            gradeList.get(i).setSelected(true);
                        } else {
                            gradeList.get(i).setSelected(false);
                        }
                    }
                    gradeAdapter.addAll(gradeList);
                    // Type 1 means getStudents applies no preselection from the saved ids, so a
                    // freshly picked class starts with nobody selected.
                    getStudents(gradeList.get(position).getStudentId(), 1);
                }
            }
        });

        // Multi-select toggle over classes. In view mode a class whose id appears in the saved
        // classIds cannot be toggled, so saved targets stay selected; String.contains is used on
        // the comma list.
        classGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StudentModel model = classList.get(position);
                if ((pageType != 2) || !classIds.contains(model.getStudentId())) {
                    model.setSelected(!model.isSelected());
                    classAdapter.addAll(classList);
                }
            }
        });

        // Positions index tempList, which mixes real students (type 0) with the control items:
        // type 1 select-all, type 2 "更多" (expand) and type 3 "收起" (collapse).
        studentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StudentModel model = tempList.get(position);
                if (model.getType() == 0) {
                    // In view mode a student whose id is in the saved list stays locked; everyone
                    // else toggles.
                    if (!((pageType == 2) && (studentIds.contains(model.getStudentId())))) {
                        model.setSelected(!model.isSelected());
                        // Any single toggle clears the select-all flag on tempList index 0.
                        tempList.get(0).setSelected(false);
                        // Selecting fetches that student's pictures. Deselecting builds the ids
                        // still selected (the tapped one is already off) and sends both to
                        // deletePic, for example deletePic("s2", "s1,s3,").
                        if (model.isSelected()) {
                            getPic(model.getStudentId());
                        } else {
                            String studentIds = "";
                            for (StudentModel m : studentList) {
                                if (m.isSelected()) {
                                    studentIds += m.getStudentId() + ",";
                                }
                            }
                            deletePic(model.getStudentId(), studentIds);
                        }
                    }

                } else if (model.getType() == 1) {
                    // The select-all flag before the tap decides the direction: off means fetch
                    // pictures for every loaded student, on means delete them.
                    boolean flag = model.isSelected();
                    String studentIds = "";
                    if (!flag) {
                        for (StudentModel m : studentList) {
                            studentIds += m.getStudentId() + ",";
                        }
                        getPic(studentIds);
                    } else {
                        // In view mode saved students are left out of the delete list. Example:
                        // students A, B, C with saved "A,": the request gets "B,C," to delete and
                        // "A," as the keep list, and A stays selected below.
                        for (StudentModel m : studentList) {
                            if (pageType == 2) {
                                if (!AddDynamicActivity.this.studentIds.contains(m.getStudentId())) {
                                    studentIds += m.getStudentId() + ",";
                                }
                            } else {
                                studentIds += m.getStudentId() + ",";
                            }
                        }
                        if (pageType == 2) {
                            deletePic(studentIds, AddDynamicActivity.this.studentIds);
                        } else {
                            deletePic(studentIds, "");
                        }
                    }
                    model.setSelected(!flag);
                    // Propagates the new state to every student, except that saved students in
                    // view mode are forced to stay selected.
                    for (int i = 0; i < studentList.size(); i++) {
                        if (pageType == 2) {
                            if (!AddDynamicActivity.this.studentIds.contains(studentList.get(i).getStudentId())) {
                                studentList.get(i).setSelected(!flag);
                            }else {
                                studentList.get(i).setSelected(true);
                            }
                        } else {
                            studentList.get(i).setSelected(!flag);
                        }
                    }
                } else if (model.getType() == 2) {
                    tempList.remove(position);
                    for (int i = 6; i < studentList.size(); i++) {
                        tempList.add(studentList.get(i));
                    }
                    addStudentItem("收起", 3);
                } else {
                    tempList.remove(position);
                    List<StudentModel> list = tempList.subList(7, tempList.size());
                    tempList.removeAll(list);
                    addStudentItem("更多", 2);
                }
                // Every branch, including the ignored view-mode taps, ends by rebinding the
                // student grid to tempList.
                studentAdapter.addAll(tempList);
            }
        });

        // Editing or viewing passes the saved post as JSON: a "dynamics" object with id, type,
        // studentId, classId and content, plus a "dyPicsList" array. A JSONException stops
        // parsing, and any fields already set keep their values.
        if (TextUtils.isEmpty(jsonValue)) {
            jsonValue = "";
        } else {
            try {
                JSONObject obj = new JSONObject(jsonValue);
                JSONObject dynamic = obj.getJSONObject("dynamics");
                JSONArray list = obj.getJSONArray("dyPicsList");
                dyId = dynamic.getString("id");
                dynamicType = dynamic.getString("type");
                studentIds = dynamic.getString("studentId");
                // A missing saved student list becomes "", which keeps the later String.contains
                // checks on this field from seeing null.
                studentIds = TextUtils.isEmpty(studentIds) ? "" : studentIds;
                classIds = dynamic.getString("classId");
                editText.setText(dynamic.getString("content"));

                // Each saved media item goes in before the add button; the grid is rebound after
                // each one.
                for (int i = 0; i < list.length(); i++) {
                    JSONObject object = list.getJSONObject(i);
                    addItem1(object);
                    picAdapter.addAll(picList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The school-wide type is offered only to accounts whose role type is "director";
        // addTypeItem marks whichever item matches dynamicType, which defaults to "3".
        if ("director".equals(MyApp.getInstance().getAccount().getRoletype())) {
            addTypeItem("1", "全校");
        }
        addTypeItem("2", "班级");
        addTypeItem("3", "学生");
        typeAdapter.addAll(typeList);
        // Sets the starting visibility for the loaded or default type, using the same rules as the
        // type grid handler.
        if ("1".equals(dynamicType)) {
            grade_ll.setVisibility(View.GONE);
            relativeLayout.setVisibility(View.GONE);
        } else if ("2".equals(dynamicType)) {
            grade_ll.setVisibility(View.GONE);
            class_ll.setVisibility(View.VISIBLE);
            student_ll.setVisibility(View.GONE);
            relativeLayout.setVisibility(View.VISIBLE);
        } else if ("3".equals(dynamicType)) {
            grade_ll.setVisibility(View.VISIBLE);
            class_ll.setVisibility(View.GONE);
            student_ll.setVisibility(View.VISIBLE);
            relativeLayout.setVisibility(View.VISIBLE);
        }

        // Both calls hit the same endpoint. Type 1 fills the class grid and type 2 fills the grade
        // grid, which also loads students; the replies arrive in no fixed order.
        getClasses(1);
        getClasses(2);
    }

    /**
     * Creates a new progress dialog on each call and replaces the static reference, so callers
     * must not expect an earlier dialog to be reused.
     */
    private void showEmpsUpdateDialog(String message) {
        progressDialog = CustomProgressDialog.createDialog(this);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Removes every picture whose non-empty studentIds string occurs inside the given id list,
     * then rebinds the grid.
     */
    private void deleteStudentPic(String studentids) {
        for (PictureModel model : picList) {
            if (!TextUtils.isEmpty(model.getStudentIds()) && studentids.contains(model.getStudentIds())) {
                picList.remove(model);
            }
        }
        picAdapter.addAll(picList);
    }

    /**
     * The add entry carries only a drawable resource; every insert elsewhere uses size() - 1 to
     * stay in front of it.
     */
    private void addImgBtn() {
        PictureModel model = new PictureModel();
        model.setResId(R.drawable.img_img_add);
        picList.add(model);
    }

    /**
     * The position counts the add entry too, because it indexes picList directly.
     */
    public void deletePic(int position) {
        picList.remove(position);
        picAdapter.addAll(picList);
    }

    public void setLeftButton() {
        // Title-bar controls come from the cn.com.quarelor.word resources, not this module's R.
        ImageView left_btn = (ImageView) findViewById(cn.com.quarelor.word.R.id.btn_left);
        left_btn.setImageResource(cn.com.quarelor.word.R.drawable.back);
        left_btn.setOnClickListener(this);
    }

    public void setRightButton() {
        // Shows the right button, labelled with R.string.upload; its click runs the validation and
        // save in onClick.
        Button btn_right = (Button) findViewById(cn.com.quarelor.word.R.id.btn_right);
        btn_right.setTextColor(getResources().getColor(cn.com.quarelor.oa.R.color.main_green));
        btn_right.setText(getResources().getString(R.string.upload));
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setOnClickListener(this);
    }

    /**
     * Loads one post's details and, on success, copies the first result's studentId into the field
     * and its content into the text box.
     */
    private void getDynamicDetail() {
        String url = Constant.API_URL() + "ls_getDynamicInfo.do";
        RequestParams params = new RequestParams();
        params.put("dyId", "C6ACAEBB7358471CA022807BA17DEF17");
        MyApp.getInstance().getHttpClient().get(this, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    JSONObject result = response.getJSONObject("error");
                    int id = result.getInt("errorID");
                    if (id == 0) {
                        JSONArray array = response.getJSONArray("result");
                        if (array.length() > 0) {
                            JSONObject object = array.getJSONObject(0);
                            studentIds = object.getString("studentId");
                            editText.setText(object.getString("content"));
                        }
                    } else {
                        String message = result.getString("errorMessage");
                        ToastUtil.showMessage(AddDynamicActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showMessage(AddDynamicActivity.this, getString(R.string.request_fail));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastUtil.showMessage(AddDynamicActivity.this, getString(R.string.net_error_reload));
            }
        });
    }

    /**
     * Asks the server to remove student pictures; the reply's "result" array lists picture ids,
     * and each matching picList entry is removed before the grid is rebound.
     */
    private void deletePic(String studentId,String studentIds) {
        String url = Constant.API_URL() + "ls_deleteJrdtPicByStudentId.do";
        RequestParams params = new RequestParams();
        params.put("studentId", studentId);
        params.put("studentIds", studentIds);
        params.put("teacherId", MyApp.getInstance().getAccount().getUserid());
        MyApp.getInstance().getHttpClient().get(this, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    JSONObject result = response.getJSONObject("error");
                    int id = result.getInt("errorID");
                    if (id == 0) {
                        JSONArray array = response.getJSONArray("result");
                        for (int i = 0; i < array.length(); i++) {
                            // Each element is cast straight to String, so the result array is
                            // expected to hold id strings.
                            String str = (String) array.get(i);
                            Iterator<PictureModel> pic_it = picList.iterator();
                            while (pic_it.hasNext()) {
                                PictureModel model = pic_it.next();
                                if (str.equals(model.getId())) {
                                    pic_it.remove();
                                }
                            }
                        }
                        picAdapter.addAll(picList);
                    } else {
                        String message = result.getString("errorMessage");
                        ToastUtil.showMessage(AddDynamicActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showMessage(AddDynamicActivity.this, getResources().getString(R.string.request_fail));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastUtil.showMessage(AddDynamicActivity.this, getResources().getString(R.string.net_error_reload));
            }
        });
    }

    /**
     * Builds the save request from dynamicType and the current selections. A missing class or
     * student choice dismisses the dialog and returns before anything is sent.
     */
    private void saveDynamic(String content, String picIds) {
        showEmpsUpdateDialog(getResources().getString(R.string.loading_msg_02));
        String url = Constant.API_URL() + "ls_saveDynamic.do";
        RequestParams params = new RequestParams();
        try {
            JSONObject obj = new JSONObject();
            obj.put("dyId", dyId);
            obj.put("content", content);
            obj.put("creatorId", MyApp.getInstance().getAccount().getUserid());
            obj.put("type", dynamicType);
            obj.put("schoolId", MyApp.getInstance().getAccount().getSchoolId());
            if ("1".equals(dynamicType)) {
                obj.put("studentId", "");
                obj.put("classId", "");
            } else if ("2".equals(dynamicType)) {
                obj.put("studentId", "");
                // Joins the selected class ids with a trailing comma, for example "c1,c3,"; an
                // empty result means nothing is selected.
                String classIds = "";
                for (int i = 0; i < classList.size(); i++) {
                    if (classList.get(i).isSelected()) {
                        classIds += classList.get(i).getStudentId() + ",";
                    }
                }
                if (TextUtils.isEmpty(classIds)) {
                    progressDialog.dismiss();
                    ToastUtil.showMessage(this, getResources().getString(R.string.toast_no_class));
                    return;
                }
                obj.put("classId", classIds);
            } else if ("3".equals(dynamicType)) {
                // The grade grid is single-select, so this keeps the id of the one selected class,
                // or "" if none is.
                String classId = "";
                for (int i = 0; i < gradeList.size(); i++) {
                    if (gradeList.get(i).isSelected()) {
                        classId = gradeList.get(i).getStudentId();
                    }
                }
                String studentIds = "";
                for (int i = 0; i < studentList.size(); i++) {
                    if (studentList.get(i).isSelected()) {
                        studentIds += studentList.get(i).getStudentId() + ",";
                    }
                }
                if (TextUtils.isEmpty(studentIds)) {
                    progressDialog.dismiss();
                    ToastUtil.showMessage(this, getResources().getString(R.string.toast_no_select_student));
                    return;
                }
                obj.put("studentId", studentIds);
                obj.put("classId", classId);
            }

            // The whole object goes under "param", with the JSON streamer turned on for the
            // params.
            obj.put("picIds", picIds);
            params.setUseJsonStreamer(true);
            params.put("param", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyApp.getInstance().getHttpClient().get(this, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    JSONObject result = response.getJSONObject("error");
                    int id = result.getInt("errorID");
                    if (id == 0) {
                        // Subscribers on the default EventBus learn of the save before this screen
                        // closes with the slide-out animation.
                        EventBus.getDefault().post(new DynamicSuccessEvent());
                        ToastUtil.showMessage(AddDynamicActivity.this, R.string.toast_success_dynamic);
                        finish();
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    } else {
                        String message = result.getString("errorMessage");
                        ToastUtil.showMessage(AddDynamicActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showMessage(AddDynamicActivity.this, getResources().getString(R.string.request_fail));
                }
                // Runs after both the success and the error-message branches; the failure callback
                // dismisses on its own.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                progressDialog.dismiss();
                ToastUtil.showMessage(AddDynamicActivity.this, getResources().getString(R.string.net_error_reload));
            }
        });
    }

    /**
     * Sends the files as multipart form field "pics", together with the teacher and school ids,
     * with 50000 timeouts for connect, read and write. Each returned item is added before the add
     * button through addItem2. Images and videos share this path and differ only by url.
     */
    private void uploadImg(String url, HashMap<String, File> fileMap) {
        HashMap<String, String> param = new HashMap<>();
        param.put("teacherId", MyApp.getInstance().getAccount().getUserid());
        param.put("schoolId", MyApp.getInstance().getAccount().getSchoolId());
        OkHttpUtils.getInstance();
        OkHttpUtils.post()
                .url(url)
                .params(param)
                .files("pics", fileMap)
                .build()
                .connTimeOut(50000)
                .readTimeOut(50000)
                .writeTimeOut(50000)
                .execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        super.onSuccess(object);
                        // The dialog is dismissed before the reply is parsed, so it closes even
                        // when parsing fails.
                        progressDialog.dismiss();
                        try {
                            JSONObject error = object.getJSONObject("error");
                            int errorID = error.getInt("errorID");
                            if (0 == errorID) {
                                JSONArray array = object.getJSONArray("result");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    addItem2(obj);
                                }
                                picAdapter.addAll(picList);
                            } else {
                                ToastUtil.showMessage(AddDynamicActivity.this, error.getString("errorMessage"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showMessage(AddDynamicActivity.this, getResources().getString(R.string.request_fail));
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        super.onResponse(response);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        progressDialog.dismiss();
                        ToastUtil.showMessage(AddDynamicActivity.this, getResources().getString(R.string.net_error_reload));
                    }
                });
    }

    /**
     * Rebuilds studentList and tempList for one class. Type 2 preselects students found in the
     * saved studentIds when editing or viewing; type 1 preselects none.
     */
    private void getStudents(String classId, final int type) {
        String url = Constant.API_URL() + "ls_getStudentListByClassId.do";
        RequestParams params = new RequestParams();
        params.put("classId", classId);
        MyApp.getInstance().getHttpClient().get(this, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    JSONObject error = response.getJSONObject("error");
                    int errId = error.getInt("errorID");
                    if (errId == 0) {
                        // Both lists are cleared only on success, so a failed reply leaves the
                        // previous class's students in place.
                        studentList.clear();
                        tempList.clear();

                        addStudentItem("全班", 1);
                        studentAdapter.addAll(tempList);

                        JSONArray array = response.getJSONArray("result");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            StudentModel model = new StudentModel();
                            model.setStudentId(obj.getString("studentId"));
                            model.setStudentName(obj.getString("studentName"));
                            if (2 == type) {
                                if (((pageType == 1) || (pageType == 2))) {
                                    // Matching uses String.contains on the comma list of saved
                                    // ids.
                                    if (studentIds.contains(obj.getString("studentId"))) {
                                        model.setSelected(true);
                                    }
                                }
                            }
                            studentList.add(model);
                        }

                        // Up to 7 students are shown in full. From 8 on, the first 6 are shown and
                        // then the "更多" item, so 8 students give [all, s0..s5, 更多].
                        if (studentList.size() <= 7) {
                            tempList.addAll(studentList);
                        } else {
                            for (int i = 0; i < 6; i++) {
                                tempList.add(studentList.get(i));
                            }
                            addStudentItem("更多", 2);
                        }
                        studentAdapter.addAll(tempList);
                    } else {
                        ToastUtil.showMessage(AddDynamicActivity.this, error.getString("errorMessage"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showMessage(AddDynamicActivity.this, getResources().getString(R.string.request_fail));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastUtil.showMessage(AddDynamicActivity.this, getResources().getString(R.string.net_error_reload));
            }
        });
    }

    /**
     * Loads the teacher's classes for this school and semester. Type 1 appends them to classList
     * for the class grid; any other type appends them to gradeList for the student-mode class
     * picker.
     */
    private void getClasses(final int type) {
        String url = Constant.API_URL() + "ls_getMyClass.do";
        RequestParams params = new RequestParams();
        params.put("teacherId", MyApp.getInstance().getAccount().getUserid());
        params.put("schoolId", MyApp.getInstance().getAccount().getSchoolId());
        params.put("semesterId", MyApp.getInstance().getAccount().getSemesterId());
        MyApp.getInstance().getHttpClient().get(this, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    JSONObject error = response.getJSONObject("error");
                    int errId = error.getInt("errorID");
                    if (errId == 0) {
                        JSONArray array = response.getJSONArray("result");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            StudentModel model = new StudentModel();
                            model.setStudentId(obj.getString("classId"));
                            model.setStudentName(obj.getString("className"));
                            if (1 == type) {
                                // Saved classes are preselected only when a class-mode post is
                                // edited or viewed.
                                if (((pageType == 1) || (pageType == 2)) && ("2".equals(dynamicType))) {
                                    if (classIds.contains(obj.getString("classId"))) {
                                        model.setSelected(true);
                                    }
                                }
                                classList.add(model);
                            } else {
                                // Editing a student-mode post selects each class whose id appears
                                // in the saved classIds and loads its students with preselection.
                                // Every match starts its own getStudents call, and each reply
                                // rebuilds the student lists.
                                if ((pageType == 1) && ("3".equals(dynamicType))) {
                                    if (classIds.contains(obj.getString("classId"))) {
                                        model.setSelected(true);
                                        getStudents(model.getStudentId(), 2);
                                    }
                                }

                                // Viewing a student-mode dynamic selects the saved class. In every
                                // other case except editing one, the first class is selected and
                                // its students are loaded.
                                if ((pageType == 2) && ("3".equals(dynamicType))) {
                                    if (classIds.contains(obj.getString("classId"))) {
                                        model.setSelected(true);
                                        getStudents(model.getStudentId(), 2);
                                    }
                                } else if ((pageType != 1) || !"3".equals(dynamicType)) {
                                    if (i == 0) {
                                        model.setSelected(true);
                                        getStudents(model.getStudentId(), 2);
                                    }
                                }

                                gradeList.add(model);
                            }
                        }
                        // Rebinds only the grid whose list this reply filled.
                        if (1 == type) {
                            classAdapter.addAll(classList);
                        } else {
                            gradeAdapter.addAll(gradeList);
                        }
                    } else {
                        ToastUtil.showMessage(AddDynamicActivity.this, error.getString("errorMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showMessage(AddDynamicActivity.this, getResources().getString(R.string.request_fail));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastUtil.showMessage(AddDynamicActivity.this, getResources().getString(R.string.net_error_reload));
            }
        });
    }

    /**
     * Fetches the pictures of the given students (a comma list) and adds those not already listed,
     * marking them with sourceType 1 so the type and class handlers can strip them later.
     */
    private void getPic(String studentIds) {
        String url = Constant.API_URL() + "ls_getStudentJrdtPic.do";
        RequestParams params = new RequestParams();
        params.put("studentId", studentIds);
        params.put("teacherId", MyApp.getInstance().getAccount().getUserid());
        MyApp.getInstance().getHttpClient().get(this, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    JSONObject error = response.getJSONObject("error");
                    int errId = error.getInt("errorID");
                    if (errId == 0) {
                        JSONArray array = response.getJSONArray("result");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            // Scans picList for the id. The new item is added only when the last
                            // index, the add entry itself, is reached with no match. Example: [p1,
                            // add] plus reply id p2 gives [p1, p2, add]. The add entry keeps the
                            // list from ever being empty here.
                            for (int j = 0; j < picList.size(); j++) {
                                if (picList.get(j).getId().equals(obj.getString("id"))) {
                                    break;
                                } else {
                                    if (j == picList.size() - 1) {
                                        PictureModel model = new PictureModel();
                                        model.setId(obj.getString("id"));
                                        // Items whose src contains ".mp4" are skipped, so only
                                        // pictures come through this path.
                                        if (!obj.getString("src").contains(".mp4")) {
                                            model.setSrc(obj.getString("src"));
                                            model.setStudentIds(obj.getString("studentIds"));
                                            model.setSourceType(1);
                                            picList.add(picList.size() - 1, model);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        picAdapter.addAll(picList);
                    } else {
                        ToastUtil.showMessage(AddDynamicActivity.this, error.getString("errorMessage"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showMessage(AddDynamicActivity.this, getResources().getString(R.string.request_fail));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastUtil.showMessage(AddDynamicActivity.this, getResources().getString(R.string.net_error_reload));
            }
        });
    }

    /**
     * Views found in onCreate; the grade grid picks the one class used in student mode.
     */
    private EditText editText;
    private NoScrollGridView typeGrid;
    private NoScrollGridView gradeGrid;
    private NoScrollGridView classGrid;
    private NoScrollGridView studentGrid;
    private NoScrollGridView imgGrid;
    private RelativeLayout relativeLayout;
    private LinearLayout grade_ll;
    private LinearLayout class_ll;
    private LinearLayout student_ll;

    private String tempImgPath;
    private StudentAdapter typeAdapter;
    private StudentAdapter gradeAdapter;
    private StudentAdapter studentAdapter;
    private StudentAdapter classAdapter;
    private PictureAdapter picAdapter;

    /**
     * StudentModel is reused for every grid, with studentId holding a type id, class id or student
     * id depending on the list.
     */
    private List<StudentModel> typeList = new ArrayList<>();
    private List<StudentModel> studentList = new ArrayList<>();
    /**
     * The visible part of studentList plus the control items (select-all, expand, collapse) that
     * the student grid shows.
     */
    private List<StudentModel> tempList = new ArrayList<>();
    private List<StudentModel> classList = new ArrayList<>();
    private List<StudentModel> gradeList = new ArrayList<>();
    /**
     * Attached media in display order, ending with the add entry; ids of entries that have one
     * become picIds on save.
     */
    private List<PictureModel> picList = new ArrayList<>();
    private String dynamicType = "3";
    /**
     * Comma-separated student ids of the saved post, matched with String.contains; not the live
     * selection, which lives in studentList.
     */
    private String studentIds = "";
    private String jsonValue = "";
    /**
     * Comma-separated class ids of the saved post, also matched with String.contains.
     */
    private String classIds = "";

    /**
     * Type items get type 1 and are preselected when their id equals dynamicType, so this must run
     * after jsonValue has been parsed.
     */
    private void addTypeItem(String id, String name) {
        StudentModel studentModel = new StudentModel();
        studentModel.setStudentId(id);
        studentModel.setStudentName(name);
        studentModel.setType(1);
        if (dynamicType.equals(id)) {
            studentModel.setSelected(true);
        }
        typeList.add(studentModel);
    }

    /**
     * Control items carry only a label and a type and no student id; type 1 is select-all, 2
     * expand and 3 collapse, as the student grid handler reads them.
     */
    private void addStudentItem(String name, int type) {
        StudentModel studentModel = new StudentModel();
        studentModel.setStudentName(name);
        studentModel.setType(type);
        tempList.add(studentModel);
    }

    /**
     * Hides the soft keyboard first, then shows the media overlay 300 ms later from a Handler.
     */
    public void showPopWindow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); //强制隐藏键盘
        new Handler().postDelayed(new Runnable() {
            public void run() {
                popupWindow.setVisibility(View.VISIBLE);
            }
        }, 300);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the overlay background only closes it.
            case R.id.popupWindow: {
                popupWindow.setVisibility(View.GONE);
            }
            break;
            // Picks from PictureListActivity; its result list comes back under request code 3046
            // and is added without an upload.
            case R.id.btn_1: {
                popupWindow.setVisibility(View.GONE);
                Intent picIntent = new Intent(this, PictureListActivity.class);
                startActivityForResult(picIntent, 3046);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
            break;
            case R.id.btn_2: {
                popupWindow.setVisibility(View.GONE);
                doSelectMultiPhoto();
            }
            break;
            // Camera capture writes into a newly created temp file whose path is kept in
            // tempImgPath; the 3023 branch reads it when the result carries no Intent.
            case R.id.btn_3: {
                popupWindow.setVisibility(View.GONE);
                Intent cameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                tempImgPath = FileUtil.tempPicPath();
                File photo = new File(tempImgPath);
                try {
                    photo.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.e(e.getMessage());
                }
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                startActivityForResult(cameraIntent, 3023);
            }
            break;
            // Records a video; the result comes back under request code 3035.
            case R.id.btn_5: {
                popupWindow.setVisibility(View.GONE);
                toRecordVideo();
            }
            break;
            // Chooses an existing video; the path comes back under request code 3047.
            case R.id.btn_4: {
                popupWindow.setVisibility(View.GONE);
                Intent intent = new Intent(this, SelectVideoActivity.class);
                startActivityForResult(intent, 3047);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
            break;
            case cn.com.quarelor.word.R.id.btn_left: {
                showDialog();
            }
            break;
            // Saving needs non-empty text. picIds joins every entry whose id is not null or empty
            // with a trailing comma, for example "p1,p2,".
            case cn.com.quarelor.word.R.id.btn_right: {
                String content = editText.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showMessage(this, getResources().getString(R.string.toast_no_content));
                    return;
                }

                String picIds = "";
                for (PictureModel model : picList) {
                    if (!TextUtils.isEmpty(model.getId())) {
                        picIds += model.getId() + ",";
                    }
                }
                saveDynamic(content, picIds);
            }
            break;
        }
    }

    /**
     * Asks for confirmation before leaving. The positive button closes the dialog and finishes
     * with the slide-out animation; the other only closes the dialog.
     */
    private void showDialog() {
        String text = getString(R.string.label_confirm_back_1);
        showTwoButtonDialog(text, "", "", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        finish();
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }
                },
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
    }

    /**
     * The same builder is reused each time, and mDialog keeps the latest dialog so the listeners
     * can dismiss it.
     */
    private void showTwoButtonDialog(String alertText, String positiveButtonText,
                                     String negativeButtonText, View.OnClickListener okOnclickListener,
                                     View.OnClickListener cancelOnClickListener) {
        mDialog = builder
                .setMessage(alertText)
                .setPositiveButton(positiveButtonText, okOnclickListener)
                .setNegativeButton(negativeButtonText, cancelOnClickListener)
                .createTwoButtonDialog();
        mDialog.show();
    }

    private void toRecordVideo() {
        // Each recording gets a new file in the video folder named by the current time in
        // milliseconds, and 15000 is passed as the max_time limit.
        String folderPath = FileUtil.getVideoPath().getAbsolutePath();
        Intent intent = new Intent(this, RecordVideoActivity.class);
        //设置视频文件保存地址
        intent.putExtra("video_path", folderPath + File.separator + System.currentTimeMillis() + ".mp4");
        //限制时长
        intent.putExtra("max_time", 15000);
        startActivityForResult(intent, 3035);
    }

    /**
     * 启动图片选择
     */
    protected void doSelectMultiPhoto() {
        // Camera off, mode 1 and at most 9 images; the chosen paths return under request code
        // 3040.
        boolean showCamera = false;
        int selectedMode = 1;
        int maxNum = 9;

        Intent intent = new Intent(this, MultiImageSelectorActivity.class);

        intent.putExtra("show_camera", showCamera);

        intent.putExtra("max_select_count", maxNum);

        intent.putExtra("select_count_mode", selectedMode);

        startActivityForResult(intent, 3040);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored; imagePath is reset so a branch that breaks early leaves
        // no stale path behind.
        if (resultCode != RESULT_CANCELED) {
            imagePath = null;
            switch (requestCode) {
                case 3021:
                case 3023: {
                    if (data != null) {
                        Uri mPicUri = data.getData();
                        boolean drawFlag = data.getBooleanExtra("drawFlag", false);
                        if (drawFlag) {
                            imagePath = mPicUri.toString();
                        } else {
                            String columns = "file:///";
                            if (mPicUri == null) {
                                break;
                            }
                            if (mPicUri.toString().startsWith(columns)) {
                                imagePath = mPicUri.toString().substring(columns.length() - 1);
                            } else {
                                imagePath = getPath(mPicUri);
                            }
                        }
                    } else {
                        // The captured photo is decoded and rewritten in place as JPEG at quality
                        // 100. Any failure here stops the upload.
                        try {
                            imagePath = tempImgPath;
                            Bitmap bitmap = DisplayUtil.decodeFile(imagePath);
                            OutputStream os = new FileOutputStream(imagePath);
                            try {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                                os.flush();
                            } finally {
                                os.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }

                    // A camera shot is already under the temp picture path, so compressFile returns
                    // it unchanged. Nothing is uploaded when compression fails.
                    File file = compressFile(imagePath);
                    if (file == null) {
                        break;
                    }

                    // A single file is sent, keyed by its file name.
                    HashMap<String, File> fileMap = new HashMap<>();
                    fileMap.put(file.getName(), file);

                    showEmpsUpdateDialog(getResources().getString(R.string.uploading_pic));
                    uploadImg(Constant.API_URL() + "ls_uploadJrdt.do", fileMap);
                }
                break;
                case 3035: {
                    // The recorded video is uploaded without compression, and only if the returned
                    // path is non-empty and the file exists.
                    String filename = data.getStringExtra("TAKE_VIDEO_PATH");
                    if (!TextUtils.isEmpty(filename)) {
                        File videoFile_1 = new File(filename);
                        HashMap<String, File> fileMap = new HashMap<>();
                        if (videoFile_1.exists()) {
                            fileMap.put(videoFile_1.getName(), videoFile_1);
                            showEmpsUpdateDialog(getResources().getString(R.string.uploading_video));
                            uploadImg(Constant.API_URL() + "ls_uploadVideo2.do", fileMap);
                        }
                    }
                }
                break;
                case 3040: {
                    // Each non-empty path is compressed, and files that fail are left out; the
                    // upload still runs even if the map ends up empty.
                    if (data != null) {
                        mSelectPaths = data.getStringArrayListExtra(EXTRA_RESULT);
                        HashMap<String, File> fileMap = new HashMap<>();
                        for (String p : mSelectPaths) {
                            if (!TextUtils.isEmpty(p)) {
                                File tempFile = compressFile(p);
                                if (tempFile != null) {
                                    fileMap.put(tempFile.getName(), tempFile);
                                }
                            }
                        }

                        showEmpsUpdateDialog(getResources().getString(R.string.uploading_pic));
                        uploadImg(Constant.API_URL() + "ls_uploadJrdt.do", fileMap);
                    }
                }
                break;
                case 3046: {
                    // Items chosen in PictureListActivity are inserted as they come, before the
                    // add entry, with no upload.
                    ArrayList<PictureModel> tempList = (ArrayList<PictureModel>) data.getSerializableExtra("list");
                    picList.addAll(picList.size() - 1, tempList);
                    picAdapter.addAll(picList);
                }
                break;
                case 3047: {
                    // The chosen video goes to the video endpoint unchanged, only if the file
                    // exists.
                    String videoPath = data.getStringExtra("video");
                    Log.d("aaaaaaa", "path:" + videoPath);
                    File videoFile = new File(videoPath);
                    HashMap<String, File> fileMap = new HashMap<>();
                    if (videoFile.exists()) {
                        fileMap.put(videoFile.getName(), videoFile);
                        showEmpsUpdateDialog(getResources().getString(R.string.uploading_video));
                        uploadImg(Constant.API_URL() + "ls_uploadVideo2.do", fileMap);
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Files whose path contains the temp picture folder are returned as they are. Others are
     * scaled to at most 720 by 1280, written as JPEG into that folder and returned; an IOException
     * gives null.
     */
    private File compressFile(String filePath) {
        File file;
        if (filePath.contains(FileUtil.getTempPicPath())) {
            file = new File(filePath);
        } else {
            try {
                file = new Compressor(this)
                        .setMaxWidth(720)
                        .setMaxHeight(1280)
                        .setDestinationDirectoryPath(FileUtil.getTempPicPath())
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .compressToFile(new File(filePath));
            } catch (IOException e) {
                e.printStackTrace();
                file = null;
            }
        }
        return file;
    }

    /**
     * Maps one saved item (keys id, src, type, plus relatedId for types containing "video"). The
     * insert is the last step, so a missing key throws before it and the item is skipped.
     */
    private void addItem1(JSONObject object) {
        try {
            PictureModel model = new PictureModel();
            model.setId(object.getString("id"));
            model.setSrc(object.getString("src"));
            model.setType(object.getString("type"));
            if (object.getString("type").contains("video")) {
                model.setRelatedId(object.getString("relatedId"));
            } else {
                model.setRelatedId("");
            }
            picList.add(picList.size() - 1, model);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same as addItem1, but reads the upload reply's keys: picId for the id and localPath for the
     * source.
     */
    private void addItem2(JSONObject object) {
        try {
            PictureModel model = new PictureModel();
            model.setId(object.getString("picId"));
            model.setSrc(object.getString("localPath"));
            model.setType(object.getString("type"));
            if (object.getString("type").contains("video")) {
                model.setRelatedId(object.getString("relatedId"));
            } else {
                model.setRelatedId("");
            }
            picList.add(picList.size() - 1, model);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a bare id and source before the add entry, with no type or related id.
     */
    private void addItem(String id, String src) {
        PictureModel model = new PictureModel();
        model.setId(id);
        model.setSrc(src);
        picList.add(picList.size() - 1, model);
    }

    /**
     * Reads the first row's MediaStore DATA column for the Uri. A null cursor raises a
     * RuntimeException, and a cursor with no rows makes getString throw.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            throw new RuntimeException(String.format("Could not resolve file name for url: %s", uri.toString()));
        }
        cursor.moveToFirst();
        String path = cursor.getString(0);
        cursor.close();

        return path;
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation as the left title button instead of closing the
        // screen at once.
        showDialog();
    }
}
