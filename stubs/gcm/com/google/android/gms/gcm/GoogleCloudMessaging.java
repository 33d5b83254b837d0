/*
 * Stand-in for Google Cloud Messaging, which no registry serves: only the members that
 * as.leap.push.GcmBroadcastReceiver calls. It tells the type of a received GCM broadcast.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static GoogleCloudMessaging instance;

    /**
     * The context is ignored in this stub, unlike GCM, whose instance keeps the context it is
     * given.
     */
    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * Returns the intent's "message_type" extra, a plain message when it has none, or null when
     * the intent is not a GCM receive broadcast.
     */
    public String getMessageType(Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
