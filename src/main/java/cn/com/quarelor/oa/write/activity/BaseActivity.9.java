package cn.com.quarelor.oa.write.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.AttachPopAdapter;
import cn.com.quarelor.oa.adapter.ListRecorddapter;
import cn.com.quarelor.oa.fragment.ShowImageFragment;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.RecordPlayerView;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.AttachDataListener;
import cn.com.quarelor.word.listener.AttachListener;
import cn.com.quarelor.word.listener.CombineListener;
import cn.com.quarelor.word.listener.NativeComponentAddInterf;
import cn.com.quarelor.word.listener.ReaderViewListener;
import cn.com.quarelor.word.shapes.AttachObject;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.AttachDowner;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.FileUtil;
import cn.com.quarelor.word.util.RecordUtil;
import cn.com.quarelor.word.util.ShapeCache;
import cn.com.quarelor.word.widget.MoveImageView;
import cn.com.quarelor.word.widget.RecordView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.apache.cordova.core.VideoActivity;
import org.apache.cordova.core.VideoRecordActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base screen for editing a document: checks required form fields, holds the attachment bar
 * (picture, recording, video) with its per-type counters, and lists, downloads and plays
 * attachments.
 */
public abstract class BaseActivity extends Activity implements CombineListener,
                                                              View.OnClickListener,
                                                              NativeComponentAddInterf,
                                                              AttachListener,
                                                              AttachDataListener {

	/**
	 * 当前按钮
	 */
	protected View				currentButton;
	
	/**
	 * 当前附件的储存目录
	 */
	protected String currentFolder;
    /**
     * 录音View
     */
    protected RecordView recordView;
    /**
     * 正文view
     */
    protected ReaderViewListener readerView;
    /**
     * 录音图层
     */
    protected FrameLayout recordLayout;
    
    private boolean isToAttac = false;
    
    private PopupWindow            mobilePopupWindow;
    
    /**正文页数**/
    protected int formPages = 1;
    
    
    /**
     * 附件类型
     */
    protected String uploadType;
    
    /**
     * 流程读写状态
     */
    protected String uploadState;
    
    /**
     * 表单是否由真表单生成
     */
    protected boolean trueFormFlag;

    /**
     * 附件列表对话框
     */
    private Dialog attacListdialog;

    private ListRecorddapter attachAdapter;

    private ListView attachlistView;

    protected String callHashId;

    private NativeComponent component;

    public String detailInfoJson;

    private MoveImageView picImageView;

    private RelativeLayout recordPlayerRl;

    private RecordPlayerView recordPlayerView;

    /**
     * 当前选中的附件
     */
    private AttachObject selectedAttach;

    /**
     * 检查必填项是否正确，如不正确，返回错误信息，如果正确，返回空
     * @return
     */
    protected String checkForms() {
    	// A page count of 0 is stored back as 1, so page 0 is always checked.
    	if(formPages == 0){
    		formPages = 1;
    	}
        ShapesHistory shapesHistory = null;

        String collumnName = null;
        
        /*
         * 表单由真表单生成
         */
        if(trueFormFlag){
        	// True-form validation runs first and wins: a non-empty btForm() result is returned at
        	// once, before the per-page component checks.
        	shapesHistory = ToolBox.getInstance().getShapeCache(getHashId()).get(0);
            if (shapesHistory != null) {
            	TrueFormShape trueFormShape = shapesHistory.getTrueFormShape();
            	if(trueFormShape != null){
                    collumnName = trueFormShape.btForm();
                    if(!TextUtils.isEmpty(collumnName))
                    	return collumnName;
            	}
            }
        }
        
        // Pages 0 to formPages-1 are scanned in order; a null page history is skipped. The column
        // name of the first empty required field is returned, and "" means every required field is
        // filled.
        for (int formpage = 0; formpage < formPages; formpage++) {
            shapesHistory = ToolBox.getInstance().getShapeCache(getHashId()).get(formpage);
            if (shapesHistory != null) {
                List<NativeComponent> cmps = shapesHistory.getComponentShapes();

                for (NativeComponent nc : cmps) {
                    /*
                     * 检验除必填意见外的必填项
                     */
                    if ("1".equals(nc.getIsbt()) && !"pad_comment_must".equals(nc.getName())) {
                        if (TextUtils.isEmpty(nc.getValue())) {
                            collumnName = nc.getCollumnName();
                            return collumnName;
                        }
                    }
                }
            }
        }

        return "";
    }

    /**
     * Returns "" when nothing is missing, otherwise oa_empty_msg. With wfn_isremind set to "1",
     * any shape at all is required. Otherwise handwriting is required only if page 0 or page 1
     * holds a pad_comment_must component.
     */
    protected String warningMsg() {
        String msg = "";

        if (MyApplication.getCurrentHandler(callHashId).containsKey("wfn_isremind")
                && "1".equals(MyApplication.getCurrentHandler(callHashId)
                        .get("wfn_isremind"))) {
            // This branch looks up the cache by this activity's hashCode() string, not by
            // getHashId(). A missing cache counts as empty.
            if (ToolBox.getInstance().getShapeCache(String.valueOf(hashCode())) != null) {

                final ShapeCache cache = ToolBox.getInstance().getShapeCache(String.valueOf(hashCode()));
                int size = 0;
                Map<String, ShapesHistory> caches = cache.findAll();
                for (ShapesHistory history : caches.values()) {
                    if (history != null) {
                        size += history.getShapes().size();
                    }
                }
                // size adds up shapes over every cached page, so one stroke on any page is enough.
                if (size == 0) {
                    return getString(R.string.oa_empty_msg);
                }
            } else {
                return getString(R.string.oa_empty_msg);
            }
        } else {

            List<NativeComponent> cmps = ToolBox.getInstance().getShapeCache(getHashId()).get(0)
                    .getComponentShapes();
            for (NativeComponent nc : cmps) {
                /*
                 * 必填意见时，需有手写内容
                 */
                if ("pad_comment_must".equals(nc.getName())) {
                    // The handwriting count covers all pages, not only the page that holds the
                    // comment component.
                    final ShapeCache cache = ToolBox.getInstance().getShapeCache(getHashId());
                    int size = 0;
                    Map<String, ShapesHistory> caches = cache.findAll();
                    for (ShapesHistory history : caches.values()) {
                        if (history != null) {
                            size += history.getShapes().size();
                        }
                    }
                    if (size == 0) {
                        return getString(R.string.oa_empty_msg);
                    }
                }
            }

            // Page 1 is checked only when the cache holds more than one page, so get(1) is never
            // called on a single-page cache.
            if (ToolBox.getInstance().getShapeCache(getHashId()).getSize() > 1) {
                cmps = ToolBox.getInstance().getShapeCache(getHashId()).get(1)
                        .getComponentShapes();
                for (NativeComponent nc : cmps) {
                    /*
                     * 必填意见时，需有手写内容
                     */
                    if ("pad_comment_must".equals(nc.getName())) {
                        final ShapeCache cache = ToolBox.getInstance().getShapeCache(
                                getHashId());
                        int size = 0;
                        Map<String, ShapesHistory> caches = cache.findAll();
                        for (ShapesHistory history : caches.values()) {
                            if (history != null) {
                                size += history.getShapes().size();
                            }
                        }
                        if (size == 0) {
                            return getString(R.string.oa_empty_msg);
                        }

                    }
                }
            }
        }
        return msg;
    }

    /**
     * ====================录音、录制视频、添加图片 toolbar= 开始 ====================
     * */
    /**
     * 创建附加条细节view
     */
    private void createMobileSetPopWindow() {
        // The popup is 85 dp wide, converted to pixels, and as tall as its content.
        int pwWidth = DisplayUtil.convertDIP2PX(85);
        mobilePopupWindow = new PopupWindow(getLayoutInflater().inflate(R.layout.word_attach_pop, null),
                pwWidth, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        View contentView = mobilePopupWindow.getContentView();
        ListView listView = (ListView) contentView.findViewById(R.id.listView);
        final String[] attachNames = getResources().getStringArray(R.array.oa_attachment);
        List<String> array = Arrays.asList(attachNames);
        final AttachPopAdapter adapter = new AttachPopAdapter(this);
        adapter.addAll(array);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                String type = (String) adapter.getItem(position);
                // The choice is matched by text against the oa_attachment array order: entry 0
                // opens a picture, entry 1 starts a recording, anything else starts a video.
                // Reordering that array changes which action runs.
                if (attachNames[0].equals(type)) {
                    toolBarPic();
                } else if (attachNames[1].equals(type)) {
                    takeRecord();
                } else {
                    takeVideo();
                }
                mobilePopupWindow.dismiss();
            }
        });

    }

    private void takeRecord() {
        // Only one recording runs at a time. A visible RecordView means recording is in progress.
        if (recordView != null && recordView.getVisibility() == View.VISIBLE) {
            Toast.makeText(BaseActivity.this, R.string.oa_recording, Toast.LENGTH_SHORT).show();
        } else {
            // A leftover hidden bar is removed and replaced, so the layout never holds two.
            if (recordView != null) {
                // 移除前面的录音条
                recordLayout.removeView(recordView);
                recordView = null;
            }
            recordView = new RecordView(this);
            recordView.setRecordListener(recordListener);
            recordView.initRecord();
            recordLayout.addView(recordView);
            // 传递文件的名字
            recordView.setFileName(new Date().getTime() + ".amr");
            recordView.setVisibility(View.VISIBLE);
        }
    }

    private void takeVideo() {
        // Marked before launching the recorder; its result comes back under request code 3025.
        isToAttac = true;
        /** 录制视频时，视频储存文件夹 */
        String folderPath = RecordUtil.getRecordBasePath(currentFolder).getAbsolutePath();
        Intent intent = new Intent(this, VideoRecordActivity.class);
        intent.putExtra("folderPath", folderPath);
        startActivityForResult(intent, 3025);
    }

    /**
     * Converts a media duration to m:ss. For example, 125000 ms gives 2:05 and 605000 ms gives
     * 10:05. Minutes are not padded. Any failure to open or prepare the file gives "00:00".
     */
    private String getMediaFileTime(String filePath) {
        String showTime = "";
        MediaPlayer mplayer = new MediaPlayer();
        try {
            mplayer.setDataSource(filePath);
            mplayer.prepare();
            int time = mplayer.getDuration();
            mplayer.release();
            int timeseconds = time / 1000;
            int timeMinute = timeseconds / 60;
            int timeSec = timeseconds % 60;
            String timesecond;
            if (timeSec < 10) {
                timesecond = "0" + timeSec;
            } else {
                timesecond = timeSec + "";
            }

            showTime = timeMinute + ":" + timesecond;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                showTime = "00:00";
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return showTime;
    }

    private void addAttach(AttachObject object) {
        // The attachment is stored in the cache first, then the on-screen counters are updated.
        ToolBox.getInstance().getShapeCache(getHashId()).addResource(object);
        addAttachOfContainer(object);
    }
    
    /**
     * Counters are kept as label text. Empty text counts as 0. mp4 counts as video, mp3 and amr as
     * voice, and every other type as a picture.
     */
    private void addAttachOfContainer(AttachObject attach){
    	TextView vioceNum = (TextView) findViewById(R.id.voice_num);
        TextView videoNum = (TextView) findViewById(R.id.video_num);
        TextView picNum = (TextView) findViewById(R.id.pic_num);
        // 设置附件父view显示
        ((View) videoNum.getParent()).setVisibility(View.VISIBLE);
        ((View) picNum.getParent()).setVisibility(View.VISIBLE);

        int voice = 0;
        if (TextUtils.isEmpty(vioceNum.getText().toString())) {
            voice = 0;
        } else {
            // parseInt needs numeric text. These labels are only ever set to a number or to "".
            voice = Integer.parseInt(vioceNum.getText().toString());
        }

        int video = 0;
        if (TextUtils.isEmpty(videoNum.getText().toString())) {
            video = 0;
        } else {
            video = Integer.parseInt(videoNum.getText().toString());
        }

        int pic = 0;
        if (TextUtils.isEmpty(picNum.getText().toString())) {
            pic = 0;
        } else {
            pic = Integer.parseInt(picNum.getText().toString());
        }

        if ("mp4".equals(attach.getFiletype())) {
            video++;
            videoNum.setText(video + "");
        } else if ("mp3".equals(attach.getFiletype()) || "amr".equals(attach.getFiletype())) {
            voice++;
            vioceNum.setText(voice + "");
        } else {
            pic++;
            picNum.setText(pic + "");
        }
    }

    /** 展示附件列表 */
    private void showAttachList() {
        // A new dialog and adapter are built on each call; recordStop and the download callbacks
        // use the most recent ones.
        attacListdialog = new Dialog(this, R.style.oa_IgDialog);
        List<AttachObject> attachList = ToolBox.getInstance().getShapeCache(getHashId())
                .getAttachs();
        attachAdapter = new ListRecorddapter(this, attachList);
        attacListdialog.setContentView(R.layout.word_attach_list_dialog);
        recordPlayerRl = (RelativeLayout) attacListdialog.findViewById(R.id.record_player);
        Window dialogWindow = attacListdialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.word_dialog_show);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Anchored at the bottom, as wide as the screen, and without dimming the screen behind.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        layoutParams.width = Utils.getScreenWidth(this);
        dialogWindow.setAttributes(layoutParams);
        attachlistView = (ListView) attacListdialog.findViewById(R.id.attach_list);
        attachlistView.setAdapter(attachAdapter);
        // Closing the list stops any audio playing in the embedded player bar.
        attacListdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                if (recordPlayerRl.getVisibility() == View.VISIBLE && recordPlayerView != null) {
                    recordPlayerView.PlayerViewDismiss();
                }
            }
        });
        attacListdialog.show();
    }

    /**
     * -1 clears the highlighted row. This needs showAttachList to have run first, or the adapter
     * and list are null.
     */
    public void recordStop() {
        attachAdapter.setItemSelectedNum(-1);
        attachAdapter.notifyDataSetChanged();
        attachlistView.invalidate();
    }

    /**
     * Not yet downloaded: download, then play. Downloaded or local: play at once. An attachment
     * still downloading is ignored. Downloading needs a network connection.
     */
    public void attachSetected(final AttachObject attach) {
        selectedAttach = attach;
        if (selectedAttach.getFlagType() == AttachObject.FLAG_TYPE.NOT_DOWN) {
            if (Utils.isNetworkAvailable(this)) {
                AttachDowner.downloadAttach(new AttachDowner.AttachDownerListener() {

                    @Override
                    public void attachDownFinish(boolean isSuccessed, String filePath) {
                        if (isSuccessed) {
                            selectedAttach.setFlagType(AttachObject.FLAG_TYPE.DOWNED);
                            selectedAttach.setFilepath(filePath);
                            // Another item may have been selected while downloading. The file
                            // plays only if the selection still has the same file time and the
                            // list is still open.
                            if (attach.getFiletime().equals(selectedAttach.getFiletime())
                                    && attacListdialog.isShowing()) {
                                playMedia(attach);
                            }

                        } else {
                            selectedAttach.setFlagType(AttachObject.FLAG_TYPE.NOT_DOWN);
                            Toast.makeText(
                                    BaseActivity.this,
                                    selectedAttach.getFilename()
                                            + getString(R.string.oa_download_error),
                                    Toast.LENGTH_SHORT).show();
                        }
                        // The list is refreshed after both success and failure so the row shows
                        // its new state.
                        attachAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void attachDownBegin() {
                        // DOWNING marks the row as busy, so further taps on it do nothing until
                        // the download ends.
                        selectedAttach.setFlagType(AttachObject.FLAG_TYPE.DOWNING);
                        attachAdapter.notifyDataSetChanged();
                    }
                }, selectedAttach,
                        RecordUtil.getRecordBasePath(currentFolder).getAbsolutePath());

            } else {
                Toast.makeText(this, R.string.oa_check_network, Toast.LENGTH_SHORT).show();
            }

        } else if (selectedAttach.getFlagType() == AttachObject.FLAG_TYPE.DOWNED
                || selectedAttach.getFlagType() == AttachObject.FLAG_TYPE.LOCAL) {
            playMedia(attach);
        }
    }

    /**
     * This works on selectedAttach, not on the parameter. Video opens VideoActivity, audio plays
     * in the list's player bar, and anything else opens as an image.
     */
    private void playMedia(AttachObject attach) {
        if ("mp4".equals(selectedAttach.getFiletype())) {
            Intent it = new Intent(this, VideoActivity.class);
            it.putExtra("video", true);
            it.putExtra("url", selectedAttach.getFilepath());
            startActivity(it);
        } else if ("mp3".equals(selectedAttach.getFiletype())
                || "amr".equals(selectedAttach.getFiletype())) {
            // A player shown on screen is reused, so tapping another recording switches tracks in
            // the same bar. A hidden bar gets a new player.
            if (recordPlayerView == null || recordPlayerRl.getVisibility() == View.GONE) {
                recordPlayerView = new RecordPlayerView(this, recordPlayerRl);
            }
            if (recordPlayerRl.getVisibility() == View.GONE) {
                recordPlayerRl.setAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.word_push_up_in));
                recordPlayerRl.setVisibility(View.VISIBLE);
            }
            recordPlayerView.playRecord(selectedAttach);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("imgUrl", selectedAttach.getFilepath());
            FragmentUtil
                    .navigateToInNewActivity(this, ShowImageFragment.class, bundle);
        }
    }

    /**
     * 删除附件
     * 
     * @param attach
     **/
    public void deleteAttach(AttachObject attach) {
        // 缓存删除
        ToolBox.getInstance().getShapeCache(getHashId()).delResource(attach);
        // 附件控制条的修改
        TextView vioceNum = (TextView) findViewById(R.id.voice_num);
        TextView videoNum = (TextView) findViewById(R.id.video_num);
        TextView picNum = (TextView) findViewById(R.id.pic_num);
        int voice = 0;
        if (TextUtils.isEmpty(vioceNum.getText().toString())) {
            voice = 0;
        } else {
            voice = Integer.parseInt(vioceNum.getText().toString());
        }
        int video = 0;
        if (TextUtils.isEmpty(videoNum.getText().toString())) {
            video = 0;
        } else {
            video = Integer.parseInt(videoNum.getText().toString());
        }
        int pic = 0;
        if (TextUtils.isEmpty(picNum.getText().toString())) {
            pic = 0;
        } else {
            pic = Integer.parseInt(picNum.getText().toString());
        }

        // Deletion mirrors addAttachOfContainer: the cache entry is removed, then the matching
        // counter goes down by one.
        if ("mp4".equals(attach.getFiletype())) { // 视频
            video--;
            // A count of zero or less shows as empty text, which the counter parsing reads back as
            // 0.
            if (video > 0) {
                videoNum.setText(video + "");
            } else {
                videoNum.setText("");
            }
        } else if ("mp3".equals(attach.getFiletype()) || "amr".equals(attach.getFiletype())) { // 语音
            voice--;
            if (voice > 0) {
                vioceNum.setText(voice + "");
            } else {
                vioceNum.setText("");
            }
        } else { // 图片
            // Removing a picture also deletes the body page named by its filepage, which must be
            // numeric. The local file is deleted for every type.
            pic--;
            if (pic > 0) {
                picNum.setText(pic + "");
            } else {
                picNum.setText("");
            }
            // 删除正文图片
            readerView.deletePage(Integer.parseInt(attach.getFilepage()));
        }
        // 删除本地文件
        FileUtil.deleteFile(attach.getFilepath());
    }
    private String getProcessId() {
        return (String) MyApplication.getCurrentHandler(callHashId).get("processesid");
    }

    /**
     * Builds the upload request from the current handler map. chatId and chatType are added only
     * when userIds is non-empty, and isSmsRemind defaults to "0". On a JSONException the partly
     * filled object is still returned.
     */
    private JSONObject getRequestUploadJson(ArrayList<String> userIds, int type) {
        JSONObject resuletResult = null;
        Map<String, String> handlePerson = MyApplication.getCurrentHandler(callHashId);
        resuletResult = new JSONObject();
        try {
            resuletResult.put("userId", handlePerson.get("userid"));
            resuletResult.put("processId", handlePerson.get("processesid"));
            resuletResult.put("instanceId", handlePerson.get("instanceId"));
            resuletResult.put("oldformId", handlePerson.get("formId"));
            if(userIds != null && userIds.size() > 0) {
                JSONArray object = new JSONArray();
                for (String id : userIds) {
                    object.put(id);
                }
                resuletResult.put("chatId", object);//要提交给的人（多人）
                resuletResult.put("chatType", type);//多人或者多个人
            }
            resuletResult.put("formId", handlePerson.get("formId"));
            resuletResult.put("workFlowId", handlePerson.get("workflowId"));
            resuletResult.put("itemId", handlePerson.get("itemId"));
            resuletResult.put("nodeId", handlePerson.get("nodeId"));
            resuletResult.put("nextNodeId", "");
            resuletResult.put("m_userIds", "");
            resuletResult.put("c_userIds", "");
            resuletResult.put("operate", "1");
            resuletResult.put("isSmsRemind", handlePerson.containsKey("isSmsRemind")?handlePerson.get("isSmsRemind"):"0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resuletResult;
    }


    /**
     * Starts from the "other" object inside detailInfoJson. Returns null when that text can't be
     * parsed or has no "other" object.
     */
    private JSONObject getRequestUploadOtherJson() {
        JSONObject resuletResult = null;
        try {
            resuletResult = new JSONObject(detailInfoJson).getJSONObject("other");
            resuletResult.put("userid", MyOAApp.getInstance().getAccount().getUserId());
            resuletResult.put("type", uploadType);
            resuletResult.put("state", uploadState);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resuletResult;
    }


    @Override
    public int currentTabId() {
        // currentButton must already be set, or this call fails.
        return currentButton.getId();
    }

    @Override
    public boolean showImage() {
        // True while the picture viewer is on screen.
        return picImageView.getVisibility() == View.VISIBLE;
    }

    @Override
    public View getParentView() {
        return findViewById(R.id.activity_main_layout);
    }

}
