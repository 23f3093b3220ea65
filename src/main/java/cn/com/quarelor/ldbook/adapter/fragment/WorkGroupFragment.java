/*
 * Hosts a feed page in a web view and adds a native comment bar, an emoji panel, an image viewer
 * and a flow for creating posts. The page calls into the fragment through the JavaScript bridge
 * registered as "AOS". Comment and reply calls store their target in shared fields and open the
 * input bar. The send button then passes those fields and the typed text back to the page's onload
 * function. Image, camera and clipboard-link flows each open another activity, and a returned
 * result code of 2345 makes the page refresh its data.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.quarelor.ldbook.Multi9ImageSelectorActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.adapter.NewEmojiPagerAdapter;
import cn.com.quarelor.ldbook.listener.EmojiListener;
import cn.com.quarelor.ldbook.model.Emoji;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.util.Smilies;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.widget.CircleIndicator;
import cn.com.quarelor.ldbook.widget.WorkGroupNewDialog;
import cn.com.quarelor.ldbook.widgets.MyEditText;
import cn.com.quarelor.ldbook.widgets.ObservableWebView;
import cn.com.quarelor.ldbook.workgroup.EditWorkGroupActivity;
import cn.com.quarelor.ldbook.workgroup.ShareWorkGroupActivity;
import cn.com.quarelor.ldbook.workgroup.ShowImageViewPagerActivity;
import cn.com.quarelor.spbook.R;

import com.loopj.android.http.AsyncHttpClient;

import http.MyAsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Listens for clicks on the add-image button only; every other control gets its own anonymous
 * listener in onActivityCreated.
 */
public class WorkGroupFragment extends Fragment implements View.OnClickListener {
    /**
     * view is the inflated root; view2 is the tmtpView overlay, shown while the input bar is open,
     * and tapping it closes the bar.
     */
    private View view, view2;
    private ObservableWebView webview;
    private ArrayList<String> mSelectPaths;
    private String tempImgPath;

