/*
 * Stand-in for Apache Cordova's CallbackContext (not the real library): hands a plug-in's result back
 * to the page's callback; a result without keepCallback finishes the call.
 */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallbackContext {

    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;
    private PluginResult last;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public boolean isFinished() {
        return finished;
    }

    /** The last result sent, or null. */
    public PluginResult getLastResult() {
        return last;
    }

    public void sendPluginResult(PluginResult result) {
        // A result sent after a finishing one is dropped without a trace, while Cordova also drops
        // it but logs a warning.
        if (finished) {
            return;
        }
        finished = !result.getKeepCallback();
        last = result;
        if (webView != null && result.getStatus() != PluginResult.Status.NO_RESULT) {
            webView.sendCallback(callbackId, result);
        }
    }

    public void success(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(JSONObject message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(JSONArray message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(int message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void error(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }
}
