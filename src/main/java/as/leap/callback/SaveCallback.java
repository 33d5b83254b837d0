/*
 * Adapts LASCallback to a done method that gets only the exception, for saves, links and unlinks.
 */
package as.leap.callback;

import as.leap.exception.LASException;

/**
 * Called when a save, link or unlink finishes.
 */
public abstract class SaveCallback extends LASCallback<Void> {

    /**
     * @param e null on success, else the reason of the failure.
     */
    public abstract void done(LASException e);

    @Override
    public final void internalDone(Void returnValue, LASException e) {
        done(e);
    }
}
