/*
 * Routes loopj failures to onFailure(Throwable, String), which also gets the response body, so a
 * subclass can read an error page. The success callback is left empty for subclasses to fill.
 */
package http;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * loopj 文本响应处理：成功给 onSuccess(int, Header[], String)，失败给 onFailure(Throwable, String)。
 */
public class MyAsyncHttpResponseHandler extends TextHttpResponseHandler {

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onFailure(throwable, responseString);
    }

    public void onFailure(Throwable error, String content) {
    }
}
