package app.transform;

import d5.g_2;

/**
 * Has one abstract method, so a lambda can implement it.
 */
public interface Transformer {
    Object transform(Object value, g_2 c);
}
