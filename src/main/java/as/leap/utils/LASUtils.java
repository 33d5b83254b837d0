/*
 * Shared background helpers: a random UUID string, and a runner that executes a Callable on a
 * shared thread pool and hands the result or error to an LASCallback.
 */
package as.leap.utils;

import as.leap.callback.LASCallback;
import as.leap.exception.LASException;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LASUtils {

    /**
     * A cached pool starts a thread when none is idle and reuses idle ones, so tasks do not wait
     * behind each other. The pool lives as long as the class.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private LASUtils() {
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Runs the work off the calling thread and posts its result, or the exception it threw, to the
     * callback on the main thread.
     */
    public static <T> void runInBackground(final Callable<T> work, final LASCallback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                LASException error = null;
                try {
                    result = work.call();
                } catch (LASException e) {
                    error = e;
                } catch (Exception e) {
                    // Any other exception is wrapped with its cause, so the callback always
                    // receives an LASException or null.
                    error = new LASException(e.toString(), e);
                }
                // A null callback drops the outcome, so the work runs only for its side effects.
                if (callback != null) {
                    callback.post(result, error);
                }
            }
        });
    }
}
