/*
 * Lets the user type feedback and send it through the right bar item. submit trims the text,
 * rejects empty input and posts the user id and the content to C.FEEDBACK_URL. A reply containing
 * "true" shows success and closes the screen. Any other reply, or a failed request, shows the
 * failure message and leaves the text in place for another try.
 */
package cn.com.quarelor.ldbook;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.spbook.R;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 意见反馈：输入内容后提交（C.FEEDBACK_URL），成功后关闭。
 */
public class FeedbackActivity extends BaseActivity implements ConfigureTitleBar {

    private EditText contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        contentText = (EditText) findViewById(R.id.feedback_content);
    }

    private void submit() {
        // Trimming means input made only of spaces counts as empty, and no request is sent.
        String content = contentText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showMessage(this, R.string.feedback_empty);
            return;
        }
        RequestParams params = new RequestParams();
        // The feedback is tied to the signed-in account's user id.
        params.put("uid", MyApp.getInstance().getAccount().getUserid());
        params.put("content", content);
        MyApp.getInstance().getHttpClient().post(C.FEEDBACK_URL, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // A reply containing "true" anywhere in it counts as success.
                if (response.contains("true")) {
                    ToastUtil.showMessage(FeedbackActivity.this, R.string.feedback_success);
                    finish();
                } else {
                    ToastUtil.showMessage(FeedbackActivity.this, R.string.feedback_fail);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                ToastUtil.showMessage(FeedbackActivity.this, R.string.feedback_fail);
            }
        });
    }

    @Override
    public BarItem getLeft() {
        BarItem item = new BarItem();
        item.drawable = R.drawable.back;
        return item;
    }

    @Override
    public BarItem getRight() {
        BarItem item = new BarItem();
        item.title = getString(R.string.feedback_submit);
        // Tapping the right bar item is the only way submit is reached.
        item.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        };
        return item;
    }

    @Override
    public String getBarTitle() {
        return getString(R.string.feedback_title);
    }
}
