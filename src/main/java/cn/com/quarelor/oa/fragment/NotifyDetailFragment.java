/*
 * Shows one notice: its title and author line in native views, and its body as HTML fetched from
 * the server and loaded into a Cordova web view from a local file. Before saving, checkFile
 * relabels each attachment link as download or open, depending on whether that file is already in
 * the base folder. The page calls back into openFile through the "AOS" JavaScript interface;
 * openFile downloads the attachment, opens it and fetches the page again so the labels are
 * refreshed. A star-like image toggles a local NotifyModel record for the notice.
 */
package cn.com.quarelor.oa.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.listener.DownloadCallback;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.models.NotifyModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;

import com.activeandroid.query.Select;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

/**
 * 通知公告详情界面
 */
public class NotifyDetailFragment extends BaseFragment {

    private NotifyModel notifyModel;

    private NotifyModel dbModel;

    private WebSettings websettings;

    private CordovaWebView webview;

    private ImageView favView;

    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a serializable "model"; "title" is optional.
        notifyModel = (NotifyModel) getArguments().getSerializable("model");
        title = getArguments().getString("title");
        // This exact title is cleared so getTitleMsg falls back to the R.string.oa_notify
        // resource.
        if ("通知公告".equals(title)) {
            title = "";
        }
        dbModel = new Select().from(NotifyModel.class).where("nid=?", notifyModel.getNid()).executeSingle();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.setHomeAction(new ActionBar.Action() {

            @Override
            public String getTitle() {
                return null;
            }

            public int getDrawable() {
                return R.drawable.back;
            }

            public String getTitleMsg() {
                return TextUtils.isEmpty(title) ? getResources().getString(R.string.oa_notify) : title;
            }

            public void performAction(View view) {
                onBackPressed();
            }
        });
        View view = inflater.inflate(R.layout.oa_notify_detail, container, false);
        webview = (CordovaWebView) view.findViewById(R.id.content_layout);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(notifyModel.getTitle());
        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText(notifyModel.getAuthor() + "   " + notifyModel.getTime());
        Config.init(getActivity());
        websettings = webview.getSettings();
        websettings.setJavaScriptEnabled(true);
        websettings.setDomStorageEnabled(true);
        websettings.setLoadWithOverviewMode(true);
        websettings.setUserAgentString("1");
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);
        websettings.setBuiltInZoomControls(true);// 设置支持缩放
        websettings.setSupportZoom(true);
        // Exposes this fragment's @JavascriptInterface methods to page script as window.AOS, which
        // the attachment links call.
        webview.addJavascriptInterface(this, "AOS");
        view.findViewById(R.id.img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the local record for this nid: if one exists it is deleted, otherwise a
                // copy holding the time, title and nid is saved. This runs only when
                // Utils.isFastClick() returns false.
                if (!Utils.isFastClick()) {
                    NotifyModel model = new Select().from(NotifyModel.class).where("nid=?", notifyModel.getNid())
                            .executeSingle();
                    if (model != null) {
                        model.delete();
                    } else {
                        NotifyModel model1 = new NotifyModel();
                        model1.setTime(notifyModel.getTime());
                        model1.setTitle(notifyModel.getTitle());
                        model1.setNid(notifyModel.getNid());
                        model1.save();
                    }
                }
            }
        });
        initLoadImg((TextView) view.findViewById(R.id.load));
        requestDetail();
        return view;
    }

    private void requestDetail() {
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("artId", notifyModel.getNid());
            jObj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            getHttpClient();
            // The request body is JSON holding artId and userId. On success the rewritten HTML is
            // saved under the notice's nid and loaded from that file, and the loading indicator is
            // dismissed on both outcomes.
            OkHttpUtils.postString().url(ApiUtil.getInstance().NOTIFY_DETAIL_URL()).content(jObj.toString())
                    .build().execute(new MyAsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String s) {
                    FileUtil.saveWebFile(checkFile(s), notifyModel.getNid());
                    webview.loadUrl("file:///" + FileUtil.getWebFile(notifyModel.getNid()).getAbsolutePath());
                    dismissLoadImg();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    super.onFailure(throwable);
                    dismissLoadImg();
                }
            });
        } catch (Exception e) {
        }
    }

    private String checkFile(String s) {
        List<String> needDown = new ArrayList<>();
        // Group 2 captures the first argument passed to window.AOS.openFile, the attachment URL.
        String regx = "<a class='showurlfileA' id='(\\S+)' href=\"javascript:window.AOS.openFile\\('(.*?)','\\S+'\\);\"(.*?)</a>";
        Pattern r = Pattern.compile(regx);
        Matcher m = r.matcher(s);
        while (m.find()) {
            // needDown keeps one flag per attachment link, in page order.
            needDown.add(needDown(m.group(2)) ? "true" : "false");
        }
        r = Pattern.compile(">打开</a>");
        StringBuffer sb = new StringBuffer();
        m = r.matcher(s);
        int i = 0;
        // The i-th "打开" link text is paired with the i-th attachment flag and becomes "下载" when
        // that file is missing. Matches beyond the list are not replaced, and appendTail copies
        // them through unchanged.
        while (m.find()) {
            if (i < needDown.size()) {
                m.appendReplacement(sb, ">" + ("true".equals(needDown.get(i)) ? "下载" : "打开") + "</a>");
                i++;
            }
        }
        m.appendTail(sb);
        System.out.print("****" + sb.toString());
        return sb.toString();
    }

    @JavascriptInterface
    public void openFile(String url, String fileName) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName)) {
            return;
        }
        try {
            fileName = URLDecoder.decode(fileName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FileItem item = new FileItem();
        item.setPath(url);
        item.setTitle(fileName);
        item.setFileType(2);
        File localFile = new File(FileUtil.getBasePath(), fileName);
        // Both paths are made canonical, so a name such as "../x" resolves outside the base folder
        // and the call stops there.
        if (!isInsideFolder(new File(FileUtil.getBasePath(), "."), localFile)) {
            return;
        }
        // Any existing copy is removed first, so the rename after download can put the new file in
        // its place.
        if (localFile.exists()) {
            localFile.delete();
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new TwDownloadDialogBuilder(getActivity()).setTitle(R.string.oa_downloading).setData(item)
                        .setFinishListener(new DownloadCallback() {
                            @Override
                            public void downloadFinish(FileItem fileItem) {
                                // The downloader saves under the last segment of the URL; that
                                // file is renamed to the decoded name, opened, and the page is
                                // fetched again so its link turns back to "打开".
                                String fileName = fileItem.getPath();
                                String name = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
                                File file = new File(FileUtil.getBasePath(), name);
                                file.renameTo(localFile);
                                FileUtil.openFile(getActivity(), localFile.getName(), localFile, false);
                                requestDetail();
                            }
                        }).create().show();
            }
        });
    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath();
            // The trailing separator stops a sibling such as "/base2/x" from matching the folder
            // "/base".
            if (!folderPath.endsWith(File.separator)) {
                folderPath = folderPath + File.separator;
            }
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean needDown(String url) {
        // The file counts as downloaded when the last path segment of the URL exists in the base
        // folder; needDown returns true when it does not.
        String name = url.substring(url.lastIndexOf("/") + 1, url.length());
        File localFile = new File(FileUtil.getBasePath(), name);
        return !localFile.exists();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the web view's teardown to Cordova along with the fragment's.
        webview.handleDestroy();
    }
}
