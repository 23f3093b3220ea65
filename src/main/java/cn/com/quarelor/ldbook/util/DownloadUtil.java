/*
 * Downloads one URL into a file through a shared OkHttp client and reports progress, success or
 * failure to a listener. The request runs on OkHttp's own thread, and every listener call is
 * posted through a main-looper handler, so listeners may touch views. Each download ends in
 * exactly one onDownloadSuccess or onDownloadFailed, after any number of onDownloading calls.
 */
package cn.com.quarelor.ldbook.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载：下载到指定目录，进度和结果回调在主线程
 */
public class DownloadUtil {

    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The instance is created on the first call; later calls reuse the same client and handler.
     */
    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    /**
     * @param saveDir  保存的目录
     * @param url      下载地址
     * @param fileName 保存的文件名
     */
    public void downloadFile(final String saveDir, String url, final String fileName, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        // enqueue returns at once; the callbacks below run on an OkHttp worker thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadFailed();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    if (!response.isSuccessful()) {
                        // Throwing here sends non-2xx answers down the same onDownloadFailed path
                        // as read errors.
                        throw new IOException("HTTP " + response.code());
                    }
                    File dir = new File(saveDir);
                    dir.mkdirs();
                    is = response.body().byteStream();
                    // contentLength is -1 when the server sends no length; in that case no
                    // progress is reported, only the final result.
                    long total = response.body().contentLength();
                    // An existing file of that name is overwritten, and if reading fails midway
                    // the bytes written so far stay in it.
                    fos = new FileOutputStream(new File(dir, fileName));
                    byte[] buf = new byte[8192];
                    long sum = 0;
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // Multiplying before dividing keeps integer precision: 512000 of
                            // 2048000 bytes gives 51200000 / 2048000 = 25. One post is made per
                            // chunk read, so the same percentage can arrive many times.
                            final int progress = (int) (sum * 100 / total);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onDownloading(progress);
                                }
                            });
                        }
                    }
                    fos.flush();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadSuccess();
                        }
                    });
                } catch (Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadFailed();
                        }
                    });
                } finally {
                    // Both streams and the response are closed on every path, including after a
                    // failed status.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException ignored) {
                    }
                    response.close();
                }
            }
        });
    }

    /**
     * All three methods are called on the main thread, and progress is a whole percentage.
     */
    public interface OnDownloadListener {
        void onDownloadSuccess();

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
