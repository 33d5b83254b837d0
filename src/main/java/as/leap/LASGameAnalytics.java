package as.leap;

import unnamed.ChargeReward;

/**
 * GameAnalytics is a helper class for recording game behavior.
 * <p/>
 * Include mission, item, and payment related events.
 */
public class LASGameAnalytics {

    /**
     * When mission begins, use this method to record.
     *
     * @param missionId Mission id, this id must use statistic players playing the mission
     *                  (e.g. 2-1).
     */
    public static void onMissionBegin(String missionId) {
        // The mission name is recorded as null.
        onMissionBegin(missionId, null);
    }

    /**
     * When mission begins, use this method to record.
     *
     * @param missionId   Mission id, this id must use statistic players playing the mission
     *                    (e.g. 2-1).
     * @param missionName Mission name.
     */
    public static void onMissionBegin(String missionId, String missionName) {
        // Every recording method checks for a session first and throws before anything is recorded
        // if there is none.
        checkSession();
        // Only the begin event carries the session token. The complete and failed events carry
        // just the mission id.
        GameMission mission = GameMission.createBegin(missionId, missionName, getSessionToken());
        GameAnalyticsEvent.recordMission(mission);
        // Each event is flushed as soon as it is recorded, rather than waiting for a later upload.
        LASConfig.getAnalyticsUploader().flush();
    }

    /**
     * When mission complete, use this method to record.
     *
     * @param missionId Mission id, this Id must related to the {@link #onMissionBegin(String)}
     *                  method.
     */
    public static void onMissionComplete(String missionId) {
        checkSession();
        GameMission mission = GameMission.createComplete(missionId);
        GameAnalyticsEvent.recordMission(mission);
        LASConfig.getAnalyticsUploader().flush();
    }

    /**
     * When mission failed, use this method to record.
     *
     * @param missionId Mission id, this Id must related to the {@link #onMissionBegin(String)}
     *                  method.
     * @param reason    Failed reason.
     */
    public static void onMissionFailed(String missionId, String reason) {
        checkSession();
        GameMission mission = GameMission.createFailed(missionId, reason);
        GameAnalyticsEvent.recordMission(mission);
        LASConfig.getAnalyticsUploader().flush();
    }

    /**
     * When item is purchased, use this method to record.
     *
     * @param itemId    Item id.
     * @param itemName  Item name.
     * @param itemCount Item count wnated to purchase (e.g. purchased 3 bombs with same time,
     *                  itemCount is 3).
     * @param useAmount Total currency amount for purchasing items.
     */
    public static void onItemPurchase(String itemId, String itemName, int itemCount, long useAmount) {
        checkSession();
        // The current mission id from GameMission is attached, so purchases made during a mission
        // are tied to it.
        GameItem gameItem = GameItem.createPurchase(itemId, itemName, itemCount, useAmount, getSessionToken(), getCurrentMissionId());
        GameAnalyticsEvent.recordItem(gameItem);
        LASConfig.getAnalyticsUploader().flush();
    }

    /**
     * When item is used, use this method to record.
     *
     * @param itemId    Item id.
     * @param itemCount Item count wanted to use (e.g. used 3 bombs with same time,
     *                  itemCount is 3).
     */
    public static void onItemUse(String itemId, int itemCount) {
        checkSession();
        // Item use events carry no item name.
        GameItem gameItem = GameItem.createUse(itemId, null, itemCount, getSessionToken(), getCurrentMissionId());
        GameAnalyticsEvent.recordItem(gameItem);
        LASConfig.getAnalyticsUploader().flush();
    }

    /**
     * If the item is rewarded by system at the beginning of the mission,
     * use this method to record.
     *
     * @param itemId      Item id.
     * @param itemName    Item name.
     * @param rewardCount Item count wanted to add.
     * @param rewardNote  Reward note, for example <b>why</b> the user has this items.
     */
    public static void onItemSystemReward(String itemId, String itemName, int rewardCount, String rewardNote) {
        checkSession();
        GameItem gameItem = GameItem.createSystemReward(itemId, itemName, rewardCount, rewardNote, getSessionToken(), getCurrentMissionId());
        GameAnalyticsEvent.recordItem(gameItem);
        LASConfig.getAnalyticsUploader().flush();
    }

