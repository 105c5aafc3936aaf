package util.collect;

import java.util.Iterator;

/**
 * An iterator over plain objects; remove keeps Iterator's default, which is unsupported.
 */
public abstract class ObjectIterator implements Iterator {
}
