/*
 * Tests IteratorUtils: adding an iterator's items to a collection, comparing two iterators item by
 * item, and an iterator over one value.
 */
package util.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import org.junit.Test;

public class IteratorUtilsTest {

    @Test
    public void addAllReportsWhetherAnythingWasAddedAndChecksBeforeReading() {
        Set<Object> set = new HashSet<>(List.of("a"));
        // The set already holds a, so adding b and a adds only b and returns true. The second call
        // adds nothing and returns false.
        assertTrue(IteratorUtils.addAll(set, List.of("b", "a").iterator()));
        assertEquals(Set.of("a", "b"), set);
        assertFalse(IteratorUtils.addAll(set, List.of("a", "b").iterator()));

        Iterator<String> untouched = List.of("x").iterator();
        // hasNext still being true afterwards shows that the null collection is rejected before
        // any item is taken.
        assertThrows(NullPointerException.class, () -> IteratorUtils.addAll(null, untouched));
        assertTrue(untouched.hasNext());
    }

    @Test
    public void elementsEqualNeedsTheSameValuesInOrderAndLength() {
        // Nulls in the same position count as equal.
        assertTrue(IteratorUtils.elementsEqual(Arrays.asList("a", null).iterator(), Arrays.asList("a", null).iterator()));
        // A shorter iterator on either side gives false, and so do the same items in another
        // order.
        assertFalse(IteratorUtils.elementsEqual(List.of("a").iterator(), List.of("a", "b").iterator()));
        assertFalse(IteratorUtils.elementsEqual(List.of("a", "b").iterator(), List.of("a").iterator()));
        assertFalse(IteratorUtils.elementsEqual(List.of("a", "b").iterator(), List.of("b", "a").iterator()));
    }

    @Test
    public void singletonIteratorGivesItsValueOnceAndCannotRemove() {
        Iterator<?> it = IteratorUtils.singletonIterator("only");
        assertEquals("only", it.next());
        assertFalse(it.hasNext());
        assertThrows(NoSuchElementException.class, it::next);
        // remove is refused even right after next has returned the value.
        assertThrows(UnsupportedOperationException.class, it::remove);
    }
}
