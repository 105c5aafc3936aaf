/*
 * Public entry point that forwards extension stripping to the package-private base class.
 */
package app.files;

import java.io.File;

public abstract class FileNameUtils extends FileNameBase {
    public static String stripExtension(File file) {
        return FileNameBase.stripExtension(file);
    }
}
