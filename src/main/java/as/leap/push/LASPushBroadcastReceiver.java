/*
 * Handles two broadcast actions that are restricted to this app. RECEIVE, forwarded by
 * GcmBroadcastReceiver, parses the "data" JSON and builds a notification whose tap sends OPEN back
 * to this receiver. It posts the notification through LASNotificationManager and tracks marketing
 * action 2, all under a wake lock. OPEN tracks action 0, then starts an activity chosen from the
 * payload's "uri" or from getTargetActivity. Subclasses change the icons, the target and the URI
 * parsing through the protected hooks.
 */
package as.leap.push;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import as.leap.LASLog;
import as.leap.LASMarketing;
import as.leap.MarketingMessage;
import as.leap.internal.marketing.Campaign;
import as.leap.utils.ManifestInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built-in receiver that shows push notifications and opens their targets.
 */
public class LASPushBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = LASPushBroadcastReceiver.class.getName();
    /**
     * GcmBroadcastReceiver sends this action to forward incoming messages.
     */
    public static final String PUSH_INTENT_RECEIVE = "as.leap.push.intent.RECEIVE";
    /**
     * This action is fired by the notification tap built in createOpenPendingIntent.
     */
    public static final String PUSH_INTENT_OPEN = "as.leap.push.intent.OPEN";
    /**
     * The lock is held from acquireWakeLock until releaseWakeLock, and stays null when the app
     * lacks the WAKE_LOCK permission.
     */
    private PowerManager.WakeLock wakeLock;

    protected void acquireWakeLock(final Context context, Intent intent) {
        // 检查调用程序是否具有 android.permission.WAKE_LOCK 权限。
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_DENIED) {
            return;
        }

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        // Without reference counting, one release frees the lock however many times it was
        // acquired.
        wakeLock.setReferenceCounted(false);
        // The 60000 ms timeout lets the lock expire by itself after one minute if release is never
        // reached.
        wakeLock.acquire(60000L);
    }

    protected void releaseWakeLock(final Intent intent) {
        // It is null when the permission check made acquireWakeLock return early.
        if (wakeLock == null) {
            return;
        }
        wakeLock.release();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        if (PUSH_INTENT_RECEIVE.equals(action)) {
            // The CPU stays awake while the notification is built and posted, and the lock is
            // released right after.
            acquireWakeLock(context, intent);

            Notification n = createNotification(context, intent);
            if (n != null) {
                LASNotificationManager.getInstance().showNotification(context, n);
                // Tracking happens only when a notification was built, using action code 2; the
                // open path uses 0.
                trackMarketingEvent(intent, 2);
            }

            releaseWakeLock(intent);
        } else if (PUSH_INTENT_OPEN.equals(action)) {
            trackMarketingEvent(intent, 0);

            // Malformed JSON is logged and replaced by an empty object, which has no "uri", so the
            // open falls back to getTargetActivity.
            String data = intent.getStringExtra("data");
            JSONObject payload;
            try {
                payload = new JSONObject(data);
            } catch (JSONException jsonEx) {
                LASLog.e(TAG, jsonEx);
                payload = new JSONObject();
            }

            // The result is null when there is no URI and no target activity, and
            // startTargetActivity then does nothing.
            Intent open = buildOpenIntent(context, intent, payload);
            startTargetActivity(context, open);
        }
    }

    protected void startTargetActivity(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        PackageManager pm = context.getApplicationContext().getPackageManager();
        // Starting only when some activity matches avoids an ActivityNotFoundException, for
        // example for a URI that no installed app handles.
        if (!pm.queryIntentActivities(intent, 0).isEmpty()) {
            context.startActivity(intent);
        }
    }

    protected Notification createNotification(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String data = intent.getStringExtra("data");
        JSONObject payload;
        try {
            payload = new JSONObject(data);
        } catch (JSONException jsonEx) {
            LASLog.e(TAG, jsonEx);
            payload = new JSONObject();
        }

        // optString returns an empty string when "alert" is missing, so the notification text is
        // empty.
        String alert = payload.optString("alert");
        int smallIcon = getSmallIcon(context);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(alert)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(alert));

        // content intent
        PendingIntent notifyIntent = createOpenPendingIntent(context, intent);
        if (notifyIntent != null) {
            mBuilder.setContentIntent(notifyIntent);
        }

        // large icon
        if (getLargeIcon(context) != null) {
            // The default hook returns null, so no large icon is set; because the hook is called
            // twice, overrides should return the same bitmap both times.
            mBuilder.setLargeIcon(getLargeIcon(context));
        }

        mBuilder.setAutoCancel(true);

        Notification notification = mBuilder.getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        return mBuilder.build();
    }

    /**
     * The original extras are wrapped into an OPEN broadcast for this package only. The time-based
     * request code gives each notification its own PendingIntent, so FLAG_UPDATE_CURRENT does not
     * overwrite another notification's extras.
     */
    private PendingIntent createOpenPendingIntent(Context context, Intent intent) {
        Intent notifyIntent = new Intent(PUSH_INTENT_OPEN);
        notifyIntent.setPackage(context.getPackageName());
        notifyIntent.putExtras(intent.getExtras());

        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * A URI wins over the target activity: a payload with a non-empty "uri" yields a VIEW intent
     * even when getTargetActivity is overridden.
     */
    private Intent buildOpenIntent(final Context context, Intent intent, JSONObject payload) {
        Uri uri = getUriFromData(payload);

        Intent notifyIntent = null;
        if (uri != null) {
            notifyIntent = new Intent(Intent.ACTION_VIEW, uri);
        } else if (getTargetActivity() != null) {
            notifyIntent = new Intent(context, getTargetActivity());
        }

        if (notifyIntent != null) {
            // A receiver's context has no task of its own to start the activity in.
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The opened activity receives the same extras, including "title" and "data".
            if (intent.getExtras() != null) {
                notifyIntent.putExtras(intent.getExtras());
            }
            return notifyIntent;
        } else {
            return null;
        }
    }

    /**
     * Returning null by default means pushes without a "uri" open nothing unless a subclass
     * overrides this.
     */
    protected Class<? extends Activity> getTargetActivity() {
        return null;
    }

    protected Uri getUriFromData(JSONObject payload) {
        String uri = payload.optString("uri");
        // A missing or empty "uri" gives null rather than an empty Uri.
        return TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
    }

    protected Bitmap getLargeIcon(final Context context) {
        return null;
    }

    /**
     * Gets the icon to display in the notification tray.
     * This default implementation uses the meta-data icon if set, otherwise the application's icon.
     *
     * @param context Application's context.
     * @return Receiver's icon resource id.
     */
    protected int getSmallIcon(final Context context) {
        // The meta-data icon takes priority, and -1 is the sentinel for not configured.
        int icon = getMetaDataIcon(context);
        if (icon != -1) {
            return icon;
        }

        return ManifestInfo.getApplicationIcon(context);
    }

    /**
     * Reads the notification icon from the application's meta-data in the manifest.
     *
     * @param context Application's context.
     * @return the meta-data icon, -1 otherwise.
     */
    private int getMetaDataIcon(final Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo appInfo = null;
        try {
            // The flags request meta-data; on NameNotFoundException appInfo stays null and the
            // method returns -1.
            appInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS | PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LASLog.e(TAG, "Unable to get the package info.");
        }

        if ((appInfo != null && appInfo.applicationInfo != null && appInfo.applicationInfo.metaData != null)) {
            // A missing key yields -1, so getSmallIcon falls back to the application icon.
            return appInfo.applicationInfo.metaData.getInt("as.leap.push.notification_icon", -1);
        }
        return -1;
    }

    private void trackMarketingEvent(Intent intent, int action) {
        // Intents without extras record no event.
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        String data = intent.getStringExtra("data");
        JSONObject payload;
        try {
            payload = new JSONObject(data);
        } catch (JSONException jsonEx) {
            LASLog.e(TAG, jsonEx);
            payload = new JSONObject();
        }

        String campaignId = payload.optString("campaignId");
        String creative = payload.optString("creative");

        // Both campaignId and creative must be non-empty, so ordinary pushes without campaign
        // fields are never tracked.
        if (TextUtils.isEmpty(campaignId) || TextUtils.isEmpty(creative)) {
            return;
        }

        MarketingMessage marketingMessage = new MarketingMessage();
        Campaign campaign = new Campaign();
        campaign.setObjectId(campaignId);
        campaign.setType("1");
        campaign.setTargetCreativeId(creative);
        marketingMessage.setFromCampaign(campaign);

        // The action code is passed through unchanged: 2 from the receive path and 0 from the open
        // path.
        LASMarketing.trackEventWithAction(marketingMessage, action);
    }
}
