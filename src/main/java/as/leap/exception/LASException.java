/*
 * The SDK's single failure type; because it is unchecked, it can be thrown without throws clauses.
 */
package as.leap.exception;

/**
 * Tells why a call to the back end or a JSON step failed.
 */
public class LASException extends RuntimeException {

    public LASException(String message) {
        super(message);
    }

    public LASException(String message, Throwable cause) {
        super(message, cause);
    }
}
