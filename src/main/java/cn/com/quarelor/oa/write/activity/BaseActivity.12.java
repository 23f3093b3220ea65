package cn.com.quarelor.oa.write.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.office.OfficeEvent;
import cn.com.quarelor.oa.speech.SignEditWindow;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.LogsUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.OfficeListWindow;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.AttachDataListener;
import cn.com.quarelor.word.listener.AttachListener;
import cn.com.quarelor.word.listener.CombineListener;
import cn.com.quarelor.word.listener.NativeComponentAddInterf;
import cn.com.quarelor.word.listener.ReaderViewListener;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.AttachObject;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SignDrawShape;
import cn.com.quarelor.word.shapes.SignTextShape;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.shapes.TrueTextShape;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.FileUtil;
import cn.com.quarelor.word.widget.EditSignView;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends Activity implements CombineListener, View.OnClickListener,
        NativeComponentAddInterf, AttachListener, AttachDataListener {

    protected ReaderViewListener readerView;
    protected String callHashId;
    private EditSignView editTextSign;
    protected String empListString;
    protected String trueform;
    protected JSONObject trueJson;
    protected String trueFormData;
    protected int taskType;
    protected TrueFormShape.EditRect editRect;
    protected String fileName;
    private LinearLayout topBar;
    private WebView webView;
    protected Handler handler;
    protected int currentPageIndex = 0;
    protected boolean trueFormFlag;
    private Runnable checkSignTask, readTimerTask;
    // 在一定时间内没有签名则弹出提示
    private int CHECK_TIME_OUT = 3 * 1000;
    protected OfficeListWindow officeListWindow;
    private String commentTime;

    protected String[] personalComments;

    /**
     * 加载编辑页里的检查程序
     */
    public void setFileName(String pdf) {

        boolean flag = false;

        // 判断是否需要加载html在线编辑
        if ("1".equals(MyApplication.getCurrentHandler(callHashId).get("socket"))) {

            if ("true".equals(MyApplication.getCurrentHandler(callHashId).get("notUpload"))) {
                flag = false;
            } else {
                if (TextUtils.isEmpty(pdf)) {
                    flag = false;
                } else {
                    flag = true;
                    // Keeps the part after the last slash, so "/sdcard/doc/a.pdf" gives "a.pdf". A
                    // path without a slash is kept whole because lastIndexOf returns -1.
                    fileName = pdf.substring(pdf.lastIndexOf("/") + 1,
                            pdf.length());
                    webView.loadUrl("file:///android_asset/form-check.html");
                    registerScreenOff();
                }
            }
        } else if ("0".equals(MyApplication.getCurrentHandler(callHashId).get("socket"))) {
            findViewById(R.id.btn_temp_save).setVisibility(View.GONE);

            //在编辑页加载表单
            webView.loadUrl("file:///android_asset/form-check_1.html");
            // Returning here stops the fallback below from loading form-check.html over
            // form-check_1.html.
            return;
        }
        // Reached when socket is "1" with an empty path, or when socket is neither "1" nor "0".
        // The check page still loads, but fileName keeps its old value. With notUpload "true"
        // nothing is loaded at all.
        if (!flag) {
            if (!"true".equals(MyApplication.getCurrentHandler(callHashId).get("notUpload"))) {
                webView.loadUrl("file:///android_asset/form-check.html");
                registerScreenOff();
            }
        }
    }

    public void checkInput() {

    }

    class JavascriptObject {

        /**
         * The page calls this on a WebView background thread, not the UI thread, so view work is
         * posted through runOnUiThread.
         */
        @JavascriptInterface
        public void getValue(String valueStr) {
            // 签名控件中的填充表单
            if (editRect != null) {
                String value;
                if ("undefined".equals(valueStr)) {
                    value = "";
                } else if (valueStr.contains("*")) { // 截取传值回来的字符串
                    // Keeps everything after the first asterisk, so "id*a*b" gives "a*b".
                    value = valueStr.substring(valueStr.indexOf("*") + 1);
                } else {
                    value = valueStr;
                }

                editRect.setText(value, "", getProcessId());
                // Cleared so that the next callback from the page is read as task JSON in the
                // other branch.
                editRect = null;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (findViewById(R.id.read) != null) {
                            findViewById(R.id.read).performClick();
                            findViewById(R.id.edit_keyboard).performClick();
                        }
                    }
                });

            } else {
                try {
                    // Every key below is required. A missing one throws JSONException and no task
                    // is opened.
                    JSONObject jObj = new JSONObject(valueStr);
                    TaskModel todoObj = new TaskModel();
                    todoObj.setNotUpload(true);
                    todoObj.setNodeId(jObj.getString("nodeId"));
                    todoObj.setProcessId(jObj.getString("processId"));
                    todoObj.setInstanceId(jObj.getString("instanceId"));
                    todoObj.setFormId(jObj.getString("formId"));
                    todoObj.setUserId(jObj.getString("userId"));
                    todoObj.setWorkFlowId(jObj.getString("workflowId"));
                    todoObj.setPdfPath(jObj.getString("pdfPath"));
                    turntoWorkPard(getString(R.string.oa_handle_history), todoObj, "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public String getHashId() {

        // This instance's hash code is the key for its shape cache in ToolBox.
        return String.valueOf(hashCode());
    }

    @Override
    public String getCallHashId() {

        return callHashId;
    }

    @Override
    public String getFormString() {

        return trueform;
    }

    @Override
    public String getFormDataString() {

        return trueFormData;
    }

    @Override
    public Handler getHandler() {

        return handler;
    }

    @Override
    public String getEmpListString() {

        return empListString;
    }

    @Override
    public JSONObject getTrueString() {

        return trueJson;
    }

    @Override
    public int getTaskType() {

        return taskType;
    }

    /**
     * 记录当前操作的图元数量
     *
     * @param isFall 是否适应屏幕
     */
    public void addLogs(boolean isFall, int count) {

        try {
            // When isFall is true the entry uses the normal-edit label, otherwise the zoom-edit
            // label. A failed write is only printed.
            LogsUtil.saveLog((isFall ? getString(R.string.word_normal_edit)
                    + ":" : getString(R.string.word_zoom_edit) + ":") + count
                    + getString(R.string.oa_point_count));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * js获取设置的服务器地址
     */
    @JavascriptInterface
    public String getFunctionUrl() {

        return Constant.FUNCTION_URL();

    }

    /**
     * js获取设置的服务器地址
     */
    @JavascriptInterface
    public String getWorkFlowUrl() {

        return Constant.WORKFLOW_URL();

    }

    public void handleTrueText(TrueTextShape trueTextShape) {

    }


    protected String getFormData() {

        String msg = "";
        if (trueFormFlag) {
            // Stays "[]" when the first page has no history or form shape, or when writing fails.
            msg = "[]";
            // 添加表单JSON
            try {
                // Form data is always taken from the first page's history.
                ShapesHistory history = ToolBox.getInstance().getShapeCache(getHashId()).get(0);
                if (history != null) {
                    TrueFormShape trueFormShape = history.getTrueFormShape();
                    if (trueFormShape != null) {
                        // 创建一个JSON的工厂类
                        JsonFactory jFactory = new JsonFactory();

                        StringWriter sw = new StringWriter();
                        JsonGenerator g = jFactory.createJsonGenerator(sw);
                        g.writeStartArray();
                        trueFormShape.trueFormDataJson(g);
                        g.writeEndArray();
                        // The generator is closed before the writer is read, so its buffered
                        // output reaches sw.
                        g.close();
                        sw.close();

                        msg = sw.toString();
                    }
                }

            } catch (Exception e) {
            }
        } else {
            msg = trueform;
        }
        return msg;
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(FileObject object) {

        // Type 0 acts like a press on the enter button.
        if (object.getType() == 0) {
            findViewById(R.id.btn_enter).performClick();
        }

    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(Object[] objects) {

        // Events are ignored unless a form rect is being edited. A pair is read as sign shape and
        // position shape. Any other length clears the rect's sign drawing.
        if (editRect != null && objects != null) {
            if (objects.length == 2) {
                SignDrawShape mSignShape = (SignDrawShape) objects[0];
                SignDrawShape mPositionShape = (SignDrawShape) objects[1];

                editRect.setSignDraw(mSignShape, mPositionShape);
                findViewById(R.id.read).performClick();

            } else {
                editRect.setSignDraw(null, null);
                findViewById(R.id.read).performClick();
            }
        }

    }


    @Override
    public void showEditDialog(NativeComponent component) {

        ToolBox.getInstance().changeTool(ToolBox.ToolName.TEXT);

        // currentPageIndex is 1-based here and must be at least 1 before this dialog opens.
        SignTextShape signTextShape = ToolBox.getInstance().getShapeCache(getHashId())
                .get(currentPageIndex - 1).getSignTextShape();
        String text = "";

        if (signTextShape != null) {

            SignTextShape.SignShape signShape = signTextShape.findText(component.getId(), getRealName());
            if (signShape != null) {
                text = signShape.getText();
            }
        }

        SignEditWindow ew = new SignEditWindow(this, text, personalComments, true);
        ew.create(new SignEditWindow.SignCallBack() {

            @Override
            public void callBack(String result, int type) {

                String text = result.trim();
                // Text date modes 0 and 1 pick the two shorter formats. Any other value uses the
                // format with seconds.
                if (ToolBox.getInstance().getTextDate() == 0) {
                    commentTime = DisplayUtil.getCommentCurrentDate();
                } else if (ToolBox.getInstance().getTextDate() == 1) {
                    commentTime = DisplayUtil.getCurrentDate();
                } else {
                    commentTime = DisplayUtil.getCurrentDateSecond();
                }

                // For app names containing "市委" the time goes on its own line. For other names it
                // stays on the name's line.
                editTextSign.setText(getCommentName()
                        + (Constant.getValue("APP_NAME").contains("市委") ? "\n" : " ")
                        + commentTime + " ");

                SignTextShape signTextShape = ToolBox.getInstance().getShapeCache(getHashId())
                        .get(currentPageIndex - 1).getSignTextShape();
                // The page has no sign text yet, so an empty array is set and the shape is fetched
                // from the cache again.
                if (signTextShape == null) {
                    ToolBox.getInstance().getShapeCache(getHashId())
                            .get(currentPageIndex - 1).setSignText(new JSONArray());
                    signTextShape = ToolBox.getInstance().getShapeCache(getHashId())
                            .get(currentPageIndex - 1).getSignTextShape();
                }
                signTextShape.addData(component, text, getRealName(), commentTime);

                readerView.refreshAll();
            }

            @Override
            public void cancel() {

            }
        }).show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the first result is checked. Code 1004 retries voice input, and code 1006 reopens
        // the form editor for the rect held in editRect.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && requestCode == 1004) {
            findViewById(R.id.input_voice).performClick();
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && requestCode == 1006) {
            showEditForm(editRect);
        }
    }

    @Override
    public void finish() {

        super.finish();
        FileUtil.deleteDir(FileUtil.getWPSPath());

        // Called after super.finish so the slide animations replace the default exit transition.
        overridePendingTransition(R.anim.oa_slide_up_in,
                R.anim.oa_slide_down_out);
    }

    public abstract void prepare();

    private String getCommentName() {

        String name = MyOAApp.getInstance().getAccount().getRealName();
        String entrustName = (String) MyApplication.getCurrentHandler(callHashId).get("entrustUserName");
        // For example, name "A" with entrust name "B" gives "A（代B）".
        if (!TextUtils.isEmpty(entrustName))
            name += "（代" + entrustName + "）";
        return name;
    }

    private void beginCheck() {

        // A CHECK_SIGN value of 0 turns off the sign check and the countdown. removeCheck follows
        // the same switch.
        if (Constant.getValue("CHECK_SIGN",0) == 0)
            return;

        // Both runnables are built once and reused, so removeCallbacks in removeCheck cancels the
        // same instances that were posted.
        if (checkSignTask == null) {
            checkSignTask = new Runnable() {

                @Override
                public void run() {

                    findViewById(R.id.read).performClick();
                    Utils.showToast("编写完成", getActivity());

                    if (topBar.getVisibility() == View.INVISIBLE)
                        showBar();
                }
            };
        }

        if (readTimerTask == null) {
            readTimerTask = new Runnable() {

                @Override
                public void run() {

                    ((Button) findViewById(R.id.read)).setText(count + "阅读");
                    ((TextView) findViewById(R.id.finish)).setText(count + "阅读");

                    count--;
                    if (count >= 0) {
                        // The label shows 3, 2 and 1 a second apart. On the fourth run count drops
                        // to -1, so "阅读" replaces the number and the task stops posting itself,
                        // matching the 3000 ms sign check.
                        handler.postDelayed(readTimerTask, 1000);
                    } else {
                        ((Button) findViewById(R.id.read)).setText("阅读");
                        ((TextView) findViewById(R.id.finish)).setText("阅读");
                    }
                }
            };
        }

        handler.postDelayed(checkSignTask, CHECK_TIME_OUT);
        handler.post(readTimerTask);
    }

    /**
     * Only removeCheck(0) resets this to 3. beginCheck uses whatever value is left, so a restart
     * without a reset begins below zero and the countdown ends on its first run.
     */
    private int count = 3;

    @Override
    public void removeCheck(int type) {

        if (Constant.getValue("CHECK_SIGN",0) == 0)
            return;
        // Type 0 stops the countdown and restores the labels, and type 1 starts it. Other types do
        // nothing.
        if (type == 0) {
            count = 3;
            ((TextView) findViewById(R.id.finish)).setText("阅读");
            ((Button) findViewById(R.id.read)).setText("阅读");
            handler.removeCallbacks(checkSignTask);
            handler.removeCallbacks(readTimerTask);
        } else if (type == 1)
            beginCheck();

    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(OfficeEvent event) {

        if (event.type == 0) {
            // Only files listed in the attachment window are updated. Others are ignored.
            AttachObject a = officeListWindow.find(event.filepath);
            if (a != null) {
                File file = new File(event.filepath);
                a.setFilesize(String.valueOf(file.length()));
                a.setFilepath(event.filepath);
                a.setNewfile("true");

                // The entry is deleted and added again so the cache holds it with the new size,
                // path and newfile flag.
                ToolBox.getInstance().getShapeCache(getHashId()).delResource(a);
                ToolBox.getInstance().getShapeCache(getHashId()).addResource(a);
            }
        }
    }
}
