/*
 * Shows one picture with its tags, loads the tags already stored on the server, and lets the user
 * add tags picked in SelectLabelActivity (request code 3044) and remove tags reported by
 * RemoveTagEvent. The label list inside pictureTagModel and the tags shown in tagLayout are kept
 * in step by index. When pageType is 0, adds and removes change only that local list, and the
 * confirm button hands the edited model and its position back to the caller. In any other mode,
 * each change is sent to the server at once and AddPictureEvent is posted after it succeeds. The
 * activity listens on EventBus from onCreate until onDestroy, and a play button for VideoActivity
 * appears only when the picture has a video URL.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.event.AddPictureEvent;
import cn.com.quarelor.ldbook.event.RemoveTagEvent;
import cn.com.quarelor.ldbook.model.PictureTagModel;
import cn.com.quarelor.ldbook.model.SubLabelModel;
import cn.com.quarelor.ldbook.util.ShareUtils;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.spbook.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.next.tagview.TagContainerLayout;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.core.VideoActivity;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureDetailActivity extends BaseActivity implements View.OnClickListener {
    private SimpleDraweeView img;//图片
    private TextView add_label;//添加标签
    private TagContainerLayout tagLayout;//已添加的标签
    private PictureTagModel pictureTagModel;//图片具体内容
    private ImageView btn_video;//播放视频
    /**
     * Read from the intent only when pageType is 0, and returned unchanged with the result so the
     * caller can tell which picture was edited; it stays 0 in other modes.
     */
    private int position;//当前第几张图片
    /**
     * 0:加标签界面
     * 1：查看界面
     */
    private int pageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_detail);
        setLeftButton();

        // Registered before any tag can be removed, because removals reach this activity only as
        // RemoveTagEvent posts.
        EventBus.getDefault().register(this);
        pageType = getIntent().getIntExtra("pageType", 0);
        // The model must be present in the intent, since its URL and picId are read straight away
        // below.
        pictureTagModel = (PictureTagModel) getIntent().getSerializableExtra("model");
        if (pageType == 0) {
            position = getIntent().getIntExtra("position", 0);
            setRightButton();
        }
        img = (SimpleDraweeView) findViewById(R.id.image);
        add_label = (TextView) findViewById(R.id.add_label);
        tagLayout = (TagContainerLayout) findViewById(R.id.tagLayout);
        btn_video = (ImageView) findViewById(R.id.btn_video);
        add_label.setOnClickListener(this);
        // Every "/wekids/" in the API base, slashes included, is removed before the relative path
        // is appended. The path from getUrl() therefore has to supply the separator that was
        // stripped.
        img.setImageURI(Constant.API_URL().replace("/wekids/", "") + pictureTagModel.getUrl());
        // Runs in every mode. Because getData appends, any labels the intent's model already
        // carries stay in the list and the server's labels are added after them.
        getData();
        // A non-empty video URL switches the title text and shows a play button that builds its
        // URL the same way as the image.
        if (!TextUtils.isEmpty(pictureTagModel.getVideoUrl())) {
            TextView textView = ((TextView) findViewById(R.id.title));
            textView.setText(getResources().getString(R.string.add_video));
            btn_video.setVisibility(View.VISIBLE);
            btn_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PictureDetailActivity.this, VideoActivity.class);
                    intent.putExtra("video", false);
                    intent.putExtra("url", Constant.API_URL().replace("/wekids/", "") + pictureTagModel.getVideoUrl());
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
            });
        } else {
            ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.add_picture));
            btn_video.setVisibility(View.GONE);
        }
    }

    public void setLeftButton() {
        ImageView left_btn = (ImageView) findViewById(R.id.btn_left);
        left_btn.setImageResource(R.drawable.back);
        left_btn.setOnClickListener(this);
    }

    public void setRightButton() {
        Button btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setTextColor(getResources().getColor(cn.com.quarelor.oa.R.color.main_green));
        btn_right.setText(getResources().getString(R.string.confirm));
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setOnClickListener(this);
    }

    /**
     * Fetches the picture's stored tags and appends them to the model's label list. The language
     * is "zh_cn" when the stored preference is "zh_cn" or unset, and "zh_tw" for any other value.
     * Only the first element of "result" is read, and an empty result leaves both the list and the
     * layout untouched. Because it appends rather than replaces, a caller that reloads must clear
     * the list first, as addTag does.
     */
    private void getData() {
        String language = "zh_tw";
        if (ShareUtils.getString(MyApp.getAppContext(), "language", "zh_cn").equals("zh_cn")) {
            language = "zh_cn";
        }
        String url = Constant.API_URL() + "ls_toUpdateTag.do";
        RequestParams params = new RequestParams();
        params.put("teacherId", MyApp.getInstance().getAccount().getUserid());
        params.put("picId", pictureTagModel.getPicId());
        params.put("classId", MyApp.getInstance().getAccount().getClassId());
        params.put("fontType", language);
        MyApp.getInstance().getHttpClient().get(this, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    JSONObject error = response.getJSONObject("error");
                    if (error.getInt("errorID") == 0) {
                        JSONArray result = response.getJSONArray("result");
                        if (result.length() > 0) {
                            JSONObject object = result.getJSONObject(0);
                            // Six arrays are merged in this fixed order: students first and
                            // tagIdsAndNames last. tagLayout shows them in the same order, so a
                            // tag's index in the layout equals its index in the list. If any key
                            // is missing, getJSONArray throws and the request_fail toast is shown.
                            // Labels merged before the throw stay in the list but are never shown.
                            JSONArray stuIdsAndNames = object.getJSONArray("stuIdsAndNames");
                            Gson gson = new GsonBuilder().create();
                            pictureTagModel.getLabelList().addAll(gson.fromJson(stuIdsAndNames.toString().trim(), new TypeToken<List<SubLabelModel>>() {
                            }.getType()));

                            JSONArray nlzbIdAndNames = object.getJSONArray("nlzbIdAndNames");
                            pictureTagModel.getLabelList().addAll(gson.fromJson(nlzbIdAndNames.toString().trim(), new TypeToken<List<SubLabelModel>>() {
                            }.getType()));

                            JSONArray lcbIdAndNames = object.getJSONArray("lcbIdAndNames");
                            pictureTagModel.getLabelList().addAll(gson.fromJson(lcbIdAndNames.toString().trim(), new TypeToken<List<SubLabelModel>>() {
                            }.getType()));

                            JSONArray msIdAndNames = object.getJSONArray("msIdAndNames");
                            pictureTagModel.getLabelList().addAll(gson.fromJson(msIdAndNames.toString().trim(), new TypeToken<List<SubLabelModel>>() {
                            }.getType()));

                            JSONArray jrdtIdAndNames = object.getJSONArray("jrdtIdAndNames");
                            pictureTagModel.getLabelList().addAll(gson.fromJson(jrdtIdAndNames.toString().trim(), new TypeToken<List<SubLabelModel>>() {
                            }.getType()));

                            JSONArray tagIdsAndNames = object.getJSONArray("tagIdsAndNames");
                            pictureTagModel.getLabelList().addAll(gson.fromJson(tagIdsAndNames.toString().trim(), new TypeToken<List<SubLabelModel>>() {
                            }.getType()));
                            // The whole list is passed, so labels that were already in the model
                            // before this call are shown as well.
                            tagLayout.setTags(pictureTagModel.getLabelList());
                        }
                    } else {
                        ToastUtil.showMessage(PictureDetailActivity.this, error.getString("errorMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showMessage(PictureDetailActivity.this, getResources().getString(R.string.request_fail));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastUtil.showMessage(PictureDetailActivity.this, getResources().getString(R.string.net_error_reload));
            }
        });
    }


    /**
     * Sends the chosen labels to the server as a single string of "id@name," entries, each with a
     * trailing comma. For example, id 5 named A and id 7 named B give "5@A,7@B,", and an empty
     * list sends an empty string. On success the list is rebuilt from the server instead of merged
     * locally.
     */
    private void addTag(ArrayList<SubLabelModel> list) {
        String tagIdAndNames = "";
        for (int i = 0; i < list.size(); i++) {
            SubLabelModel labelModel = list.get(i);
            tagIdAndNames += (labelModel.getId() + "@" + labelModel.getName() + ",");
        }
        String url = Constant.API_URL() + "ls_addPictrueTags.do";
        RequestParams params = new RequestParams();
        params.put("picId", pictureTagModel.getPicId());
        params.put("tagIdAndNames", tagIdAndNames);
        MyApp.getInstance().getHttpClient().get(this, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    JSONObject error = response.getJSONObject("error");
                    if (error.getInt("errorID") == 0) {
                        // Both the list and the layout are cleared before getData, because getData
                        // appends. Without this step every existing tag would appear twice.
                        pictureTagModel.getLabelList().clear();
                        tagLayout.removeAllTags();
                        getData();
                        // Tells other subscribers that this picture's tags changed on the server.
                        EventBus.getDefault().post(new AddPictureEvent());
                    } else {
                        ToastUtil.showMessage(PictureDetailActivity.this, error.getString("errorMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showMessage(PictureDetailActivity.this, getResources().getString(R.string.request_fail));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastUtil.showMessage(PictureDetailActivity.this, getResources().getString(R.string.net_error_reload));
            }
        });

    }

    /**
     * Asks the server to drop the tag at this index in the label list. The list and the layout are
     * changed only after the server accepts, so a failed request leaves them matching. The
     * parameter is final so the callback can use the same index.
     */
    private void deleteTag(final int position) {
        String url = Constant.API_URL() + "ls_removeTagById2.do";
        RequestParams params = new RequestParams();
        params.put("picId", pictureTagModel.getPicId());
        params.put("picTagId", pictureTagModel.getLabelList().get(position).getId());
        MyApp.getInstance().getHttpClient().get(this, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    JSONObject error = response.getJSONObject("error");
                    if (error.getInt("errorID") == 0) {
                        // remove(int) drops by index, and the same index is then removed from
                        // tagLayout, which keeps the two aligned.
                        pictureTagModel.getLabelList().remove(position);
                        tagLayout.removeTag(position);
                        EventBus.getDefault().post(new AddPictureEvent());
                    } else {
                        ToastUtil.showMessage(PictureDetailActivity.this, error.getString("errorMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showMessage(PictureDetailActivity.this, getResources().getString(R.string.request_fail));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastUtil.showMessage(PictureDetailActivity.this, getResources().getString(R.string.net_error_reload));
            }
        });
    }

    //接收从SelectLabelActivity回传的数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick is ignored. Any other result code assumes data carries a "list" extra.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 3044:
                    ArrayList<SubLabelModel> temList = (ArrayList<SubLabelModel>) data.getSerializableExtra("list");
                    if (pageType == 0) {
                        // In edit mode the new tags are only added locally. They reach the caller
                        // through the confirm button and are not sent to the server here.
                        tagLayout.addTag(temList);
                        pictureTagModel.getLabelList().addAll(temList);
                    } else {
                        // Outside edit mode the tags go to the server, and the layout is refreshed
                        // by addTag's reload rather than added here.
                        addTag(temList);
                    }
                    break;
                default:
                    break;
            }
        }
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
            // This button exists only in edit mode (see setRightButton in onCreate). It returns
            // the edited model and the original position with RESULT_OK.
            case R.id.btn_right:
                Intent resultIntent = new Intent();
                resultIntent.putExtra("model", pictureTagModel);
                resultIntent.putExtra("position", position);
                setResult(RESULT_OK, resultIntent);
                back();
                break;
            // Opens the label picker with request code 3044, which onActivityResult matches.
            case R.id.add_label:
                Intent intent = new Intent(this, SelectLabelActivity.class);
                startActivityForResult(intent, 3044);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread because it touches views. The event's position indexes both the
     * label list and tagLayout.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(RemoveTagEvent event) {
        final int position = event.getPosition();
        // Edit mode removes locally right away. Otherwise nothing changes until the server
        // confirms the deletion in deleteTag.
        if (pageType == 0) {
            pictureTagModel.getLabelList().remove(position);
            tagLayout.removeTag(position);
        } else {
            deleteTag(position);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering removal events to an activity that has been
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
