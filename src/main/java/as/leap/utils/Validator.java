/*
 * Non-instantiable argument checks that fail fast. For example, assertNotNull(null, "file") throws
 * with the message "file may not be null."
 */
package as.leap.utils;

public final class Validator {

    private Validator() {
    }

    /**
     * Throws IllegalArgumentException naming the value when it is null.
     */
    public static void assertNotNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " may not be null.");
        }
    }
}
