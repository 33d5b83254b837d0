/*
 * Adapts LASCallback to a done method for fetched file bytes; internalDone is final, so done is
 * the only hook.
 */
package as.leap.callback;

import as.leap.exception.LASException;

/**
 * Called when the data of a file has been fetched.
 */
public abstract class GetDataCallback extends LASCallback<byte[]> {

    /**
     * @param data the bytes, or null when e tells why the fetch failed.
     */
    public abstract void done(byte[] data, LASException e);

    @Override
    public final void internalDone(byte[] returnValue, LASException e) {
        done(returnValue, e);
    }
}
