/*
 * Checks that a dot in a folder name and the earlier dots in the file name are both kept.
 */
package app.files;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class FileNameUtilsTest {

    @Test
    public void stripsOnlyTheLastExtensionOfTheLastPathElement() {
        assertEquals("photo.final", FileNameUtils.stripExtension(new File("photos.v2/photo.final.jpg")));
    }
}
