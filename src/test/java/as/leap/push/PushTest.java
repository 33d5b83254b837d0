/*
 * Robolectric tests of push handling. Each test sends a GCM receive broadcast to the app's own
 * package, then idles the main looper so the receivers run. It then reads what the shadow
 * NotificationManager recorded and what marketing events reached the back end. Opening a push is
 * tested by firing a notification's content PendingIntent and reading the next started activity
 * from the shadow application. The helpers read back each notification's saved intent, so
 * LASNotificationManager can also be called directly and checked for what its notifications open.
 */
package as.leap.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import as.leap.BackendTest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends BackendTest {

    /**
     * The push payload: "alert" should become the notification text, and "campaignId" and
     * "creative" should come back in the marketing event, the latter under "creativeId". The "uri"
     * is what opening the notification should start.
     */
    private static final String DATA = "{\"alert\":\"New level\",\"campaignId\":\"c-1\",\"creative\":\"cr-1\","
            + "\"uri\":\"https://example.org/level\"}";

    private final Application app = RuntimeEnvironment.getApplication();

    private Notification[] notifications() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().toArray(new Notification[0]);
    }

    private void receive(String data) {
        // setPackage makes the broadcast go only to this app's receivers; the "title" extra is
        // expected as the notification title.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("title", "Game").putExtra("data", data));
        // Robolectric only queues the broadcast on the main looper, so without this idle no
        // receiver would have run and notifications() would be empty.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject awaitMarketingEvent() throws Exception {
        // Marketing events reach the back end over HTTP apart from the broadcast, so this polls
        // until the first one has arrived.
        await(() -> !backend.marketing.isEmpty());
        return backend.marketing.get(0);
    }

    @Test
    public void receivedPushShowsANotificationAndTracksIt() throws Exception {
        receive(DATA);
        Notification notification = notifications()[0];
        assertEquals("Game", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New level", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(android.R.drawable.stat_notify_chat, notification.getSmallIcon().getResId());
        JSONObject event = awaitMarketingEvent();
        assertEquals("c-1", event.getString("campaignId"));
        assertEquals("cr-1", event.getString("creativeId"));
        // Receiving a push is tracked with action 2; the open test below expects 0 for the open.
        assertEquals(2, event.getInt("action"));
    }

    @Test
    public void openedPushTracksItAndStartsTheUri() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/level"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Gives the shadow package manager an activity that resolves the VIEW intent for the
        // payload's uri, so opening has something to start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);
        receive(DATA);
        // Waiting for the receipt event here makes sure that marketing.get(1) further down is the
        // open event and not the receipt.
        awaitMarketingEvent();
        // Fires the notification's PendingIntent as a tap would; the next idle delivers it.
        notifications()[0].contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(view.getData(), shadowOf(app).getNextStartedActivity().getData());
        await(() -> backend.marketing.size() == 2);
        assertEquals(0, backend.marketing.get(1).getInt("action"));
    }

    /**
     * The "data" extras that the shown notifications open with.
     */
    private Set<String> shownData() {
        Set<String> data = new HashSet<String>();
        for (Notification notification : notifications()) {
            data.add(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("data"));
        }
        return data;
    }

    @Test
    public void eachNotificationOpensItsOwnPush() throws Exception {
        receive("{\"alert\":\"First\"}");
        // The pause keeps both receives out of the same millisecond.
        Thread.sleep(2);
        receive("{\"alert\":\"Second\"}");
        // Two different "data" values mean that each notification kept its own intent extras. If
        // both shared one PendingIntent, the set would hold a single value.
        assertEquals(2, shownData().size());
    }

    @Test
    public void badPayloadStillShowsTheNotification() {
        // The data is not JSON, yet the title still has to reach the notification.
        receive("not json");
        assertEquals("Game", notifications()[0].extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void openWithoutUriOrTargetStartsNothing() {
        // An open broadcast whose data has only a campaignId, with no uri and no activity to
        // start.
        app.sendBroadcast(new Intent(LASPushBroadcastReceiver.PUSH_INTENT_OPEN).setPackage(app.getPackageName())
                .putExtra("data", "{\"campaignId\":\"c-2\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * What the shown notifications open: an activity's class name or a uri.
     */
    private List<String> shownTargets() {
        List<String> targets = new ArrayList<String>();
        for (Notification notification : notifications()) {
            Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
            // An intent with a component opens an activity and is reported by class name;
            // otherwise its data uri is reported.
            targets.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString());
        }
        return targets;
    }

    @Test
    public void notificationManagerOpensAnActivityOrAUri() throws Exception {
        LASNotificationManager manager = LASNotificationManager.getInstance();
        for (String data : new String[]{"first", "second"}) {
            Bundle extras = new Bundle();
            extras.putString("data", data);
            // Both notifications open Activity, and the 2 ms pause below spaces them in time;
            // shownData then checks that each one kept its own "data".
            manager.showNotification(app, Activity.class, "Title", "Text", android.R.drawable.stat_notify_chat, extras);
            Thread.sleep(2);
        }
        assertTrue(shownTargets().contains(Activity.class.getName()));
        assertEquals(2, shownData().size());
        // Null extras are accepted for a notification that opens a uri.
        manager.showNotification(app, Uri.parse("https://example.org"), "Title", "Text",
                android.R.drawable.stat_notify_chat, null);
        assertTrue(shownTargets().contains("https://example.org"));
    }

    @Test
    public void anIconThatIsNotADrawableFallsBackToTheAppIcon() {
        Notification notification = LASNotificationManager.getInstance()
                .createNotification(app, (Uri) null, "Title", "Text", 0x7f7f0001, null);
        assertEquals(android.R.drawable.sym_def_app_icon, notification.getSmallIcon().getResId());
    }
}
