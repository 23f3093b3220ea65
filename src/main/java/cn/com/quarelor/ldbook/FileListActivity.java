/*
 * Lists file attachments exchanged with one user, paging through the push channel. onCreate
 * registers the activity as AutostartServer.fileListener and, when a network is available, asks
 * for the first page with requestData(0). Replies come back through the FileRoamListener
 * callbacks, which run their work via runOnUiThread. The first request arms a 15-second timeOut
 * and a progress dialog, both cancelled by the first reply or failure. Later pages are requested
 * from the list's load-more hook with the last row's time, and isFirst decides whether a reply
 * replaces the list or appends to it.
 */
package cn.com.quarelor.ldbook;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.quarelor.ldbook.adapter.FileListAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.listener.FileRoamListener;
import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.push.AutostartServer;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.util.NetworkUtil;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.DownLoadMoreListView;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.spbook.R;

import java.io.File;

public class FileListActivity extends BaseActivity implements
        ConfigureTitleBar, View.OnClickListener, FileRoamListener {
    private DownLoadMoreListView fileLV;
    private LinearLayout nofileTV;
    private Button reLoadButton;
    private ImageView loadImgView;
    private FileListAdapter fileAdapter;
    /**
     * Read from the intent. When it equals myId, the user's device file messages are requested
     * instead of messages exchanged with another user.
     */
    private String targetId;
    private String myId;
    private Handler mHandler;
    /**
     * True from a requestData(0) call until the first success callback clears it. While true, a
     * success resets the adapter and a failure shows the reload button instead of only stopping
     * the load-more footer.
     */
    private boolean isFirst;
    /**
     * Total reported by the latest reply. Load-more stops once the adapter holds this many items.
     */
    private int totalFile;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static listener only if it still points at this instance, so another
        // FileListActivity that registered itself later stays hooked.
        if (AutostartServer.fileListener == this)
            AutostartServer.fileListener = null;
        // Drops a pending timeOut so it cannot open a dialog on a destroyed activity.
        if (timeOut != null)
            mHandler.removeCallbacks(timeOut);
    }

    @Override
    public BarItem getLeft() {
        BarItem lItem = new BarItem();
        lItem.drawable = cn.com.quarelor.word.R.drawable.back;
        lItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                backClick();
            }
        };
        return lItem;
    }

    @Override
    public String getBarTitle() {
        return getResources().getString(R.string.lwwj);
    }

    @Override
    public BarItem getRight() {
        return null;
    }

    /**
     * OK simply finishes. On this path initView and requestData never run, so the list is never
     * bound.
     */
    private void showHasnoNetwork() {
        new TwDialogBuilder(FileListActivity.this)
                .setTitle(R.string.notice)
                .setMessage(getResources().getString(R.string.nonet))
                .setPositiveButton(cn.com.quarelor.oa.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                            }
                        }).create().show();

    }

    NameKeyStorage nks = new NameKeyStorage();

    /**
     * Key under which nks records whether this screen is in front. It is true after onResume and
     * false after the window detaches.
     */
    public static final String ISUPDATE = "ISUPDATEISUPDATEISUPDATE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_list);
        AutostartServer.fileListener = this;
        mHandler = new Handler();
        targetId = getIntent().getStringExtra("targetId");
        myId = MyApp.getInstance().getAccount().getUserid();
        fileAdapter = new FileListAdapter(this);
        fileAdapter.setShowSubFlag(mHandler, getIntent().getStringExtra(
                "targetName"));
        // Without a connection neither the views nor the first request are set up.
        if (!NetworkUtil.isNetworkConnected(this)) {
            showHasnoNetwork();
        } else {
            initView();
            requestData(0);
        }
    }

    private void initView() {
        reLoadButton = (Button) findViewById(R.id.btn_refersh);
        reLoadButton.setVisibility(View.GONE);
        reLoadButton.setOnClickListener(this);

        fileLV = (DownLoadMoreListView) findViewById(R.id.list);
        loadImgView = (ImageView) findViewById(cn.com.quarelor.word.R.id.image);
        AnimationDrawable anim = (AnimationDrawable) getResources()
                .getDrawable(R.drawable.image_loader);
        loadImgView.setImageDrawable(anim);

        // The loader animation is started but the view is hidden at once. No shown path makes it
        // visible again.
        anim.start();
        loadImgView.setVisibility(View.GONE);

        fileLV.setOnLoadMoreListener(loadListener);
        fileLV.setAdapter(fileAdapter);

        nofileTV = (LinearLayout) findViewById(R.id.status);
        nofileTV.setVisibility(View.GONE);
    }

    /**
     * Compares the reported total with the adapter's count. For example, with totalFile 20 and 15
     * items, it requests the page after the last row's time. At 20 of 20 it shows a toast and
     * closes the footer instead.
     */
    private DownLoadMoreListView.DownOnLoadMoreListener loadListener = new DownLoadMoreListView.DownOnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (totalFile == fileAdapter.getCount()) {
                Toast.makeText(FileListActivity.this,
                        getResources().getString(R.string.nodata_le),
                        Toast.LENGTH_SHORT).show();
                fileLV.onLoadMoreComplete();
            } else {
                // getLastRow's value is passed as startDate. A nonzero value keeps isFirst
                // unchanged and arms no timeout, while 0 would be handled as a fresh first page.
                long lastTime = fileAdapter.getLastRow();
                requestData(lastTime);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refersh:
                // Retries the first page, which re-arms the timeout and progress dialog.
                reLoadButton.setVisibility(View.GONE);
                requestData(0);
                loadImgView.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // backClick finishes the activity, then the key event still goes on to the superclass.
            backClick();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backClick() {
        // Dismisses the dialog, cancels the timeout and clears the static listener before
        // finishing, so nothing from this screen fires after it closes.
        dismissProgressDialog();
        mHandler.removeCallbacks(timeOut);
        AutostartServer.fileListener = null;
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Runs 15 s after a first-page request unless a first reply or failure removed it. It closes
     * the progress dialog and offers a retry dialog.
     */
    private Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            dismissProgressDialog();
            showloadfaileddialog();
            loadImgView.setVisibility(View.GONE);
            reLoadButton.setVisibility(View.GONE);
        }
    };

    private void showloadfaileddialog() {
        // OK requests the first page again. Cancel closes the screen.
        new TwDialogBuilder(FileListActivity.this)
                .setTitle(R.string.notice)
                // 标题
                .setMessage(getResources().getString(R.string.load_fail))
                // 内容

                .setPositiveButton(cn.com.quarelor.oa.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                reLoadButton.setVisibility(View.GONE);
                                loadImgView.setVisibility(View.GONE);
                                requestData(0); // 加载数据
                            }
                        }).setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        finish(); // 取消则关闭窗口
                    }
                }).create().show();

    }

    /**
     * A startDate of 0 marks a first-page request. That sets isFirst, arms timeOut and shows the
     * progress dialog. Any other value fetches the page that follows that time. Every request asks
     * for 15 items and passes -1 as the last argument.
     */
    private void requestData(long startDate) {
        if (startDate == 0) {
            isFirst = true;
            mHandler.postDelayed(timeOut, 15 * 1000);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog(R.string.geting_request_tip2);
                }
            });
        }
        byte[] buffer;
        if (myId.equals(targetId)) {
            buffer = SendRequest.UserDeviceFileMsg(myId, startDate, 15, -1);
        } else {
            buffer = SendRequest.UserFileMsg(myId, targetId, startDate, 15, -1);
        }
        // The answer arrives later through OnUserFileMsgSuccess, OnUserDeviceFileMsgSuccess or
        // OnUserFileMsgFailed.
        PushSDK.getInstance().sendData(FileListActivity.this, buffer);
    }

    @Override
    public void OnUserFileMsgFailed(final String szErrMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed first page leaves the reload button for the user and stops the timeout.
                // A failed later page only closes the load-more footer. Both show the server's
                // error text.
                if (isFirst) {
                    reLoadButton.setVisibility(View.VISIBLE);
                    mHandler.removeCallbacks(timeOut);
                    dismissProgressDialog();
                } else {
                    fileLV.onLoadMoreComplete();
                }
                Toast.makeText(FileListActivity.this, szErrMsg,
                        Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void OnUserFileMsgSuccess(final int total,
                                     final Method.UserMsgInfoList2 vUserMsgInfoList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFirst) {
                    isFirst = false;
                    fileAdapter.clear();
                    dismissProgressDialog();
                    mHandler.removeCallbacks(timeOut);
                    dismissProgressDialog();
                    loadImgView.setVisibility(View.GONE);
                    if (vUserMsgInfoList.size() <= 0) {
                        nofileTV.setVisibility(View.VISIBLE);
                        fileLV.setVisibility(View.GONE);
                    }

                }
                // Updated on every reply, first or later, since load-more compares against it.
                totalFile = total;
                fileLV.onLoadMoreComplete();
                parseData(vUserMsgInfoList);
            }
        });
    }

    @Override
    public void OnUserDeviceFileMsgSuccess(final int total,
                                           final Method.UserDeviceMsgList vUserDeivceMsgInfoList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFirst) {
                    isFirst = false;
                    fileAdapter.clear();
                    dismissProgressDialog();
                    mHandler.removeCallbacks(timeOut);
                    dismissProgressDialog();
                    loadImgView.setVisibility(View.GONE);
                }
                totalFile = total;
                fileLV.onLoadMoreComplete();
                parseDeviceData(vUserDeivceMsgInfoList);
            }
        });
    }

    /**
     * Keeps only file-type messages whose text splits on "||" into at least three parts. For
     * example, "a||b.pdf||1024" gives the uri base plus "postdata/a", the name "b.pdf" and size
     * 1024. Both speckId and sendTo take the source user id, and an empty reply shows a toast
     * instead.
     */
    private void parseDeviceData(Method.UserDeviceMsgList vUserDeivceMsgInfoList) {
        if (vUserDeivceMsgInfoList.size() > 0) {
            for (int i = 0; i < vUserDeivceMsgInfoList.size(); i++) {
                Method.UserDeviceMsgInfo infoMsg = vUserDeivceMsgInfoList.get(i);
                if (infoMsg.typeMsg == Method.MessageType.MessageType_File) { // 如果是文件消息
                    String[] msgs = infoMsg.szText.split("\\|\\|");
                    if (msgs.length > 2) {
                        FileMsgItem attachFile = new FileMsgItem();
                        try {
                            attachFile.setFileUri(MyApp.getInstance()
                                    .getFileBaseUrl(0)
                                    + String.format("postdata/%s", msgs[0]));
                            attachFile.setFileName(msgs[1]);
                            attachFile.setFileSize(Long.parseLong(msgs[2]));
                        } catch (Exception e) {
                            attachFile.setFileSize(0);
                        }
                        attachFile.setCreateTime(infoMsg.ulMsgTime);
                        attachFile.setSpeckId(infoMsg.szSrcUserID);
                        attachFile.setSendTo(infoMsg.szSrcUserID);

                        // The local copy is looked up by display name under the download manager's
                        // base directory. A size mismatch leaves the item marked as not
                        // downloaded.
                        String localFile = FileDownloadManager.getInstance()
                                .getBaseFile()
                                + "/" + msgs[1];
                        if (new File(localFile).exists()
                                && new File(localFile).length() == attachFile
                                .getFileSize()) { // 检查本地有没有文件，有的话，设置已下载
                            attachFile
                                    .setDownload(2);
                        }
                        fileAdapter.addItem(attachFile);
                    }
                }
            }
            fileAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this, getResources().getString(R.string.nodata_le),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same parsing as parseDeviceData, except that sendTo takes the message's destination user id
     * instead of the source.
     */
    private void parseData(Method.UserMsgInfoList2 vUserMsgInfoList) {
        if (vUserMsgInfoList.size() > 0) {
            for (int i = 0; i < vUserMsgInfoList.size(); i++) {
                Method.UserMsgInfo2 infoMsg = vUserMsgInfoList.get(i);
                if (infoMsg.typeMsg == Method.MessageType.MessageType_File) { // 如果是文件消息
                    String[] msgs = infoMsg.szText.split("\\|\\|");
                    if (msgs.length > 2) {
                        FileMsgItem attachFile = new FileMsgItem();
                        try {
                            attachFile.setFileUri(MyApp.getInstance()
                                    .getFileBaseUrl(0)
                                    + String.format("postdata/%s", msgs[0]));
                            attachFile.setFileName(msgs[1]);
                            attachFile.setFileSize(Long.parseLong(msgs[2]));
                        } catch (Exception e) {
                            attachFile.setFileSize(0);
                        }
                        attachFile.setCreateTime(infoMsg.ulMsgTime);
                        attachFile.setSpeckId(infoMsg.szSrcUserID);
                        attachFile.setSendTo(infoMsg.szDstUserID);

                        String localFile = FileDownloadManager.getInstance()
                                .getBaseFile()
                                + "/" + msgs[1];
                        if (new File(localFile).exists()
                                && new File(localFile).length() == attachFile
                                .getFileSize()) { // 检查本地有没有文件，有的话，设置已下载
                            attachFile
                                    .setDownload(2);
                        }
                        fileAdapter.addItem(attachFile);
                    }
                }
            }
            fileAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this, getResources().getString(R.string.nodata_le),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the screen as in front under ISUPDATE. onDetachedFromWindow resets the flag to
        // false.
        nks.putBoolean(ISUPDATE, true);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        nks.putBoolean(ISUPDATE, false);
    }

}
