package as.leap;

import as.leap.callback.GetDataCallback;
import as.leap.callback.ProgressCallback;
import as.leap.callback.SaveCallback;
import as.leap.utils.LASUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.CancellableTask;
import unnamed.FileTransfer;
import unnamed.FileTransferTask;

/**
 * Manages the upload and download tasks of LASFile data.
 */
public final class LASFileManager {

    /**
     * Maps generated task ids to tasks. The extra lock makes cancel-all iteration and clearing
     * atomic with respect to add and remove.
     */
    private static final Map<String, CancellableTask> pendingTasks = new ConcurrentHashMap<String, CancellableTask>();

    private static final Object lock = new Object();

    private LASFileManager() {
    }

    /**
     * The returned id is what a caller stores, for example as a LASFile request id, to cancel the
     * task later.
     */
    public static String addTask(CancellableTask task) {
        synchronized (lock) {
            String taskId = LASUtils.getUUID();
            pendingTasks.put(taskId, task);
            return taskId;
        }
    }

    public static void removeTask(String taskId) {
        synchronized (lock) {
            // ConcurrentHashMap rejects null keys, so a null id must return before remove() is
            // called.
            if (taskId == null) {
                return;
            }
            pendingTasks.remove(taskId);
        }
    }

    /**
     * Saves the file in a background thread, with a callback.
     * 
     * @param callback
     *            the callback
     */
    public static void saveInBackground(LASFile file, final SaveCallback callback, final ProgressCallback progressCallback) {
        // Zero retries by default.
        saveInBackground(file, 0, callback, progressCallback);
    }

    /**
     * Saves the file in a background thread, with a callback.
     * 
     * @param maxRetries
     *            the maximum number of retries
     * @param callback
     *            the callback
     */
    public static void saveInBackground(LASFile file, int maxRetries, final SaveCallback callback, final ProgressCallback progressCallback) {
        new FileTransferTask<>(FileTransfer.Direction.UPLOAD, file, maxRetries, progressCallback)
                .executeInBackground(callback);
    }

    /**
     * Saves the file in a background thread, with a callback.
     * 
     * @param callback
     *            the callback
     */
    public static void saveInBackground(LASFile file, final SaveCallback callback) {
        saveInBackground(file, 0, callback, null);
    }

    /**
     * Gets the data from the server in a background thread, with a callback.
     * 
     * @param callback
     *            the callback
     */
    public static void getDataInBackground(LASFile file, final GetDataCallback callback, final ProgressCallback progressCallback) {
        // Downloads take no retry count.
        new FileTransferTask<>(FileTransfer.Direction.DOWNLOAD, file, progressCallback)
                .executeInBackground(callback);
    }

    /**
     * Gets the data from the server in a background thread, with a callback.
     * 
     * @param callback
     *            the callback
     */
    public static void getDataInBackground(LASFile file, final GetDataCallback callback) {
        getDataInBackground(file, callback, null);
    }

    /**
     * Cancel all currently pending background operations.
     */
    public static void cancel() {
        // Every task is cancelled before the map is cleared. Ids still held by files then match
        // nothing.
        synchronized (lock) {
            for (Map.Entry<String, CancellableTask> entry : pendingTasks.entrySet()) {
                entry.getValue().cancel();
            }
            pendingTasks.clear();
        }
    }

    public static void cancel(LASFile file) {
        synchronized (lock) {
            String requestId = file.getRequestId();
            // A file with no pending request has nothing to cancel.
            if (requestId == null) {
                return;
            }
            CancellableTask task = pendingTasks.get(requestId);
            // The task may already have finished and been removed, so a missing entry is ignored.
            if (task != null) {
                task.cancel();
                pendingTasks.remove(requestId);
            }
        }
    }
}
