/*
 * The a == b test also covers the case where both are null, and it skips equals when the
 * references are identical.
 */
package util.base;

/**
 * Null-safe equality.
 */
public abstract class Equality {

    /**
     * True when both are null, or when a equals b.
     */
    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
