package com.huawei.hms.support.api.client;

/** Stand-in for Huawei HMS (not the real library). */
public interface ResultCallback<T> {
    void onResult(T result);
}