    /**
     * index, isCommend and the three mvalue fields are written by the bridge and read by the send
     * button, so they always describe the most recent comment or reply call from the page.
     */
    private int index = 0;
    private boolean isCommend = true; //评论的话为true,回复为false
    private String mvalue1, mvalue2, mvalue3;
    private ImageView add_img;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating through a clone bound to CordovaContext gives every view in the layout a
        // context that also implements CordovaInterface, while still delegating everything else to
        // the activity.
        view = inflater.cloneInContext(new CordovaContext(
                getActivity())).inflate(R.layout.fragment_workgroup, null);
        return view;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        emojiLinearLayout = (RelativeLayout) (view.findViewById(R.id.emoji));
        inputLinear = (LinearLayout) view.findViewById(R.id.inputLinear);
        send = (Button) view.findViewById(R.id.send);
        showToolClick = (Button) view.findViewById(R.id.showToolClick);
        msg_box = (MyEditText) view.findViewById(R.id.msg_box);
        // When the editor reports that composing has finished, the bar collapses and its text is
        // cleared, but only while the emoji panel is hidden, so picking emojis does not close the
        // bar.
        msg_box.setOnFinishComposingListener(new MyEditText.OnFinishComposingListener() {
            @Override
            public void finishComposing() {
                if (emojiLinearLayout.getVisibility() == View.GONE) {
                    view2.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0); //强制隐藏键盘
                    inputLinear.setVisibility(View.GONE);
                    emojiLinearLayout.setVisibility(View.GONE);
                    msg_box.setText("");
                }
            }
        });
        add_img = (ImageView) view.findViewById(R.id.add_img);
        add_img.setOnClickListener(this);

        webview = (ObservableWebView) view.findViewById(cn.com.quarelor.word.R.id.webview);
        //滚动回调
        webview.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
            // Any scroll of the page dismisses the input bar, hides the keyboard and discards the
            // typed text.
            @Override
            public void onScroll(int l, int t) {
                view2.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0); //强制隐藏键盘
                inputLinear.setVisibility(View.GONE);
                emojiLinearLayout.setVisibility(View.GONE);
                msg_box.setText("");
            }
        });
        WebSettings webSettings = webview.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        // 支持缩放
        webSettings.setSupportZoom(true);

        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); //缩放至屏幕的大小
        // With caching off, each load fetches the feed again from the server.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setJavaScriptEnabled(true);
        // Cordova's Config is initialised with the activity before the page is loaded.
        Config.init(getActivity());

        // Methods of this local class are what page scripts can call under the name "AOS", each
        // exposed by its JavascriptInterface annotation. WebView delivers these calls on a
        // background thread, so the methods that touch views first post their work to the UI
        // thread.
        class JSObject {

            /**
             * Prepares a top-level comment: resets the bar, then records the target index and
             * three values with isCommend true, so that send ends its JS call with 1.
             */
            @JavascriptInterface
            public void comment(int in, String value1, String value2, String value3) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view2.setVisibility(View.GONE);
                        InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0); //强制隐藏键盘
                        inputLinear.setVisibility(View.GONE);
                        emojiLinearLayout.setVisibility(View.GONE);
                        msg_box.setText("");

                        isCommend = true;
                        index = in;
                        mvalue1 = value1;
                        mvalue2 = value2;
                        mvalue3 = value3;
                        // mHandler never reads msg.what, so this 0 and reply's 1 lead to the same
                        // action: show the bar, focus the box and raise the keyboard.
                        mHandler.sendEmptyMessage(0);
                        view2.setVisibility(View.VISIBLE);
                    }
                });
            }

            /**
             * Opens MineWorkGroupFragment in a new activity, passing the server's base path with
             * the page-supplied path appended as the "url" extra.
             */
            @JavascriptInterface
            public void linkUrl(String url) {
                Bundle b = new Bundle();
                b.putString("url", "http://moments-server.example:3506/trueMoments/" + url);
                FragmentUtil.navigateToInNewActivity(getActivity(), MineWorkGroupFragment.class, "", b);
            }

            /**
             * Starts the post editor with a fresh, empty selection list under request code 1596;
             * choice 0 of the add-image dialog runs the same steps.
             */
            @JavascriptInterface
            public void add() {
                mSelectPaths = new ArrayList<>();
                Intent intent = new Intent(getActivity(), EditWorkGroupActivity.class);
                intent.putStringArrayListExtra(EXTRA_RESULT, mSelectPaths);
                startActivityForResult(intent, 1596);
                getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            }

            /**
             * Same steps as comment, but with isCommend false, so the later onload call ends with
             * 2 instead of 1.
             */
            @JavascriptInterface
            public void reply(int in, String value1, String value2, String value3) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view2.setVisibility(View.GONE);
                        InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0); //强制隐藏键盘
                        inputLinear.setVisibility(View.GONE);
                        emojiLinearLayout.setVisibility(View.GONE);
                        msg_box.setText("");

                        isCommend = false;
                        index = in;
                        mvalue1 = value1;
                        mvalue2 = value2;
                        mvalue3 = value3;
                        mHandler.sendEmptyMessage(1);
                        view2.setVisibility(View.VISIBLE); //可见
                    }
                });
            }

            /**
             * value1 is read as a JSON array of image addresses and in as the position to open at;
             * both travel to imgHandler in one Message, with in as what and the string as obj.
             */
            @JavascriptInterface
            public void showImg(int in, String value1) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view2.setVisibility(View.GONE);
                        InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0); //强制隐藏键盘
                        inputLinear.setVisibility(View.GONE);
                        emojiLinearLayout.setVisibility(View.GONE);
                        msg_box.setText("");
                        Message msg = new Message();
                        msg.what = in;
                        msg.obj = value1;
                        imgHandler.sendMessage(msg);
                        // Unlike comment and reply, this path leaves the overlay hidden, because
                        // no input bar is opened.
                        view2.setVisibility(View.GONE);
                    }
                });
            }

            @JavascriptInterface
            public void newsUrl(String value1) {
                Bundle b = new Bundle();
                b.putString("url", "http://moments-server.example:3506/trueMoments/" + value1);
                FragmentUtil.navigateToInNewActivity(getActivity(), MineWorkGroupFragment.class, "", b);
            }

        }
        // Page scripts reach the methods above as AOS.comment(...), AOS.reply(...) and so on.
        webview.addJavascriptInterface(new JSObject(), "AOS");
        // The feed path ends with the current account's user id, taken from MyApp at the moment
        // the page is first loaded.
        webview.loadUrl("http://moments-server.example:3506/trueMoments/moments/toShowMoments/" + MyApp.getInstance().getAccount().getUserid());
        // view2 is first assigned here. The earlier scroll and composing callbacks only read it
        // when they fire, on the UI thread, after this method has returned.
        view2 = view.findViewById(R.id.tmtpView);
        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0); //强制隐藏键盘
                inputLinear.setVisibility(View.GONE);
                emojiLinearLayout.setVisibility(View.GONE);
                msg_box.setText("");
                view2.setVisibility(View.GONE);
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view2.setVisibility(View.GONE);
                // Trimmed text that is empty or longer than 200 characters produces a toast, and
                // the bar keeps its text for editing, though the overlay has already been hidden
                // above.
                String content = msg_box.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showMessage(getActivity(), "请输入内容~");
                } else if (content.length() > 200) {
                    ToastUtil.showMessage(getActivity(), "内容不能大于200字");
                } else {
                    InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0); //强制隐藏键盘
                    inputLinear.setVisibility(View.GONE);
                    emojiLinearLayout.setVisibility(View.GONE);
                    msg_box.setText("");
                    // 转义后放入JS单引号字符串
                    String escapedContent = escapeJsString(content);
                    // Each argument is escaped because it is placed inside single quotes in a
                    // javascript: URL; a null field becomes the four letters null inside the
                    // quotes, so the page receives the string 'null' rather than a null value.
                    String arg1 = escapeJsString(mvalue1);
                    String arg2 = escapeJsString(mvalue2);
                    String arg3 = escapeJsString(mvalue3);
                    // The branches differ only in the last argument: 1 after comment, 2 after
                    // reply. Example: index 3, values a, b, c and text hi after a reply give
                    // javascript:onload(3,'a','b','c','hi',2).
                    if (isCommend) {
                        String js = "javascript:onload(" + index + ",'" + arg1 + "','" + arg2 + "','" + arg3 + "','" + escapedContent + "'," + 1 + ")";
                        webview.loadUrl(js);
                    } else {
                        String js = "javascript:onload(" + index + ",'" + arg1 + "','" + arg2 + "','" + arg3 + "','" + escapedContent + "'," + 2 + ")";
                        webview.loadUrl(js);
                    }
                }
            }
        });

        // Toggles between emoji panel and keyboard. When the panel is hidden, it is shown and the
        // keyboard dropped; otherwise the box regains focus, the keyboard is raised and the panel
        // is hidden.
        showToolClick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (emojiLinearLayout.getVisibility() == View.GONE) {
                    emojiLinearLayout.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0); //强制隐藏键盘
                } else {
                    msg_box.setFocusable(true);
                    msg_box.setFocusableInTouchMode(true);
                    msg_box.requestFocus();
                    InputMethodManager im = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.showSoftInput(msg_box, 0);
                    emojiLinearLayout.setVisibility(View.GONE);
                }
            }
        });

        mPager = (ViewPager) view.findViewById(cn.com.quarelor.oa.R.id.pager);
        // The adapter receives emojiListener, so emoji taps in the pager arrive at addEmoji below;
        // it is also handed the tab strip and circle indicator views.
        mAdapter = new NewEmojiPagerAdapter(this.getChildFragmentManager(), emojiListener, mPager, (LinearLayout) view.findViewById(R.id.emoji_tab), (CircleIndicator) view.findViewById(R.id.circle), 2);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(0);
    }

    /**
     * Opens the input bar for a pending comment or reply. As a Handler created without a looper
     * argument, it runs handleMessage on the looper of the thread that constructs the fragment.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            inputLinear.setVisibility(View.VISIBLE);
            msg_box.setFocusable(true);
            msg_box.setFocusableInTouchMode(true);
            msg_box.requestFocus();
            InputMethodManager im = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.showSoftInput(msg_box, 0);
        }
    };

    /**
     * Parses msg.obj as a JSON array of strings and opens ShowImageViewPagerActivity at position
     * msg.what. If the string is not valid JSON, the exception is printed and the viewer still
     * starts, with an empty list.
     */
    Handler imgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            InputMethodManager im = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.showSoftInput(msg_box, 0);

            int index = msg.what;
            String str = (String) msg.obj;
            ArrayList<String> list = new ArrayList();
            try {
                JSONArray jsa = new JSONArray(str);
                for (int i = 0; i < jsa.length(); i++) {
                    list.add(jsa.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent it = new Intent(getActivity(), ShowImageViewPagerActivity.class);
            it.putStringArrayListExtra(EXTRA_RESULT, list);
            it.putExtra("index", index);
            startActivity(it);
        }
    };

    NewEmojiPagerAdapter mAdapter;

    ViewPager mPager;

    RelativeLayout emojiLinearLayout;

    LinearLayout inputLinear;

    Button send;

    Button showToolClick;

    MyEditText msg_box;

    /**
     * Receives taps from the emoji pager. A value of 0 is ignored, the delete icon removes text
     * through Smilies.delEditText, and any other emoji whose key starts with "/" is inserted; keys
     * without that prefix change nothing.
     */
    private EmojiListener emojiListener = new EmojiListener() {
        @Override
        public void addEmoji(Emoji emoji) {
            if (emoji.value != 0) {
                if (emoji.value == R.drawable.emoji_del) {
                    msg_box.setText(Smilies.delEditText(msg_box.getText().toString()));
                    // Replacing the whole text resets the cursor, so it is moved to the end again
                    // here.
                    Selection.setSelection(msg_box.getText(), msg_box.getText().length());
                    msg_box.requestFocus();
                } else if (emoji.key.startsWith("/")) {
                    // Inserting at getSelectionStart puts the key at the cursor; if a range is
                    // selected, the key goes in front of it and the selected text is kept.
                    int index = msg_box.getSelectionStart();
                    Editable editable = msg_box.getText();
                    editable.insert(index, emoji.key);
                }
            }
        }
    };

    public static final String EXTRA_RESULT = "select_result";

    /**
     * 前进后退键操作
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true only when the web view had history and stepped back, so a false result
        // leaves back handling to the caller.
        boolean flag = false;
        if (webview.canGoBack()) {
            webview.goBack();// 返回前一个页面
            flag = true;
        }
        return flag;
    }

    /**
     * Runs the page's own load function through a javascript: URL instead of fetching the page
     * again from the server.
     */
    public void reload() {
        String js = "javascript:load()";
        webview.loadUrl(js);
    }

    /**
     * Escapes a value for a single-quoted JS literal inside a javascript: URL. Example: it's 5%
     * becomes it\'s 5%25, which the URL decoding of javascript: URLs turns back into it\'s 5%,
     * giving the JS string it's 5%.
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled first, so the backslashes added by the later replacements are
        // not doubled again.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029")
                .replace("%", "%25");
    }

    /**
     * Only add_img is handled. It opens a dialog whose choice 0 starts the editor with an empty
     * list and whose choice 1 shares a link read from the clipboard.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_img:
                WorkGroupNewDialog workGroupPhotoDialog = new WorkGroupNewDialog(getActivity(), R.style.newdialog, new WorkGroupNewDialog.OnSelListener() {
                    @Override
                    public void sel(int index) {
                        if (index == 0) {
                            mSelectPaths = new ArrayList<>();
                            Intent intent = new Intent(getActivity(), EditWorkGroupActivity.class);
                            intent.putStringArrayListExtra(EXTRA_RESULT, mSelectPaths);
                            startActivityForResult(intent, 1596);
                            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                        } else if (index == 1) {//这是复制功能
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            try {

                                // If the clipboard holds no text, getText returns null and
                                // toString throws, which the outer catch reports as nothing
                                // copied. The copied text is fetched as the URL exactly as it
                                // stands.
                                final String shareText = clipboard.getText().toString();
                                AsyncHttpClient client = new AsyncHttpClient();
                                client.get(shareText, new MyAsyncHttpResponseHandler() {
                                    public void onSuccess(int i, Header[] headers, String arg1) {
                                        super.onSuccess(i, headers, arg1);
                                        try {
                                            // Each start offset is the marker's index plus the
                                            // marker's length, 19 and 17 characters, so the value
                                            // starts just after the opening quote and runs to the
                                            // next quote-semicolon. Example: var msg_title =
                                            // "Hello"; yields the title Hello. Any exception while
                                            // cutting shows the no-content toast.
                                            int firstImg = arg1.indexOf("var msg_cdn_url = \"") + 19;
                                            int firstTitle = arg1.indexOf("var msg_title = \"") + 17;
                                            String imgContent = arg1.substring(firstImg, arg1.length());
                                            String titleContent = arg1.substring(firstTitle, arg1.length());
                                            String imgUrl = imgContent.substring(0, imgContent.indexOf("\";"));
                                            String title = titleContent.substring(0, titleContent.indexOf("\";"));
                                            Intent intent = new Intent(getActivity(), ShareWorkGroupActivity.class);
                                            intent.putExtra("shareText", shareText);
                                            intent.putExtra("image", imgUrl);
                                            intent.putExtra("title", title);
                                            startActivityForResult(intent, 1596);
                                            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ToastUtil.showMessage(getActivity(), "没有获取到内容");
                                        }
                                    }

                                    // A failed request shows the same no-content toast as a failed
                                    // parse.
                                    @Override
                                    public void onFailure(Throwable arg0, String arg1) {
                                        super.onFailure(arg0, arg1);
                                        ToastUtil.showMessage(getActivity(), "没有获取到内容");
                                    }
                                });
                            } catch (Exception e) {
                                ToastUtil.showMessage(getActivity(), "没有复制内容");
                                e.printStackTrace();
                            }

                        }
                    }
                });
                workGroupPhotoDialog.show();
                break;

            default:
                break;
        }

    }

    /**
     * 选择相册
     */
    protected void doSelectMultiPhoto() {
        // Request code 3040 matches the multi-image case in onActivityResult; the picker gets a
        // limit of 9 images, no camera entry and mode 1.
        final int REQUEST_SELECT_IMAGE = 3040;
        final boolean showCamera = false;
        final int selectedMode = 1;
        final int maxNum = 9;

        Intent intent = new Intent(getActivity(), Multi9ImageSelectorActivity.class);
        // 是否显示相机
        intent.putExtra("show_camera", showCamera);
        // 最大可选择图片数量
        intent.putExtra("max_select_count", maxNum);
        // 选择模式
        intent.putExtra("select_count_mode", selectedMode);
        // 默认选择
        if (mSelectPaths != null && mSelectPaths.size() > 0) {
            // The current selection is attached only when it has entries.
            intent.putExtra("default_list", mSelectPaths);
        }

        startActivityForResult(intent, REQUEST_SELECT_IMAGE);
    }

    /**
     * 拍照
     */
    protected void doTakePhoto() {
        // Request code 3023 matches the camera case in onActivityResult, which reads tempImgPath.
        final int REQUEST_CAMERA = 3023;
        // 启动相机程序
        Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        picIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        tempImgPath = FileUtil.tempPicPath();
        File photo = new File(tempImgPath);
        // The empty file is created before the camera starts; if creation fails, the error is
        // logged and the camera is still launched with the same path.
        try {
            photo.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
        // The camera is given a file: URI, so the photo is written to tempImgPath.
        picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));

        startActivityForResult(picIntent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The previous selection is emptied on every result, before the request code is looked at.
        if (mSelectPaths != null && mSelectPaths.size() > 0)
            mSelectPaths.clear();
        //刷新页面
        if (resultCode == 2345) {
            // 2345 is checked for every request code, so any activity launched from here that
            // returns it refreshes the page.
            reload();
        }

        switch (requestCode) {
            case 3023:// 相机拍照
                File file = new File(tempImgPath);
                // doTakePhoto creates an empty file beforehand, so a length of 100 bytes or less
                // is treated as no photo; only a larger file goes to the editor as a one-item
                // list.
                if (file.length() > 100) {
                    mSelectPaths = new ArrayList<>();
                    mSelectPaths.add(tempImgPath);

                    // In both image cases, the editor is started without a request code, so its
                    // result never comes back to this method.
                    Intent intent = new Intent(getActivity(), EditWorkGroupActivity.class);
                    intent.putStringArrayListExtra(EXTRA_RESULT, mSelectPaths);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                }
                break;

            case 3040:// 多张图片
                // A null result intent ends handling without opening the editor.
                if (data == null) {
                    return;
                }

                mSelectPaths = data.getStringArrayListExtra(EXTRA_RESULT);

                Intent intent = new Intent(getActivity(), EditWorkGroupActivity.class);
                intent.putStringArrayListExtra(EXTRA_RESULT, mSelectPaths);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                break;
        }
    }

    @Override
    public void onResume() {
        // Any leftover selection is emptied whenever the fragment resumes.
        super.onResume();
        if (mSelectPaths != null && mSelectPaths.size() > 0)
            mSelectPaths.clear();
    }

    @TargetApi(16)
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the destroy on to the web view's Cordova plugin manager when it has one.
        if (webview.pluginManager != null) {
            webview.pluginManager.onDestroy();
        }
    }

    /**
     * Minimal CordovaInterface over the host activity. It returns the activity and one cached
     * thread pool, answers every message with null, and ignores plugin requests to start
     * activities or to register result callbacks.
     */
    private class CordovaContext extends ContextWrapper implements CordovaInterface {

        /**
         * A cached pool creates threads as tasks arrive and reuses idle ones; each CordovaContext
         * instance has its own pool.
         */
        protected ExecutorService threadPool = Executors.newCachedThreadPool();

        Activity activity;

        public CordovaContext(Activity act) {
            super(act);
            activity = act;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public Object onMessage(String s, Object o) {
            return null;
        }

        @Override
        public void startActivityForResult(CordovaPlugin cordovaPlugin, Intent intent, int i) {
        }

        @Override
        public void setActivityResultCallback(CordovaPlugin cordovaPlugin) {
        }

        @Override
        public ExecutorService getThreadPool() {
            return threadPool;
        }
    }

}
