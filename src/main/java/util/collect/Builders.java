/*
 * Sizes a StringBuilder up front; the multiplication is done in long so that a huge size can't
 * overflow before the cap applies.
 */
package util.collect;

/**
 * Builder helpers.
 */
abstract class Builders {

    /**
     * Returns a StringBuilder with room for a map of the given size, about eight characters an
     * entry, capped at 2^30.
     */
    static StringBuilder newStringBuilder(int size) {
        return new StringBuilder((int) Math.min(size * 8L, 1 << 30));
    }
}
