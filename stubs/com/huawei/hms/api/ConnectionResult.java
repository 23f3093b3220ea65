package com.huawei.hms.api;

/** Stand-in for Huawei HMS (not the real library): the result of a failed client connection. */
public class ConnectionResult {
    /** HMS is not installed on this device. */
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
