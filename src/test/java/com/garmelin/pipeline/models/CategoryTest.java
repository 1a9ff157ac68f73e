/*
 * Parses a nested category tree from JSON and checks its defaults: a numeric cat_id becomes its
 * string form, a null cat_id and a missing name become "", a missing depth is 0, and children that
 * is not an array yields no children. toString gives the name, and contains finds child 21 even
 * though the name and depth it is given differ.
 */
package com.garmelin.pipeline.models;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CategoryTest {

    @Test
    public void parsesTheTreeWithDefaultsForMissingFields() throws Exception {
        Category business = new Category(new JSONObject("{\"name\":\"Business\",\"cat_id\":20,\"depth\":0,\"children\":["
                + "{\"name\":\"Markets\",\"cat_id\":21,\"depth\":1,\"children\":[{\"name\":\"Bonds\",\"cat_id\":211,\"depth\":2}]},"
                + "{\"cat_id\":null}]}"));

        assertEquals("Business", business.name);
        assertEquals("20", business.cat_id);
        assertEquals(2, business.childs.size());
        assertEquals("Bonds", business.childs.get(0).childs.get(0).toString());
        assertEquals(2, business.childs.get(0).childs.get(0).depth);
        assertEquals("", business.childs.get(1).name);
        assertEquals("", business.childs.get(1).cat_id);
        assertEquals(0, business.childs.get(1).depth);
        assertTrue(business.contains(new Category("other name", "21", 5)));

        Category notAnArray = new Category(new JSONObject("{\"name\":\"World\",\"cat_id\":\"10\",\"children\":{\"name\":\"x\"}}"));
        assertTrue(notAnArray.childs.isEmpty());
    }
}
