/*
 * Each call returns a new id string that sorts after the previous one.
 */
package cn.com.quarelor.ldbook.util;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * 基于时间的 UUID（版本 1 格式）：时间戳在前，同一毫秒内递增，节点为随机数。用作消息 id。
 */
public class TimeBasedUUIDGenerator {

    /** 1582-10-15 到 1970-01-01 的 100 纳秒数 */
    private static final long GREGORIAN_OFFSET = 0x01B21DD213814000L;
    private static final long NODE = new SecureRandom().nextLong() & 0x0000FFFFFFFFFFFFL | 0x0000010000000000L;
    private static final int CLOCK_SEQ = new SecureRandom().nextInt(0x4000);
    private static long lastTime;

    public static synchronized String generateId() {
        long time = System.currentTimeMillis() * 10000 + GREGORIAN_OFFSET;
        // Each millisecond holds ten thousand ticks, so ids keep rising. Beyond that rate, or when
        // the clock moves back, ids run ahead of real time.
        if (time <= lastTime) {
            time = lastTime + 1;
        }
        lastTime = time;
        // msb packs the low 32 time bits, then the middle 16, the version-1 nibble and the top 12.
        // lsb puts the variant bits 10 above the 14-bit clock sequence and the 48-bit node.
        long msb = (time << 32) | ((time & 0xFFFF00000000L) >>> 16) | 0x1000L | ((time >>> 48) & 0x0FFFL);
        long lsb = ((long) (0x8000 | CLOCK_SEQ) << 48) | NODE;
        return new UUID(msb, lsb).toString();
    }
}
