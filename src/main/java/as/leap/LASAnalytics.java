/*
 * Keeps the id of the current analytics session in one static field that startSession sets and
 * endSession clears.
 */
package as.leap;

import as.leap.utils.LASUtils;

/**
 * The analytics session that game analytics events belong to.
 */
public final class LASAnalytics {

    private static String sessionId;

    private LASAnalytics() {
    }

    /**
     * Starts a new session, for example when the game's first Activity starts.
     */
    public static void startSession() {
        // Each start makes a fresh id, so starting twice replaces the earlier session without
        // ending it.
        sessionId = LASUtils.getUUID();
    }

    /**
     * Ends the session; game analytics then throw until the next start.
     */
    public static void endSession() {
        sessionId = null;
    }

    /**
     * The current session's id, or null when no session is started.
     */
    public static String getSessionId() {
        return sessionId;
    }
}
