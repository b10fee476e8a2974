/*
 * Checks JsonUtils in both directions with one plain bean: writing fills null fields with
 * defaults, orders keys alphabetically rather than by declaration, and formats dates as yyyy-MM-dd
 * HH:mm:ss. Reading builds lists and single objects, and malformed input yields null instead of an
 * exception.
 */
package com.norvinor.zhushou.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {
    /**
     * The boxed and reference fields are left null, so the written JSON shows what the serializer
     * puts in for each null: 0, an empty string, false and an empty array.
     */
    public static class Item {
        public String name;
        public Integer count;
        public Boolean on;
        public List<String> tags;
        public Date when;
    }

    @Test
    public void writesDatesAndNullsAndParsesListsAndObjects() throws Exception {
        Item item = new Item();
        item.when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-01-02 03:04:05");
        assertEquals("{\"count\":0,\"name\":\"\",\"on\":false,\"tags\":[],\"when\":\"2020-01-02 03:04:05\"}",
                JsonUtils.toJsonString(item));

        List<Item> items = JsonUtils.parseList("[{\"name\":\"a\"},{\"name\":\"b\",\"count\":2}]", Item.class);
        assertEquals(2, items.size());
        assertEquals("b", items.get(1).name);
        assertEquals(Integer.valueOf(2), items.get(1).count);
        assertEquals("x", JsonUtils.parseObject("{\"name\":\"x\",\"on\":true}", Item.class).name);

        // A truncated array and non-JSON text both return null, so callers must check for null
        // rather than catch.
        assertNull(JsonUtils.parseList("[{", Item.class));
        assertNull(JsonUtils.parseObject("not json", Item.class));
    }
}
