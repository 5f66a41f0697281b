package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LongKeyCacheTest {

    @Test
    public void fullCacheDropsTheLeastRecentlyTouchedKey() {
        LongKeyCache cache = new LongKeyCache(3);
        cache.put(1L, "a");
        cache.put(2L, "b");
        cache.put(3L, "c");
        cache.touch(1L);
        cache.get(2L);
        cache.put(4L, "d");
        assertFalse(cache.containsKey(2L));
        assertTrue(cache.containsKey(1L));
        assertEquals(3, cache.size());
        assertEquals(3L, cache.recentKeys[0]);
        assertEquals(4L, cache.recentKeys[2]);
    }
}
