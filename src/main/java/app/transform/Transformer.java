/*
 * Declares one operation that maps a value, also receiving a Kotlin coroutine Continuation.
 */
package app.transform;

import kotlin.coroutines.Continuation;

public interface Transformer {
    Object transform(Object value, Continuation c);
}
