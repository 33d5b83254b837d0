/*
 * Wraps one java.io.File so callers can test whether it exists and write bytes over it. The
 * package-private getFile lets FileHandles build a child of a folder handle.
 */
package as.leap.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A file or folder on the device.
 */
public class FileHandle {

    private final File file;

    public FileHandle(File file) {
        this.file = file;
    }

    public boolean exist() {
        return file.exists();
    }

    /**
     * Writes the bytes over the file, making its folders. Returns false when there are no bytes
     * or the write fails.
     */
    public boolean tryWriteBytes(byte[] bytes) {
        if (bytes == null) {
            return false;
        }
        file.getParentFile().mkdirs();
        // FileOutputStream truncates any existing file, and try-with-resources closes the stream
        // even when the write throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    File getFile() {
        return file;
    }
}
