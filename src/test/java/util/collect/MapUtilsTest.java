/*
 * Tests MapUtils: equality across map types, the string form, and the key and value functions
 * applied to an entry.
 */
package util.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class MapUtilsTest {

    @Test
    public void mapsAreEqualByTheirEntriesWhateverTheirType() {
        Map<String, Integer> tree = new TreeMap<>(Map.of("a", 1, "b", 2));
        // A TreeMap and a HashMap with the same entries are equal, whatever order they were built
        // in.
        assertTrue(MapUtils.mapEquals(tree, new HashMap<>(Map.of("b", 2, "a", 1))));
        assertFalse(MapUtils.mapEquals(tree, Map.of("a", 1)));
        // A non-map is not equal, even when its text matches the map's string form.
        assertFalse(MapUtils.mapEquals(tree, "{a=1, b=2}"));
    }

    @Test
    public void mapToStringSeparatesEntriesWithCommas() {
        // Insertion order fixes the entry order, so the expected string is stable.
        Map<String, Integer> map = new LinkedHashMap<>();
        assertEquals("{}", MapUtils.mapToString(map));
        map.put("a", 1);
        map.put("b", 2);
        assertEquals("{a=1, b=2}", MapUtils.mapToString(map));
        Map.Entry<String, Integer> entry = map.entrySet().iterator().next();
        assertEquals("a", MapUtils.keyFunction().apply(entry));
        assertEquals(1, MapUtils.valueFunction().apply(entry));
    }
}
