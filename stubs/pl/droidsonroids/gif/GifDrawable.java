// Stand-in for android-gif-drawable (not the real library; the real one decodes with native
// code): shows the first frame of the GIF as a still bitmap.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(Resources res, int id) throws IOException {
        super(res, BitmapFactory.decodeResource(res, id));
    }

    public GifDrawable(File file) throws IOException {
        super(Resources.getSystem(), BitmapFactory.decodeFile(file.getPath()));
        if (!file.exists()) throw new IOException("no such file: " + file);
    }

    public GifDrawable(String path) throws IOException {
        this(new File(path));
    }

    public void start() {
    }

    public void stop() {
    }

    public boolean isPlaying() {
        return false;
    }
}
