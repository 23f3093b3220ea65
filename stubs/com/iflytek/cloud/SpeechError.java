/* Stand-in for the iFlytek speech SDK (not the real library; the real one calls an outside service):
 * an error code with its text. */
package com.iflytek.cloud;

public class SpeechError extends Exception {

    private final int code;

    public SpeechError(int code, String description) {
        super(description);
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + "(" + code + ")" : getMessage();
    }
}
