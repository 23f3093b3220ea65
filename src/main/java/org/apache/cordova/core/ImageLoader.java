/*
 * Downloads an image into app storage and builds file paths under an images folder inside
 * FileUtil's base path. downloadImageWithUrl fetches the URL, writes the bytes to a new file named
 * by the current millisecond time, and returns the file's absolute path, or null on any failure.
 */
package org.apache.cordova.core;

import android.text.TextUtils;

import cn.com.quarelor.oa.tools.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoader {

    public static String downloadImageWithUrl(String imgUrl) {
        String filePath = null;
        InputStream is = null;
        FileOutputStream outputStream = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(imgUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setInstanceFollowRedirects(true);
            is = conn.getInputStream();
            // Only status 200 saves a file. getInputStream above already throws for error
            // statuses, and the catch turns that into a null return.
            if (conn.getResponseCode() == 200) {
                // An empty suffix makes the file name just the timestamp, with no extension.
                File file = getNewImageFile("");
                outputStream = new FileOutputStream(file);
                byte[] bytes = new byte[4096];
                int length = 0;
                while ((length = is.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, length);
                }
                outputStream.flush();
                outputStream.close();
                is.close();
                return file.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (null != conn) {
                conn.disconnect();
            }
        }
        return filePath;
    }

    public static File getImageFile() {
        File file = FileUtil.getBasePath();
        file = new File(file, "images");
        // mkdir creates only the last folder, so the base path must already exist.
        if (!file.exists())
            file.mkdir();
        return file;
    }

    public static File getNewImageFile(String end) {
        File myCaptureFile =null;
        // end is appended as given; for example, ".jpg" gives a name like 123456.jpg from the
        // millisecond clock.
        if(TextUtils.isEmpty(end))
        	myCaptureFile =  new File(getImageFile() + File.separator
                + System.currentTimeMillis());
        else 
        	myCaptureFile =  new File(getImageFile() + File.separator
                    + System.currentTimeMillis()+end);
        return myCaptureFile;
    }

    public static File getNewImageFile(File sourceFile) {
        // Keeps the source file's name, mapping a file to the same name inside images.
        File myCaptureFile = new File(getImageFile() + File.separator
                + sourceFile.getName());
        return myCaptureFile;
    }
    public static File getTempFile() {
        // The TEMP folder is not created here; only the path is built.
        String TEMP_IMAGE = FileUtil.getBasePath().getAbsolutePath() + File.separatorChar + "TEMP" ;
        File myCaptureFile = new File(TEMP_IMAGE + File.separator
                + System.currentTimeMillis());
        return myCaptureFile;
    }
}
