package cn.com.quarelor.ldbook.web;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.SM4Tool;
import cn.com.quarelor.ldbook.util.AESUtils;

import java.io.BufferedOutputStream;
import java.nio.ByteBuffer;

/**
 * Thread that takes outgoing messages from the queue and sends them over the
 * connection.
 */
public class OutputThread extends Thread {
    boolean running = true;

    private Queue _outQueue = null;
    private BotConnection connection;

    OutputThread(Queue outQueue, BotConnection connection) {
        _outQueue = outQueue;
        this.connection = connection;
        setName(this.getClass() + "-Thread");
    }

    /**
     * Sends an AES-encrypted raw line to the server, bypassing the outgoing
     * message queue.
     */
    static void sendRawLine(BufferedOutputStream bwriter, String line) {

        // Both overloads lock the stream, so a frame written here cannot interleave with one from
        // another thread.
        synchronized (bwriter) {
            try {
                // Unlike the byte[] overload, this writes no length header.
                bwriter.write(AESUtils.encrypt(line.getBytes()));
                bwriter.flush();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
        }
    }

    /**
     * Writes the data, optionally SM4-encoded, prefixed with its 4-byte length.
     */
    static void sendRawLine(BufferedOutputStream bwriter, byte[] lines) {

        synchronized (bwriter) {
            byte[] temp = lines;
            try {
                if (MyApp.getInstance().isEncode()) {
                    temp = SM4Tool.encode(lines, temp.length);
                }

                // The length is taken after SM4 encoding, so it counts the bytes actually sent.
                // For example, 10 encoded bytes give a 14-byte frame.
                byte[] headerLengthBytes = BaseStream.Change2Bytes(temp.length, 4);
                ByteBuffer bb = ByteBuffer.allocate(
                        headerLengthBytes.length + temp.length);
                bb.put(headerLengthBytes);
                bb.put(temp);
                bwriter.write(bb.array());
                bwriter.flush();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
        }
    }
    /**
     * Reads lines from the outgoing message queue and sends them.
     */
    public void run() {
        try {
            while (running) {
                Object line = _outQueue.next();

                // Queue.next() returns null when interrupted while waiting, which ends the loop.
                if (line instanceof byte[]) {
                    connection.sendRawLine((byte[]) line);
                } else {
                    // Stop sending if we receive a null or non-byte[] value.
                    // This is a signal to stop.
                    running = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }

    /**
     * Clears the flag, then both enqueues and interrupts, so that a run() blocked in next() wakes
     * up.
     */
    public void close(){
        running = false;
        _outQueue.add("");
        interrupt();
    }
}
