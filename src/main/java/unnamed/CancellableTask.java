/*
 * Single-method contract for stopping background work, implemented by FileTransferTask.
 */
package unnamed;

/**
 * Work in the background that can be stopped.
 */
public interface CancellableTask {

    void cancel();
}
