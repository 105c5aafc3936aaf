/*
 * Builds DataHolder through empty anonymous subclasses and uses it as Glide's Resource: get
 * returns the very object held, the size is 1, and a null value throws at construction.
 */
package app.holder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.bumptech.glide.load.engine.Resource;

import org.junit.Test;

public class DataHolderTest {

    @Test
    public void holdsOneNonNullValueAsAGlideResourceOfSizeOne() {
        Resource resource = new DataHolder("data") { };
        assertSame("data", resource.get());
        assertEquals(1, resource.getSize());
        assertThrows(NullPointerException.class, () -> new DataHolder(null) { });
    }
}
