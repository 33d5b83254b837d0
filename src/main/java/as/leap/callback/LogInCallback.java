/*
 * Adapts LASCallback to a done method for log-ins, with internalDone final so that subclasses only
 * see done.
 */
package as.leap.callback;

import as.leap.exception.LASException;

/**
 * Called when a log-in finishes.
 */
public abstract class LogInCallback<T> extends LASCallback<T> {

    /**
     * @param user the logged in user, or null when e tells why the log-in failed.
     */
    public abstract void done(T user, LASException e);

    @Override
    public final void internalDone(T returnValue, LASException e) {
        done(returnValue, e);
    }
}
