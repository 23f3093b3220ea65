package nl.bravobit.ffmpeg;

import android.content.Context;

/**
 * Stand-in for the bravobit FFmpeg library (not the real library): there is no ffmpeg binary on
 * this host, so isSupported() says so.
 */
public class FFmpeg {

    private static FFmpeg instance;

    private FFmpeg() {
    }

    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    public boolean isSupported() {
        return false;
    }
}
