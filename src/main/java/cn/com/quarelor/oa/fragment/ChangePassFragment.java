/*
 * Lets the user change the login password. onCreate loads the stored password from the
 * LOGIN_PREFERENCE preferences, and the confirm button runs post, which validates the three fields
 * against each other and against that stored value. A GET request then carries the user name, old,
 * confirm and new passwords. A response containing "true" saves the new password locally and
 * closes the screen.
 */
package cn.com.quarelor.oa.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.models.PersonModel;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.word.widget.TwDialogBuilder;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.net.URLEncoder;

/**
 * 该Fragment用于修改登录密码
 */
public class ChangePassFragment extends BaseFragment {

    /** 旧登录密码输入框 */
    private EditText oldPassText;
    /** 新登录密码输入框 */
    private EditText newPassText;
    /** 密码确认输入框 */
    private EditText passwordText;
    /** 存储登录密码 */
    private String oldPass;
    /** 加载对话框 */
    private Dialog mDialog;

    /**
     * If no password was saved, oldPass is "". Any non-blank old-password input then fails
     * checkOldPass and the old-password error is shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oldPass = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Activity.MODE_PRIVATE).getString("pass", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The home action shows a back icon with the title taken from a string resource, and its
        // button closes the host activity.
        setHomeAction(new ActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.back;
            }

            @Override
            public void performAction(View view) {
                finish();
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getTitleMsg() {
                return getString(R.string.oa_change_password);
            }
        });

        View rootView = inflater.inflate(R.layout.oa_pass_layout, container, false);
        oldPassText = (EditText) rootView.findViewById(R.id.old_pass);
        newPassText = (EditText) rootView.findViewById(R.id.new_pass);
        passwordText = (EditText) rootView.findViewById(R.id.pass);

        View sureButton = rootView.findViewById(R.id.button1);
        sureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                post();
            }
        });

        return rootView;
    }

    /**
     * Returns the first failing message in this order: old empty, new empty, confirm empty, new
     * and confirm differ, old wrong. It returns null when all pass. Whitespace-only input counts
     * as empty. New and confirm are compared untrimmed, so "abc" and "abc " differ.
     */
    private String validateResult() {
        if (TextUtils.isEmpty(oldPassText.getText()) || TextUtils.isEmpty(oldPassText.getText().toString().trim())) {
            return getString(R.string.oa_password_empty_tip);
        }
        else if (TextUtils.isEmpty(newPassText.getText()) || TextUtils.isEmpty(newPassText.getText().toString().trim())) {
            return getString(R.string.oa_new_password_empty_tip);
        }
        else if (TextUtils.isEmpty(passwordText.getText()) || TextUtils.isEmpty(passwordText.getText().toString().trim())) {
            return getString(R.string.oa_new_password_empty_tip_again);
        }
        else if (!newPassText.getText().toString().equals(passwordText.getText().toString())) {
            return getString(R.string.oa_new_password_error);
        }
        else if (!checkOldPass()) {
            return getString(R.string.oa_old_password_error);
        }
        else {
            return null;
        }
    }

    /**
     * 校验输入的旧密码与本地保存的登录密码是否一致
     */
    private boolean checkOldPass() {
        // The trimmed input must equal the stored password exactly, including case.
        String passStr = oldPassText.getText().toString().trim();
        if (passStr.equals(oldPass)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Validation messages appear as toasts. The request starts only when validateResult returns
     * null.
     */
    private void post() {
        String msg = validateResult();
        if (!TextUtils.isEmpty(msg)) {
            showToast(msg);
        }
        else {

            // The dialog cannot be cancelled, so the screen stays blocked until a success or
            // failure callback dismisses it.
            mDialog = new TwDialogBuilder(getActivity()).setTitle(R.string.oa_attention).setMessage(R.string.oa_request_server).setRotate()
                    .setCancelable(false).create();
            mDialog.show();

            PersonModel person = MyOAApp.getInstance().getAccount();
            final SharedPreferences sp = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Activity.MODE_PRIVATE);
            // This is the trimmed confirm value, which equals the trimmed new value after
            // validation. It is what gets saved on success.
            final String newPass = passwordText.getText().toString().trim();
            getHttpClient();
            // Constant.PASSWORD_URL is filled in order with user name, stored old password,
            // confirm and new, each URL-encoded. The one-argument URLEncoder.encode uses the
            // platform default charset.
            OkHttpUtils
                    .get()
                    .url(String.format(Constant.PASSWORD_URL, URLEncoder.encode(person.getUserName()), URLEncoder.encode(oldPass), URLEncoder.encode(passwordText.getText()
                            .toString().trim()), URLEncoder.encode(newPassText.getText().toString().trim())))
                    .build()
                    .execute(new MyAsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String s) {
                            try {
                                mDialog.dismiss();
                                // Success is detected by the substring "true" anywhere in the
                                // response.
                                if (s.contains("true")) {
                                    // commit() writes synchronously, so the stored password is
                                    // updated before the screen closes.
                                    sp.edit().putString("pass", newPass).commit();
                                    showToast("修改密码成功");
                                    finish();
                                }
                                else {
                                    showToast("修改密码失败");
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            mDialog.dismiss();
                            showToast(R.string.oa_server_err);
                        }
                    });
        }
    }

}
