/*
 * Shows a grid of pictures fetched from the server in pages of pageSize (18) and lets the user
 * pick some of them. When pageType is 0, it lists the class's pictures with multi-select and shows
 * a running count on the done button. When pageType is 1, it lists one album's pictures for one
 * student, using the aid and sid extras, and keeps a single selection. onCreate makes no request
 * itself: each page, including the first, is requested by PagingGridView's load-more callback, and
 * the response tells the grid whether to keep paging. select is public and is not called within
 * this class. The done button returns the selected models in the "list" extra.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.adapter.PictureSelectAdapter;
import cn.com.quarelor.ldbook.model.PictureModel;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.spbook.R;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.paging.gridview.PagingGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片选择界面
 */
public class PictureListActivity extends BaseActivity implements View.OnClickListener {
    private TextView btn_right;
    private PictureSelectAdapter adapter;
    private PagingGridView gridView;
    // 0为多选并计数，1为按相册加载图片且单选
    private int pageType = 0;
    /**
     * Number of pictures selected in mode 0, shown in the done button's label. It is changed only
     * by select.
     */
    private int count = 0;
    /**
     * Incremented before every request, so the first request asks for page 1.
     */
    private int pageNum = 0;
    /**
     * Also decides whether paging continues: a page holding exactly this many items means more may
     * follow.
     */
    private int pageSize = 18;

