/*
 * Stand-in for Apache Cordova's CordovaWebView (not the real library): a WebView whose pages reach the
 * plug-ins through the "_cordovaNative" bridge: exec(service, action, callbackId, argsJson); results go
 * back to the page's cordova.callbackFromNative(callbackId, ok, status, message, keep).
 */
package org.apache.cordova;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

public class CordovaWebView extends WebView {

    public PluginManager pluginManager;

    public CordovaWebView(Context context) {
        this(context, null);
    }

    public CordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pluginManager = new PluginManager(this);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void exec(String service, String action, String callbackId, String args) {
                pluginManager.exec(service, action, callbackId, args);
            }
        }, "_cordovaNative");
    }

    /** The host: the context when it is a CordovaInterface, or one it wraps. */
    public CordovaInterface getCordova() {
        Context c = getContext();
        while (c != null) {
            if (c instanceof CordovaInterface) {
                return (CordovaInterface) c;
            }
            c = c instanceof ContextWrapper ? ((ContextWrapper) c).getBaseContext() : null;
        }
        return null;
    }

    void sendCallback(final String callbackId, final PluginResult result) {
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl("javascript:cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
                        + (result.getStatus() == PluginResult.Status.OK) + "," + result.getStatus().ordinal()
                        + ",[" + result.getMessage() + "]," + result.getKeepCallback() + ")");
            }
        });
    }

    public void handleDestroy() {
        pluginManager.onDestroy();
        destroy();
    }
}
