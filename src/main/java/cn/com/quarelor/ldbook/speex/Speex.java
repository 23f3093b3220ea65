/*
 * Java binding to a native codec library: every method except the constructor and init is native,
 * for opening and closing the codec, encoding, decoding and echo handling. Init opens the codec
 * with a fixed compression value of 8.
 */
package cn.com.quarelor.ldbook.speex;

public class Speex {

    private static final int DEFAULT_COMPRESSION = 8;

    public Speex() {
    }

    public void init() {
        // Init discards the int that openSpeex returns, so callers cannot tell from init whether
        // opening worked.
        openSpeex(DEFAULT_COMPRESSION);
    }

    public native int openSpeex(int compression);

    public native int getFrameSizeSpeex();

    public native int encodeAudio(byte[] data, int offset, int length);

    public native void closeSpeex();

    public native int echocaptureSpeex(short captureFrame[], short resultFrame[]);

    public native int echoplaybackSpeex(short playFrame[]);

    public native int echoinitSpeex(int frameSize, int filterLength);

    public native void echocloseSpeex();

    public native void decodeSpeex(byte encoded[]);

    public native byte[] decodeSpeex1(byte encoded[]);
}
