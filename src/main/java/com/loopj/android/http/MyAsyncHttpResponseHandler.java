/*
 * Turns loopj's status-and-header callbacks into simpler ones. A success goes through onResponse
 * to onSuccess(String), and a failure reaches onFailure(Throwable) without the status, headers or
 * body.
 */
package com.loopj.android.http;

import org.apache.http.Header;

/**
 * 文本响应处理：成功时把响应文本交给 onResponse，默认再交给 onSuccess(String)；失败交给 onFailure(Throwable)。
 * okhttputils 的 RequestCall 和 loopj 的 AsyncHttpClient 都可使用。
 */
public class MyAsyncHttpResponseHandler extends TextHttpResponseHandler {

    /**
     * A subclass that overrides this without calling super no longer reaches onSuccess(String).
     */
    public void onResponse(String response) {
        onSuccess(response);
    }

    public void onSuccess(String content) {
    }

    public void onFailure(Throwable error) {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        onResponse(responseString);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onFailure(throwable);
    }
}
