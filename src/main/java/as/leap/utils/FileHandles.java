/*
 * Non-instantiable static helper that joins a folder handle and a name into a new FileHandle.
 */
package as.leap.utils;

import java.io.File;

public final class FileHandles {

    private FileHandles() {
    }

    /**
     * The file with the given name in the folder.
     */
    public static FileHandle absolute(FileHandle dir, String name) {
        return new FileHandle(new File(dir.getFile(), name));
    }
}
