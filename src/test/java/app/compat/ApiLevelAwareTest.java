/*
 * Checks that, under Robolectric, ApiLevelAware's defaultImplementation returns a
 * ModernImplementation instance rather than a plain Implementation.
 */
package app.compat;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import modern.ModernImplementation;

@RunWith(RobolectricTestRunner.class)
public class ApiLevelAwareTest {

    @Test
    public void apiLevel35TakesTheModernImplementation() {
        assertTrue(new ApiLevelAware().defaultImplementation() instanceof ModernImplementation);
    }
}
