// Stand-in for android-gif-drawable (not the real library; the real one decodes with native
// code): shows the first frame of the GIF as a still bitmap; a file that isn't a GIF (its header
// not "GIF87a"/"GIF89a") is refused with an IOException, as the library refuses what it can't decode.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(Resources res, int id) throws IOException {
        super(res, BitmapFactory.decodeResource(res, id));
    }

    public GifDrawable(File file) throws IOException {
        super(Resources.getSystem(), BitmapFactory.decodeFile(gif(file).getPath()));
    }

    /** The file when it starts with a GIF header; else the IOException the library throws. */
    private static File gif(File file) throws IOException {
        byte[] head = new byte[6];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(head);
        }
        String h = new String(head, StandardCharsets.ISO_8859_1);
        if (!h.equals("GIF87a") && !h.equals("GIF89a")) {
            throw new IOException("not a GIF: " + file);
        }
        return file;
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
