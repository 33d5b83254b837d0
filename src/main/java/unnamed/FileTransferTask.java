/*
 * Runs one upload or download of an LASFile on the LASUtils pool. execute registers the task with
 * LASFileManager and stores the returned request id on the file. It then repeats the chosen
 * transfer until it succeeds, the retries run out or the task is cancelled, and it unregisters in
 * a finally block. Cancellation is a volatile flag polled between 8192-byte chunks and after each
 * response, so it ends work with an LASException rather than interrupting a blocked read. The
 * executeInBackground overloads only choose the callback type; the direction given at construction
 * decides which work runs.
 */
package unnamed;

import as.leap.LASFile;
import as.leap.LASFileManager;
import as.leap.LASRequest;
import as.leap.callback.GetDataCallback;
import as.leap.callback.LASCallback;
import as.leap.callback.ProgressCallback;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;
import as.leap.utils.LASUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Uploads or downloads one file's bytes in the background, registered with LASFileManager so that
 * it can be cancelled.
 *
 * @param <T> what the transfer gives: nothing for an upload, the bytes for a download.
 */
public class FileTransferTask<T> implements CancellableTask {

    private final FileTransfer.Direction direction;

    private final LASFile file;

    /**
     * Extra attempts after the first failure. 0 means a single try; 3 allows up to four calls.
     */
    private final int maxRetries;

    private final ProgressCallback progressCallback;

    /**
     * cancel writes this flag from any thread and the worker reads it, so volatile makes the
     * change visible without locking.
     */
    private volatile boolean cancelled;

    public FileTransferTask(FileTransfer.Direction direction, LASFile file, int maxRetries,
            ProgressCallback progressCallback) {
        this.direction = direction;
        this.file = file;
        this.maxRetries = maxRetries;
        this.progressCallback = progressCallback;
    }

    public FileTransferTask(FileTransfer.Direction direction, LASFile file, ProgressCallback progressCallback) {
        this(direction, file, 0, progressCallback);
    }

    public void executeInBackground(SaveCallback callback) {
        execute(callback);
    }

    public void executeInBackground(GetDataCallback callback) {
        execute(callback);
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    private <R> void execute(LASCallback<R> callback) {
        // Registration and the request id are set on the calling thread, before any background
        // work starts.
        final String requestId = LASFileManager.addTask(this);
        file.setRequestId(requestId);
        LASUtils.runInBackground(new Callable<R>() {
            @Override
            @SuppressWarnings("unchecked")
            public R call() throws Exception {
                try {
                    // attempt counts failures. With maxRetries 1, a failure at attempt 0 is
                    // retried, and a failure at attempt 1 is rethrown: two calls in all.
                    for (int attempt = 0; ; attempt++) {
                        try {
                            // An upload yields a null Void and a download yields the bytes. The
                            // unchecked cast depends on the callback type matching the direction.
                            return (R) (direction == FileTransfer.Direction.UPLOAD ? upload() : download());
                        } catch (Exception e) {
                            // A cancelled task never retries, even with attempts left, so the next
                            // failure after cancel ends the loop.
                            if (cancelled || attempt >= maxRetries) {
                                throw e;
                            }
                        }
                    }
                } finally {
                    // Runs after success, final failure and cancellation alike, so a finished task
                    // never stays registered.
                    LASFileManager.removeTask(requestId);
                }
            }
        }, callback);
    }

    private Void upload() throws Exception {
        // The name is URL-encoded into the path, so "my photo.png" becomes "my+photo.png". A file
        // without a name posts as "file".
        String name = file.getName() == null ? "file" : URLEncoder.encode(file.getName(), "UTF-8");
        HttpURLConnection connection = LASRequest.open("POST", "/files/" + name);
        byte[] data = file.getData();
        connection.setDoOutput(true);
        // Fixed-length streaming sends the body without buffering it all, using the array length
        // as Content-Length.
        connection.setFixedLengthStreamingMode(data.length);
        connection.setRequestProperty("Content-Type", file.getMimeType());
        OutputStream out = connection.getOutputStream();
        // Writes 8192-byte chunks and checks for cancellation before each one; a 20000-byte file
        // goes as 8192, 8192 and 3616 bytes. An empty array writes nothing and posts no progress,
        // so the percentage never divides by zero.
        for (int offset = 0; offset < data.length; offset += 8192) {
            checkCancelled();
            out.write(data, offset, Math.min(8192, data.length - offset));
            if (progressCallback != null) {
                // The long multiplication keeps large sizes from overflowing int. For 20000 bytes
                // the posts are 40, 81 and 100.
                progressCallback.post((int) (Math.min(offset + 8192L, data.length) * 100 / data.length), null);
            }
        }
        out.close();
        JSONObject answer = LASRequest.readJson(connection);
        // Checked again after the response, so a cancel that arrives during the read leaves the
        // file without the server's fields.
        checkCancelled();
        file.updateFromJson(answer);
        return null;
    }

    private byte[] download() throws Exception {
        byte[] data = LASRequest.read(LASRequest.open("GET", file.getUrl()), progressCallback);
        // A cancel during the read drops the bytes instead of storing them on the file.
        checkCancelled();
        file.setData(data);
        return data;
    }

    private void checkCancelled() {
        if (cancelled) {
            // Unchecked and already an LASException, so LASUtils passes it to the callback without
            // wrapping it.
            throw new LASException("The transfer was cancelled.");
        }
    }
}
