package cn.com.quarelor.ldbook.util;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Message ids: receipts and roaming match messages by them, so ids made in a burst must differ. */
public class TimeBasedUUIDGeneratorTest {

    @Test
    public void idsMadeInOneMillisecondAreDistinctTimeBasedUuids() {
        Set<String> ids = new HashSet<String>();
        for (int i = 0; i < 2000; i++) {
            String id = TimeBasedUUIDGenerator.generateId();
            assertEquals(1, UUID.fromString(id).version());
            assertTrue(ids.add(id));
        }
    }
}
