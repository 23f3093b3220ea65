/* Stand-in for the iFlytek speech SDK (not the real library; the real one calls an outside service):
 * result codes. */
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    public static final int ERROR_NO_SPEECH = 10118;
}
