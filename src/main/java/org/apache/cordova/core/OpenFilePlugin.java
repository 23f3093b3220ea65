/*
 * Lets JavaScript open remote or local files, pass workflow task data to WordTool to open an
 * editing screen, and call a URL and report its success field. Remote files are stored under a
 * fixed root directory, named by the given file name. An existing file is opened at once;
 * otherwise it is downloaded on a background AsyncTask behind a progress dialog and opened when
 * finished. The fields file, result, downloadTask and downLoadDialog are shared between
 * downLoadFile, its task and the dismiss listener, and each new download overwrites them. Work
 * that touches dialogs or activities is posted to the UI thread.
 */
package org.apache.cordova.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.word.widget.TwDialogBuilder;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开文件插件
 */
@SuppressLint("NewApi")
public class OpenFilePlugin extends CordovaPlugin {

    private Context mContext;
    // 下载存放的根目录
    private String filepath = "mnt/sdcard/plugin/";

    private Dialog downLoadDialog;
    private AsyncTask<Void, Void, Boolean> downloadTask;
    /**
     * True only after a download finished successfully; the dismiss listener uses it to tell
     * success from cancellation or failure.
     */
    private boolean result;
    private File file;
    private Dialog deleteDialog;

    /** onDismissListener **/
    DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Runs on every dismissal; while result is still false (user cancel or failed
            // download) it stops the task, deletes the partial file and shows a cancel toast.
            if (!result) {
                if (downloadTask != null) {
                    downloadTask.cancel(true);
                }
                if (file.exists()) {
                    file.delete();
                }
                Toast.makeText(cordova.getActivity(), cordova.getActivity().getString(R.string.oa_canel_download), Toast.LENGTH_SHORT)
                        .show();
            }
        }

    };

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        mContext = cordova.getActivity();
        // Posted before the download runnables below so the progress dialog already exists when
        // downFile reaches downLoadFile on the UI thread; it is rebuilt on every call, whatever
        // the action.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downLoadDialog = new TwDialogBuilder(cordova.getActivity()).setMessage(R.string.oa_file_downloading).setRotate().create();
            }
        });
        if ("openFile".equals(action)) {
            if (args.length() != 0) {
                // Two arguments are expected: the download URL and the file name used under the
                // root directory.
                final String downUrl = args.getString(0);
                final String fileName = args.getString(1);
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downFile(downUrl, fileName);
                    }
                });
            } else {
                callbackContext.error(mContext.getString(R.string.oa_no_file_open));
            }
            return true;
        } else if ("openFilebyPath".equals(action)) {
            // Handled exactly like openFile: URL, then file name.
            if (args.length() != 0) {
                final String downUrl = args.getString(0);
                final String name = args.getString(1);
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downFile(downUrl, name);
                    }
                });
            } else {
                callbackContext.error(mContext.getString(R.string.oa_no_file_open));
            }
            return true;
        } else if ("openFilepath".equals(action)) {
            if (args.length() != 0) {
                String path = args.getString(0);
                // Opens a local path directly, with no download and no root-directory check.
                openFile(path);
            } else {
                callbackContext.error(mContext.getString(R.string.oa_no_file_open));
            }
            return true;
        } else if ("gotoHandwritenView".equals(action)) {

            String todoObjJson = args.getString(0);
            TaskModel todoObj = parseTodoObj(todoObjJson);
            // Any second argument, whatever its value, marks the task as not to be uploaded.
            if (args.length() > 1)
                todoObj.setNotUpload(true);
            WordTool.turntoWorkPard(mContext, "", todoObj);
            return true;
        } else if ("gotoHandwriten".equals(action)) {

            String json = args.getString(0);
            String ngid = args.getString(1);
            // The first argument must be a JSON object holding flowInfo; the second is used as
            // both title and file path in the editor bundle.
            JSONObject flowInfo = new JSONObject(json).getJSONObject("flowInfo");
            turntoWorkPard(ngid, flowInfo, json);
            return true;
        } else if ("deleteFileByUrl".equals(action)) {
            // NO_RESULT with keepCallback holds the JavaScript callback open so the HTTP response
            // can answer it later.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
            String url = args.getString(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deleteDialog = new TwDialogBuilder(cordova.getActivity()).setTitle(R.string.oa_attention).setMessage(R.string.oa_deleting).setRotate().create();
                    deleteDialog.show();
                }
            });
            OkHttpUtils.getInstance();
            // Every outcome answers through success: the server's success field, or "0" when
            // parsing fails or the request fails, so JavaScript must inspect the value.
            OkHttpUtils.get().url(url).build().execute(new MyJsonHttpResponseHandler() {

                @Override
                public void onSuccess(JSONObject arg0) {
                    super.onSuccess(arg0);
                    try {
                        deleteDialog.dismiss();
                        String success = arg0.getString("success");
                        callbackContext.success(success);
                    } catch (Exception e) {
                        callbackContext.success("0");
                    }
                }

                @Override
                public void onFailure(Throwable arg0) {
                    deleteDialog.dismiss();
                    callbackContext.success("0");
                }

            });
            return true;
        }

        return false;
    }

    /**
     * 去处理文件
     * 
     * @param fileName
     * @param flowInfo
     * @param json
     */
    private void turntoWorkPard(String fileName, JSONObject flowInfo, String json) {

        Bundle bundle = new Bundle();
        bundle.putInt("mode", 4);
        bundle.putString("title", fileName);
        // Any missing flowInfo key throws, which returns before the editor is opened.
        try {
            bundle.putString("fileId", flowInfo.getString("processId"));
            bundle.putString("filepath", fileName);
            bundle.putString("userid", MyOAApp.getInstance().getAccount().getUserId());
            bundle.putString("flowInfo", flowInfo.toString());
            bundle.putString("workflowId", flowInfo.getString("workflowId"));
            bundle.putString("nodeId", flowInfo.getString("nodeId"));
            bundle.putString("formId", flowInfo.getString("formId"));
            bundle.putString("itemId", flowInfo.getString("itemId"));
            bundle.putString("isMaster", flowInfo.getString("isMaster"));
            bundle.putString("instanceId", flowInfo.getString("instanceId"));
            bundle.putString("processId", flowInfo.getString("processId"));
            bundle.putString("childResult", json);
            bundle.putString("username", MyOAApp.getInstance().getAccount().getRealName());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // mContext is the Cordova activity, so the cast for the transition animation holds.
        WordTool.switchToWordPad(mContext, bundle);
        ((Activity) mContext).overridePendingTransition(R.anim.oa_push_left_in, R.anim.oa_push_left_out);
    }

    private TaskModel parseTodoObj(String todoObjJson) throws JSONException {

        // Every key is read with a strict getter, so a missing key throws JSONException out of
        // execute.
        JSONObject superObj = new JSONObject(todoObjJson);
        TaskModel todoObj = new TaskModel();
        todoObj.setTime(superObj.getString("date"));
        todoObj.setFormId(superObj.getString("formId"));
        todoObj.setInstanceId(superObj.getString("instanceId"));
        todoObj.setItemId(superObj.getString("itemId"));
        todoObj.setNodeId(superObj.getString("nodeId"));
        todoObj.setProcessId(superObj.getString("processId"));
        todoObj.setTitle(superObj.getString("title"));
        todoObj.setUserId(superObj.getString("userId"));
        todoObj.setWorkFlowId(superObj.getString("workFlowId"));
        todoObj.setType(superObj.getInt("itemType"));
        todoObj.setPdfPath(superObj.getString("pdfPath"));
        // 主子流程标志
        todoObj.setMaster(superObj.getString("isMaster"));
        return todoObj;

    }

    private void openFile(String path) {
        Intent intent = new Intent(OpenFiles.openFile(path));
        cordova.getActivity().startActivity(intent);
    }

    /**
     * Only name matters; the result is the root directory plus name, e.g. a.pdf gives
     * mnt/sdcard/plugin/a.pdf.
     */
    private String getFilePath(String Filepath, String name) {
        return filepath + name;
    }

    private void downFile(String downUrl, String name) {
        File root_file = new File(filepath);
        if (!root_file.exists()) {
            root_file.mkdirs();
        }

        String Filepath = getFilePath(downUrl, name);// 根据name定义此次下载使用的路径
        File downloadFile = new File(Filepath);
        // Rejects names that resolve outside the root, such as ../x.pdf.
        if (!isInsideDir(root_file, downloadFile)) {
            Toast.makeText(cordova.getActivity(), mContext.getString(R.string.oa_no_file_open), Toast.LENGTH_SHORT).show();
            return;
        }
        // A stored copy is opened as is, so a changed remote file is not fetched again.
        if (downloadFile.exists()) { // 判断此次下载需要使用的文件是否已经下载

            Intent intent = new Intent(OpenFiles.openFile(Filepath));
            cordova.getActivity().startActivity(intent);
        } else {
            // Downloading needs mounted external storage and a connected network; each failure
            // only shows a toast, and no callback is sent.
            boolean exists = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (exists) {
                if (haveInternet()) {
                    downLoadFile(downloadFile, downUrl, filepath);
                } else {
                    Toast.makeText(cordova.getActivity(), mContext.getString(R.string.oa_check_network), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(cordova.getActivity(), mContext.getString(R.string.oa_no_sd_card), Toast.LENGTH_LONG).show();
            }
        }
    }

    private boolean isInsideDir(File dir, File target) {
        try {
            // The separator is appended so a sibling sharing the prefix fails: with root /x/plugin
            // the prefix is /x/plugin/, so /x/plugin2/a is rejected while /x/plugin/a passes;
            // canonical paths also resolve .. segments.
            String dirPath = dir.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }

    private void downLoadFile(final File downloadFile, final String downUrl, final String dirPath) {
        // State for the dismiss listener: which file to delete, and that the download has not yet
        // succeeded.
        file = downloadFile;
        result = false;
        try {
            // The target is created empty up front; the failure and cancel paths delete it.
            downloadFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        downLoadDialog.show();
        downLoadDialog.setOnDismissListener(listener);
        downloadTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                // The task gets the root directory and the bare file name rather than the full
                // path.
                boolean result = FileUtil.downFile(downUrl, dirPath, downloadFile.getName());
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Set before dismiss() so the listener sees true on success and leaves the file;
                // on failure it stays false, so the listener also shows the cancel toast.
                OpenFilePlugin.this.result = result;
                if (result) {
                    downLoadDialog.dismiss();
                    Intent intent = new Intent(OpenFiles.openFile(downloadFile.getPath()));
                    cordova.getActivity().startActivity(intent);
                } else {
                    downLoadDialog.dismiss();
                    downloadFile.delete();
                }
            }

        };

        // The thread-pool executor lets this download run alongside other AsyncTasks instead of
        // waiting on the default serial executor.
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private boolean haveInternet() {
        ConnectivityManager manager = (ConnectivityManager) cordova.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as offline.
        return (info != null && info.isConnected());
    }

}
