/*
 * Shows the result of a scanned sign-in code and submits a check-in for it. onCreate binds the
 * form and fills in the device id. initViews then fills contact, name and department from the
 * local employee and department tables, and the event times and title from the JSON passed in the
 * "result" extra, and it wires the submit button. Tapping the photo opens a chooser that starts
 * either the camera or an image picker, and onActivityResult stores the returned path in imgPaths
 * and shows a downsampled preview. On submit, the form fields, the event id from the same JSON and
 * at most the first picture are posted as a multipart request, and the screen closes after a
 * success response.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.ldbook.widget.WorkGroupPhotoDialog2;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

public class NewAppQRcodeResultActivity extends BaseActivity implements
        ConfigureTitleBar, View.OnClickListener {

    /**
     * Receives the event title from the scanned JSON; the title bar text comes separately from
     * getBarTitle.
     */
    TextView title;

    /**
     * Key under which the image picker hands back its list of chosen paths.
     */
    public static final String EXTRA_RESULT = "select_result";

    private ArrayList<String> mSelectPaths;
    /** 头像大小 */
    private static final int defaultAvatarRadiusPixels = 5;

    private ImageView photoBtn;
    private AsyncHttpClient client = MyApp.getInstance().getHttpClient();

    /**
     * Kept as a field because the device id is read twice: it is shown in sbid on create and sent
     * again as imei on submit.
     */
    TelephonyManager tm = null;

    EditText dhhm;
    EditText xm;
    EditText bm;
    EditText dqsj;
    EditText kssj;
    EditText jssj;
    EditText sbid;
    TextView qdBtn;

    /**
     * Parsed event JSON, set in initViews and read again on submit for eventId, so it stays null
     * if parsing failed.
     */
    JSONObject jo;
    String result;

    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcoderesult_layout);

        photoBtn = (ImageView) findViewById(R.id.photoBtn);
        photoBtn.setOnClickListener(this);

        dhhm = (EditText) findViewById(R.id.dhhm);
        xm = (EditText) findViewById(R.id.xm);
        bm = (EditText) findViewById(R.id.bm);
        dqsj = (EditText) findViewById(R.id.dqsj);
        kssj = (EditText) findViewById(R.id.kssj);
        jssj = (EditText) findViewById(R.id.jssj);
        qdBtn = (TextView) findViewById(R.id.qdbtn);
        title = (TextView) findViewById(R.id.title);
        sbid = (EditText) findViewById(R.id.sbid);

        tm = (TelephonyManager) this
                .getSystemService(BaseActivity.TELEPHONY_SERVICE);

        // The id is shown, but the field is disabled below so it can't be edited; submit reads the
        // value from tm again, not from this field.
        sbid.setText(tm.getDeviceId());

        sbid.setEnabled(false);
        initViews();

    }

    private void initViews() {

        // Minute precision; the text it produces goes into dqsj, which submit sends as
        // currentTime.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // All lookups and parsing share one try, so an exception at any step leaves every field
        // after it empty; for example, a malformed extra leaves kssj, jssj and title blank.
        try {
            // The employee row is found by the account username, and its department id then
            // selects the DepartPojo row.
            EmployeePojo dp = new Select()
                    .from(EmployeePojo.class)
                    .where("uname=?",
                            MyApp.getInstance().getAccount().getUsername())
                    .executeSingle();

            if (dp != null) {
                dhhm.setText(dp.getMobile1());
                DepartPojo dps = new Select().from(DepartPojo.class)
                        .where("did=?", dp.getDepartId()).executeSingle();

                if (dps != null) {
                    bm.setText(dps.getDepartName());
                }
            }
            xm.setText(MyApp.getInstance().getAccount().getName());

            jo = new JSONObject(getIntent().getStringExtra("result"));
            dqsj.setText(sdf.format(new Date()));

            kssj.setText(jo.getString("timeFrom"));
            jssj.setText(jo.getString("timeTo"));

            title.setText(jo.getString("title"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        qdBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The progress dialog is shown first, and every exit path below dismisses it:
                    // success, failure, or an exception while building the request.
                    dialog = new TwDialogBuilder(NewAppQRcodeResultActivity.this)
                            .setTitle(R.string.attention).setMessage("打卡提交中,请稍等...")
                            .setRotate().create();
                    dialog.show();
                    RequestParams params = new RequestParams();
                    params.put("userName", MyApp.getInstance().getAccount()
                            .getName());
                    params.put("userId", MyApp.getInstance().getAccount()
                            .getUserid());
                    // Read from the editable field, so a number changed by the user is what gets
                    // sent.
                    params.put("phoneNum", dhhm.getText().toString().trim());
                    // The department name is looked up again from the tables rather than taken
                    // from the bm field, so edits to that field are not sent.
                    EmployeePojo dp = new Select()
                            .from(EmployeePojo.class)
                            .where("uname=?",
                                    MyApp.getInstance().getAccount()
                                            .getUsername()).executeSingle();
                    DepartPojo d = new Select().from(DepartPojo.class)
                            .where("did=?", dp.getDepartId()).executeSingle();
                    params.put("deptName", d.getDepartName());
                    params.put("eventId", jo.getString("eventId"));
                    params.put("currentTime", dqsj.getText().toString());
                    params.put("imei", tm.getDeviceId());
                    // Only the first path is used, and it is attached under "files" only when it
                    // exists on disk; otherwise the request carries no files part.
                    File[] files = new File[1];
                    if (imgPaths.size() > 0
                            && new File(imgPaths.get(0)).exists()) {
                        files[0] = new File(imgPaths.get(0));

                        params.put("files", files);
                    }
                    // 60000 ms, so the progress dialog can stay up for up to a minute before
                    // onFailure runs.
                    client.setTimeout(60000);
                    client.post(
                            NewAppQRcodeResultActivity.this,
                            "http://signin.example:3506/trueMoments/event/toSignIn",
                            params, new AsyncHttpResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode, Header[] headers,
                                        byte[] responseBody) {
                                    dialog.dismiss();
                                    try {
                                        ToastUtil.showMessage(
                                                NewAppQRcodeResultActivity.this,
                                                "打卡成功");
                                        // The screen closes only on success; on failure the form
                                        // stays open so the user can submit again.
                                        finish();
                                    } catch (Exception e) {
                                        ToastUtil.showMessage(
                                                NewAppQRcodeResultActivity.this,
                                                "解析请求返回数据异常");
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers,
                                        byte[] responseBody, Throwable error) {
                                    dialog.dismiss();
                                    ToastUtil.showMessage(
                                            NewAppQRcodeResultActivity.this,
                                            "请求服务器失败");
                                }
                            });
                } catch (Exception e) {
                    dialog.dismiss();
                    ToastUtil.showMessage(NewAppQRcodeResultActivity.this,
                            "发布异常");
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The dialog's sel callback reports which button was chosen: 0 starts the camera, 1 the
        // gallery picker, and any other value does nothing.
        WorkGroupPhotoDialog2 workGroupPhotoDialog = null;
        workGroupPhotoDialog = new WorkGroupPhotoDialog2(this,
                R.style.newdialog, new WorkGroupPhotoDialog2.OnSelListener() {

                    @Override
                    public void sel(int btnp) {
                        if (btnp == 0) {
                            doTakePhoto();
                        } else if (btnp == 1) {
                            doSelectMultiPhoto();
                        }
                    }
                });
        workGroupPhotoDialog.show();
    }

    private String tempImgPath;

    protected void doTakePhoto() {
        Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        picIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // Stored in a field before launching because the 3023 branch of onActivityResult reads it
        // to find the captured photo.
        tempImgPath = FileUtil.tempPicPath();
        File photo = new File(tempImgPath);
        try {
            // An empty file is created up front and the camera app writes into it through
            // EXTRA_OUTPUT; if creation fails, the error is only logged and the camera still
            // launches.
            photo.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
        picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        startActivityForResult(picIntent, 3023);
    }

    protected void doSelectMultiPhoto() {
        // Single-select mode with a limit of one image, no camera tile and an empty preselection,
        // so the picker returns at most a one-element list.
        int selectedMode = 1;
        boolean showCamera = false;
        int maxNum = 1;
        Intent intent = new Intent(this, Multi9ImageSelectorActivity.class);
        // 是否显示拍摄图片
        intent.putExtra("show_camera", showCamera);
        // 最大可选择图片数量
        intent.putExtra("max_select_count", maxNum);
        // 选择模式
        intent.putExtra("select_count_mode", selectedMode);
        ArrayList<String> defaultList = new ArrayList<String>();
        // 默认选择
        intent.putExtra("default_list", defaultList);
        startActivityForResult(intent, 3040);
    }

    @Override
    public BarItem getLeft() {
        // Back arrow on the left; getRight returns null, so the bar has no right-hand item.
        BarItem item = new BarItem();
        item.drawable = cn.com.quarelor.word.R.drawable.back;
        return item;
    }

    @Override
    public String getBarTitle() {
        return "扫描成功";
    }

    @Override
    public BarItem getRight() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Holds the chosen image paths; each result replaces the contents, and only index 0 is used
     * for the preview and the upload.
     */
    private ArrayList<String> imgPaths = new ArrayList<String>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {

        // Each branch clears and then refills imgPaths, so a new choice replaces the old one
        // rather than adding to it.
        switch (requestCode) {

        case 2999:
            imgPaths.clear();
            // Takes the path list from EXTRA_RESULT, as the 3040 branch does.
            mSelectPaths = data
                    .getStringArrayListExtra(EXTRA_RESULT);
            imgPaths.addAll(mSelectPaths);
            initDatas();
            break;
        case 3023:
            // Requires both RESULT_OK and the temp file on disk; cancelling the camera leaves the
            // previous picture in place.
            if (resultCode == RESULT_OK && new File(tempImgPath).exists()) {
                imgPaths.clear();
                imgPaths.add(tempImgPath);
                initDatas();
            }
            break;
        case 3040:
            // The picker result is checked only for non-null data, not for resultCode.
            if (data != null) {
                imgPaths.clear();
                mSelectPaths = data
                        .getStringArrayListExtra(EXTRA_RESULT);
                imgPaths.addAll(mSelectPaths);
                initDatas();
            }
            break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化图片
     */
    private void initDatas() {

        // Only the first path is previewed; an empty list leaves the current image unchanged.
        if (imgPaths.size() > 0) {
            photoBtn.setImageBitmap(getImageBitmap(imgPaths.get(0)));
        }
    }

    /**
     * Returns null when the file can't be opened or decoded, and setImageBitmap(null) then clears
     * the preview.
     */
    private Bitmap getImageBitmap(String imgPath) {
        Bitmap bmp = null;
        InputStream stream = null;
        try {
            stream = new FileInputStream(new File(imgPath));

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // 设定图片采样率，越大图片越小
            options.inSampleSize = 10;
            // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, so that 500x375
            // preview takes 375,000 bytes.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bmp = BitmapFactory.decodeStream(stream, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally whether decoding succeeded or threw.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bmp;
    }

}
