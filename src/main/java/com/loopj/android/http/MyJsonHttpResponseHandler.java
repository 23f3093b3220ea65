/*
 * Narrows loopj's text callbacks to JSON ones. onSuccess hands the raw text to onResponse, which
 * parses it and picks the JSONObject or JSONArray overload. Every failure path ends in
 * onFailure(Throwable).
 */
package com.loopj.android.http;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSON 响应处理：响应文本先交给 onResponse，默认解析后按对象或数组交给 onSuccess；
 * 请求失败或文本不是 JSON 时交给 onFailure(Throwable)。
 */
public class MyJsonHttpResponseHandler extends TextHttpResponseHandler {

    public void onResponse(String response) {
        Object json;
        try {
            // nextValue reads one value, so "[1,2]" yields a JSONArray, while "42" or a quoted
            // string yields a plain value that is rejected below.
            json = response == null ? null : new JSONTokener(response.trim()).nextValue();
        } catch (JSONException e) {
            // Empty or malformed text lands here.
            onFailure(e);
            return;
        }
        if (json instanceof JSONObject) {
            onSuccess((JSONObject) json);
        } else if (json instanceof JSONArray) {
            onSuccess((JSONArray) json);
        } else {
            // A null response also ends here, since null matches neither type.
            onFailure(new JSONException("not a JSON object or array: " + response));
        }
    }

    public void onSuccess(JSONObject response) {
    }

    public void onSuccess(JSONArray response) {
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
