package cn.com.quarelor.ldbook.web;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * One IM frame's payload. SendRequest writes a request into it (method id, then the arguments in
 * order); BotConnection reads a server frame back out of it with the Read methods. Layout: int 4
 * bytes, long 8 bytes, boolean 1 byte, String as an int byte count (-1 for null) and its UTF-8
 * bytes, all numbers big-endian.
 */
public class InStream extends BaseStream {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final byte[] in;
    private int pos;

    public InStream() {
        in = null;
    }

    /** A stream to read a received frame from. */
    public InStream(byte[] data) {
        in = data;
    }

    public void Write(int value) {
        out.write(Change2Bytes(value, 4), 0, 4);
    }

    public void Write(long value) {
        out.write(Change2Bytes(value, 8), 0, 8);
    }

    public void Write(boolean value) {
        out.write(value ? 1 : 0);
    }

    public void Write(String value) {
        if (value == null) {
            Write(-1);
            return;
        }
        byte[] b = value.getBytes(StandardCharsets.UTF_8);
        Write(b.length);
        out.write(b, 0, b.length);
    }

    public byte[] GetByteStream() {
        return out.toByteArray();
    }

    private void need(int n) {
        if (in == null || pos + n > in.length) {
            throw new IllegalStateException("IM frame too short");
        }
    }

    public int ReadInt() {
        need(4);
        int v = (int) Change2Long(in, pos, 4);
        pos += 4;
        return v;
    }

    public long ReadLong() {
        need(8);
        long v = Change2Long(in, pos, 8);
        pos += 8;
        return v;
    }

    public boolean ReadBoolean() {
        need(1);
        return in[pos++] != 0;
    }

    public String ReadString() {
        int n = ReadInt();
        if (n < 0) {
            return null;
        }
        need(n);
        String s = new String(in, pos, n, StandardCharsets.UTF_8);
        pos += n;
        return s;
    }
}