    /**
     * When charge request, use this method to record.
     *
     * @param transaction A IAP transcation with order id, product id, type, priceAmount, priceCurrency, title, description.
     */
    public static void onChargeRequest(LASIapTransciation transaction) {
        checkSession();
        // The virtual-currency flag is passed as the literal true, not read from the transaction.
        PaymentEvent.record(Payment.createRequest(transaction.getOrderId(), transaction.getProductId(),
                transaction.getType(),
                transaction.getTitle(),
                transaction.getDescription(),
                transaction.getPriceAmount(),
                transaction.getPriceCurrency(),
                getSessionToken(),
                transaction.getPaySource(),
                true,
                transaction.getVirtualCurrencyAmount(),
                getCurrentMissionId()).build());
        LASConfig.getAnalyticsUploader().flush();
    }

    /**
     * When charge success, use this method to record.
     *
     * @param transaction A IAP transcation with order id, product id, paySource, type, priceAmount, priceCurrency,title,
     *                    description.
     */
    public static void onChargeSuccess(LASIapTransciation transaction) {
        checkSession();
        // Like the request event, success always passes true for the virtual-currency flag.
        PaymentEvent.record(Payment.createSuccess(transaction.getOrderId(), transaction.getProductId(),
                transaction.getType(),
                transaction.getTitle(),
                transaction.getDescription(),
                transaction.getPriceAmount(),
                transaction.getPriceCurrency(),
                getSessionToken(),
                transaction.getPaySource(),
                true,
                transaction.getVirtualCurrencyAmount(),
                getCurrentMissionId()).build());
        LASConfig.getAnalyticsUploader().flush();
    }

    /**
     * When charge failed, use this method to record.
     *
     * @param transaction A IAP transcation with order id, product id, paySource, type, priceAmount, priceCurrency,title,
     *                    description.
     */
    public static void onChargeFailed(LASIapTransciation transaction) {
        checkSession();
        PaymentEvent.record(Payment.createFailed(transaction.getOrderId(), transaction.getProductId(),
                transaction.getType(),
                transaction.getTitle(),
                transaction.getDescription(),
                transaction.getPriceAmount(),
                transaction.getPriceCurrency(),
                getSessionToken(),
                transaction.getPaySource(),
                true,
                transaction.getVirtualCurrencyAmount(),
                getCurrentMissionId()).build());
        LASConfig.getAnalyticsUploader().flush();
    }

    /**
     * When charge canceled, use this method to record.
     *
     * @param transaction A IAP transcation with order id, product id, paySource, type, priceAmount, priceCurrency,
     *                    title,description.
     */
    public static void onChargeCancel(LASIapTransciation transaction) {
        checkSession();
        PaymentEvent.record(Payment.createCancel(transaction.getOrderId(), transaction.getProductId(),
                transaction.getType(),
                transaction.getTitle(),
                transaction.getDescription(),
                transaction.getPriceAmount(),
                transaction.getPriceCurrency(),
                getSessionToken(),
                transaction.getPaySource(),
                true,
                transaction.getVirtualCurrencyAmount(),
                getCurrentMissionId()).build());
        LASConfig.getAnalyticsUploader().flush();
    }

    /**
     * If the item is rewarded by system at the beginning of the mission,
     * use this method to record.
     *
     * @param transaction   A IAP transcation with order id, product id, type, priceAmount, priceCurrency, title,
     *                      description.
     * @param rewardMessage Reward message.
     */
    public static void onChargeSystemReward(LASIapTransciation transaction, String rewardMessage) {
        checkSession();
        // The reward event takes neither the product type, the description nor the
        // virtual-currency flag.
        ChargeReward event = ChargeReward.create(transaction.getOrderId(), transaction.getProductId(),
                transaction.getTitle(),
                transaction.getPaySource(),
                transaction.getPriceAmount(),
                transaction.getPriceCurrency(),
                transaction.getVirtualCurrencyAmount(),
                getSessionToken(),
                getCurrentMissionId(),
                rewardMessage);
        GameAnalyticsEvent.recordChargeReward(event);
        LASConfig.getAnalyticsUploader().flush();
    }

    private static String getSessionToken() {
        // The analytics session id serves as the session token. Null means no session has been
        // started.
        return LASAnalytics.getSessionId();
    }

    private static String getCurrentMissionId() {
        return GameMission.getCurrentMissionId();
    }

    private static void checkSession() {
        String sessionToken = getSessionToken();
        if (sessionToken == null) {
            throw new IllegalStateException("Please start session first before use game analytics.");
        }
    }
}
