package app.files;

import java.io.File;

import f5.f_2;
import y4.l_2;

abstract class FileNameBase extends FileNameSupport {
    public static String stripExtension(File file) {
        l_2.e(file, "<this>");
        // Only the last path element is used, so parent directories never affect the result.
        String name = file.getName();
        l_2.d(name, "name");
        return f_2.T(name, '.', "");
    }
}
