/*
 * Builds and posts status-bar notifications through one lazily created shared instance. Each
 * showNotification overload calls the matching createNotification and then posts the result
 * through the system NotificationManager. Tapping opens either an explicit Activity class or a
 * VIEW intent on a URI. Icon ids pass through isValidIcon first, and ids that fail fall back to
 * the application icon from ManifestInfo. Validity results are memoized in a cache that every
 * caller shares.
 */
package as.leap.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.SparseIntArray;

import as.leap.LASLog;
import as.leap.utils.ManifestInfo;
import as.leap.utils.Validator;

public class LASNotificationManager {

    private static final String TAG = LASNotificationManager.class.getName();

    private static LASNotificationManager instance;

    /**
     * Maps an icon id to 1 (valid) or 0 (invalid), and an absent key reads as -1, meaning not yet
     * checked; it lives as long as the singleton, so each id's drawable is loaded at most once.
     */
    private SparseIntArray iconValidityCache = new SparseIntArray();

    private LASNotificationManager() {
    }

    public static LASNotificationManager getInstance() {
        // Created on the first call and returned unchanged on every later call, so the icon cache
        // is shared.
        if (LASNotificationManager.instance == null) {
            LASNotificationManager.instance = new LASNotificationManager();
        }
        return LASNotificationManager.instance;
    }

    public void showNotification(Context context, Notification notification) {
        Validator.assertNotNull(context, "Context");
        Validator.assertNotNull(notification, "Notification");

        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is the current time cast to int, so each call posts a separate notification
        // instead of replacing the previous one; two posts in the same millisecond share an id,
        // and the second replaces the first.
        mNM.notify((int) System.currentTimeMillis(), notification);
    }

    /**
     * Builds with the class variant and posts at once, so every icon fallback and intent rule of
     * createNotification applies.
     */
    public void showNotification(Context context, Class<? extends Activity> cls, String title, String text, int icon, Bundle extras) {
        Notification n = createNotification(context, cls, title, text, icon, extras);

        showNotification(context, n);
    }

    public void showNotification(Context context, Uri uri, String title, String text, int icon, Bundle extras) {
        Notification n = createNotification(context, uri, title, text, icon, extras);

        showNotification(context, n);
    }

    public Notification createNotification(Context context, Class<? extends Activity> cls, String title, String text, int icon, Bundle extras) {
        // An id that cannot be loaded as a drawable is replaced by the manifest's application
        // icon.
        if (!isValidIcon(context, icon)) {
            LASLog.e(TAG, "Icon id: " + icon + " is not a valid drawable. Trying to fall back to default app icon.");
            icon = ManifestInfo.getApplicationIcon(context.getApplicationContext());
        }

        // This only logs, and the notification is still built with icon 0.
        if (icon == 0) {
            LASLog.e(TAG, "Could not find a valid icon id for this app. This is required to create a Notification object to show in the status bar. Make sure that the <application> in in your Manifest.xml has a valid android:icon attribute.");
        }

        // BigTextStyle repeats the text, so the expanded notification shows all of it rather than
        // one truncated line.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(text));

        // With a null class no content intent is set, so tapping the notification opens nothing.
        if (cls != null) {
            Intent notifyIntent = new Intent();
            notifyIntent.setClass(context, cls);
            if (extras != null) {
                notifyIntent.putExtras(extras);
            }
            // A time-based request code gives each notification its own PendingIntent; because
            // FLAG_UPDATE_CURRENT rewrites the extras of a matching one, shared codes would make
            // older notifications open with newer extras.
            mBuilder.setContentIntent(PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                    notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // The notification is dismissed as soon as the user taps it.
        mBuilder.setAutoCancel(true);

        Notification notification = mBuilder.getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        return mBuilder.build();
    }

    /**
     * Works like the class variant, but tapping fires ACTION_VIEW on the URI, so the system picks
     * whichever activity handles that URI.
     */
    public Notification createNotification(Context context, Uri uri, String title, String text, int icon, Bundle extras) {
        if (!isValidIcon(context, icon)) {
            LASLog.e(TAG, "Icon id: " + icon + " is not a valid drawable. Trying to fall back to default app icon.");
            icon = ManifestInfo.getApplicationIcon(context.getApplicationContext());
        }

        if (icon == 0) {
            LASLog.e(TAG, "Could not find a valid icon id for this app. This is required to create a Notification object to show in the status bar. Make sure that the <application> in in your Manifest.xml has a valid android:icon attribute.");
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(text));

        // A null URI leaves the notification without a tap action.
        if (uri != null) {
            Intent notifyIntent = new Intent(Intent.ACTION_VIEW, uri);
            if (extras != null) {
                notifyIntent.putExtras(extras);
            }
            mBuilder.setContentIntent(PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                    notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        mBuilder.setAutoCancel(true);

        Notification notification = mBuilder.getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        return mBuilder.build();
    }

    /**
     * On the first lookup of an id the drawable is loaded, and the outcome is stored as 1 or 0;
     * later lookups of that id read the cache without touching Resources. For example, a missing
     * id throws NotFoundException and is stored as 0, so later calls fall back to the app icon
     * without retrying.
     */
    private boolean isValidIcon(Context context, int icon) {
        int cachedValue = iconValidityCache.get(icon, -1);
        if (cachedValue == -1) {
            // Validate the built-in resource ID.
            boolean validIcon = true;
            // The cache is keyed only by id, so the result from the first context's resources is
            // reused for every later context.
            Resources r = context.getResources();
            try {
                Drawable d = r.getDrawable(icon);
                if (d == null) {
                    validIcon = false;
                }
            } catch (Resources.NotFoundException nfe) {
                validIcon = false;
            }
            iconValidityCache.put(icon, validIcon ? 1 : 0);
            return validIcon;
        } else {
            return cachedValue == 1;
        }
    }

}
