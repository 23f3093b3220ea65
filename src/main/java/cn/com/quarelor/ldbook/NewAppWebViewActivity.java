/*
 * Shows a web page in a WebView and links it to native screens through a JavaScript bridge named
 * "AOS". onCreate reads the title and URL from the launching Intent and registers with EventBus,
 * then initView sets up the WebView and loads that URL. When the page calls invitefriend, the
 * event id and title are kept in fields and a people picker opens. onActivityResult then uses
 * those fields to save and push one text message per picked id, posts the ids to an invite
 * endpoint and, on success, calls the page's getFriends. EventBus events reach the page through
 * getSignIn until onDestroy unregisters.
 */
package cn.com.quarelor.ldbook;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.quarelor.ldbook.event.OnthirdEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.ItemRow;
import cn.com.quarelor.ldbook.model.MapMsgItem;
import cn.com.quarelor.ldbook.model.MergeMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.NoticeList;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.RecordMsgItem;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.MessageTracker;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.workgroup.TxskSelPeopleActivity;
import cn.com.quarelor.spbook.R;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.text.SimpleDateFormat;

import org.apache.cordova.Config;
import org.apache.http.Header;

public class NewAppWebViewActivity extends BaseActivity implements ConfigureTitleBar {
    private WebView webView;
    private ProgressDialog progressDialog;
    private String title;
    /**
     * Set by the file chooser callbacks only while it is null, so the first callback received is
     * the one kept.
     */
    protected ValueCallback<Uri> mUploadMessage;
    /**
     * The URL from the Intent; its host is compared with each followed http link to decide whether
     * the link stays in this WebView.
     */
    private String url_intent;
    private String url;
    /**
     * Replaced in initView by a string resource; MyWebViewClient loads it in place of any page
     * that fails.
     */
    private String errorHtml = "";
    private AsyncHttpClient client = MyApp.getInstance().getHttpClient();
    /**
     * Written by the bridge's invitefriend and read in onActivityResult once the picker returns,
     * so it holds the latest invitation until then.
     */
    String eventId = null;
    String titleHd = null;
    private NoticeList targetNotice = null;
    private String txskStr = null;
    private PersonModel account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        // Registered here and unregistered in onDestroy; onUserEvent receives events only between
        // the two.
        EventBus.getDefault().register(this);
        title = getIntent().getStringExtra("title");
        url_intent = getIntent().getStringExtra("url");
        // initView reads url_intent, so the Intent extras must be read before this call.
        initView();
    }

    @TargetApi(11)
    private void initView() {
        errorHtml = getString(R.string.net_error_reload);
        webView = (WebView) findViewById(R.id.webview_http);
        url = url_intent;
        webView.setWebViewClient(new MyWebViewClient(NewAppWebViewActivity.this));
        webView.setWebChromeClient(new MyWebChromeClient());
        WebSettings mWebSettings = webView.getSettings();
        webView.setMotionEventSplittingEnabled(true);
        mWebSettings.setDomStorageEnabled(true);

        // 1024 * 1024 * 8 = 8,388,608 bytes of application cache.
        mWebSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        String appCachePath = NewAppWebViewActivity.this.getCacheDir().getAbsolutePath();
        mWebSettings.setAppCachePath(appCachePath);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setDisplayZoomControls(true);
        mWebSettings.setJavaScriptEnabled(true);
        Config.init(this);
        // Bridge exposed to the page's JavaScript as "AOS"
        class JSObject {
            @JavascriptInterface
            public void takephoto() {
                Intent intent_code6 = new Intent(NewAppWebViewActivity.this, NewAppQRcodeActivity.class);
                NewAppWebViewActivity.this.startActivity(intent_code6);
                NewAppWebViewActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }

            @JavascriptInterface
            public void goback() {
                NewAppWebViewActivity.this.finish();
            }

            /**
             * Stores both values in activity fields because the picker result arrives later in
             * onActivityResult, which needs them for the message text and the request.
             */
            @JavascriptInterface
            public void invitefriend(String eventId1, String title) {
                eventId = eventId1;
                titleHd = title;
                Intent intent = new Intent(NewAppWebViewActivity.this, TxskSelPeopleActivity.class);
                intent.putExtra("model", "notice");
                intent.putExtra("mmids", "");
                // Request code 190 is sent, but onActivityResult checks only the result code 9996
                // and ignores the request code.
                startActivityForResult(intent,190);
            }
        }
        // Added before loadUrl so the first page can already call window.AOS.takephoto, goback and
        // invitefriend.
        webView.addJavascriptInterface(new JSObject(), "AOS");
        webView.loadUrl(url);
    }

    @Override
    public BarItem getLeft() {
        BarItem item = new BarItem();
        // The icon comes from a different package's R class than the layout resources.
        item.drawable = cn.com.quarelor.word.R.drawable.back;
        return item;
    }

    @Override
    public String getBarTitle() {
        return title;
    }

    @Override
    public BarItem getRight() {
        return null;
    }

    /**
     * Builds and saves a MessagePojo for one outgoing row, picking content, file path and message
     * type from row.getType(), then for most types encodes the message and hands it to the
     * executor to push.
     */
    public void savePojo(ItemRow row, int isSend, String fileMsg,
                         boolean isEncryption, String talker) {
        Logger.e("-----------> check map msg bug : savePojo row type : " + row.getType() + " <-------------");
        MessagePojo pojo = new MessagePojo();
        pojo.setCreateTime(MyApp.getInstance().getCurrentTime());
        pojo.setSender(MyApp.getInstance().getAccount().getUserid());
        pojo.setTalker(talker);
        pojo.setIssend(isSend);
        pojo.setMsgType(row.getType());
        String sendBody = "";
        Method.MessageType messageType;
        // Type mapping: 0 text, 59 signed, 7 tip, 2 sound, 3 and 9 file, 5 video, 4 map, 11 merge,
        // 99 face; any other type is cast to ImageMsgItem, so the row must be one or the cast
        // throws ClassCastException.
        if (row.getType() == 0) {
            SimpleMsgItem sendMsg = (SimpleMsgItem) row;
            pojo.setContent(sendMsg.getMsg());
            messageType = Method.MessageType.MessageType_Text;
            sendBody = sendMsg.getMsg();
        } else if (row.getType() == 59) {
            SimpleMsgItem sendMsg = (SimpleMsgItem) row;
            pojo.setContent(sendMsg.getMsg());
            messageType = Method.MessageType.MessageType_Signed;
            sendBody = sendMsg.getMsg();
        } else if (row.getType() == 7) {
            SimpleMsgItem sendMsg = (SimpleMsgItem) row;
            pojo.setContent(sendMsg.getMsg());
            messageType = Method.MessageType.MessageType_Tip;
            sendBody = sendMsg.getMsg();
        } else if (row.getType() == 2) {
            RecordMsgItem sendMsg = (RecordMsgItem) row;
            pojo.setContent(sendMsg.getRecordTime() + "");
            pojo.setFilePath(sendMsg.getRecordFilePath());
            messageType = Method.MessageType.MessageType_Sound;
            // For sound, video, face and image rows the body sent is the fileMsg argument, not the
            // row text.
            sendBody = fileMsg;
            String text = "[" + getResources().getString(R.string.audio_info) + "]";
        } else if (row.getType() == 3 || row.getType() == 9) {
            FileMsgItem sendMsg = (FileMsgItem) row;
            // Name and size are joined with "||", e.g. "a.pdf" and 2048 give "a.pdf||2048".
            pojo.setContent(sendMsg.getMsg() + "||" + sendMsg.getFileSize());
            pojo.setFilePath(sendMsg.getFileUri());
            pojo.setUploadflag(true);
            pojo.setLocalPath(sendMsg.getLocalFile());
            if (row.getType() == 9) {
                messageType = Method.MessageType.MessageType_NoticeFile;
            } else {
                messageType = Method.MessageType.MessageType_File;
            }
            sendMsg.setCreateTime(Utils.getTrueTime(pojo.getCreateTime()));

            String text = "[" + getResources().getString(R.string.file_info) + "]";
            sendBody = fileMsg;
        } else if (row.getType() == 5) {
            VideoMsgItem sendMsg = (VideoMsgItem) row;
            pojo.setContent(sendMsg.getMsg());
            pojo.setFilePath(sendMsg.getVideoUrl());
            messageType = Method.MessageType.MessageType_MicroVideo;
            sendBody = fileMsg;
            String text = "[" + getResources().getString(R.string.video_info) + "]";
        } else if (row.getType() == 4) {
            Logger.e("-----------> check map msg bug : type_map <-------------");
            MapMsgItem sendMsg = (MapMsgItem) row;
            pojo.setContent(sendMsg.getMsg());
            pojo.setFilePath("map");
            messageType = Method.MessageType.MessageType_Image;
            String text = "[" + getResources().getString(R.string.mlocationinfo) + "]";
            // The body is the message followed by "||map", the file path set two lines up.
            sendBody = sendMsg.getMsg() + "||" + pojo.getFilePath();
        } else if (row.getType() == 11) {
            MergeMsgItem sendMsg = (MergeMsgItem) row;
            pojo.setContent(sendMsg.getMsg());
            messageType = Method.MessageType.MessageType_Merger;
            sendBody = sendMsg.getMsg();
        } else if (row.getType() == 99) {
            ImageMsgItem sendMsg = (ImageMsgItem) row;
            pojo.setContent(sendMsg.getMsg());
            pojo.setFilePath(sendMsg.getBigImg());
            messageType = Method.MessageType.MessageType_Face;
            pojo.setLocalPath(sendMsg.getLocalPath());
            sendBody = fileMsg;
        } else {
            ImageMsgItem sendMsg = (ImageMsgItem) row;
            pojo.setContent(sendMsg.getMsg());
            pojo.setFilePath(sendMsg.getBigImg());
            messageType = Method.MessageType.MessageType_Image;
            pojo.setLocalPath(sendMsg.getLocalPath());
            String text = "[" + getResources().getString(R.string.image_info) + "]";
            sendBody = fileMsg;
        }
        pojo.setSendBody(sendBody);
        pojo.setCid(MyApp.getInstance().getAccount().getCid());
        pojo.setVid(MyApp.getInstance().getAccount().getVid());
        pojo.setSuccess(true);
        pojo.setMid(MyApp.getInstance().getAccount().getUserid());
        // A fresh id is generated per message; it travels in the push payload, the tracker entry
        // and the row, tying the three together.
        pojo.setServerId(TimeBasedUUIDGenerator.generateId().toString());
        // Saved before the row takes pojo.getId(), since the id is read back from the saved pojo.
        pojo.save();
        row.setSpeckId(pojo.getTalker());
        row.setId(pojo.getId());
        // Types 5, 99, 1, 3 and 9 are not pushed from here
        if (row.getType() != 5
                && row.getType() != 99
                && row.getType() != 1
                && row.getType() != 3
                && row.getType() != 9) {
            Method.FontInfo fontInfo = new Method.FontInfo();
            fontInfo.szFontType = "";
            fontInfo.fontColor = 0;
            account = MyApp.getInstance().getAccount();
            // The payload is encoded on the calling thread and held in a final array so the
            // Runnable can capture it; only the send itself runs on the executor.
            final byte[] msgBody = SendRequest.UserMessage2(talker,
                    account.getUserid(), account.getName(), messageType,
                    sendBody, fontInfo, pojo.getServerId());

            MyApp.getInstance().getExcutorService().submit(new Runnable() {
                @Override
                public void run() {
                    PushSDK.getInstance().sendData(getApplication(), msgBody);
                }
            });
            // Tracked with the raw create time, before the conversion below.
            MessageTracker.getInstance().trackMsg(pojo.getServerId(),pojo.getCreateTime(),0);
        }
        // This conversion happens after save and push, so it changes only the in-memory pojo, not
        // the stored record.
        pojo.setCreateTime(Utils.getTrueTime(pojo.getCreateTime()));
        row.setServerId(pojo.getServerId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9996: people were picked in TxskSelPeopleActivity
        if (resultCode == 9996) {
            // A result code of 9996 is assumed to come with data; a null Intent here would throw
            // NullPointerException.
            targetNotice = (NoticeList) data.getSerializableExtra("tid");
            if (targetNotice != null) {
                // Strips brackets and quotes from the id list, e.g. ["u1","u2"] becomes u1,u2,
                // which is posted as userId; the split below gives u1 and u2.
                txskStr = targetNotice.getTids().replace("[", "").replace("]", "").replaceAll("\"", "");
                // If the list is "[]", split yields one empty id, so one message is still saved
                // for it while the isEmpty check below skips the post.
                String[] tids = targetNotice.getTids().replace("[", "").replace("]", "").replaceAll("\"", "").split(",");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                for (int k = 0; k < tids.length; k++) {
                    SimpleMsgItem sendMsg = new SimpleMsgItem();
                    sendMsg.setMsg("你好,我想邀请你参加" + titleHd + "的会议,赶快到【会议签到】中来报名吧!");
                    sendMsg.setSendTo(tids[k]);
                    sendMsg.setIsSend(true);
                    sendMsg.setTime(DateUtil.currentTime());
                    sendMsg.setType(0);
                    // Each invitee gets its own saved and pushed type-0 text message, with that id
                    // as talker and no file body.
                    savePojo(sendMsg, 1, null, false, tids[k]);
                }
                if (!TextUtils.isEmpty(txskStr)) {
                    try {
                        RequestParams params = new RequestParams();
                        params.put("userId", txskStr);
                        params.put("eventId", eventId);
                        // 60 * 1000 = 60,000 ms timeout on the client.
                        client.setTimeout(60 * 1000);
                        client.post(NewAppWebViewActivity.this, "http://events.example:3506/trueMoments/event/toInvite", params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                try {
                                    ToastUtil.showMessage(NewAppWebViewActivity.this, "上传数据成功");
                                    // The event id is quoted through toJsArgument so a quote or
                                    // newline in it cannot end the JavaScript string early.
                                    String js = "javascript:getFriends(" + toJsArgument(eventId) + ")";
                                    webView.loadUrl(js);
                                } catch (Exception e) {
                                    ToastUtil.showMessage(NewAppWebViewActivity.this, "解析请求返回数据异常");
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                ToastUtil.showMessage(NewAppWebViewActivity.this, "请求服务器失败");
                            }
                        });
                    } catch (Exception e) {
                        // Catches only errors raised while building or starting the request;
                        // server and network failures arrive in onFailure.
                        ToastUtil.showMessage(this, "上传异常");
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Turns a value into a single-quoted JavaScript literal, e.g. it's becomes 'it\'s', and null
     * becomes the bare literal null. Backslashes are escaped first so the backslashes added by
     * later replacements are not doubled.
     */
    private static String toJsArgument(String value) {
        if (value == null) {
            return "null";
        }
        return "'" + value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029") + "'";
    }

    /**
     * MainThread delivery keeps webView.loadUrl on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(OnthirdEvent event) {
        String data = event.getData();
        // Escape so the value stays inside the single-quoted JS string literal
        if (data != null) {
            data = data.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r");
        }
        // A null data becomes the text "null" inside the quotes, so the page receives
        // getSignIn('null'), not a JavaScript null.
        String js = "javascript:getSignIn('" + data + "')";
        webView.loadUrl(js);
    }

    private class MyWebChromeClient extends WebChromeClient {

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType) {
            if (mUploadMessage == null) {
                mUploadMessage = uploadMsg;
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String lalalala) {
            // The accept type and third argument are dropped; only the callback is kept.
            openFileChooser(uploadMsg, "");
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        private Context mContext;

        public MyWebViewClient(Context context) {
            mContext = context;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Replaces the failed page with errorHtml; a null base URL means the error page has no
            // origin for relative links.
            view.loadDataWithBaseURL(null, errorHtml, "text/html", "utf-8", null);
        }

        /**
         * Returns true in all three branches, so the WebView never loads a link itself. .mp4 links
         * go to a video player, http links to another host go to the browser, and everything else,
         * including non-http schemes, is loaded by this WebView. For example, with the Intent URL
         * on a.example, a link to b.example opens outside, while a.example/page stays here.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean b = false;
            if (url.endsWith(".mp4")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "video/*");
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // 没有可播放该视频的应用
                }
                // Counted as handled even when no player exists, so the WebView does not try to
                // open the video itself.
                b = true;
            } else if (url.startsWith("http") && !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(url_intent).getHost())) {
                // A link to another site opens in the browser, away from the AOS bridge
                b = true;
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                view.loadUrl(url);
                b = true;
            }
            return b;
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Also covers .mp4 pages started without going through shouldOverrideUrlLoading, such
            // as a direct loadUrl; there is no catch here, so a device with no player throws
            // ActivityNotFoundException.
            if (url.endsWith(".mp4")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "video/*");
                view.getContext().startActivity(intent);
            }
            super.onPageStarted(view, url, favicon);
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }
    }
}
