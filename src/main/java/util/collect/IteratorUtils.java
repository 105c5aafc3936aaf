package util.collect;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import util.base.Checks;
import util.base.Equality;

/**
 * Iterator helpers.
 */
public abstract class IteratorUtils {

    /**
     * Adds all elements from the given iterator to the given collection.
     * Returns {@code true} if any element was added.
     */
    public static boolean addAll(Collection collection, Iterator iterator) {
        // Both arguments are checked before anything is read, so a null never leaves the iterator
        // partly drained.
        Checks.checkNotNull(collection);
        Checks.checkNotNull(iterator);
        
        boolean modified = false;
        while (iterator.hasNext()) {
            // Uses |= so a later rejected add, such as a duplicate in a Set, does not clear an
            // earlier true. An empty iterator returns false.
            modified |= collection.add(iterator.next());
        }
        
        return modified;
    }

    /**
     * Checks two iterators contain the same values, in order.
     */
    public static boolean elementsEqual(Iterator a, Iterator b) {
        // Consumes both iterators and stops right after the first unequal pair.
        while (a.hasNext()) {
            if (!b.hasNext()) {
                return false;
            }
            if (!Equality.equal(a.next(), b.next())) {
                return false;
            }
        }
        // Here a is exhausted; the two match only if b is exhausted too, so a shorter prefix is
        // unequal.
        return !b.hasNext();
    }
    
    /**
     * Returns an iterator that returns the same value exactly once.
     */
    public static ObjectIterator singletonIterator(final Object value) {
        return new ObjectIterator() {

            boolean done;
            
            @Override
            public boolean hasNext() {
                return !done;
            }

            @Override
            public Object next() {
                // A second call throws, as the Iterator contract requires.
                if (done) {
                    throw new NoSuchElementException();
                }
                done = true;
                return value;
            }
        };
    }
}
