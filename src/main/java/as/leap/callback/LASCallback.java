/*
 * Base of the SDK's callbacks: work calls internalDone directly, or calls post to run it on the
 * main thread.
 */
package as.leap.callback;

import android.os.Handler;
import android.os.Looper;

import as.leap.exception.LASException;

/**
 * The shape of every callback: a result or the exception that stopped the work.
 */
public abstract class LASCallback<T> {

    public abstract void internalDone(T returnValue, LASException e);

    /**
     * Hands the result to {@link #internalDone(Object, LASException)} on the main thread.
     */
    public void post(final T returnValue, final LASException e) {
        // A Handler on the main Looper queues the call, so post returns at once and internalDone
        // runs later on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                internalDone(returnValue, e);
            }
        });
    }
}
