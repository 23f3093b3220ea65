/*
 * Builds and uploads a social post: text up to 200 characters, up to nine images, an optional
 * location, a visibility mode with an audience list, and a list of people to mention. Child
 * screens report their choices through onActivityResult. Those results update shared fields
 * (imgPaths, indexB, skykIdsStr, txskStr and the coordinates), and initDatas redraws the nine-slot
 * image grid from imgPaths. On send, a background thread compresses each image into imgPathsUpload
 * and then signals handler h. The handler builds a multipart POST on the UI thread and, when the
 * response reports success, finishes with result code 2345.
 */
package cn.com.quarelor.ldbook.workgroup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.Multi9ImageSelectorActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.NoticeList;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.WorkGroupBiaoQianPojo;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.ldbook.widget.WorkGroupPhotoDialog2;
import cn.com.quarelor.ldbook.workgroup.utils.MyTool;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.apache.http.Header;

/**
 * The class-level onClick has no cases, so each view is wired with its own anonymous listener
 * instead.
 */
public class EditWorkGroupActivity extends Activity implements View.OnClickListener {

    NameKeyStorage nks = new NameKeyStorage();
    /**
     * Intent extra key for image path lists. It is read from the launching intent in initViews,
     * read from picker and viewer results (requests 3040 and 2999), and passed to the viewer.
     */
    public static final String EXTRA_RESULT = "select_result";

    private EditText content;

    private ImageView img1;

    private ImageView img2;

    private ImageView img3;

    private ImageView img4;

    private ImageView img5;

    private ImageView img6;

    private ImageView img7;

    private ImageView img8;

    private ImageView img9;

    private TextView szwz;

    private TextView skyk;

    private TextView skyk_subtitle;

    private TextView txsk;

    /**
     * Local paths of the chosen images in display order; index i is drawn in slot img(i+1).
     * initViews replaces this list with the launching intent's list, which may be null.
     */
    private ArrayList<String> imgPaths = new ArrayList<String>();

    /**
     * Compressed copies of imgPaths. The send thread clears and rebuilds this list before it posts
     * message 0, so the handler always reads the current set.
     */
    private ArrayList<String> imgPathsUpload = new ArrayList<String>();

    private NoticeList targetNotice = null;

    private LinearLayout linearImg;

    private AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Comma-separated person ids to mention, stored with brackets and quotes removed. It is sent
     * as "mention" and passed back to the selectors as "mmids" so the current choice can be shown.
     */
    private String txskStr = "";

    /**
     * Extra audience ids and display names returned with result 2008. The ids are merged into
     * "friends" only when indexB is 2 or 3.
     */
    private String skykIdsStr = "";
    private String skykNamesStr = "";

    /**
     * Visibility mode from result 2008, sent as "shareTo". Value 0 shows the public label, 1 the
     * private label, 2 the audience names, and 3 the names after an "except" prefix.
     */
    private int indexB = 0;

    private TextView sendBtn;

    /**
     * Latitude and longitude strings from result 1888. The handler appends them after the place
     * name in the location parameter.
     */
    String lantitudeIntent = "";
    String longtitudeIntent = "";

    private static final int PICK_CODE = 0; // 图片选择标识

    private static final int CAMERA_CODE = 1; // 照相标识

    private Bitmap mPhotoimg;// 照像图片

    private String mPhotoPath; // 拍照地址

    private File mPhotoFile;

    private ArrayList<String> mSelectPaths;

    private TextView backBtn;

