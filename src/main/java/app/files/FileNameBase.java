/*
 * Removes the last extension from a file's name, e.g. "photo.jpg" gives "photo" and "a.b.c" gives
 * "a.b"; a name with no dot gives "".
 */
package app.files;

import java.io.File;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

abstract class FileNameBase extends FileNameSupport {
    public static String stripExtension(File file) {
        // Fails at once on a null file, before any name is read.
        Intrinsics.checkNotNullParameter(file, "<this>");
        String name = file.getName();
        Intrinsics.checkNotNullExpressionValue(name, "name");
        return StringsKt.substringBeforeLast(name, '.', "");
    }
}
