/*
 * Shows the files shared in a group, loaded page by page over HTTP, and lets the user pick a local
 * file that is placed at the top of the list as a pending upload. onCreate reads the group row,
 * asks the push channel for the user's role in the group, and, when online, binds the views and
 * requests the first page with an empty time. The JSON handler fills the adapter, and scrolling to
 * the end requests the next page using the last row's time as a cursor. A 15-second timeout
 * runnable on the shared Handler is removed by the first response, a first-page failure, either
 * role event, or onDestroy. The role-success event reveals the list and gives admins and creators
 * admin rights in the adapter.
 */
package cn.com.quarelor.ldbook;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.adapter.GroupFileAdapter;
import cn.com.quarelor.ldbook.event.GetRoleFailedEvent;
import cn.com.quarelor.ldbook.event.GetRoleSuccessEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.NetworkUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.DownLoadMoreListView;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.oa.write.activity.ChooseFileActivity;
import cn.com.quarelor.spbook.R;

import com.koushikdutta.async.future.Future;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupFileActivity extends BaseActivity implements ConfigureTitleBar, View.OnClickListener {
    /**
     * Built once when the class is initialised, from MyApp's context resources, so that context
     * must already exist by then; each %s is filled by String.format.
     */
    private static final String FORMAT_NOTIFY = "[" + MyApp.getContext().getResources().getString(R.string.gg) + "]：" + MyApp.getContext().getResources().getString(R.string.from) + "%s" + MyApp.getContext().getResources().getString(R.string.dgxwj);
    private static final String FORMAT_TITLE = MyApp.getContext().getResources().getString(R.string.from) + "%s" + MyApp.getContext().getResources().getString(R.string.dgxwj);
    private static final String FORMAT_CONTENT = "%s" + MyApp.getContext().getResources().getString(R.string.share_le) + "%s" + MyApp.getContext().getResources().getString(R.string.file);

    /**
     * Group row from the "user" extra; its pid is the group id for the role request, file queries
     * and uploads, and its name goes to the adapter.
     */
    private TalkerRow target;

    private DownLoadMoreListView fileLV;
    private GroupFileAdapter groupSharingAdapter;

    private LinearLayout status;
    private TextView no_file;

    /**
     * Per-response copy of isFirst, taken before isFirst is cleared, so only an empty first page
     * shows the empty state.
     */
    private boolean first_fresh;
    /**
     * True while a first-page request (empty time) is outstanding; cleared by the first successful
     * response.
     */
    private boolean isFirst;
    private ImageView loadImgView;
    private Button reLoadButton;

    /**
     * Created in onCreate on the main thread; it carries the timeout runnable and is shared with
     * the adapter.
     */
    private Handler mHandler;

    Future<String> uploading = null;

    /**
     * Back icon behaves the same as the hardware back key.
     */
    @Override
    public BarItem getLeft() {
        BarItem item = new BarItem();
        item.drawable = cn.com.quarelor.word.R.drawable.back;
        item.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClick();
            }
        };
        return item;
    }

    @Override
    public String getBarTitle() {
        return MyApp.getContext().getResources().getString(R.string.group_share);
    }

    @Override
    public BarItem getRight() {
        BarItem item = new BarItem();
        item.drawable = R.drawable.group_upload;
        item.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFile();
            }
        };
        return item;
    }

    /**
     * The request body for the current user and this group is built on the caller thread; only the
     * push send runs on the app executor, off the main thread.
     */
    private void checkRole() {
        final byte[] dataBody = SendRequest.MobileGetRoleInGroup(MyApp.getInstance().getAccount().getUserid(), target.getPid());
        MyApp.getInstance().getExcutorService().submit(new Runnable() {
            @Override
            public void run() {
                PushSDK.getInstance().sendData(GroupFileActivity.this, dataBody);
            }
        });
    }

    /**
     * OK finishes the activity, because views were never initialised on this path.
     */
    private void showHasnoNetwork() {
        new TwDialogBuilder(this).setTitle(R.string.attention).setMessage(MyApp.getContext().getResources().getString(R.string.nonet)).setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                GroupFileActivity.this.finish();
            }
        }).create().show();
    }

    /**
     * Retry restarts from the first page with an empty time; cancel closes the screen.
     */
    private void showloadfaileddialog() {
        new TwDialogBuilder(this).setTitle(R.string.notice).setMessage(MyApp.getContext().getResources().getString(R.string.load_fail_retry)).setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                reLoadButton.setVisibility(View.GONE);
                requestData("");

            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                finish();

            }
        }).create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_list);
        // Registered before checkRole so that role events posted in reply can reach this instance.
        EventBus.getDefault().register(this);
        target = (TalkerRow) getIntent().getSerializableExtra("user");
        checkRole();

        mHandler = new Handler();

        // The adapter exists before the network check; initView attaches it to the list.
        groupSharingAdapter = new GroupFileAdapter(GroupFileActivity.this, mHandler, target.getName());
        // When offline, initView and requestData are skipped, so the view fields stay unset and
        // only the dialog is shown.
        if (!NetworkUtil.isNetworkConnected(GroupFileActivity.this)) {

            showHasnoNetwork();
        } else {
            initView();
            requestData("");
        }
    }

    /**
     * Fires 15 s after a first-page request unless a response, a first-page failure, a role event
     * or onDestroy removes it first.
     */
    private Runnable timeOut = new Runnable() {

        @Override
        public void run() {
            Toast.makeText(GroupFileActivity.this, MyApp.getContext().getResources().getString(R.string.load_fail), Toast.LENGTH_SHORT).show();
            loadImgView.setVisibility(View.GONE);
            reLoadButton.setVisibility(View.GONE);
        }
    };

    /**
     * An empty time means the first page, which sets isFirst, shows the spinner and arms the
     * timeout; a non-empty time is the createtime of the last loaded row, used as a paging cursor.
     */
    private void requestData(String time) {
        if (TextUtils.isEmpty(time)) {
            isFirst = true;
            loadImgView.setVisibility(View.VISIBLE);
            mHandler.postDelayed(timeOut, 15 * 1000);
        }
        // The one-argument URLEncoder.encode uses the platform default charset; every page reports
        // to the same groupSharingHandler.
        MyApp.getInstance().getHttpClient().get(MyApp.getInstance().getHttpBaseUrl() + String.format("file/files?groupid=%s&time=%s", target.getPid(), URLEncoder.encode(time)), groupSharingHandler);
    }

    private DownLoadMoreListView.DownOnLoadMoreListener loadListener = new DownLoadMoreListView.DownOnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            // The cursor is taken from the adapter's last row, i.e. the raw createtime stored by
            // setTime below.
            String lastTime = groupSharingAdapter.getLastRow();
            requestData(lastTime);
        }
    };

    private JsonHttpResponseHandler groupSharingHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int arg0, Header[] arg1, JSONObject jsonObject) {
            // Ends the list's loading-more state on every success, for the first page or a later
            // one.
            fileLV.onLoadMoreComplete();
            first_fresh = isFirst;
            if (isFirst) {
                isFirst = false;
                // The first page clears the adapter so that a retry does not duplicate rows.
                groupSharingAdapter.clear();
                mHandler.removeCallbacks(timeOut);
                loadImgView.setVisibility(View.GONE);
            }
            try {
                // Both a present and a true "success" flag are required; otherwise the
                // refresh_fail toast is shown.
                if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
                    if (jsonObject.has("data")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        int length = jsonArray.length();
                        // Only an empty first page shows the empty state; an empty later page
                        // simply runs the loop zero times.
                        if (length == 0 && first_fresh) {
                            first_fresh = false;
                            Toast.makeText(GroupFileActivity.this, MyApp.getContext().getResources().getString(R.string.nodata_le), Toast.LENGTH_SHORT).show();
                            status.setVisibility(View.VISIBLE);
                            no_file.setText(R.string.no_share_file);
                        } else {
                            // Each element is parsed on its own, so a malformed one is logged and
                            // skipped while the rest are still added.
                            for (int i = 0; i < length; i++) {

                                FileMsgItem fileItem = new FileMsgItem();
                                try {
                                    JSONObject itemObject = jsonArray.getJSONObject(i);

                                    // The raw createtime is kept as the paging cursor and also
                                    // formatted for display.
                                    String createTime = itemObject.getString("createtime");
                                    fileItem.setCreateTime(DateUtil.getDateTime(createTime));
                                    fileItem.setTime(createTime);

                                    // Download URL is the file base URL (index 0) plus "postdata/"
                                    // plus the server filepath.
                                    fileItem.setFileUri(MyApp.getInstance().getFileBaseUrl(0) + String.format("postdata/%s", itemObject.getString("filepath")));
                                    fileItem.setFileSize(itemObject.getLong("filesize"));
                                    fileItem.setSpeckId(itemObject.getString("userid"));
                                    fileItem.setFileName(itemObject.getString("filename"));
                                    fileItem.setFileId(itemObject.getString("fileid"));

                                    String fileName = fileItem.getFileName();
                                    // A file is treated as already local when one with the same
                                    // name exists in the download directory; size and file id are
                                    // not compared.
                                    String fileString = FileDownloadManager.getInstance().getBaseFile() + "/" + fileName;
                                    File file = new File(fileString);
                                    if (file.exists()) {

                                        fileItem.setDownload(2);// 已下载
                                    }
                                    fileItem.setMsg(fileItem.getFileName());
                                    groupSharingAdapter.addItem(fileItem);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Logger.e(e.getMessage());
                                }
                                // The adapter is refreshed after each item, not once after the
                                // loop.
                                groupSharingAdapter.notifyDataSetChanged();
                            }
                        }

                    } else {
                        ToastUtil.showMessage(GroupFileActivity.this, MyApp.getContext().getResources().getString(R.string.nodata));
                    }
                } else {
                    ToastUtil.showMessage(GroupFileActivity.this, GroupFileActivity.this.getResources().getString(R.string.refresh_fail));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
        }

        // Only a failed first page shows the reload button and cancels the timeout; a failed later
        // page just ends the loading-more state.
        public void onFailure(Throwable e) {
            if (isFirst) {
                reLoadButton.setVisibility(View.VISIBLE);
                mHandler.removeCallbacks(timeOut);
            }
            fileLV.onLoadMoreComplete();
        }
    };

    /**
     * The list starts hidden and becomes visible only through the role-success event; the loader
     * animation starts here.
     */
    private void initView() {
        status = (LinearLayout) findViewById(R.id.status);
        status.setVisibility(View.GONE);
        no_file = (TextView) findViewById(R.id.no_file);
        reLoadButton = (Button) findViewById(R.id.btn_refersh);
        reLoadButton.setVisibility(View.GONE);
        reLoadButton.setOnClickListener(this);
        fileLV = (DownLoadMoreListView) findViewById(R.id.list);
        fileLV.setVisibility(View.GONE);
        loadImgView = (ImageView) findViewById(cn.com.quarelor.word.R.id.image);
        AnimationDrawable anim = (AnimationDrawable) getResources().getDrawable(R.drawable.image_loader);
        loadImgView.setImageDrawable(anim);
        anim.start();
        fileLV.setOnLoadMoreListener(loadListener);
        fileLV.setAdapter(groupSharingAdapter);
    }

    /**
     * The chosen path comes back in onActivityResult under the "path" extra.
     */
    public void chooseFile() {
        Intent intent = new Intent(this, ChooseFileActivity.class);
        startActivityForResult(intent, 3025);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that carries data is handled as a chosen file, without checking the request
        // or result code.
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            String path = data.getStringExtra("path");
            File file = new File(path);

            // The size limit is checked before existence, so a file over MyApp.defaultLimitSize is
            // rejected with its own toast.
            if (file != null && file.length() > MyApp.defaultLimitSize) {
                // 附件文件大小达到限制
                ToastUtil.showMessage(this, R.string.file_size_limit_tip);
                return;
            }

            // A missing or zero-length file gives file_empty_err.
            if (file.exists() && file.length() != 0) {
                if (!UtilsHelper.haveInternet()) {
                    ToastUtil.showMessage(this, R.string.network_not_available);
                } else {
                    // Builds a pending-upload item of type 9 addressed to the group pid and spoken
                    // by the current user, with the current millisecond time as its id.
                    FileMsgItem item = new FileMsgItem();
                    item.setLocalFile(file.getAbsolutePath());
                    item.setMsg(file.getName());
                    item.setFileName(file.getName());
                    item.setUploadFlag(true);
                    item.setFileSize(file.length());
                    item.setType(9);
                    item.setSendTo(target.getPid());
                    item.setSpeckId(MyApp.getInstance().getAccount().getUserid());
                    item.setTime(DateUtil.formatTimes(Utils.getTrueTime(MyApp.getInstance().getCurrentTime())));
                    item.setId(System.currentTimeMillis());
                    // Inserted at the top, and the empty-state panel is hidden in case it was
                    // showing.
                    groupSharingAdapter.addItemFirst(item);
                    status.setVisibility(View.GONE);
                }
            } else {
                ToastUtil.showMessage(this, R.string.file_empty_err);
            }
        }
    }

    /**
     * The reload button restarts the first-page load with the spinner visible.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_refersh:
                reLoadButton.setVisibility(View.GONE);
                requestData("");
                loadImgView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the slide-right animation, and the key is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backClick();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backClick() {
        this.finish();
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Only the Admin and Creater roles turn on admin mode; other roles leave the adapter's flag
     * unchanged, but the list is still shown and the timeout cancelled.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(GetRoleSuccessEvent event) {
        Method.GroupRole eRole =  event.geteRole();
        if (Method.GroupRole.Admin == eRole || Method.GroupRole.Creater == eRole) {
            groupSharingAdapter.setAdmin(true);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fileLV.setVisibility(View.VISIBLE);
            }
        });
        mHandler.removeCallbacks(timeOut);
    }

    /**
     * A failed role lookup only cancels the timeout, so the list stays hidden.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(GetRoleFailedEvent event) {
        mHandler.removeCallbacks(timeOut);
    }

    /**
     * Unregisters from the event bus and drops any pending timeout so that neither acts on a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (timeOut != null) {
            mHandler.removeCallbacks(timeOut);
        }
    }
}
