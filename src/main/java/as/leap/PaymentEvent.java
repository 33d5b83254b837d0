/*
 * Queues a built charge event on the shared analytics uploader.
 */
package as.leap;

import org.json.JSONObject;

/**
 * Records charge events for the analytics uploader.
 */
final class PaymentEvent {

    private PaymentEvent() {
    }

    static void record(JSONObject payment) {
        LASConfig.getAnalyticsUploader().add(payment);
    }
}
