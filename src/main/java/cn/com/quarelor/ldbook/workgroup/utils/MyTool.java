/*
 * Helpers for images to be uploaded: shrink a photo, save it as a JPEG in a cache folder, and
 * empty that folder.
 */
package cn.com.quarelor.ldbook.workgroup.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.com.quarelor.ldbook.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 工作圈上传图片的压缩与缓存清理
 */
public class MyTool {

    /** 压缩后图片的最长边 */
    private static final int MAX_SIDE = 1280;

    /**
     * Creates the folder on every call if it is missing, so callers can write to it at once.
     */
    private static File cacheDir() {
        File dir = new File(MyApp.getContext().getCacheDir(), "workgroup_upload");
        dir.mkdirs();
        return dir;
    }

    /** 把图片缩小并压成 JPEG 放入缓存目录，返回压缩后的路径 */
    public static String compressImageUpload(String path) throws IOException {
        // The first decode only reads the image size, without loading pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample size doubles until the longer side fits. A 4000 by 3000 image gives 4000 at
        // 1, 2000 at 2, then 1000 at 4, so it stops at 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A file that cannot be decoded gives an IOException instead of a null bitmap.
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        // The time prefix keeps names apart when the same file is compressed more than once.
        File out = new File(cacheDir(), System.currentTimeMillis() + "_" + new File(path).getName() + ".jpg");
        FileOutputStream fos = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        } finally {
            fos.close();
            // The bitmap is recycled even when compress or close fails, and it is not used again.
            bitmap.recycle();
        }
        return out.getAbsolutePath();
    }

    /** 删除压缩缓存 */
    public static void deleteCacheFile() {
        // listFiles returns null if the folder cannot be listed, and then nothing is deleted.
        File[] files = cacheDir().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
