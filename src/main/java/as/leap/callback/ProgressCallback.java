/*
 * Adapts LASCallback to a done method for progress percentages.
 */
package as.leap.callback;

import as.leap.exception.LASException;

/**
 * Called as a transfer goes on.
 */
public abstract class ProgressCallback extends LASCallback<Integer> {

    /**
     * @param percentDone from 0 to 100.
     */
    public abstract void done(Integer percentDone);

    @Override
    public final void internalDone(Integer returnValue, LASException e) {
        // The exception argument is not passed on.
        done(returnValue);
    }
}