    private String aid; //相册id
    private String sid; //学生id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_list);
        pageType = getIntent().getIntExtra("pageType", 0);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.picture_library));
        setLeftButton();
        setRightButton();
        adapter = new PictureSelectAdapter();
        gridView = (PagingGridView) findViewById(R.id.gridView);
        gridView.setAdapter(adapter);
        // Starting with more items enabled is what lets the grid fire the first load-more callback
        // that brings in page 1.
        gridView.setHasMoreItems(true);
        gridView.setPagingableListener(new PagingGridView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                if (gridView.hasMoreItems()) {
                    pageNum++;
                    // The load waits 500 ms on a handler bound to the main thread, so the request
                    // is issued from the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (pageType == 1) {
                                // The album and student ids are read again from the intent on
                                // every page.
                                aid = getIntent().getStringExtra("aid");
                                sid = getIntent().getStringExtra("sid");
                                getData1();
                            } else {
                                getData();
                            }
                        }
                    }, 500);

                } else {
                    // Ends the loading state without adding items once the last response said
                    // there was nothing more.
                    gridView.onFinishLoading(false, null);
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps whose position is past the loaded items, such as one beyond the
                // adapter's data.
                if (position < adapter.getCount()) {
                    PictureModel model = adapter.getItem(position);
                    Intent intent = new Intent(PictureListActivity.this,
                            ImageViewPagerActivity.class);
                    ArrayList<PictureModel> tempList = adapter.getAll();
                    String[] paths = new String[tempList.size()];
                    for (int i = 0; i < tempList.size(); i++) {
                        // Builds a full URL for every loaded picture, stripping "/wekids/" from
                        // the API base in the same way the single-picture URL is built below.
                        paths[i] = Constant.API_URL().replace("/wekids/", "") + tempList.get(i).getSrc();
                    }

                    // The viewer gets every loaded URL as "bigurl" and the tapped one as
                    // "current". pageType 1 is passed to it.
                    intent.putExtra("bigurl", (Serializable) Arrays.asList(paths));
                    intent.putExtra("current", Constant.API_URL().replace("/wekids/", "") + model.getSrc());
                    intent.putExtra("pageType", 1);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);

                }
            }
        });

    }


    /**
     * Sets one picture's selection. In mode 0, count goes up on true and down on false, and the
     * label shows it: selecting two pictures reads "完成（2）". In mode 1, every other item is
     * deselected, so only the tapped item can remain selected. The adapter is refreshed in both
     * cases.
     */
    public void select(int position, boolean isSelect) {
        PictureModel model = adapter.getItem(position);
        model.setSelected(isSelect);
        if (pageType == 0) {
            if (isSelect) {
                count++;
            } else {
                count--;
            }
            btn_right.setText("完成（" + count + "）");
        } else {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (i != position) {
                    adapter.getItem(i).setSelected(false);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void setLeftButton() {
        ImageView left_btn = (ImageView) findViewById(R.id.btn_left);
        left_btn.setImageResource(R.drawable.back);
        left_btn.setOnClickListener(this);
    }

    public void setRightButton() {
        // The extra "more" button of the shared title bar is hidden; the right-hand TextView
        // serves as the done button.
        Button moreData = (Button) findViewById(R.id.btn_more);
        moreData.setVisibility(View.GONE);
        btn_right = (TextView) findViewById(R.id.tv_right);
        if (pageType == 0) {
            // Mode 0 starts the count at zero to match count.
            btn_right.setText("完成（0）");
        } else {
            btn_right.setText("完成");
        }

        btn_right.setVisibility(View.VISIBLE);
        btn_right.setOnClickListener(this);
    }

    /**
     * Loads one page of the class's pictures, sending pageNum as "curr" and pageSize as "limit".
     * Each result entry supplies picId and src. A page of 18 keeps paging on, while a page of 7
     * adds those 7 and stops further loads. A server error, a JSON error or a network failure also
     * stops paging, with no items added.
     */
    private void getData() {
        String url = Constant.API_URL() + "ls_picList.do";
        RequestParams params = new RequestParams();
        params.put("teacherId", MyApp.getInstance().getAccount().getUserid());
        params.put("classId", MyApp.getInstance().getAccount().getClassId());
        params.put("curr", pageNum);
        params.put("limit", pageSize);
        MyApp.getInstance().getHttpClient().get(this, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    JSONObject error = response.getJSONObject("error");
                    if (error.getInt("errorID") == 0) {
                        JSONArray result = response.getJSONArray("result");
                        List<PictureModel> list = new ArrayList<PictureModel>();
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject resultObject = result.getJSONObject(i);
                            PictureModel model = new PictureModel();
                            model.setId(resultObject.getString("picId"));
                            model.setSrc(resultObject.getString("src"));
                            list.add(model);
                        }
                        if (pageSize == list.size()) {
                            gridView.onFinishLoading(true, list);
                        } else {
                            gridView.onFinishLoading(false, list);
                        }
                    } else {
                        gridView.onFinishLoading(false, null);
                        ToastUtil.showMessage(PictureListActivity.this, error.getString("errorMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    gridView.onFinishLoading(false, null);
                    ToastUtil.showMessage(PictureListActivity.this, getString(R.string.request_fail));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                gridView.onFinishLoading(false, null);
                ToastUtil.showMessage(PictureListActivity.this, getString(R.string.net_error_reload));
            }
        });
    }


    /**
     * 根据相册获取相册图片
     */
    private void getData1() {
        // Loads one page of an album's pictures for a student, sending pageNum as "page" and
        // pageSize as "count". The pictures sit in the "data" array of the first result element,
        // and each model also keeps its raw JSON in jsonStr. An empty result stops paging
        // silently, without a toast.
        String url = Constant.API_URL() + "albumSys_getPicturesByStuIdAlbumId2.do";
        RequestParams params = new RequestParams();
        params.put("teacherId", MyApp.getInstance().getAccount().getUserid());
        params.put("albumId", aid);
        params.put("studentId", sid);
        params.put("type", "1");
        params.put("page", pageNum);
        params.put("count", pageSize);
        MyApp.getInstance().getHttpClient().get(this, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    JSONObject error = response.getJSONObject("error");
                    if (error.getInt("errorID") == 0) {
                        JSONArray result = response.getJSONArray("result");
                        if (result.length() > 0) {
                            JSONArray data = result.getJSONObject(0).getJSONArray("data");
                            List<PictureModel> list = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject resultObject = data.getJSONObject(i);
                                PictureModel model = new PictureModel();
                                model.setId(resultObject.getString("id"));
                                model.setSrc(resultObject.getString("src"));
                                model.setJsonStr(resultObject.toString());
                                list.add(model);
                            }

                            // The same full-page test as getData decides whether another page is
                            // requested.
                            if (pageSize == list.size()) {
                                gridView.onFinishLoading(true, list);
                            } else {
                                gridView.onFinishLoading(false, list);
                            }
                        } else {
                            gridView.onFinishLoading(false, null);
                        }
                    } else {
                        gridView.onFinishLoading(false, null);
                        ToastUtil.showMessage(PictureListActivity.this, error.getString("errorMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    gridView.onFinishLoading(false, null);
                    ToastUtil.showMessage(PictureListActivity.this, getString(R.string.request_fail));
                }
            }

            @Override
            public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
                // Only defers to the default pre-processing; no extra handling is added.
                super.onPreProcessResponse(instance, response);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                gridView.onFinishLoading(false, null);
                ToastUtil.showMessage(PictureListActivity.this, getString(R.string.net_error_reload));
            }
        });
    }


    private void back() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                back();
                break;
            case R.id.tv_right:
                // Collects every loaded picture marked selected. With none selected a toast is
                // shown and the screen stays open; otherwise they are returned with RESULT_OK
                // before closing.
                ArrayList<PictureModel> list = adapter.getAll();
                ArrayList<PictureModel> tempList = new ArrayList<PictureModel>();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isSelected() == true) {
                        tempList.add(list.get(i));
                    }
                }
                if (tempList.size() == 0) {
                    ToastUtil.showMessage(this, R.string.toast_no_picture);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("list", tempList);
                    setResult(RESULT_OK, intent);
                    back();
                }

                break;
            default:
                break;
        }
    }
}
