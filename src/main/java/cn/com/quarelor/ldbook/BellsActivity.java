/*
 * Lets the user choose a ring sound and record a custom one. The list holds a built-in raw sound
 * and a custom row backed by a "bell" file under FileUtil's base path, and selecting a row
 * switches MediaPlayService to that source. Holding the record button opens a RecordingView popup,
 * and sliding the finger out above or left of the button marks the take as cancelled.
 * dismissListener then copies a kept, non-empty recording into the bell file. The class also
 * implements ConfigureTitleBar, which supplies a back icon and a title with no right item.
 */
package cn.com.quarelor.ldbook;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.adapter.BellsAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.RecordLoader;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.BellItem;
import cn.com.quarelor.ldbook.service.MediaPlayService;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.widget.RecordingView;
import cn.com.quarelor.spbook.R;

import java.io.File;

public class BellsActivity extends BaseActivity implements ConfigureTitleBar, View.OnTouchListener {
    private RecordingView recordingView;
    /**
     * This is true while the finger was inside the record button at the last touch event. false
     * means the finished recording is thrown away.
     */
    private boolean isSend;
    private BellsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bells);

        View popupWindow_view = getLayoutInflater().inflate(R.layout.recording_view, null, false);
        recordingView = new RecordingView(this, popupWindow_view, DisplayUtil.dip2px(150),
                DisplayUtil.dip2px(150), true);
        // The view is given dismissListener, which decides whether the finished recording becomes
        // the custom bell.
        recordingView.setListener(dismissListener);
        recordingView.setLoader(new RecordLoader(new Handler()));

        adapter = new BellsAdapter(this);
        ListView lv = (ListView) findViewById(R.id.detail_listview);
        // The custom row stores the value 1 in place of a raw resource id. Other code here tests
        // rawId == 1 to mean the recorded bell file.
        adapter.addItem(new BellItem(getResources().getString(R.string.default_str), R.raw.system));
        adapter.addItem(new BellItem(getResources().getString(R.string.zdy), 1));
        // The row whose id equals the bell id stored in MyApp starts selected. If no row matches,
        // none is selected.
        for (BellItem item : adapter.getAll()) {
            if (item.getRawId() == MyApp.getInstance().getBellID()) item.setSelect(true);
        }
        lv.setAdapter(adapter);
        UtilsHelper.getListViewSize(lv, this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the custom row while no bell file exists shows a toast and leaves the
                // current selection as it was.
                if (adapter.getItem(position).getRawId() == 1
                        && !adapter.getItem(position).isSelect()
                        && !new File(FileUtil.getBasePath().getAbsolutePath() + "/bell").exists()) {
                    Toast.makeText(BellsActivity.this, R.string.no_custom_bell, Toast.LENGTH_SHORT).show();
                    return;
                }
                // One pass over the rows selects the clicked row and clears every other one.
                // Clicking a row that is already selected returns early without a redraw.
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (i == position) {
                        if (adapter.getItem(position).isSelect()) {
                            return;
                        } else if (adapter.getItem(position).getRawId() == 1) {
                            File targetFile = new File(FileUtil.getBasePath().getAbsolutePath() + "/bell");
                            if (!targetFile.exists()) {
                                Toast.makeText(BellsActivity.this, R.string.no_custom_bell, Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                adapter.getItem(position).setSelect(true);
                                // changePath moves playback to the recorded file, while changeRaw
                                // below moves it to a raw resource id.
                                MediaPlayService.getInstance().changePath();
                            }
                        } else {
                            adapter.getItem(position).setSelect(true);
                            MediaPlayService.getInstance().changeRaw(adapter.getItem(position).getRawId());
                        }

                    } else {
                        if (adapter.getItem(i).isSelect()) adapter.getItem(i).setSelect(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.record_btn).setOnTouchListener(this);
    }

    @Override
    public BarItem getLeft() {
        BarItem item = new BarItem();
        item.drawable = cn.com.quarelor.word.R.drawable.back;
        return item;
    }

    @Override
    public String getBarTitle() {
        return getResources().getString(R.string.set_ring);
    }

    @Override
    public BarItem getRight() {
        return null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.record_btn:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Recording starts only when external storage is mounted. Otherwise the
                        // popup never appears and a toast explains why.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            // Any bell being previewed is stopped before recording starts.
                            MediaPlayService.getInstance().stopPlay();
                            isSend = true;
                            recordingView.showAtLocation((View) findViewById(R.id.chat_layout), Gravity.CENTER, 0, 0);
                        } else {
                            ToastUtil.showMessage(this, R.string.sdcard_not_avaliable);
                            return false;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Lifting or cancelling the touch closes the popup.
                        if (recordingView.isShowing()) {
                            recordingView.dismiss();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //判断手指是否移出控件
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            // Touch coordinates are relative to the button, so only moving off to
                            // the left or above counts as cancelling. For example, y = -20 gives
                            // cancel mode, while moving past the right or bottom edge does not.
                            if (event.getX() < 0 || event.getY() < 0) {
                                isSend = false;
                                recordingView.changRecordInfo(getString(R.string.cancel_record_up), true);
                            } else {
                                // isSend is set to true on each press and then updated on moves;
                                // it keeps the value from the last move.
                                isSend = true;
                                recordingView.changRecordInfo(getString(R.string.cancel_record_nor), false);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private View.OnClickListener dismissListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Recording is stopped first so the bundle describes a finished file.
            recordingView.stopRecording();
            Bundle bundle = recordingView.getRecordInfo();
            // A null bundle is reported as a recording that was too short.
            if (bundle == null) {
                Toast.makeText(BellsActivity.this,
                        getResources().getString(R.string.audio_short), Toast.LENGTH_SHORT)
                        .show();
            } else {
                File currentRecordFile = (File) bundle.getSerializable("record_file");
                if (currentRecordFile.length() == 0) {
                    Toast.makeText(BellsActivity.this,
                            getResources().getString(R.string.audio_author), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    int count = bundle.getInt("time_count");
                    // The recording is kept only when isSend is still true and time_count is above
                    // 0. A take with time_count 0 is deleted and shows the audio_short toast.
                    if (isSend) {
                        if (count > 0) {
                            // The target is the same "bell" file that the custom row checks for
                            // existence.
                            File targetFile = FileUtil.createFile("bell", FileUtil.getBasePath().getAbsolutePath());
                            FileUtil.toCopyFile121(currentRecordFile.getAbsolutePath(), targetFile.getAbsolutePath());
                            // If the custom row is currently selected, the player is pointed at
                            // the file again so the new recording takes effect.
                            for (BellItem item : adapter.getAll()){
                                if (item.getRawId() == 1 && item.isSelect()){
                                    MediaPlayService.getInstance().changePath();
                                }
                            }
                            ToastUtil.showMessage(BellsActivity.this, R.string.record_success);
                        } else {
                            Log.e("ChatActivity", "文件太短，删除文件是否成功：" + FileUtil.deleteFile(currentRecordFile));
                            Toast.makeText(BellsActivity.this,
                                    getResources().getString(R.string.audio_short),
                                    Toast.LENGTH_SHORT).show();
                        }
                        // The temporary recording is removed once its copy is in place.
                        FileUtil.deleteFile(currentRecordFile);
                    } else {
                        // A cancelled take is discarded without touching the bell file.
                        FileUtil.deleteFile(currentRecordFile);
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup is closed so it does not outlive the activity's window.
        if (recordingView != null) {
            recordingView.dismiss();
        }
    }
}
