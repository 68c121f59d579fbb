/*
 * Handles incoming push intents on a worker thread: onHandleIntent reads the message extras and
 * copies id, text and type into an AppNotifications. sendNotification then turns that into a
 * system notification that opens SplashScreen. The message id serves as both the PendingIntent
 * request code and the notification id, so a later message with the same id replaces the earlier
 * one. completeWakefulIntent runs at the end of every handled intent, whether or not a
 * notification was posted.
 */
package com.valtelin.geotez.GCM;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valtelin.geotez.R;
import com.valtelin.geotez.SplashScreen;
import com.valtelin.geotez.data.AppNotifications;

public class GCMIntentService extends IntentService {
    private NotificationManager mNotificationManager;

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle notificationExtra = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        final String messageType = gcm.getMessageType(intent);
        // Only non-empty payloads of the regular message type produce a notification; other types
        // fall straight through to the completion call.
        if(!notificationExtra.isEmpty()){
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                AppNotifications appNotifications = new AppNotifications();
                // The id extra must parse as a decimal int, because it becomes the key for the
                // notification and the request code.
                appNotifications.remoteID = Integer.valueOf(notificationExtra.getString("id"));
                appNotifications.title = notificationExtra.getString("msg");
                appNotifications.type = notificationExtra.getString("type");
                sendNotification(this,appNotifications);
            }
        }
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(final Context thisContext, AppNotifications appNotification) {
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Any exception while building or posting is swallowed, so a failure here never stops the
        // completion call in onHandleIntent.
        try {
            Intent intent = new Intent(thisContext, SplashScreen.class);
            // A new, cleared task means a tap on the notification restarts from SplashScreen
            // instead of stacking on an existing task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(this, appNotification.remoteID, intent,PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.trans_icon)
                    .setColor(Color.rgb(227,185,139))
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                    .setContentTitle(this.getString(R.string.app_name))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(appNotification.title))
                    .setContentText(appNotification.title);
            builder.setContentIntent(contentIntent);
            Notification n = builder.build();
            n.defaults |= Notification.DEFAULT_ALL;
            // Plain assignment replaces whatever flags build() set and leaves only auto-cancel, so
            // a tap dismisses the notification.
            n.flags = Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(appNotification.remoteID, n);
        }catch (Exception ignored){};
    }
}
