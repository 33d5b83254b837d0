/*
 * Builds mission event JSON for GameAnalyticsEvent.recordMission, and tracks one current mission
 * id in static state shared by the whole process.
 */
package as.leap;

/**
 * A mission event. The mission that began last is current until it completes or fails.
 */
final class GameMission {

    private static String currentMissionId;

    final org.json.JSONObject json;

    private GameMission(org.json.JSONObject json) {
        this.json = json;
    }

    static GameMission createBegin(String missionId, String missionName, String sessionToken) {
        // Beginning a mission replaces any mission still current without ending it.
        currentMissionId = missionId;
        return new GameMission(GameAnalyticsEvent.create("missionBegin", "missionId", missionId,
                "missionName", missionName, "sessionToken", sessionToken));
    }

    static GameMission createComplete(String missionId) {
        // Clears whichever mission is current, whatever id is passed, and a failure does the same.
        currentMissionId = null;
        return new GameMission(GameAnalyticsEvent.create("missionComplete", "missionId", missionId));
    }

    static GameMission createFailed(String missionId, String reason) {
        currentMissionId = null;
        return new GameMission(GameAnalyticsEvent.create("missionFailed", "missionId", missionId,
                "reason", reason));
    }

    /**
     * Null before any begin, and after a complete or a fail.
     */
    static String getCurrentMissionId() {
        return currentMissionId;
    }
}
