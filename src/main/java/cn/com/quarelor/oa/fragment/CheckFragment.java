/*
 * Attendance screen with three punch buttons, described in its comments as morning start, morning
 * end and afternoon end. onCreateView disables all three buttons and marks their images selected,
 * then toRequest fetches the server's buttonState. That state enables the matching button and
 * unselects its image. A tap on any button runs goCheck with the shared mState. On success, mState
 * advances from "mcheck" to "ncheck" to "echeck", and after the last step every button is
 * disabled.
 */
package cn.com.quarelor.oa.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.widgets.ActionBar;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.net.URLEncoder;

import org.apache.cordova.core.ProcessDBuilder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该Fragment为考勤界面
 */
public class CheckFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Each view and image pair belongs to one punch. A selected image means done and an unselected
     * one means pending, per the inline marks.
     */
    private View view1, view2, view3;
    private ImageView img1, img2, img3;
    /** 正在加载 */
    private Dialog loadDialog;
    /** 当前考勤按钮状态 */
    private String mState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
                // The title comes from the "title" argument, so getArguments() must not be null.
                return getArguments().getString("title");
            }
        });

        View rootView = inflater.inflate(R.layout.oa_check_layout, container, false);
        view1 = rootView.findViewById(R.id.button1);
        view1.setOnClickListener(this);
        // Every button starts disabled, so none can be pressed before the server state is known.
        view1.setEnabled(false);//早上上班不可按
        view2 = rootView.findViewById(R.id.button2);
        view2.setOnClickListener(this);
        view2.setEnabled(false);//早上下班不可按
        view3 = rootView.findViewById(R.id.button3);
        view3.setOnClickListener(this);
        view3.setEnabled(false);//下午下班不可按

        //打√
        img1 = (ImageView) rootView.findViewById(R.id.imageView1);
        img1.setSelected(true);
        img1.setEnabled(false);
        img2 = (ImageView) rootView.findViewById(R.id.imageView2);
        img2.setSelected(true);
        img2.setEnabled(false);
        img3 = (ImageView) rootView.findViewById(R.id.imageView3);
        img3.setSelected(true);
        img3.setEnabled(false);
        // The state is fetched each time the view is created.
        toRequest();
        return rootView;
    }

    private void toRequest() {
        loadDialog = new ProcessDBuilder(getActivity()).setNormalRotate().create();
        loadDialog.show();

        // Uses the host's shared client, which requires the host to implement ActionBarListener.
        OkHttpUtils httpClient = getHttpClient();
        httpClient.get()
                .url(String.format(Constant.PERSON_CHECK_URL(),
                        URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId())))
                .build()
                .execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        // A detached fragment returns early, without touching the dialog or the
                        // views.
                        if (getActivity() == null) {
                            return;
                        }

                        loadDialog.dismiss();
                        // A missing buttonState leaves mState null and every button disabled. An
                        // unknown value is stored but enables nothing.
                        if (object.has("buttonState")) {
                            try {
                                mState = object.getString("buttonState");
                                if ("mcheck".equals(mState)) {
                                    img1.setSelected(false);//设×
                                    view1.setEnabled(true);//上班打卡可按
                                } else if ("ncheck".equals(mState)) {
                                    img2.setSelected(false);//设×
                                    view2.setEnabled(true);//下班打卡可按
                                } else if ("echeck".equals(mState)) {
                                    img3.setSelected(false);//设×
                                    view3.setEnabled(true);//下班打卡可按
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        if (getActivity() == null) {
                            return;
                        }

                        loadDialog.dismiss();
                        showToast(R.string.oa_server_err);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button1 || id == R.id.button2 || id == R.id.button3) {
            goCheck();
        }
    }

    /**
     * mState fills the second placeholder of the punch URL, after the encoded user id.
     */
    private void goCheck() {
        loadDialog = new ProcessDBuilder(getActivity()).setNormalRotate().create();
        loadDialog.show();

        OkHttpUtils httpClient = getHttpClient();
        httpClient.get()
                .url(String.format(Constant.PERSON_GO_CHECK_URL(),
                        URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId()), mState)).build()
                .execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject array) {
                        if (getActivity() == null) {
                            return;
                        }

                        loadDialog.dismiss();
                        try {
                            // Only a "success" field equal to the string "1" counts. A missing
                            // field throws, and the exception is only printed.
                            if ("1".equals(array.getString("success"))) {
                                showToast(getString(R.string.oa_check_success));
                                // After a morning start, only the morning end is enabled and
                                // mState becomes "ncheck".
                                if ("mcheck".equals(mState)) {
                                    img1.setSelected(true);//设√
                                    view1.setEnabled(false);//上班打卡置灰
                                    img2.setSelected(false);//设×
                                    view2.setEnabled(true);//使下班打卡可按
                                    img3.setSelected(true);//设√
                                    view3.setEnabled(false);//下班打卡置灰
                                    mState = "ncheck";
                                } else if ("ncheck".equals(mState)) {
                                    img1.setSelected(true);//设√
                                    view1.setEnabled(false);//上班打卡置灰
                                    img2.setSelected(true);//设√
                                    view2.setEnabled(false);//下班打卡置灰
                                    img3.setSelected(false);//设×
                                    view3.setEnabled(true);//使下班打卡可按
                                    mState = "echeck";
                                } else {
                                    img1.setSelected(true);//设√
                                    view1.setEnabled(false);//上班打卡置灰
                                    img2.setSelected(true);//设√
                                    view2.setEnabled(false);//下班打卡置灰
                                    img3.setSelected(true);//设√
                                    view3.setEnabled(false);//下班打卡置灰
                                }
                            } else {
                                // On a failed punch the buttons keep their state, so the same
                                // punch can be retried.
                                showToast(getString(R.string.oa_check_fail));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // A detached fragment returns early, without dismissing the dialog or
                        // showing the toast.
                        if (getActivity() == null) {
                            return;
                        }

                        loadDialog.dismiss();
                        showToast(R.string.oa_server_err);
                    }
                });
    }
}
