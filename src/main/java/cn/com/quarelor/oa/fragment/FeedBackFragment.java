/*
 * Lets the user type feedback and posts it with the user id, the current time and the app's
 * version name and code, keeping a spinning dialog up while the request runs. A reply containing
 * "success" closes the screen with a success toast, and any other reply shows a failure toast. A
 * network failure only dismisses the dialog.
 */
package cn.com.quarelor.oa.fragment;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.word.widget.TwDialogBuilder;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;

/**
 * @description 意见反馈
 */
public class FeedBackFragment extends BaseFragment {

    /**
     * Holds the feedback text; it is read only when the submit action runs.
     */
    private EditText editText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHomeAction(new ActionBar.Action() {

            @Override
            public void performAction(View view) {
                finish();
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public int getDrawable() {
                return R.drawable.back;
            }

            @Override
            public String getTitleMsg() {
                return getString(R.string.oa_feedback);
            }
        });
        // The right action is labelled as a submit button and starts toFeedback.
        addRightAction(new ActionBar.Action() {

            @Override
            public void performAction(View view) {
                toFeedback();
            }

            @Override
            public String getTitle() {
                return getString(R.string.oa_submit);
            }

            @Override
            public int getDrawable() {
                return 0;
            }

            @Override
            public String getTitleMsg() {
                return null;
            }
        });

        View view = inflater.inflate(R.layout.oa_feedback, container, false);
        editText = (EditText) view.findViewById(R.id.text);
        return view;
    }

    private void toFeedback() {

        // The text is trimmed first, so input made only of whitespace counts as empty and shows
        // the hint instead of posting.
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            showToast(getString(R.string.oa_feedback_hint));
        } else {
            // The dialog is created before the request so that each callback can dismiss it.
            final Dialog mDialog = new TwDialogBuilder(getActivity()).setTitle(R.string.oa_attention).setMessage(R.string.oa_request_server).setRotate().create();
            mDialog.show();

            try {
                JSONObject postObj = new JSONObject();
                postObj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
                // The trimmed text is sent, so leading and trailing whitespace never reaches the
                // server.
                postObj.put("content", editText.getText().toString().trim());
                postObj.put("time", Utils.getFormatDateTime(System.currentTimeMillis()));
                PackageManager pm = getActivity().getPackageManager();
                PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_ACTIVITIES);
                String device = "";
                if (pi != null) {
                    // device becomes the version name, or the literal "null" when it is absent,
                    // then " : ", then the version code. For example, name "1.2" with code 12
                    // gives "1.2 : 12". It stays empty if pi is null.
                    String versionName = pi.versionName == null ? "null" : pi.versionName;
                    String versionCode = pi.versionCode + "";
                    device += versionName;
                    device += " : " + versionCode;
                }
                postObj.put("device", device);
                getHttpClient();
                OkHttpUtils
                        .postString()
                        .content(postObj.toString())
                        .url(Constant.FEEDBACK_RUL())
                        .build()
                        .execute(new MyAsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String response) {
                                super.onSuccess(response);
                                mDialog.dismiss();
                                // Any reply that contains the substring "success" anywhere counts
                                // as accepted. Anything else shows the failure toast and keeps the
                                // text for another try.
                                if (response.contains("success")) {
                                    finish();
                                    showToast(getString(R.string.oa_feedback_submit_success));
                                } else {
                                    showToast(getString(R.string.oa_feedback_submit_fail));
                                }
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                // A network failure shows no toast, and the screen stays open with
                                // the typed text kept.
                                mDialog.dismiss();
                            }
                        });

            } catch (Exception e) {

            }
        }
    }
}
