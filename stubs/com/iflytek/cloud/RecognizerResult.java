/* Stand-in for the iFlytek speech SDK (not the real library; the real one calls an outside service):
 * one chunk of recognised text as JSON ({"ws":[{"cw":[{"w":"..."}]}]}). */
package com.iflytek.cloud;

public class RecognizerResult {

    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
