/*
 * Stand-in for zhy okhttputils (not the real library): runs a built request on the shared client
 * and reports to a loopj response handler (start, success or failure with the body, finish).
 */
package com.zhy.http.okhttp.request;

import com.loopj.android.http.ResponseHandlerInterface;
import com.zhy.http.okhttp.OkHttpUtils;

import org.apache.http.Header;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private final Request request;
    private long connTimeOut, readTimeOut, writeTimeOut;

    public RequestCall(Request request) {
        this.request = request;
    }

    public RequestCall connTimeOut(long ms) {
        connTimeOut = ms;
        return this;
    }

    public RequestCall readTimeOut(long ms) {
        readTimeOut = ms;
        return this;
    }

    public RequestCall writeTimeOut(long ms) {
        writeTimeOut = ms;
        return this;
    }

    private OkHttpClient client() {
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        if (connTimeOut > 0 || readTimeOut > 0 || writeTimeOut > 0) {
            OkHttpClient.Builder b = client.newBuilder();
            if (connTimeOut > 0) b.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            if (readTimeOut > 0) b.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            if (writeTimeOut > 0) b.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            client = b.build();
        }
        return client;
    }

    public void execute(final ResponseHandlerInterface handler) {
        handler.setRequestURI(request.url().uri());
        handler.sendStartMessage();
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Response headers never reach the handler here: it always gets an empty array,
                // while loopj's own client passes the response's headers. A transport failure
                // reports status 0 with a null body.
                handler.sendFailureMessage(0, new Header[0], null, e);
                handler.sendFinishMessage();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] body = response.body() == null ? new byte[0] : response.body().bytes();
                if (response.isSuccessful()) {
                    handler.sendSuccessMessage(response.code(), new Header[0], body);
                } else {
                    handler.sendFailureMessage(response.code(), new Header[0], body,
                            new IOException("HTTP " + response.code()));
                }
                handler.sendFinishMessage();
            }
        });
    }
}
