/*
 * Fails fast on null and otherwise returns the same reference, so a check fits inside an
 * expression.
 */
package util.base;

/**
 * Argument checks.
 */
public abstract class Checks {

    /**
     * Returns the reference, or throws NullPointerException when it is null.
     */
    public static Object checkNotNull(Object reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
