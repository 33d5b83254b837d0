/*
 * Wraps JSON errors in LASExceptions with a fixed message and the cause. The methods return rather
 * than throw, so callers write throw in front and the compiler sees the path end.
 */
package as.leap.exception;

import org.json.JSONException;

/**
 * Turns JSON errors into the {@link LASException} to throw.
 */
public final class LASExceptionHandler {

    private LASExceptionHandler() {
    }

    public static LASException encodeJsonError(String name, JSONException e) {
        return new LASException("Could not encode " + name + " as JSON", e);
    }

    public static LASException parseJsonError(JSONException e) {
        return new LASException("Could not parse the JSON", e);
    }
}
