/*
 * Forwards Google Cloud Messaging data messages inside the app as the receive-push broadcast,
 * where LASPushBroadcastReceiver turns them into notifications. Intents with empty extras, and any
 * message type other than an ordinary message, are dropped without a rebroadcast.
 */
package as.leap.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import as.leap.LASLog;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = GcmBroadcastReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LASLog.i(TAG, "receive broadcast message: " + intent.toString());

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Empty extras carry no payload to forward, so nothing is sent even for a message-type
        // intent.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            // check the message type from gcm
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                // redirect to the push receive broadcast
                Intent outEntent = new Intent(LASPushBroadcastReceiver.PUSH_INTENT_RECEIVE);
                // Limiting the broadcast to this app's package keeps the push payload from
                // reaching receivers in other apps.
                outEntent.setPackage(context.getPackageName());
                // All incoming extras are copied unchanged, including the "title" and "data"
                // fields that the push receiver reads.
                outEntent.putExtras(intent.getExtras());

                context.sendBroadcast(outEntent);
            }
        }
    }
}
