/*
 * Screen where the user enters a code, typed or filled in from a QR scan, which a server checks
 * before the login screen opens. Views are bound in onCreate. The activity registers with EventBus
 * there and unregisters in onDestroy, so QREvent posts reach the text field while it exists. The
 * login button sends the trimmed code in a GET request; a true success flag in the JSON reply
 * opens LoginActivity and finishes this screen, and otherwise the server's message is shown in a
 * toast.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.quarelor.ldbook.event.QREvent;
import cn.com.quarelor.spbook.R;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import org.apache.http.Header;
import org.json.JSONObject;

public class CheckingActivity extends BaseActivity implements View.OnClickListener{
    @Bind(R.id.check_savemzsm)
    CheckBox checkSavemzsm;
    @Bind(R.id.statement)
    TextView staTement;
    @Bind(R.id.obtain_edittext)
    EditText obtainEdittext;
    @Bind(R.id.obtain_code)
    ImageView obtainCode;
    @Bind(R.id.but_login)
    Button butLogin;
    /**
     * Created in onCreate with a 15000 ms timeout and reused for every check.
     */
    private AsyncHttpClient httpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.checking_layout);
        // Binding has to follow setContentView, so the ids can be found in the inflated layout.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        httpClient = new AsyncHttpClient();
        httpClient.setTimeout(15000);
        initView();
    }

    public void initView() {
        // setFlags replaces all paint flags with the underline flag alone.
        staTement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        staTement.setOnClickListener(this);
        obtainCode.setOnClickListener(this);
        butLogin.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.obtain_code:
                Intent intent_code = new Intent(this, QRcodeActivity.class);
                // Opens the scanner with data_type set to check; nothing is read back through an
                // activity result.
                intent_code.putExtra("data_type", "check");
                startActivity(intent_code);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.statement:
                Intent intent_avow = new Intent(this, AvowActivity.class);
                startActivity(intent_avow);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.but_login:
                String code = obtainEdittext.getEditableText().toString().trim();
                getdata(code);
                break;
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Runs on the main thread, so the view can be updated directly; it overwrites whatever was
     * typed.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(QREvent event) {
        obtainEdittext.setText(event.getCode());
    }


    /***
     * 验证code是否正确
     */
    public void getdata(String code) {
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, getString(R.string.checking_code_hint), Toast.LENGTH_SHORT).show();
        } else {
               JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject responseString) {
                        try {
                            // getBoolean throws when the key is absent; the catch then shows the
                            // exception message.
                            boolean success = responseString.getBoolean("success");
                            if(success){
                                Intent intent = new Intent(CheckingActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            }else {
                                Toast.makeText(CheckingActivity.this, responseString.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // String.valueOf turns a null message into the text null rather than
                            // failing.
                            Toast.makeText(CheckingActivity.this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        super.onSuccess(statusCode, headers, responseString);
                        System.out.print(responseString+"");

                    }

                   @Override
                   public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                       super.onFailure(statusCode, headers, responseString, throwable);
                   }
               };
                     // Uri.encode escapes the code before it is appended to the query string.
                     httpClient.get(this, "http://203.0.113.10:10006/api/customer/info?code=" + Uri.encode(code), null, jsonHttpResponseHandler);
        }
    }

}
