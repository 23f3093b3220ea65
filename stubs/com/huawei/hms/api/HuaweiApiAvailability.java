package com.huawei.hms.api;

/** Stand-in for Huawei HMS (not the real library): the HMS update listener. */
public class HuaweiApiAvailability {

    public interface OnUpdateListener {
        void onUpdateFailed(ConnectionResult connectionResult);
    }
}