    /**
     * Non-cancelable progress dialog shown for the whole compress-and-upload run. Every ending
     * path (success, failure, exceptions) dismisses it and re-enables sendBtn.
     */
    private Dialog loginProgressdialog;
    private static final int defaultAvatarRadiusPixels = 5;
    /**
     * The handler is created with the activity on the main thread, so handleMessage runs on the UI
     * thread. The send thread posts 0 after all images compress and 1 if compression threw.
     */
    Handler h = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                try {
                    String contentStr = content.getText().toString();
                    final RequestParams params = new RequestParams();
                    params.put("content", contentStr);
                    String szwzStr = "";
                    // While the label still shows the placeholder that result 1999 restores,
                    // location is sent empty. Otherwise it is "name,longitude,latitude", longitude
                    // first; for example "Park", "116.4" and "39.9" give "Park,116.4,39.9".
                    if (szwz.getText().toString().equals("所在位置")) {
                        szwzStr = "";
                    } else {
                        szwzStr = szwz.getText().toString() + "," + longtitudeIntent
                                        + "," + lantitudeIntent;
                    }
                    params.put("location", szwzStr);
                    params.put("shareTo", "" + indexB);
                    params.put("username", MyApp.getInstance().getAccount()
                                    .getName());
                    // For modes 2 and 3 the audience is the union of the pids of label rows the
                    // user marked selected in the local table and the ids in skykIdsStr.
                    if (indexB == 2 || indexB == 3) {
                        String friendsid = "";
                        // Queries the label rows owned by the current user; onCreate cleared their
                        // selection flags, so only choices made in this session count.
                        List<WorkGroupBiaoQianPojo> da2 = new Select()
                                        .from(WorkGroupBiaoQianPojo.class)
                                        .where("pid=?",
                                        MyApp.getInstance().getAccount()
                                                        .getUserid()).execute();
                        for (int i = 0; i < da2.size(); i++) {
                            if (da2.get(i).isSelected()) {
                                friendsid = friendsid + da2.get(i).getPids()
                                                + ",";
                            }
                        }
                        // Joins the two parts with exactly one comma. With no selected labels,
                        // friendsid is "" and becomes "," + skykIdsStr; the empty leading token is
                        // dropped below.
                        if (friendsid.endsWith(",")) {
                            friendsid = friendsid + skykIdsStr;
                        } else {
                            friendsid = friendsid + "," + skykIdsStr;
                        }
                        // split drops trailing empty strings, and the TreeSet removes duplicates
                        // and sorts as strings, so "10" comes before "9". For example "3,5," +
                        // "5,7" gives "3,5,5,7", which becomes {3,5,7}.
                        String[] str = friendsid.split(",");
                        TreeSet<String> set = new TreeSet<String>();
                        for (int k = 0; k < str.length; k++)
                            set.add(str[k]);
                        friendsid = "";
                        str = set.toArray(new String[0]);
                        // An empty token sorts first in the set, so it is skipped and can never be
                        // the last element unless it is the only one; the result has no stray
                        // commas. For example {"", "4", "7"} gives "4,7".
                        for (int i = 0; i < str.length; i++) {
                            if (str[i].length() > 0) {
                                if (i == str.length - 1) {
                                    friendsid = friendsid + str[i];
                                } else {
                                    friendsid = friendsid + str[i] + ",";
                                }
                            }
                        }
                        params.put("friends", friendsid);

                    }
                    params.put("mention", txskStr);
                    params.put("userid", MyApp.getInstance().getAccount()
                                    .getUserid());
                    // One File per compressed path; with no images this is an empty array.
                    File[] files = new File[imgPathsUpload.size()];
                    for (int i = 0; i < imgPathsUpload.size(); i++) {
                        files[i] = new File(imgPathsUpload.get(i));
                    }
                    params.put("files", files);
                    // Sixty-second timeout, because the request carries up to nine image files.
                    client.setTimeout(60000);
                    client.post(EditWorkGroupActivity.this, "http://moments.example:3506/app/moments/shareMoment",
                                    params, new AsyncHttpResponseHandler() {

                                        @Override
                                        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                                            try {
                                                sendBtn.setEnabled(true);
                                                loginProgressdialog.dismiss();

                                                String result = new String(arg2);
                                                // Success is judged by the substring "success" in
                                                // the response body, not by the HTTP status.
                                                if (result.contains("success")) {

                                                    // MyTool's cache is cleared here and again before
                                                    // each compression pass. Result code 2345 tells the
                                                    // caller that a post was published.
                                                    MyTool.deleteCacheFile();
                                                    ToastUtil.showMessage(
                                                                    EditWorkGroupActivity.this,
                                                                    "上传数据成功");
                                                    setResult(2345);
                                                    finish();
                                                } else {
                                                    ToastUtil.showMessage(
                                                                    EditWorkGroupActivity.this,
                                                                    "上传数据失败");
                                                }
                                            } catch (Exception e) {
                                                // Any exception while handling the response, such as
                                                // decoding the body, ends here.
                                                ToastUtil.showMessage(
                                                                EditWorkGroupActivity.this,
                                                                "解析请求返回数据异常");
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                                            // Network or HTTP failure: the button and dialog are
                                            // restored so the user can retry.
                                            sendBtn.setEnabled(true);
                                            loginProgressdialog.dismiss();
                                            ToastUtil
                                                            .showMessage(
                                                                            EditWorkGroupActivity.this,
                                                                            "请求服务器失败");

                                        }
                                    });

                } catch (Exception e) {
                    // Reached if building the parameters throws, for example while reading the
                    // database or adding the files.
                    sendBtn.setEnabled(true);
                    loginProgressdialog.dismiss();
                    ToastUtil.showMessage(EditWorkGroupActivity.this, "发布异常");
                    e.printStackTrace();
                }

