package util.collect;

import java.util.Map;
import java.util.Set;

import util.base.Mapper;

/**
 * Map helper methods.
 */
public abstract class MapUtils {

    /**
     * Helpful for implementing Map.equals.
     * 
     * @param map the map
     * @param object the object to compare
     * @return {@code true} if the two are equal
     */
    static boolean mapEquals(Map map, Object object) {
        if (map == object) {
            return true;
        } else if (object instanceof Map) {
            Map rhs = (Map) object;
            // Entry sets are compared as sets of key/value pairs, so map type and iteration order
            // do not matter.
            return map.entrySet().equals(rhs.entrySet());
        }
        return false;
    }

    /**
     * Enum constants are singletons, so keyFunction and valueFunction return the same instance on
     * every call.
     */
    private enum EntryFunction implements Mapper {

        KEY {
            @Override
            public Object apply(Object entry) {
                return extractKey((Map.Entry) entry);
            }

            public Object extractKey(Map.Entry entry) {
                return entry.getKey();
            }
        },
        VALUE {
            @Override
            public Object apply(Object entry) {
                return extractValue((Map.Entry) entry);
            }

            public Object extractValue(Map.Entry entry) {
                return entry.getValue();
            }
        };
    }

    /**
     * Returns a function that returns {@link java.util.Map.Entry#getKey}.
     */
    static Mapper keyFunction() {
        return EntryFunction.KEY;
    }

    /**
     * Helpful for implementing Map.toString.
     * 
     * @param map the map
     * @return a text representation
     */
    static String mapToString(Map map) {
        int size = map.size();
        StringBuilder builder = Builders.newStringBuilder(size);
        builder.append('{');
        // True while no entry has been written. The separator goes before every entry except the
        // first, giving {a=1, b=2}, and an empty map gives {}.
        boolean done = true;
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            if (done) {
                done = false;
            } else {
                builder.append(", ");
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        
        return builder.append('}').toString();
    }

    /**
     * Returns a function that returns {@link java.util.Map.Entry#getValue}.
     */
    static Mapper valueFunction() {
        return EntryFunction.VALUE;
    }
}
