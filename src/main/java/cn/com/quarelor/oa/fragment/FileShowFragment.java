/*
 * Lists the entries of the local folder named by the "folder" argument, opening subfolders in a
 * new activity that hosts this same fragment and offering an open-or-sign choice for files.
 * Signing sends a remote .true or .pdf file straight to TrueActivity; other files are converted to
 * PDF by the server, either by URL or after a local upload on a background executor. The
 * conversion status is then polled every five seconds until a result path arrives or the retries
 * run out. mHandler, checkRunnable, uploadTool and the "check" request tag are shared state that
 * onDestroy tears down, and a signed result returned under request code 3024 is forwarded to the
 * mail editor.
 */
package cn.com.quarelor.oa.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MailEditActivity;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.listener.DownloadCallback;
import cn.com.quarelor.oa.mail.AttachFileAdapter;
import cn.com.quarelor.oa.mail.FileUploadTool;
import cn.com.quarelor.oa.mail.MailConstants;
import cn.com.quarelor.oa.mail.MailContent;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Md5;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;
import cn.com.quarelor.oa.write.activity.TrueActivity;
import cn.com.quarelor.word.model.FileObject;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FileShowFragment extends BaseFragment {

    /**
     * Filled once in onCreate, before the list view exists, with one attachment per folder entry,
     * each carrying its local path.
     */
    private AttachFileAdapter fileAdapter;
    /**
     * Created per local upload and kept so onDestroy can cancel an upload still running.
     */
    private FileUploadTool uploadTool;
    /**
     * The most recently scheduled status poll, kept so onDestroy can remove it from mHandler
     * before it fires.
     */
    private Runnable checkRunnable;
    /**
     * Created in onCreate, so it posts to the thread that created the fragment; it returns upload
     * results to that thread and delays status polls.
     */
    private Handler mHandler;
    /**
     * Counts failed status checks for the current conversion; delayRequest compares it against the
     * retry limit.
     */
    private int tryTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        fileAdapter = new AttachFileAdapter(getActivity());
        String folderFile = getArguments().getString("folder");
        // listFiles returns null when the path is not a readable directory, and the loop below
        // treats that as an empty listing.
        File[] files = new File(folderFile).listFiles();
        for (File file : files != null ? files : new File[0]) {
            MailContent.Attachment attachment = new MailContent.Attachment();
            attachment.setLocalPath(file.getAbsolutePath());
            attachment.setIsFolder(file.isDirectory());
            attachment.setName(file.getName());
            // The size is stored as the decimal string of the byte count from File.length.
            attachment.setSize(String.valueOf(file.length()));
            fileAdapter.addItem(attachment);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHomeAction(new ActionBar.Action() {
            public int getDrawable() {
                return R.drawable.back;
            }

            public void performAction(View view) {
                finish();
            }

            public String getTitle() {
                return null;
            }

            public String getTitleMsg() {
                return getString(R.string.oa_file_viewer);
            }
        });
        View rootView = inflater.inflate(R.layout.oa_normal_listview, container, false);
        View searchBar = rootView.findViewById(R.id.search_bar);
        // The shared list layout includes a search bar that this screen does not use.
        searchBar.setVisibility(View.GONE);
        initLoadImg((TextView) rootView.findViewById(R.id.load));

        // The load view starts hidden because toSignFile treats a visible load view as an upload
        // or conversion still in progress.
        dismissLoadImg();
        ListView listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setAdapter(fileAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final MailContent.Attachment attachment = (MailContent.Attachment) parent.getItemAtPosition(position);
                if (attachment.isFolder()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("folder", attachment.getLocalPath());
                    // Each subfolder opens another instance of this fragment in a new activity, so
                    // browsing nests one activity per level.
                    FragmentUtil.navigateToInNewActivity(getActivity(), FileShowFragment.class, bundle);
                } else {
                    attachClick(attachment);
                }
            }
        });
        return rootView;
    }

    private void attachClick(final MailContent.Attachment item) {
        final String[] temp = getResources().getStringArray(R.array.oa_file_operate);
        new TwDialogBuilder(getActivity()).setItems(
                temp, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 of the operation array starts signing; every other choice opens
                        // the file.
                        if (which == 0) {
                            toSignFile(item);
                        } else {
                            FileItem fileItem = new FileItem();
                            String url = item.getUrl();
                            // The attachment base URL is prepended only when it is missing, so
                            // "x/y.doc" becomes base + "x/y.doc", while a full URL or an empty one
                            // is left unchanged.
                            if (!TextUtils.isEmpty(url) && !url.contains(MailConstants.MAIL_ATTACH_URL())) {
                                url = MailConstants.MAIL_ATTACH_URL() + url;
                            }
                            fileItem.setPath(url);
                            fileItem.setName(item.getName());
                            fileItem.setFileType(1);
                            // A local path takes priority: the file is opened from disk if it
                            // exists, and no download is tried when it does not.
                            if (!TextUtils.isEmpty(item.getLocalPath())) {
                                File file = new File(item.getLocalPath());
                                if (file.exists()) {
                                    FileUtil.openFile(getActivity(), fileItem.getName(), file, false);
                                } else {
                                    showToast(getString(R.string.oa_file_not_exist));
                                }
                            } else {
                                // The cache name is the text after the last "/", so
                                // ".../files/a.doc" gives "a.doc"; with no slash, lastIndexOf
                                // returns -1 and the whole path is used.
                                final String name = fileItem.getPath().substring(fileItem.getPath().lastIndexOf("/") + 1,
                                        fileItem.getPath().length());
                                File file = new File(FileUtil.getMailFolder(), name);
                                if (file.exists()) {
                                    FileUtil.openFile(getActivity(), fileItem.getName(), file, false);
                                } else {
                                    TwDownloadDialogBuilder builder = new TwDownloadDialogBuilder(getActivity());
                                    builder.setFinishListener(new DownloadCallback() {
                                        @Override
                                        public void downloadFinish(FileItem fileItem) {
                                            // The download dialog is expected to leave the file in
                                            // the mail folder under the same name; this callback's
                                            // fileItem parameter shadows the outer one.
                                            File file = new File(FileUtil.getMailFolder(), name);
                                            FileUtil.openFile(getActivity(), fileItem.getName(), file, false);
                                        }
                                    });
                                    builder.setTitle(R.string.oa_downloading).setData(fileItem).create().show();
                                }
                            }
                        }
                    }
                }).create().show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the upload, then the pending poll, then every request tagged "check", which
        // covers both the conversion request and the status polls.
        if (uploadTool != null) {
            uploadTool.cancelUpload();
        }
        if (checkRunnable != null) {
            mHandler.removeCallbacks(checkRunnable);
        }
        getHttpClient().cancelTag("check");
    }

    private void toSignFile(final MailContent.Attachment item) {
        // The support check runs on the lower-cased name, so extension case does not matter.
        if (!FileUtil.isSignFile(item.getName().toLowerCase())) {
            showToast(getString(R.string.oa_not_support_sign));
            return;
        }
        // 可以签章,直接进入签章程序
        if (item.getName().toLowerCase().endsWith(".true") && !TextUtils.isEmpty(item.getUrl())) {
            String filepath = item.getUrl();
            Intent intent = new Intent(getActivity(), TrueActivity.class);
            FileObject obj = new FileObject();
            obj.setFileTitle(item.getName());
            obj.setMode(10);
            // The item id is the MD5 of the current time in milliseconds, giving each launch its
            // own id.
            intent.putExtra("itemid", Md5.encode(String.valueOf(System.currentTimeMillis())));
            intent.putExtra("fileobj", obj);
            intent.putExtra("type", 1);
            intent.putExtra("url", MailConstants.MAIL_ATTACH_URL() + filepath);
            startActivityForResult(intent, 3024);
        } else if (loadView.getVisibility() == View.VISIBLE) {
            showToast(getString(R.string.oa_uploading_waiting));
        } else {
            if (!TextUtils.isEmpty(item.getUrl())) {
                // Remote PDFs need no conversion and go straight to the signing activity.
                if (item.getUrl().toLowerCase().endsWith(".pdf")) {
                    jumpTrueActivity(item.getName(), item.getUrl());
                } else {
                    showLoadImg();
                    getHttpClient();
                    // The conversion URL is a format string with the attachment URL put into its
                    // placeholder, and the "check" tag lets onDestroy cancel it.
                    OkHttpUtils.get().tag("check")
                            .url(String.format(MailConstants.CONVERT_OFFICE_TO_PDF(), item.getUrl())).build().execute(new
                            MyAsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        // This catch covers a response that is not valid JSON;
                                        // handleUpload catches its own field errors.
                                        handleUpload(new JSONObject(result), item.getName());
                                    } catch (Exception e) {
                                        dismissLoadImg();
                                        showToast(getString(R.string.oa_connect_server_fail));
                                    }
                                }

                                @Override
                                public void onFailure(Throwable throwable) {
                                    // onDestroy's cancel ends here too, after the fragment is gone.
                                    if (getActivity() == null)
                                        return;
                                    dismissLoadImg();
                                    showToast(getString(R.string.oa_connect_server_fail));
                                }
                            });
                }
            } else if (!TextUtils.isEmpty(item.getLocalPath())) {
                final File file = new File(item.getLocalPath());
                if (!file.exists()) {
                    showToast(getString(R.string.oa_file_not_exist));
                    return;
                }
                if (!FileUtil.isSignFile(file.getName())) {
                    showToast(getString(R.string.oa_not_support_sign));
                    return;
                }
                // The upload path is used only when there is no remote URL but the file exists on
                // disk.
                showToast(getString(R.string.oa_uploading));
                showLoadImg();
                // Assigned before the task is queued, so onDestroy can cancel it even while it is
                // still waiting on the executor.
                uploadTool = new FileUploadTool();
                MyOAApp.getInstance().getExcutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The upload blocks on the executor thread, and its result is posted back
                        // through mHandler so handleUpload runs on the handler's thread; a null
                        // result takes the failure branch there.
                        final JSONObject jsonObject = uploadTool.uploadMailFile(file);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleUpload(jsonObject, item.getName());
                            }
                        });
                    }
                });
            }
        }
    }


    private void handleUpload(JSONObject jsonObject, String name) {
        // The fragment may already be detached when a network or upload result arrives, and
        // getString would then fail.
        if (getActivity() == null)
            return;
        if (jsonObject != null && jsonObject.has("success")) {
            try {
                // The server sends success as a string that is compared with "true", not parsed as
                // a boolean.
                if (jsonObject.getString("success").equals("true")) {
                    // The retry count is reset here so each new conversion gets its full set of
                    // polls.
                    tryTime = 0;
                    checkConvertFile(jsonObject.getString("tmpFileName"), name);
                } else {
                    dismissLoadImg();
                    showToast(getString(R.string.oa_file_transform_fail));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            dismissLoadImg();
            showToast(getString(R.string.oa_file_transform_fail));
        }
    }


    private void delayRequest(final String tmpFileName, final String name) {
        // With tryTime reset to 0, check k failing sets tryTime to k, so checks 1 through 16 run,
        // 15 retries are scheduled 5 seconds apart, and the timeout is shown after the 16th
        // failure.
        if (tryTime > 15) {
            dismissLoadImg();
            showToast(getString(R.string.oa_file_transform_timeout));
        } else {
            checkRunnable = new Runnable() {
                @Override
                public void run() {
                    checkConvertFile(tmpFileName, name);
                }
            };
            // Overwrites checkRunnable, which is fine in this flow because a new poll is scheduled
            // only after the previous one has run.
            mHandler.postDelayed(checkRunnable, 5000);
        }
    }

    private void checkConvertFile(final String tmpFileName, final String name) {
        if (getActivity() == null)
            return;
        getHttpClient();
        OkHttpUtils.get().tag("check")
                .url(String.format(MailConstants.CHECK_OFFICE_TO_PDF(), tmpFileName)).build().execute(new
                MyAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getString("success").equals("true")) {
                                String filepath = jsonObject.getString("data");
                                // The signing activity is started before the load view is hidden;
                                // the returned path is relative and jumpTrueActivity adds the base
                                // URL.
                                jumpTrueActivity(name, filepath);
                                dismissLoadImg();
                            } else {
                                // A not-ready status counts as a failed attempt and schedules
                                // another poll.
                                tryTime++;
                                delayRequest(tmpFileName, name);
                            }
                        } catch (JSONException e) {
                            // An unparsable status response is treated the same as not ready and
                            // is retried.
                            tryTime++;
                            delayRequest(tmpFileName, name);
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // A transport failure ends polling at once with no retry, and is ignored
                        // when the fragment is gone or the "check" tag was cancelled.
                        if (getActivity() == null)
                            return;
                        dismissLoadImg();
                        showToast(getString(R.string.oa_server_err));
                    }
                });
    }

    private void jumpTrueActivity(String name, String filepath) {
        Intent intent = new Intent(getActivity(), TrueActivity.class);
        FileObject obj = new FileObject();
        obj.setFileTitle(name);
        obj.setMode(10);
        intent.putExtra("itemid", Md5.encode(String.valueOf(System.currentTimeMillis())));
        intent.putExtra("fileobj", obj);
        intent.putExtra("type", 1);
        // The server path is relative, so the attachment base URL is prepended, the same way as
        // for remote .true files in toSignFile.
        intent.putExtra("url", MailConstants.MAIL_ATTACH_URL() + filepath);
        startActivityForResult(intent, 3024);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_CANCELED, data is not read.
        if (resultCode == Activity.RESULT_CANCELED)
            return;
        switch (requestCode) {
            // Both places that launch TrueActivity use request code 3024, so every signing session
            // ends here.
            case 3024://签章结束
                String path = data.getStringExtra("path");
                // The signed file's path, when present, opens a new mail with that file; an empty
                // path does nothing.
                if (!TextUtils.isEmpty(path)) {
                    Intent intent = new Intent(getActivity(), MailEditActivity.class);
                    intent.putExtra("path", path);
                    startActivity(intent);
                }
                break;
        }
    }
}
