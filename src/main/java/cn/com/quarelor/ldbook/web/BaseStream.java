package cn.com.quarelor.ldbook.web;

/**
 * Byte order of the IM frames: every number goes out big-endian (network order). The frame
 * header written by OutputThread is the payload length as a 4-byte number.
 */
public class BaseStream {

    /** The low {@code len} bytes of {@code value}, most significant first. */
    public static byte[] Change2Bytes(long value, int len) {
        byte[] b = new byte[len];
        for (int i = len - 1; i >= 0; i--) {
            b[i] = (byte) value;
            value >>= 8;
        }
        return b;
    }

    /** Reads {@code len} bytes at {@code off} as a big-endian number. */
    public static long Change2Long(byte[] b, int off, int len) {
        long v = 0;
        for (int i = 0; i < len; i++) {
            v = (v << 8) | (b[off + i] & 0xff);
        }
        return v;
    }
}
