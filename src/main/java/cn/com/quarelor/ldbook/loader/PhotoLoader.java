/*
 * Loads a phone contact's photo on one background thread and posts the bitmap to the given
 * handler. DisplayImage tags the view with the key first, and the posted step checks the tag
 * again. If the view was reused for another contact before loading finished, it keeps the image
 * from the newer request. When no bitmap results, nothing is posted.
 */
package cn.com.quarelor.ldbook.loader;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 手机通讯录联系人头像：后台读取，回到 handler 所在线程显示；读不到时保持原图
 */
public class PhotoLoader {

    private final Context context;
    private final Handler handler;
    /**
     * A single thread, so photos load one after another in the order they were requested.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public PhotoLoader(Context context, Handler handler) {
        // Keeps the application context, so a queued task does not keep an activity alive.
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    /**
     * @param key  type 0 为联系人 id，type 1 为电话号码
     */
    public void DisplayImage(final String key, final ImageView imageView, final int type) {
        imageView.setTag(key);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(key, type);
                if (bitmap == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a row tagged "5" is reused and tagged "9". When photo 5 arrives
                        // the tag no longer matches, so that photo is dropped.
                        if (key.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap load(String key, int type) {
        try {
            ContentResolver cr = context.getContentResolver();
            long contactId;
            if (type == 0) {
                // Type 0 parses the key as a numeric contact id; a key that is not a number throws
                // and leads to a null result.
                contactId = Long.parseLong(key);
            } else {
                // Any other type looks the number up through PhoneLookup and takes the first
                // matching contact id; no match returns null.
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(key));
                Cursor c = cr.query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
                if (c == null) {
                    return null;
                }
                try {
                    if (!c.moveToFirst()) {
                        return null;
                    }
                    contactId = c.getLong(0);
                } finally {
                    c.close();
                }
            }
            InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(cr,
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Every failure, including a parse error or a provider exception, gives null, which
            // DisplayImage treats as no photo.
            return null;
        }
    }
}
