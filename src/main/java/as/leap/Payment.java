/*
 * Describes one step of a charge (request, success, failure or cancel) by an event name and a
 * fixed list of key and value pairs. The factories differ only in the name they pass. build then
 * turns the pairs into event JSON through GameAnalyticsEvent.create, ready for
 * PaymentEvent.record.
 */
package as.leap;

import org.json.JSONObject;

/**
 * A charge event, at one of its steps.
 */
final class Payment {

    private final String event;

    /**
     * Alternating keys and values in the order create expects: even positions hold key names and
     * odd positions their values.
     */
    private final Object[] values;

    private Payment(String event, String orderId, String productId, String type, String title,
            String description, long priceAmount, String priceCurrency, String sessionToken,
            String paySource, boolean virtualCurrency, long virtualCurrencyAmount, String missionId) {
        this.event = event;
        // The numbers and the flag are boxed as Long and Boolean here. Null strings later drop out
        // of the JSON, since org.json leaves out null values.
        this.values = new Object[]{"orderId", orderId, "productId", productId, "type", type,
                "title", title, "description", description, "priceAmount", priceAmount,
                "priceCurrency", priceCurrency, "sessionToken", sessionToken, "paySource", paySource,
                "virtualCurrency", virtualCurrency, "virtualCurrencyAmount", virtualCurrencyAmount,
                "missionId", missionId};
    }

    static Payment createRequest(String orderId, String productId, String type, String title,
            String description, long priceAmount, String priceCurrency, String sessionToken,
            String paySource, boolean virtualCurrency, long virtualCurrencyAmount, String missionId) {
        // createRequest("o1", ...) gives a Payment whose JSON later carries event "chargeRequest"
        // and orderId "o1".
        return new Payment("chargeRequest", orderId, productId, type, title, description, priceAmount,
                priceCurrency, sessionToken, paySource, virtualCurrency, virtualCurrencyAmount, missionId);
    }

    static Payment createSuccess(String orderId, String productId, String type, String title,
            String description, long priceAmount, String priceCurrency, String sessionToken,
            String paySource, boolean virtualCurrency, long virtualCurrencyAmount, String missionId) {
        return new Payment("chargeSuccess", orderId, productId, type, title, description, priceAmount,
                priceCurrency, sessionToken, paySource, virtualCurrency, virtualCurrencyAmount, missionId);
    }

    static Payment createFailed(String orderId, String productId, String type, String title,
            String description, long priceAmount, String priceCurrency, String sessionToken,
            String paySource, boolean virtualCurrency, long virtualCurrencyAmount, String missionId) {
        return new Payment("chargeFailed", orderId, productId, type, title, description, priceAmount,
                priceCurrency, sessionToken, paySource, virtualCurrency, virtualCurrencyAmount, missionId);
    }

    static Payment createCancel(String orderId, String productId, String type, String title,
            String description, long priceAmount, String priceCurrency, String sessionToken,
            String paySource, boolean virtualCurrency, long virtualCurrencyAmount, String missionId) {
        return new Payment("chargeCancel", orderId, productId, type, title, description, priceAmount,
                priceCurrency, sessionToken, paySource, virtualCurrency, virtualCurrencyAmount, missionId);
    }

    /**
     * The event to record.
     */
    JSONObject build() {
        // The array is passed as the varargs array itself. The time is stamped here, so two builds
        // of one Payment give separate objects with their own times.
        return GameAnalyticsEvent.create(event, values);
    }
}
