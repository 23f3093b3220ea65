/*
 * Shows a teacher's images and videos in two paged grids, one per tab, loading each page from the
 * server as the user scrolls. Each grid has its own adapter and page counter, but both share one
 * RequestParams object that holds the current label filter, and getData adds the paging fields to
 * that same object before every request. Choosing labels in the selection screen (request 3044) or
 * receiving an AddPictureEvent replaces the params and resets both grids so they load from page 1
 * again. Tapping an item opens the detail screen with its id and urls. The right button opens the
 * add screen with the current mediaType. onCreate registers with EventBus and onDestroy
 * unregisters, so events reach the activity only while it exists.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.adapter.PictureLabelAdapter;
import cn.com.quarelor.ldbook.event.AddPictureEvent;
import cn.com.quarelor.ldbook.model.PictureModel;
import cn.com.quarelor.ldbook.model.PictureTagModel;
import cn.com.quarelor.ldbook.model.SubLabelModel;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.spbook.R;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.paging.gridview.PagingGridView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源管理类：图片/视频管理
 */
public class VideoManageActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Image grid, visible when mediaType is 1; its items come from adapter and its pages from
     * imgPage.
     */
    private PagingGridView gridView;
    /**
     * Video grid, visible when mediaType is 2, fed by videoAdapter and videoPage.
     */
    private PagingGridView videoGrid;
	/**
	 * Each filter reset builds a new adapter instead of emptying this one, so any other reference
	 * to the previous adapter goes stale.
	 */
	private PictureLabelAdapter adapter;
	private PictureLabelAdapter videoAdapter;
	private RelativeLayout picBtn,videoBtn,audioBtn;
    private View imgLine,videoLine;
	/**
	 * Page counters start at 0 and the paging listeners increment them before each request, so the
	 * first request for each grid asks for curr=1; both are reset to 0 when the filter changes.
	 */
	private int imgPage = 0;//图片管理页码
    private int videoPage = 0;//视频管理页码
	/**
	 * Sent as the page size; a page that comes back with exactly this many items tells the grid
	 * that more may follow.
	 */
	private int pageSize = 18;
	/**
	 * Shared by both grids: the label-filter keys set in onActivityResult persist across requests,
	 * while getData overwrites teacherId, type, curr and limit in this same object on every call.
	 */
	private RequestParams params;
	/**
	 * Empty-state view shared by both grids: hidden when any page starts loading and shown when a
	 * load ends while the requesting grid has no items.
	 */
	private LinearLayout defaultBg;

    /**
     * This value picks the visible grid. The add screen also receives it.
     */
    private int mediaType = 1;//1:图片 2:视频
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_manage);
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getResources().getString(R.string.video_manage));
		setLeftButton();
		setRightButton();
        // Needed for onUserEvent to receive AddPictureEvent; paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
		params = new RequestParams();
		adapter = new PictureLabelAdapter();
        videoAdapter = new PictureLabelAdapter();
        picBtn = (RelativeLayout) findViewById(R.id.picBtn);
        videoBtn = (RelativeLayout) findViewById(R.id.videoBtn);
        audioBtn = (RelativeLayout) findViewById(R.id.audioBtn);
		gridView = (PagingGridView) findViewById(R.id.imgGrid);
        videoGrid = (PagingGridView) findViewById(R.id.videoGrid);
		defaultBg = (LinearLayout) findViewById(R.id.defaultBg);
        imgLine = findViewById(R.id.imgLine);
        videoLine = findViewById(R.id.videoLine);
        picBtn.setOnClickListener(this);
        videoBtn.setOnClickListener(this);
        audioBtn.setOnClickListener(this);
		gridView.setAdapter(adapter);
        videoGrid.setAdapter(videoAdapter);
		// Marks the grid as having more items so the paging listener is allowed to request the
		// first page.
		gridView.setHasMoreItems(true);
		gridView.setPagingableListener(new PagingGridView.Pagingable() {

			@Override
			public void onLoadMoreItems() {
				// While more items are expected, the counter is bumped and the request is posted
				// 500 ms later; e.g. imgPage 0 becomes 1 and getData sends curr=1.
				if (gridView.hasMoreItems()){
					defaultBg.setVisibility(View.GONE);
					imgPage = imgPage + 1;
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							// imgPage is read from the field when run() executes, so a reset
							// during the 500 ms delay changes which page is requested.
							getData(params, "image", imgPage, gridView);
						}
					}, 500);
				}else{
					// With no more items expected, the load is ended with no new list instead of
					// sending a request.
					gridView.onFinishLoading(false, null);
				}
			}
		});

        // Same paging flow as the image grid, with its own counter and the "video" type.
        videoGrid.setHasMoreItems(true);
        videoGrid.setPagingableListener(new PagingGridView.Pagingable() {

            @Override
            public void onLoadMoreItems() {
                if (videoGrid.hasMoreItems()){
                    defaultBg.setVisibility(View.GONE);
                    videoPage = videoPage + 1;
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            getData(params, "video", videoPage, videoGrid);
                        }
                    }, 500);
                }else{
                    videoGrid.onFinishLoading(false, null);
                }
            }
        });

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    // Positions at or beyond the adapter's item count, such as a footer row, are
			    // ignored.
			    if(position < adapter.getCount()){
                    Intent intent = new Intent(VideoManageActivity.this,PictureDetailActivity.class);
                    PictureTagModel pictureTagModel = new PictureTagModel();
                    pictureTagModel.setPicId(adapter.getItem(position).getId());
                    pictureTagModel.setUrl(adapter.getItem(position).getSrc());
                    intent.putExtra("model", pictureTagModel);
                    // Both grids open the detail screen with pageType 1; only the video grid also
                    // passes a video url.
                    intent.putExtra("pageType", 1);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
			}
		});

        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position < videoAdapter.getCount()){
                    Intent intent = new Intent(VideoManageActivity.this,PictureDetailActivity.class);
                    PictureTagModel pictureTagModel = new PictureTagModel();
                    pictureTagModel.setPicId(videoAdapter.getItem(position).getId());
                    pictureTagModel.setUrl(videoAdapter.getItem(position).getSrc());
                    // For videos, src holds the cover image (filled from relatedId in getData),
                    // while the playable address goes in videoUrl.
                    pictureTagModel.setVideoUrl(videoAdapter.getItem(position).getVideoUrl());
                    intent.putExtra("model", pictureTagModel);
                    intent.putExtra("pageType", 1);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });
	}

	/**
	 * Back icon; its click is handled by onClick, which finishes the activity.
	 */
	public void setLeftButton(){
		ImageView left_btn = (ImageView) findViewById(R.id.btn_left);
		left_btn.setImageResource(R.drawable.back);
		left_btn.setOnClickListener(this);
	}
	/**设置右边按钮控件 */
	public void setRightButton(){
		// btn_more opens the label filter and btn_right opens the add screen; onClick handles
		// both.
		Button btn_more = (Button) findViewById(R.id.btn_more);
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_more.setBackgroundResource(R.drawable.bitmap_icon_03);
		btn_right.setBackgroundResource(R.drawable.addmass);
        btn_more.setVisibility(View.VISIBLE);
		btn_right.setVisibility(View.VISIBLE);
		btn_more.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_CANCELED returns here before data is read, because a cancelled result may
		// carry no Intent.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		// 3044 matches the request code used for SelectLabelActivity in onClick.
		switch (requestCode) {
		/**选择标签 */
		case 3044:
		    // Each chosen label is sorted into one of six strings by comparing its type name with
		    // localized resource strings; labels whose type matches none of them are dropped.
		    ArrayList<SubLabelModel> temList = (ArrayList<SubLabelModel>) data.getSerializableExtra("list");
		    String stuIdsAndNames = "";
		    String tagIdsAndNames = "";
		    String msIdAndNames = "";
		    String nlzbIdAndNames = "";
		    String lcbIdAndNames = "";
		    String jrdtIdAndNames = "";
		    for(int i = 0 ; i < temList.size() ; i++){
		        SubLabelModel labelModel = temList.get(i);
		        if(getResources().getString(R.string.student).equals(labelModel.getTypeName())){
		            // Entries are appended as id@name with a trailing comma, e.g. students 7 "A"
		            // and 9 "B" give "7@A,9@B,"; an empty selection leaves every string empty.
		            stuIdsAndNames = stuIdsAndNames + labelModel.getId() + "@"
		                    + labelModel.getName() + ",";
		        }else if(getResources().getString(R.string.label_05).equals(labelModel.getTypeName())){
		            tagIdsAndNames = tagIdsAndNames + labelModel.getId() + "@"
		                    + labelModel.getName() + ",";
		        }else if(getResources().getString(R.string.label_03).equals(labelModel.getTypeName())){
		            msIdAndNames = msIdAndNames + labelModel.getId() + "@"
		                    + labelModel.getName() + ",";
		        }else if(getResources().getString(R.string.label_01).equals(labelModel.getTypeName())){
		            nlzbIdAndNames = nlzbIdAndNames + labelModel.getId() + "@"
		                    + labelModel.getName() + ",";
		        }else if(getResources().getString(R.string.label_02).equals(labelModel.getTypeName())){
		            lcbIdAndNames = lcbIdAndNames + labelModel.getId() + "@"
		                    + labelModel.getName() + ",";
		        }else if(getResources().getString(R.string.label_04).equals(labelModel.getTypeName())){
		            jrdtIdAndNames = jrdtIdAndNames + labelModel.getId() + "@"
		                    + labelModel.getName() + ",";
		        }
		    }
		    // A fresh object drops the previous filter and paging keys; all six filter keys are
		    // sent even when empty.
		    params = new RequestParams();
            params.put("stuIdsAndNames", stuIdsAndNames);
            params.put("tagIdsAndNames", tagIdsAndNames);
            params.put("msIdAndNames", msIdAndNames);
            params.put("nlzbIdAndNames", nlzbIdAndNames);
            params.put("lcbIdAndNames", lcbIdAndNames);
            params.put("jrdtIdAndNames", jrdtIdAndNames);

            /** 图片和视频都按新的筛选从第一页刷新界面 */
            imgPage = 0;
            // clear attaches the new empty adapter and re-enables paging, so the grid fetches its
            // first page again under the new filter.
            adapter = new PictureLabelAdapter();
            clear(gridView,adapter);
            videoPage = 0;
            videoAdapter = new PictureLabelAdapter();
            clear(videoGrid,videoAdapter);
            break;
        default:
            break;
		}
    }

	/** 清空数据源 */
	private void clear(PagingGridView gridView,PictureLabelAdapter adapter){
		// A footer is added only when the grid has none, so repeated resets never stack footers.
		if (gridView.getFooterViewsCount() == 0) {
			gridView.addfooter();
		}
		gridView.setAdapter(adapter);
		// Re-enables paging so the listener may request pages again after an earlier load ended
		// with no more items.
		gridView.setHasMoreItems(true);
	}

	/** 根据页码请求服务器数据 */
	private void getData(RequestParams params,String type,int pageNum,final PagingGridView gridView){
        String url = Constant.API_URL() + "ls_toPictureManage.do";
        // These puts change the shared params field itself, since the argument is that field.
        params.put("teacherId",  MyApp.getInstance().getAccount().getUserid());
        params.put("type", type);
        // curr is the page number produced by the paging listeners, starting at 1; limit is
        // pageSize.
        params.put("curr", pageNum);
        params.put("limit", pageSize);
        MyApp.getInstance().getHttpClient().get(this, url, params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Success means error.errorID is 0; the items are read from resultMap inside
                    // the first element of result.
                    JSONObject error = response.getJSONObject("error");
                    if (error.getInt("errorID") == 0) {
                        JSONArray result = response.getJSONArray("result");
                        // An empty result array ends the load with no items and shows the
                        // empty-state view if this grid has nothing to show.
                        if (result.length() > 0) {
                            JSONArray resultMap = result.getJSONObject(0).getJSONArray("resultMap");
                            List<PictureModel> list = new ArrayList<PictureModel>();
                            for(int i = 0 ; i < resultMap.length() ; i++){
                                JSONObject resultObject = resultMap.getJSONObject(i);
                                PictureModel model = new PictureModel();
                                model.setId(resultObject.getString("id"));
                                // Which JSON fields fill the model depends on the type the page
                                // was requested for, whichever tab shows when it arrives.
                                if("image".equals(type)){
                                    model.setSrc(resultObject.getString("src"));//图片路径
                                }else if("video".equals(type)){
                                    // For videos, relatedId fills src so the grid shows the cover,
                                    // and the JSON src becomes the video url.
                                    model.setSrc(resultObject.getString("relatedId"));//视频封面
                                    model.setVideoUrl(resultObject.getString("src"));//视频路径
                                }

                                // Caption is the tag count followed by a localized suffix, e.g.
                                // "3" plus the label word.
                                model.setTxt(resultObject.getString("tagCount")+ getResources().getString(R.string.text_label));
                                list.add(model);
                            }
                            // A full page keeps paging on; a short page stops it. For example, 18
                            // items allow another request, while 5 items end paging. With a total
                            // that is an exact multiple of 18, one more request is made, and it
                            // returns fewer items or none.
                            if(pageSize == list.size()){
                                gridView.onFinishLoading(true, list);
                            }else{
                                gridView.onFinishLoading(false, list);
                            }
                        } else {
                            gridView.onFinishLoading(false, null);
                            if(gridView.getAdapter().getCount() == 0){
                                defaultBg.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        gridView.onFinishLoading(false, null);
                        if(gridView.getAdapter().getCount() == 0){
                            defaultBg.setVisibility(View.VISIBLE);
                        }
                        // Server-reported errors end the load and show the server's own message.
                        ToastUtil.showMessage(VideoManageActivity.this, error.getString("errorMessage"));
                    }
                } catch (JSONException e) {
                    // A missing or mistyped JSON field ends the load like an empty result, with a
                    // generic failure message.
                    e.printStackTrace();
                    gridView.onFinishLoading(false, null);
                    if(gridView.getAdapter().getCount() == 0){
                        defaultBg.setVisibility(View.VISIBLE);
                    }
                    ToastUtil.showMessage(VideoManageActivity.this, getResources().getString(R.string.request_fail));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Network or HTTP failure ends the load for the requesting grid and may show the
                // empty-state view.
                gridView.onFinishLoading(false, null);
                if(gridView.getAdapter().getCount() == 0){
                    defaultBg.setVisibility(View.VISIBLE);
                }
                ToastUtil.showMessage(VideoManageActivity.this, getResources().getString(R.string.net_error_reload));
            }

        });
	}
	/**
	 * Queries a different endpoint with the given params as they are, adds no paging fields, and
	 * always fills the image grid field, reading src for every item.
	 */
	private void search(RequestParams params){
		String url = Constant.API_URL() + "ls_toFindPicture.do";
        MyApp.getInstance().getHttpClient().get(this, url, params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    JSONObject error = response.getJSONObject("error");
                    if (error.getInt("errorID") == 0) {
                        JSONArray result = response.getJSONArray("result");
                        if (result.length() > 0) {
                            JSONArray resultMap = result.getJSONObject(0).getJSONArray("resultMap");
                            List<PictureModel> list = new ArrayList<PictureModel>();
                            for(int i = 0 ; i < resultMap.length() ; i++){
                                JSONObject resultObject = resultMap.getJSONObject(i);
                                PictureModel model = new PictureModel();
                                model.setId(resultObject.getString("id"));
                                model.setSrc(resultObject.getString("src"));
                                // The caption suffix here is a literal string rather than the
                                // localized resource used in getData.
                                model.setTxt(resultObject.getString("tagCount")+"个标签");
                                list.add(model);
                            }
                            if(pageSize == list.size()){
                                gridView.onFinishLoading(true, list);
                            }else{
                                gridView.onFinishLoading(false, list);
                            }
                        } else {
                            gridView.onFinishLoading(false, null);
                        }
                    } else {
                        gridView.onFinishLoading(false, null);
                        ToastUtil.showMessage(VideoManageActivity.this, error.getString("errorMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    gridView.onFinishLoading(false, null);
                    ToastUtil.showMessage(VideoManageActivity.this, getResources().getString(R.string.request_fail));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                gridView.onFinishLoading(false, null);
                ToastUtil.showMessage(VideoManageActivity.this, getResources().getString(R.string.net_error_reload));
            }

        });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
        case R.id.btn_right:
            Intent intent = new Intent(VideoManageActivity.this,AddPictureActivity.class);
            // Tells the add screen which tab is active, 1 for images and 2 for videos.
            intent.putExtra("mediaType", mediaType);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            break;
        case R.id.picBtn:
            // Switching tabs only toggles visibility; each grid keeps its loaded items and page
            // counter, and no request is made.
            mediaType = 1;
            videoLine.setVisibility(View.GONE);
            videoGrid.setVisibility(View.GONE);
            imgLine.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.VISIBLE);
            break;
        case R.id.videoBtn:
            mediaType = 2;
            imgLine.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            videoLine.setVisibility(View.VISIBLE);
            videoGrid.setVisibility(View.VISIBLE);
            break;
        case R.id.audioBtn:
            ToastUtil.showMessage(VideoManageActivity.this, getResources().getString(R.string.in_development));
            break;
        case R.id.btn_more: // 筛选
            Intent intent1 = new Intent(VideoManageActivity.this, SelectLabelActivity.class);
            // The chosen labels return through onActivityResult under this request code.
            startActivityForResult(intent1, 3044);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            break;
		default:
			break;
		}
	}

    // 事件回调方法, 在主线程运行
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(AddPictureEvent event) {
        //清空数据,显示全部
        params = new RequestParams();
        // After an add, the filter is cleared and both tabs reload from page 1.
        imgPage = 0;
        // Same reset as a filter change, but with empty params, so both grids reload unfiltered.
        adapter = new PictureLabelAdapter();
        clear(gridView,adapter);
        videoPage = 0;
        videoAdapter = new PictureLabelAdapter();
        clear(videoGrid, videoAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the bus would keep a reference to the destroyed activity and could still
        // deliver AddPictureEvent to it.
        EventBus.getDefault().unregister(this);
    }
}
