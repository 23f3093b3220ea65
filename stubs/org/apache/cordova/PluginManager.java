/*
 * Stand-in for Apache Cordova's PluginManager (not the real library): creates the plug-ins that
 * config.xml names, once each, and runs their actions.
 */
package org.apache.cordova;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

public class PluginManager {

    private final CordovaWebView webView;
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

    public PluginManager(CordovaWebView webView) {
        this.webView = webView;
    }

    public CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        String name = Config.getPluginClass(service);
        if (plugin == null && name != null && webView.getCordova() != null) {
            try {
                plugin = (CordovaPlugin) Class.forName(name).newInstance();
            } catch (Exception e) {
                return null;
            }
            plugin.initialize(webView.getCordova(), webView);
            plugins.put(service, plugin);
        }
        return plugin;
    }

    /** Runs an action; an unknown service or action, or a failure, answers the callback with an error. */
    public void exec(String service, String action, String callbackId, String rawArgs) {
        CallbackContext callback = new CallbackContext(callbackId, webView);
        CordovaPlugin plugin = getPlugin(service);
        try {
            if (plugin == null || !plugin.execute(action, new JSONArray(rawArgs), callback)) {
                callback.error("invalid action: " + service + "." + action);
            }
        } catch (Exception e) {
            callback.error(String.valueOf(e.getMessage()));
        }
    }

    public void onDestroy() {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onDestroy();
        }
        plugins.clear();
    }
}
