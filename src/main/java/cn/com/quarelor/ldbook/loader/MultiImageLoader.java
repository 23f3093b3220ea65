package cn.com.quarelor.ldbook.loader;

import android.content.Context;
import android.os.Handler;

/**
 * Image loader of the group-send (notice) thread: its images are stored under the given folder
 * and shown by ImageLoaderPro.displayNoticeImg; the adapter keeps one per list.
 */
public class MultiImageLoader {

    public MultiImageLoader(Context context, String folder, Handler handler, DestoryListeren listener) {
    }
}
