package standin;

/**
 * Stand-in for the device camera (not a real camera): holds the frame the camera sees, as ARGB pixels,
 * for the scanner screens to read. Empty until a frame is set.
 */
public final class CameraStandIn {

    private static int[] pixels;
    private static int width;
    private static int height;

    private CameraStandIn() {
    }

    public static synchronized void setFrame(int[] argb, int w, int h) {
        pixels = argb;
        width = w;
        height = h;
    }

    /** The current frame, or null when the camera sees nothing. */
    public static synchronized int[] frame() {
        return pixels;
    }

    public static synchronized int width() {
        return width;
    }

    public static synchronized int height() {
        return height;
    }
}
