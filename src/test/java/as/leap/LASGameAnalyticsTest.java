/*
 * Checks that LASGameAnalytics events reach the server's analytics list with the session token,
 * current mission id and charge fields. It also checks that recording without a session throws
 * IllegalStateException. Each test starts a session first, and awaitEvent finds an event by name,
 * because flushes may arrive in any order.
 */
package as.leap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.Test;

public class LASGameAnalyticsTest extends BackendTest {

    /**
     * Waits for the count of events, then gives the one of the name; flushes may arrive in any order.
     */
    private JSONObject awaitEvent(final int count, String name) throws Exception {
        // Waits until at least count events exist, then asserts exactly count, so an extra event
        // also fails the test. The first event with the given name is returned.
        await(() -> backend.analytics.size() >= count);
        assertEquals(count, backend.analytics.size());
        for (JSONObject event : backend.analytics) {
            if (event.getString("event").equals(name)) {
                return event;
            }
        }
        throw new AssertionError("no " + name);
    }

    @Test
    public void missionEventsArriveWithTheSession() throws Exception {
        LASAnalytics.startSession();
        LASGameAnalytics.onMissionBegin("2-1", "Forest");
        LASGameAnalytics.onMissionFailed("2-1", "fell");
        JSONObject begin = awaitEvent(2, "missionBegin");
        assertEquals("Forest", begin.getString("missionName"));
        // Every event is expected to carry the current session id as sessionToken.
        assertEquals(LASAnalytics.getSessionId(), begin.getString("sessionToken"));
        assertEquals("fell", awaitEvent(2, "missionFailed").getString("reason"));
    }

    @Test
    public void itemEventsCarryTheCurrentMissionUntilItCompletes() throws Exception {
        LASAnalytics.startSession();
        LASGameAnalytics.onMissionBegin("3-1");
        LASGameAnalytics.onItemPurchase("bomb", "Bomb", 3, 30);
        // The mission completes before the item use, so that later event is expected to have no
        // missionId.
        LASGameAnalytics.onMissionComplete("3-1");
        LASGameAnalytics.onItemUse("bomb", 1);
        // Four events in all: mission begin, item purchase, mission complete and item use.
        JSONObject purchase = awaitEvent(4, "itemPurchase");
        assertEquals("3-1", purchase.getString("missionId"));
        assertEquals(3, purchase.getInt("itemCount"));
        // The fourth onItemPurchase argument, 30, is expected to arrive as useAmount.
        assertEquals(30, purchase.getLong("useAmount"));
        assertFalse(awaitEvent(4, "itemUse").has("missionId"));
    }

    @Test
    public void chargeEventsCarryTheTransaction() throws Exception {
        LASAnalytics.startSession();
        // An in-app transaction priced 99 EUR. The test never sets paySource, but the event is
        // expected to carry google_play.
        LASIapTransciation transaction = new LASIapTransciation("gems", LASIapTransciation.TYPE_IN_APP, 99, "EUR");
        transaction.setOrderId("order-1");
        transaction.setVirtualCurrencyAmount(500);
        LASGameAnalytics.onChargeSuccess(transaction);
        LASGameAnalytics.onChargeSystemReward(transaction, "welcome");
        JSONObject success = awaitEvent(2, "chargeSuccess");
        assertEquals("order-1", success.getString("orderId"));
        assertEquals(99, success.getLong("priceAmount"));
        assertEquals("EUR", success.getString("priceCurrency"));
        assertEquals("google_play", success.getString("paySource"));
        assertEquals(500, success.getLong("virtualCurrencyAmount"));
        // The reward event repeats the transaction's product id and adds the reward message.
        JSONObject reward = awaitEvent(2, "chargeSystemReward");
        assertEquals("welcome", reward.getString("rewardMessage"));
        assertEquals("gems", reward.getString("productId"));
    }

    @Test
    public void withoutASessionNothingIsRecorded() throws Exception {
        // Ending the session makes the next event call throw. Starting a new session makes
        // recording work again.
        LASAnalytics.endSession();
        try {
            LASGameAnalytics.onItemUse("bomb", 1);
            fail();
        } catch (IllegalStateException expected) {
        }
        LASAnalytics.startSession();
        LASGameAnalytics.onMissionBegin("1-1");
        // Exactly one event arrives, so the refused call sent nothing.
        awaitEvent(1, "missionBegin");
    }
}
