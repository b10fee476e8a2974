/*
 * Exercises RequestCache's expiry and method rules: bodies stored with lifetimes of 60 000 ms, 1
 * ms and 0 ms are read back before and after a short sleep, then isCacheable is checked for a
 * lower-case get, a POST and an empty method, and the static maximum age is read.
 */
package com.norvinor.zhushou.util.HTTP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestCacheTest {
    @Test
    public void keepsBodiesUntilTheyExpireAndCachesOnlyGet() throws Exception {
        RequestCache cache = new RequestCache();
        cache.put("http://127.0.0.1/a", "body-a", 60_000);
        cache.put("http://127.0.0.1/b", "body-b", 1);
        cache.put("http://127.0.0.1/c", "body-c", 0);
        assertEquals("body-a", cache.get("http://127.0.0.1/a"));
        assertNull(cache.get("http://127.0.0.1/c"));
        // 20 ms is well past the 1 ms lifetime of /b but far short of the 60 000 ms of /a, so only
        // /b should drop out.
        Thread.sleep(20);
        assertNull(cache.get("http://127.0.0.1/b"));
        assertEquals("body-a", cache.get("http://127.0.0.1/a"));

        assertTrue(cache.isCacheable("get"));
        assertFalse(cache.isCacheable("POST"));
        assertFalse(cache.isCacheable(""));
        assertEquals(60_000, RequestCache.getMaxAge());
    }
}
