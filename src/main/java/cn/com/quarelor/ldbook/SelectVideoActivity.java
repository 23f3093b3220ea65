/*
 * Lets the user choose one MP4 video from shared storage. A CursorLoader queries MediaStore for
 * MP4 files, newest first. onLoadFinished turns each row into a VideoModel, groups the models by
 * parent folder, flattens them back into list, and posts a message so the grid refreshes on the
 * main thread. setValue records which row was chosen. On OK, a video longer than 180 seconds goes
 * to VideoTrimmerActivity first; the path that comes back, or the original path for a shorter
 * video, is returned in the "video" extra.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.activity.VideoTrimmerActivity;
import cn.com.quarelor.ldbook.adapter.VideoSelectAdapter;
import cn.com.quarelor.ldbook.model.VideoModel;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.spbook.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @说明 选择视频
 */
public class SelectVideoActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private GridView gridView;
    private View bg_default;
    /**
     * Read from the intent and exposed through getSelectMode; nothing else here reads it.
     */
    private int selectMode = 0 ;
    /**
     * Read from the intent and passed to the adapter.
     */
    private int pageType =0;

    private VideoSelectAdapter adapter;
    private ArrayList<VideoModel> list = new ArrayList<>();
    /**
     * Stays null until setValue runs; the OK button refuses with a toast while it is null.
     */
    private VideoModel videoModel = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video);

        ((TextView) findViewById(android.support.v4.R.id.title)).setText(getString(R.string.select_video));
        setLeftButton();
        setRightButton();
        initView();
    }
    private void initView(){
        pageType = getIntent().getIntExtra("pageType",0);
        selectMode = getIntent().getIntExtra("selectMode",0);
        gridView = (GridView) findViewById(R.id.gridView);
        // The click listener does nothing; the chosen row is recorded through setValue instead.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        adapter = new VideoSelectAdapter(this,list);
        adapter.setPageType(pageType);
        gridView.setAdapter(adapter);
        // Loader id 0 matches destroyLoader(0) in onDestroy. This activity receives the loader
        // callbacks.
        getLoaderManager().initLoader(0, null, this);
    }
    public void setLeftButton(){
        ImageView left_btn = (ImageView) findViewById(cn.com.quarelor.word.R.id.btn_left);
        left_btn.setImageResource(cn.com.quarelor.word.R.drawable.back);
        left_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }
    public void setRightButton(){
        Button btn_right = (Button) findViewById(cn.com.quarelor.word.R.id.btn_right);
        btn_right.setTextColor(getResources().getColor(cn.com.quarelor.oa.R.color.main_green));
        btn_right.setText(cn.com.quarelor.oa.R.string.ok);
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(videoModel==null){
                    ToastUtil.showMessage(SelectVideoActivity.this,"请选择视频");
                }else{
                    Intent intent = new Intent();
                    // Duration is in milliseconds, and integer division truncates it. For example,
                    // 181500 ms gives 181, which is over 180 and goes to the trimmer, while 180999
                    // ms gives 180 and is returned directly.
                    if(videoModel.getDuration()/1000>180){
                        intent.setClass(SelectVideoActivity.this,VideoTrimmerActivity.class);
                        intent.putExtra("videoPath",videoModel.getPath());
                        startActivityForResult(intent,100);
                    }else{
                        intent.putExtra("video",videoModel.getPath());
                        setResult(Activity.RESULT_OK,intent);
                        back();
                    }

                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked; the only request started here is the trimmer's request code
        // 100, whose result carries the trimmed path in "videoPath".
        if(resultCode== Activity.RESULT_OK){
            String path = data.getStringExtra("videoPath");
            Intent intent = new Intent();
            intent.putExtra("video",path);
            setResult(Activity.RESULT_OK,intent);
            back();
        }

    }

    private void back(){

        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    public int getSelectMode(){
        return this.selectMode;
    }

    /**
     * position indexes list, which matches the grid rows because the adapter is built over the
     * same list.
     */
    public void setValue(int position){
        this.videoModel = list.get(position);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri mVideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] proj = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_MODIFIED};
        // Only rows whose MIME type is video/mp4 are returned, ordered by DATE_MODIFIED
        // descending.
        CursorLoader cursorLoader = new CursorLoader(this, mVideoUri, proj,
                MediaStore.Video.Media.MIME_TYPE + "=?",
                new String[]{"video/mp4"}, MediaStore.Video.Media.DATE_MODIFIED + " desc");
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Groups the models by the absolute path of each video's parent folder.
        HashMap<String, List<VideoModel>> allPhotosTemp = new HashMap<>();
        while (cursor.moveToNext()) {
            int videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
            int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
            // If MediaStore reports a negative size, the file's length on disk is used instead.
            if (size < 0) {
                Log.e("dml", "this video size < 0 " + path);
                File f = new File(path);
                size = f.length();
            }
            String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
            // Rows with an empty display name are skipped entirely and never reach list.
            if (TextUtils.isEmpty(displayName)) {
                continue;
            }
            cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
            MediaStore.Video.Thumbnails.getThumbnail(
                    getContentResolver(), videoId,
                    MediaStore.Images.Thumbnails.MICRO_KIND, null);
            File file = new File(path);
            File parentFile = file.getParentFile();
            String parentPath = parentFile.getAbsolutePath();
            VideoModel model = new VideoModel();
            model.setPath(path);
            model.setDuration(duration);
            model.setTime(Utils.formatTime(duration));
            // Removes every literal ".mp4" in the name, case-sensitively, so "clip.mp4" becomes
            // "clip" but "clip.MP4" is unchanged.
            model.setName(displayName.replace(".mp4", ""));
            model.setSize(Utils.formetFileSize(size, 3));
            model.setFileName(new File(path).getName());
            if (allPhotosTemp.containsKey(parentPath)) {
                List<VideoModel> data = allPhotosTemp.get(parentPath);
                data.add(model);
            } else {
                List<VideoModel> data = new ArrayList<>();
                data.add(model);
                allPhotosTemp.put(parentPath, data);
            }
        }
        // Cleared first so a reload replaces the rows instead of adding duplicates.
        list.clear();
        // HashMap iteration order is unspecified, so folders come out in no fixed order. Within a
        // folder, the newest-first order from the query is kept.
        for (Map.Entry<String, List<VideoModel>> entry : allPhotosTemp.entrySet()) {
            list.addAll(entry.getValue());
        }

        // The refresh goes through the handler's message 0, which calls notifyDataSetChanged.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the MediaStore loader started in initView.
        getLoaderManager().destroyLoader(0);
    }

    /**
     * This no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread, so adapter updates run there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    adapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
