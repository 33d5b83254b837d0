/*
 * Non-instantiable holder of the Direction enum, which tells FileTransferTask whether to upload or
 * download.
 */
package unnamed;

/**
 * A move of a file's bytes between the device and the back end.
 */
public final class FileTransfer {

    public enum Direction {
        UPLOAD, DOWNLOAD
    }

    private FileTransfer() {
    }
}
