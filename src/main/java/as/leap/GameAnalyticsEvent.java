/*
 * Turns game events into JSON objects and queues them on the single uploader that LASConfig holds,
 * where they wait for its flush. Missions and items arrive with their JSON already built through
 * create. Charge rewards are built here under the name chargeSystemReward.
 */
package as.leap;

import as.leap.exception.LASExceptionHandler;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ChargeReward;

/**
 * Records game analytics events for the analytics uploader.
 */
final class GameAnalyticsEvent {

    private GameAnalyticsEvent() {
    }

    static void recordMission(GameMission mission) {
        LASConfig.getAnalyticsUploader().add(mission.json);
    }

    static void recordItem(GameItem item) {
        LASConfig.getAnalyticsUploader().add(item.json);
    }

    static void recordChargeReward(ChargeReward reward) {
        LASConfig.getAnalyticsUploader().add(create("chargeSystemReward", reward.getValues()));
    }

    /**
     * An event of the given name with the key and value pairs that follow it.
     */
    static JSONObject create(String event, Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            json.put("event", event);
            // The time is stamped when the JSON is built, in milliseconds since the epoch.
            json.put("time", System.currentTimeMillis());
            for (int i = 0; i < keysAndValues.length; i += 2) {
                // Keys sit at even positions as Strings, each followed by its value, and org.json
                // leaves out a key whose value is null. For example, create("missionComplete",
                // "missionId", "m1") gives event, time and missionId.
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw LASExceptionHandler.encodeJsonError(event, e);
        }
        return json;
    }
}
