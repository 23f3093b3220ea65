/*
 * Stand-in for Apache Cordova's FileHelper (not the real library): a file's MIME type from its name.
 */
package org.apache.cordova;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public class FileHelper {

    public static String getMimeType(String path, CordovaInterface cordova) {
        int dot = path.lastIndexOf('.');
        String ext = dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }
}
