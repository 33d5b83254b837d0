/*
 * Reports what the user did with a marketing message on a background thread. It posts the
 * campaign's id, type and creative id, with the action, to /marketing.
 */
package as.leap;

import as.leap.internal.marketing.Campaign;
import as.leap.utils.LASUtils;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Tells the back end what the user did with a marketing message.
 */
public final class LASMarketing {

    private static final String TAG = LASMarketing.class.getName();

    private LASMarketing() {
    }

    /**
     * Sends the event off the calling thread.
     *
     * @param action What the user did: 2 when a push was shown, 0 when it was opened.
     */
    public static void trackEventWithAction(MarketingMessage message, final int action) {
        // The campaign is read on the calling thread, before the request is queued.
        final Campaign campaign = message.getCampaign();
        LASUtils.runInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    LASRequest.json("POST", "/marketing", new JSONObject()
                            .put("campaignId", campaign.getObjectId())
                            .put("type", campaign.getType())
                            .put("creativeId", campaign.getTargetCreativeId())
                            .put("action", action), null);
                } catch (Exception e) {
                    // A failed report is only logged; unlike analytics events, it is not kept for
                    // another try.
                    LASLog.e(TAG, e);
                }
                return null;
            }
        }, null);
    }
}
