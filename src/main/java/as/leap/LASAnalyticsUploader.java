/*
 * Queues analytics events in memory and posts them in batches to /analytics through LASRequest.
 * add and flush share the list under the uploader's lock, while the send itself runs outside the
 * lock.
 */
package as.leap;

import as.leap.utils.LASUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the recorded analytics events until flush() sends them to the back end.
 */
class LASAnalyticsUploader {

    private static final String TAG = LASAnalyticsUploader.class.getName();

    private final List<JSONObject> events = new ArrayList<JSONObject>();

    synchronized void add(JSONObject event) {
        events.add(event);
    }

    /**
     * Sends what is recorded off the calling thread. Events that fail to send are kept for the
     * next flush.
     */
    void flush() {
        final List<JSONObject> batch;
        synchronized (this) {
            if (events.isEmpty()) {
                return;
            }
            // The batch is copied and the list cleared under the lock, so events added during the
            // send wait for the next flush.
            batch = new ArrayList<JSONObject>(events);
            events.clear();
        }
        LASUtils.runInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    LASRequest.json("POST", "/analytics", new JSONObject().put("events", new JSONArray(batch)), null);
                } catch (Exception e) {
                    LASLog.e(TAG, e);
                    synchronized (LASAnalyticsUploader.this) {
                        // Failed events go back to the front, ahead of newer ones: with a and b in
                        // flight and c added meanwhile, a failure leaves a, b, c.
                        events.addAll(0, batch);
                    }
                }
                return null;
            }
        }, null);
    }
}
