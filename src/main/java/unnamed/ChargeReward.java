/*
 * Packs the ten fields of a reward charge into one flat array of key names and values. The private
 * constructor makes create the only way to build one.
 */
package unnamed;

/**
 * A charge given by the game itself, as a reward.
 */
public final class ChargeReward {

    private final Object[] values;

    private ChargeReward(Object[] values) {
        this.values = values;
    }

    public static ChargeReward create(String orderId, String productId, String title, String paySource,
            long priceAmount, String priceCurrency, long virtualCurrencyAmount, String sessionToken,
            String missionId, String rewardMessage) {
        // Keys sit at even indexes and their values at the next odd index: index 0 holds "orderId"
        // and index 1 its value. The two long amounts are boxed to Long.
        return new ChargeReward(new Object[]{"orderId", orderId, "productId", productId, "title", title,
                "paySource", paySource, "priceAmount", priceAmount, "priceCurrency", priceCurrency,
                "virtualCurrencyAmount", virtualCurrencyAmount, "sessionToken", sessionToken,
                "missionId", missionId, "rewardMessage", rewardMessage});
    }

    /**
     * The event's keys, each followed by its value.
     */
    public Object[] getValues() {
        return values;
    }
}
