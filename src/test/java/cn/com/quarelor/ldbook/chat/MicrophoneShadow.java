package cn.com.quarelor.ldbook.chat;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the microphone (a device, not had here): a MediaRecorder that, once started, has
 * written an AMR header to its output file, as a recording does; the recording's length is the
 * host time the button is held.
 */
@Implements(MediaRecorder.class)
public class MicrophoneShadow extends ShadowMediaRecorder {

    @Implementation
    @Override
    protected void start() {
        super.start();
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A quiet room. */
    @Implementation
    protected int getMaxAmplitude() {
        return 0;
    }
}
