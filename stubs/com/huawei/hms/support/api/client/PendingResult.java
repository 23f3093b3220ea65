package com.huawei.hms.support.api.client;

/** Stand-in for Huawei HMS (not the real library): a result delivered to its callback once set. */
public class PendingResult<T> {
    private final T result;

    public PendingResult(T result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<T> callback) {
        callback.onResult(result);
    }
}