                return;
            } else {
                // Message 1 from the send thread. That thread also posts a Runnable that dismisses
                // the dialog, so two toasts appear.
                ToastUtil.showMessage(EditWorkGroupActivity.this, "发布失败,请稍后重试");
            }

        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workgroup_edit);
        // Clears and saves the selection flag on every label row for this user, so the friends
        // list built at send time reflects only choices made in this screen.
        List<WorkGroupBiaoQianPojo> da2 = new Select()
                        .from(WorkGroupBiaoQianPojo.class)
                        .where("pid=?",
                                        MyApp.getInstance().getAccount()
                                                        .getUserid()).execute();
        if (da2 != null && da2.size() > 0) {
            for (int i = 0; i < da2.size(); i++) {
                WorkGroupBiaoQianPojo ww = da2.get(i);
                ww.setIsSelected(false);
                ww.save();
            }
        }
        // linearImg must be found before initViews, which attaches its click listener.
        txskimg = (ImageView) findViewById(R.id.txskimg);
        linearImg = (LinearLayout) findViewById(R.id.linearImg);

        initViews();
        backBtn = (TextView) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                exitEdit();

            }
        });
        // The dialog is built here, before the send button is wired, so the send click can always
        // show it.
        loginProgressdialog = new TwDialogBuilder(EditWorkGroupActivity.this).setTitle(
                        "提示").setMessage("数据上传中...").setCancelable(false)
                        .setRotate().create();
        sendBtn = (TextView) findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A post is rejected only when the trimmed text is empty and there are no images.
                // The 200-character limit is checked on the untrimmed text.
                String contentStra = content.getText().toString().trim();
                if (contentStra.length() < 1 && imgPaths.size() < 1) {
                    ToastUtil.showMessage(EditWorkGroupActivity.this, "发送内容不能为空");
                } else {
                    String contentStr = content.getText().toString();
                    if(contentStr.length()>200){
                        ToastUtil.showMessage(EditWorkGroupActivity.this, "内容不能大于200字");
                    }else{
                    sendBtn.setEnabled(false);
                    loginProgressdialog.show();
                    // Compression runs off the UI thread. If any image throws, the remaining
                    // images are skipped and the failure path runs instead of message 0.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                MyTool.deleteCacheFile();
                                imgPathsUpload.clear();
                                for (int i = 0; i < imgPaths.size(); i++) {
                                    imgPathsUpload.add(MyTool.compressImageUpload(imgPaths
                                                    .get(i)));
                                }
                                h.sendEmptyMessage(0);
                            } catch (Exception e) {
                                h.sendEmptyMessage(1);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loginProgressdialog.dismiss();
                                        sendBtn.setEnabled(true);
                                        ToastUtil.showMessage(EditWorkGroupActivity.this, "发布失败");
                                    }
                                });
                            }
                        }
                    }.start();
                    }

                }

            }
        });
    }

    /**
     * Asks for confirmation before leaving. The positive button finishes with the push-up
     * animation, and the negative button only closes the dialog. Both the title-bar back button
     * and the hardware back key route here.
     */
    private void exitEdit() {
        new TwDialogBuilder(this).setTitle(R.string.attention)
                        .setMessage("退出此次编辑?").setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                finish();
                                overridePendingTransition(R.anim.push_up_in,
                                                R.anim.push_up_out);
                            }
                        }).setNegativeButton(R.string.cancel, null).create().show();

    }

    /**
     * Finds views, connects the audience selector (request 192) and the mention selector (request
     * 190), loads the initial image list from the launching intent, and draws the grid. It depends
     * on linearImg having been assigned in onCreate.
     */
    private void initViews() {

        content = (EditText) findViewById(cn.com.quarelor.word.R.id.content);
        szwz = (TextView) findViewById(R.id.szwz);
        // The location row's listener has no body; the label changes only through results 1999 and
        // 1888.
        szwz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

            }
        });
        skyk = (TextView) findViewById(R.id.skyk);
        skyk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Passes the current mode, ids and names so the selector can open with them
                // preselected; its answer arrives as result code 2008.
                Intent intent = new Intent(EditWorkGroupActivity.this, SkykActivity.class);
                intent.putExtra("model", "notice");
                intent.putExtra("mmids", txskStr);
                intent.putExtra("indexB", indexB);
                intent.putExtra("skykIdsStr", skykIdsStr);
                intent.putExtra("skykNamesStr", skykNamesStr);
                startActivityForResult(intent, 192);
            }
        });
        skyk_subtitle = (TextView) findViewById(R.id.skyk_subtitle);
        txsk = (TextView) findViewById(R.id.txsk);
        txsk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The mention row and the avatar strip open the same selector with the current
                // ids; the answer arrives as result code 9996.
                Intent intent = new Intent(EditWorkGroupActivity.this, TxskSelPeopleActivity.class);
                intent.putExtra("model", "notice");
                intent.putExtra("mmids", txskStr);
                startActivityForResult(intent, 190);
            }
        });
        linearImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(EditWorkGroupActivity.this, TxskSelPeopleActivity.class);
                intent.putExtra("model", "notice");
                intent.putExtra("mmids", txskStr);
                startActivityForResult(intent, 190);
            }
        });
        img1 = (ImageView) findViewById(R.id.img1);
        img2 = (ImageView) findViewById(R.id.img2);
        img3 = (ImageView) findViewById(R.id.img3);
        img4 = (ImageView) findViewById(R.id.img4);
        img5 = (ImageView) findViewById(R.id.img5);
        img6 = (ImageView) findViewById(R.id.img6);
        img7 = (ImageView) findViewById(R.id.img7);
        img8 = (ImageView) findViewById(R.id.img8);
        img9 = (ImageView) findViewById(R.id.img9);

        imgPaths = getIntent().getStringArrayListExtra(EXTRA_RESULT);
        initDatas();

    }

    /**
     * Opens the gallery picker with the camera hidden, at most nine images and mode 1, and
     * preselects the current paths. Result 3040 replaces imgPaths with the returned list.
     */
    protected void doSelectMultiPhoto() {
        int mode = 1;
        int maxNum = 9;
        boolean isShow = false;
        Intent intent = new Intent(this, Multi9ImageSelectorActivity.class);
        intent.putExtra("show_camera", isShow);
        intent.putExtra("max_select_count", maxNum);// 图片的张数
        intent.putExtra("select_count_mode", mode);
        if (imgPaths != null && imgPaths.size() > 0) {
            intent.putExtra("default_list",
                            imgPaths);
        }
        startActivityForResult(intent, 3040);

    }

    /**
     * Decodes a thumbnail at inSampleSize 10, which the decoder may round down to a power of two,
     * in RGB_565 to use about half the memory of ARGB_8888. It returns null when the file can't be
     * read or decoded, which leaves the slot without a bitmap.
     */
    private Bitmap getImageBitmap(String imgPath) {
        Bitmap bitmap = null;
        try {
            InputStream is = new FileInputStream(new File(imgPath));
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = false;
            opt.inSampleSize = 10;
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeStream(is, null, opt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    private ImageView txskimg;

    /**
     * Custom result codes from child screens (1999, 1888, 2008, 9996) are checked first and take
     * priority whatever the request code. Only other results fall through to the switch on
     * requestCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1999 clears the location: it restores the normal icon and the placeholder text that the
        // handler treats as "no location".
        if (resultCode == 1999) {
            Drawable drawable = this.getResources().getDrawable(
                            R.drawable.imszwznormal);
            szwz.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
                            null);
            szwz.setText("所在位置");
        } else if (resultCode == 1888) {
            Drawable drawable = this.getResources().getDrawable(
                            R.drawable.imszwzsel);
            szwz.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
                            null);
            String titleIntent = data.getStringExtra("title");
            data.getStringExtra("desc");
            lantitudeIntent = data.getStringExtra("latitude");
            longtitudeIntent = data.getStringExtra("lontitude");
            szwz.setText(titleIntent);
        } else if (resultCode == 2008) {
            skykIdsStr = data.getStringExtra("skykIdsStr");
            skykNamesStr = data.getStringExtra("skykNamesStr");
            indexB = data.getIntExtra("index", 0);
            if (indexB == 0) {
                skyk_subtitle.setText("公开");
                Drawable drawable = this.getResources().getDrawable(
                                R.drawable.imskyknormal);
                skyk.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
                                null, null);
            } else if (indexB == 1) {
                Drawable drawable = this.getResources().getDrawable(
                                R.drawable.imskyksel);
                skyk.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
                                null, null);
                skyk_subtitle.setText("私密");
            } else {
                Drawable drawable = this.getResources().getDrawable(
                                R.drawable.imskyksel);
                skyk.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
                                null, null);
                // For modes 2 and 3 the subtitle lists the selected label names and then
                // skykNamesStr. For example labels A and B with names "C,D" give "A,B,C,D"; with
                // no names, "A,B," is trimmed to "A,B".
                List<WorkGroupBiaoQianPojo> da2 = new Select()
                                .from(WorkGroupBiaoQianPojo.class)
                                .where("pid=?",
                                                MyApp.getInstance().getAccount()
                                                                .getUserid()).execute();
                List<WorkGroupBiaoQianPojo> da = new ArrayList<WorkGroupBiaoQianPojo>();
                for (int i = 0; i < da2.size(); i++) {
                    if (da2.get(i).isSelected()) {
                        da.add(da2.get(i));
                    }
                }
                String descStr = "";
                for (int i = 0; i < da.size(); i++) {
                    descStr = descStr + da.get(i).getName() + ",";
                }
                descStr = descStr + skykNamesStr;
                if (descStr.endsWith(",")) {
                    descStr = descStr.substring(0, descStr.length() - 1);
                }
                if (indexB == 2) {
                    skyk_subtitle.setText("" + descStr);
                } else {
                    skyk_subtitle.setText("除了 " + descStr);
                }

            }
        } else if (resultCode == 9996) {
            // 9996 carries the chosen mention target, or null when it was cleared, in which case
            // the strip, txskStr and the icon are reset.
            targetNotice = (NoticeList) data.getSerializableExtra("tid");
            if (targetNotice != null) {
                Drawable drawable = this.getResources().getDrawable(
                                R.drawable.imtxsksel);
                txsk.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
                                null, null);
                if (targetNotice.getPersonNames().length() > 0) {
                    System.out.println(targetNotice.getPersonNames());
                    System.out.println(targetNotice.getPersonNames());
                    System.out.println(targetNotice.getPersonNames());
                    System.out.println(targetNotice.getPersonNames());
                    System.out.println(targetNotice.getPersonNames());
                    System.out.println(targetNotice.getPersonNames());
                    System.out.println(targetNotice.getPersonNames());

                }
                linearImg.removeAllViews();
                // getTids holds a bracketed, quoted list. For example ["12","7"] becomes 12,7,
                // which is stored in txskStr and split into ids.
                txskStr = targetNotice.getTids().replace("[", "")
                                .replace("]", "").replaceAll("\"", "");
                String[] tids = targetNotice.getTids().replace("[", "")
                                .replace("]", "").replaceAll("\"", "")
                                .split(",");
                for (int i = 0; i < tids.length; i++) {
                    // Each id is looked up in the local person table, and a 30dp avatar with 6dp
                    // top and 3dp right margins is added to the strip.
                    PersonPojo row = new Select().from(PersonPojo.class).where("pid=?", tids[i]).executeSingle();
                    ImageView icon_view   = new ImageView(EditWorkGroupActivity.this);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    Utils.convertDIP2PX(this, 30),
                                    Utils.convertDIP2PX(this, 30));
                    params.topMargin = Utils.convertDIP2PX(this, 6);
                    params.rightMargin = Utils.convertDIP2PX(this, 3);
                   
                    icon_view.setLayoutParams(params);
                    ImageLoader.getInstance()
                    .displayImage(
                                    row.getIcon(),
                                    icon_view,
                                    AvatarUtil
                                                    .getAvatarImageOptions(
                                                                    R.drawable.people_icon,
                                                                    defaultAvatarRadiusPixels));
                    linearImg.addView(icon_view);
                }
            } else {
                linearImg.removeAllViews();
                txskStr = "";
                Drawable drawable = this.getResources().getDrawable(
                                R.drawable.imtxsknormal);
                txsk.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
                                null, null);
            }

        } else {
            // Request-code results: 2999 is the image viewer, 3023 the camera and 3040 the
            // multi-picker. The viewer and picker results replace the whole list.
            switch (requestCode) {
                case 2999:
                    imgPaths.clear();
                    // Get the result list of select image paths
                    mSelectPaths = data.getStringArrayListExtra(EXTRA_RESULT);
                    imgPaths.addAll(mSelectPaths);
                    initDatas();

                    break;
                case 3023:// 照相
                    // doTakePhoto created an empty file before launching the camera, so a length
                    // of 0 means no photo was written, for example when the user cancelled.
                    if (new File(tempImgPath).length() > 0) {
                        imgPaths.add(tempImgPath);
                        initDatas();
                    }
                    break;
                case 3040: // 多选
                    if (data != null) {
                        imgPaths.clear();
                        mSelectPaths = data.getStringArrayListExtra(EXTRA_RESULT);
                        imgPaths.addAll(mSelectPaths);
                        initDatas();
                    }

                    break;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Two-pass decode of currentphoto: the first pass reads only the bounds, and the second
     * samples so the longer side is near 1024 pixels. For example 4000x3000 gives ceil(max(3.91,
     * 2.93)) = 4, which decodes to 1000x750.
     */
    private void reSizephoto() {
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(currentphoto, op);
        op.inSampleSize = Math.max(1,
                        (int) Math.ceil(Math.max((double) op.outWidth / 1024,
                                        (double) op.outHeight / 1024)));
        op.inJustDecodeBounds = false;
        mPhotoimg = BitmapFactory.decodeFile(currentphoto, op);
    }

    private String tempImgPath;

    private String currentphoto;

    /**
     * Creates an empty file at a fresh temp path and asks the camera to write into it through the
     * "output" extra, which is the MediaStore.EXTRA_OUTPUT key. tempImgPath is read back on result
     * 3023.
     */
    protected void doTakePhoto() {
        Intent picIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        picIntent.putExtra("android.intent.extra.videoQuality", 1);
        tempImgPath = FileUtil.tempPicPath();
        File photo = new File(tempImgPath);

        try {
            photo.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
        picIntent.putExtra("output", Uri.fromFile(photo));
        startActivityForResult(picIntent, 3023);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }

    }

    /**
     * The back key is consumed and routed to the confirm dialog; returning true stops the default
     * finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean succe;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            succe = true;
            exitEdit();
        } else {
            succe = super.onKeyDown(keyCode, event);
        }
        return succe;
    }

    /**
     * Resets the grid: slots 2 to 9 are hidden, tags 1 to 9 give the viewer index, and every slot
     * gets the view listener. Then, for n images, slots 1 to n show thumbnails and slot n+1 shows
     * the add icon with the add listener. For example n=2 shows img1 and img2, an add icon in
     * img3, and hides img4 to img9.
     */
    private void initDatas() {
        img2.setVisibility(View.GONE);
        img3.setVisibility(View.GONE);
        img4.setVisibility(View.GONE);
        img5.setVisibility(View.GONE);
        img6.setVisibility(View.GONE);
        img7.setVisibility(View.GONE);
        img8.setVisibility(View.GONE);
        img9.setVisibility(View.GONE);

        img1.setTag(1);
        img2.setTag(2);
        img3.setTag(3);
        img4.setTag(4);
        img5.setTag(5);
        img6.setTag(6);
        img7.setTag(7);
        img8.setTag(8);
        img9.setTag(9);
        img1.setOnClickListener(lookImgListener);
        img2.setOnClickListener(lookImgListener);
        img3.setOnClickListener(lookImgListener);
        img4.setOnClickListener(lookImgListener);
        img5.setOnClickListener(lookImgListener);
        img6.setOnClickListener(lookImgListener);
        img7.setOnClickListener(lookImgListener);
        img8.setOnClickListener(lookImgListener);
        img9.setOnClickListener(lookImgListener);

        // With zero images only slot 1 is visible and it acts as the add button.
        if (imgPaths != null && imgPaths.size() == 0) {
            img1.setImageResource(R.drawable.addwg);
            img1.setOnClickListener(addImgListener);
        } else if (imgPaths != null && imgPaths.size() == 1) {
            img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
            img2.setVisibility(View.VISIBLE);
            img2.setImageResource(R.drawable.addwg);
            img2.setOnClickListener(addImgListener);
        } else if (imgPaths != null && imgPaths.size() == 2) {
            img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
            img2.setVisibility(View.VISIBLE);
            img2.setImageBitmap(getImageBitmap(imgPaths.get(1)));
            img3.setVisibility(View.VISIBLE);
            img3.setImageResource(R.drawable.addwg);
            img3.setOnClickListener(addImgListener);
        } else if (imgPaths != null && imgPaths.size() == 3) {
            img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
            img2.setVisibility(View.VISIBLE);
            img2.setImageBitmap(getImageBitmap(imgPaths.get(1)));
            img3.setVisibility(View.VISIBLE);
            img3.setImageBitmap(getImageBitmap(imgPaths.get(2)));
            img4.setVisibility(View.VISIBLE);
            img4.setImageResource(R.drawable.addwg);
            img4.setOnClickListener(addImgListener);
        } else if (imgPaths != null && imgPaths.size() == 4) {
            img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
            img2.setVisibility(View.VISIBLE);
            img2.setImageBitmap(getImageBitmap(imgPaths.get(1)));
            img3.setVisibility(View.VISIBLE);
            img3.setImageBitmap(getImageBitmap(imgPaths.get(2)));
            img4.setVisibility(View.VISIBLE);
            img4.setImageBitmap(getImageBitmap(imgPaths.get(3)));
            img5.setVisibility(View.VISIBLE);
            img5.setImageResource(R.drawable.addwg);
            img5.setOnClickListener(addImgListener);
        } else if (imgPaths != null && imgPaths.size() == 5) {
            img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
            img2.setVisibility(View.VISIBLE);
            img2.setImageBitmap(getImageBitmap(imgPaths.get(1)));
            img3.setVisibility(View.VISIBLE);
            img3.setImageBitmap(getImageBitmap(imgPaths.get(2)));
            img4.setVisibility(View.VISIBLE);
            img4.setImageBitmap(getImageBitmap(imgPaths.get(3)));
            img5.setVisibility(View.VISIBLE);
            img5.setImageBitmap(getImageBitmap(imgPaths.get(4)));
            img6.setVisibility(View.VISIBLE);
            img6.setImageResource(R.drawable.addwg);
            img6.setOnClickListener(addImgListener);
        } else if (imgPaths != null && imgPaths.size() == 6) {
            img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
            img2.setVisibility(View.VISIBLE);
            img2.setImageBitmap(getImageBitmap(imgPaths.get(1)));
            img3.setVisibility(View.VISIBLE);
            img3.setImageBitmap(getImageBitmap(imgPaths.get(2)));
            img4.setVisibility(View.VISIBLE);
            img4.setImageBitmap(getImageBitmap(imgPaths.get(3)));
            img5.setVisibility(View.VISIBLE);
            img5.setImageBitmap(getImageBitmap(imgPaths.get(4)));
            img6.setVisibility(View.VISIBLE);
            img6.setImageBitmap(getImageBitmap(imgPaths.get(5)));
            img7.setVisibility(View.VISIBLE);
            img7.setImageResource(R.drawable.addwg);
            img7.setOnClickListener(addImgListener);
        } else if (imgPaths != null && imgPaths.size() == 7) {
            img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
            img2.setVisibility(View.VISIBLE);
            img2.setImageBitmap(getImageBitmap(imgPaths.get(1)));
            img3.setVisibility(View.VISIBLE);
            img3.setImageBitmap(getImageBitmap(imgPaths.get(2)));
            img4.setVisibility(View.VISIBLE);
            img4.setImageBitmap(getImageBitmap(imgPaths.get(3)));
            img5.setVisibility(View.VISIBLE);
            img5.setImageBitmap(getImageBitmap(imgPaths.get(4)));
            img6.setVisibility(View.VISIBLE);
            img6.setImageBitmap(getImageBitmap(imgPaths.get(5)));
            img7.setVisibility(View.VISIBLE);
            img7.setImageBitmap(getImageBitmap(imgPaths.get(6)));
            img8.setVisibility(View.VISIBLE);
            img8.setImageResource(R.drawable.addwg);
            img8.setOnClickListener(addImgListener);
        } else if (imgPaths != null && imgPaths.size() == 8) {
            img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
            img2.setVisibility(View.VISIBLE);
            img2.setImageBitmap(getImageBitmap(imgPaths.get(1)));
            img3.setVisibility(View.VISIBLE);
            img3.setImageBitmap(getImageBitmap(imgPaths.get(2)));
            img4.setVisibility(View.VISIBLE);
            img4.setImageBitmap(getImageBitmap(imgPaths.get(3)));
            img5.setVisibility(View.VISIBLE);
            img5.setImageBitmap(getImageBitmap(imgPaths.get(4)));
            img6.setVisibility(View.VISIBLE);
            img6.setImageBitmap(getImageBitmap(imgPaths.get(5)));
            img7.setVisibility(View.VISIBLE);
            img7.setImageBitmap(getImageBitmap(imgPaths.get(6)));
            img8.setVisibility(View.VISIBLE);
            img8.setImageBitmap(getImageBitmap(imgPaths.get(7)));
            img9.setVisibility(View.VISIBLE);
            img9.setImageResource(R.drawable.addwg);
            img9.setOnClickListener(addImgListener);
        } else if (imgPaths != null && imgPaths.size() == 9) {
            img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
            img2.setVisibility(View.VISIBLE);
            img2.setImageBitmap(getImageBitmap(imgPaths.get(1)));
            img3.setVisibility(View.VISIBLE);
            img3.setImageBitmap(getImageBitmap(imgPaths.get(2)));
            img4.setVisibility(View.VISIBLE);
            img4.setImageBitmap(getImageBitmap(imgPaths.get(3)));
            img5.setVisibility(View.VISIBLE);
            img5.setImageBitmap(getImageBitmap(imgPaths.get(4)));
            img6.setVisibility(View.VISIBLE);
            img6.setImageBitmap(getImageBitmap(imgPaths.get(5)));
            img7.setVisibility(View.VISIBLE);
            img7.setImageBitmap(getImageBitmap(imgPaths.get(6)));
            img8.setVisibility(View.VISIBLE);
            img8.setImageBitmap(getImageBitmap(imgPaths.get(7)));
            img9.setVisibility(View.VISIBLE);
            img9.setImageBitmap(getImageBitmap(imgPaths.get(8)));
        } else {
            img1.setImageResource(R.drawable.ic_notice_img);
            img1.setOnClickListener(addImgListener);

        }
    }

    /**
     * The chooser dialog returns 0 for the camera and 1 for the gallery picker; any other index
     * does nothing.
     */
    View.OnClickListener addImgListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            WorkGroupPhotoDialog2 workGroupPhotoDialog = new WorkGroupPhotoDialog2(
                            EditWorkGroupActivity.this, R.style.newdialog, new WorkGroupPhotoDialog2.OnSelListener() {

                                @Override
                                public void sel(int index) {
                                    if (index == 0) {
                                        doTakePhoto();
                                    } else if (index == 1) {
                                        doSelectMultiPhoto();
                                    }

                                }
                            });
            workGroupPhotoDialog.show();
        }
    };
    View.OnClickListener lookImgListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Tags start at 1, so tapping img3 opens the viewer at index 2; the viewer's answer
            // comes back as request 2999.
            int index = (Integer) arg0.getTag();
            Intent intent = new Intent(EditWorkGroupActivity.this, WorkGroupViewPagerActivity.class);
            intent.putStringArrayListExtra(EXTRA_RESULT, imgPaths);
            intent.putExtra("index", index - 1);
            startActivityForResult(intent, 2999);

        }
    };

}
