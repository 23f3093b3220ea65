/*
 * Stand-in for Apache Cordova's Config (not the real library): reads the plug-in table from the
 * app's res/xml/config.xml (<feature name="..."><param name="android-package" value="class"/>).
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class Config {

    private static final Map<String, String> plugins = new HashMap<String, String>();

    public static void init(Activity activity) {
        int id = activity.getResources().getIdentifier("config", "xml", activity.getPackageName());
        if (id == 0 || !plugins.isEmpty()) {
            return;
        }
        try {
            XmlResourceParser xml = activity.getResources().getXml(id);
            String feature = null;
            for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
                if (e != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("feature".equals(xml.getName())) {
                    feature = xml.getAttributeValue(null, "name");
                } else if ("param".equals(xml.getName()) && feature != null
                        && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    plugins.put(feature, xml.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("res/xml/config.xml", e);
        }
    }

    /** Every address may load here; the white list is not kept. */
    public static void addWhiteListEntry(String origin, boolean subdomains) {
    }

    /** The plug-in class serving a feature, or null. */
    public static String getPluginClass(String service) {
        return plugins.get(service);
    }
}
