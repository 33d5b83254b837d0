/*
 * Wraps the JSON of one item event for GameAnalyticsEvent.recordItem to queue. Each factory builds
 * the event at once through GameAnalyticsEvent.create, so its time is the moment of the factory
 * call.
 */
package as.leap;

/**
 * An item event.
 */
final class GameItem {

    final org.json.JSONObject json;

    private GameItem(org.json.JSONObject json) {
        this.json = json;
    }

    static GameItem createPurchase(String itemId, String itemName, int itemCount, long useAmount,
            String sessionToken, String missionId) {
        // Only a purchase also records useAmount beside the count.
        return new GameItem(GameAnalyticsEvent.create("itemPurchase", "itemId", itemId, "itemName", itemName,
                "itemCount", itemCount, "useAmount", useAmount, "sessionToken", sessionToken,
                "missionId", missionId));
    }

    static GameItem createUse(String itemId, String itemName, int itemCount, String sessionToken,
            String missionId) {
        return new GameItem(GameAnalyticsEvent.create("itemUse", "itemId", itemId, "itemName", itemName,
                "itemCount", itemCount, "sessionToken", sessionToken, "missionId", missionId));
    }

    static GameItem createSystemReward(String itemId, String itemName, int rewardCount, String rewardNote,
            String sessionToken, String missionId) {
        // The reward count goes under the same itemCount key that purchases and uses fill, with
        // rewardNote beside it.
        return new GameItem(GameAnalyticsEvent.create("itemSystemReward", "itemId", itemId, "itemName", itemName,
                "itemCount", rewardCount, "rewardNote", rewardNote, "sessionToken", sessionToken,
                "missionId", missionId));
    }
}
