/* Stand-in for the iFlytek speech SDK (not the real library; the real one calls an outside service):
 * told when a recognizer is ready. */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
