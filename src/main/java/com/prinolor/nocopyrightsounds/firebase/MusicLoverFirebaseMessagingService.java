/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification that opens
 * MainActivity when tapped. onMessageReceived logs the data payload and hands the whole message to
 * sendNotification. sendNotification reads an optional type key from the data map. That key picks
 * the notification title and, for a hot-track message, the extras placed on the launch intent. The
 * body text always comes from the message's notification part, and every notification is posted
 * under one fixed id.
 */
package com.prinolor.nocopyrightsounds.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.activity.MainActivity;
import com.prinolor.nocopyrightsounds.util.AppConst;
import com.prinolor.nocopyrightsounds.util.LuzUtil;

import java.util.Map;

public class MusicLoverFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMsgService";

    public MusicLoverFirebaseMessagingService() {
        super();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //Displaying data in log
        //It is optional
        Log.d(TAG, "Message received: " + remoteMessage.getData());
        // Every received message leads to a notification, whatever its type.
        sendNotification(remoteMessage);
    }

    //This method is only generating push notification
    private void sendNotification(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // A data-only message has no notification part, and so no body.
        String body = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null;

        // Stays empty when the data has no type key; the empty check below then falls back to the
        // app-name title and plain body.
        String notifyType = "";
        if (data.containsKey(AppConst.NOTIFY_DATA_TYPE)) {
            notifyType = data.get(AppConst.NOTIFY_DATA_TYPE);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The bitmap is decoded again on every message and shown as the large icon beside the
        // text.
        Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);

        Intent intent = new Intent(this, MainActivity.class);


        // With FLAG_ACTIVITY_SINGLE_TOP, a MainActivity already at the top of its task receives
        // the intent through onNewIntent instead of a new instance being started.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_music)
                .setAutoCancel(true)
                .setSound(defaultSoundUri);
        notificationBuilder.setLargeIcon(largeIcon);

        // No type given: the title is the app name, as for a news message whose title is missing.
        if (LuzUtil.isNullOrEmpty(notifyType)) {
            notificationBuilder.setContentTitle(getResources().getString(R.string.app_name));
            notificationBuilder.setContentText(body);
        } else {
            // News: the title comes from the data map and falls back to the app name when the key
            // is absent or its value is null or empty.
            if (notifyType.equals(AppConst.NOTIFY_TYPE_NEWS)) {
                String title = "";
                if (data.containsKey(AppConst.NOTIFY_DATA_NEWS_TITLE)) {
                    title = data.get(AppConst.NOTIFY_DATA_NEWS_TITLE);
                }
                if (LuzUtil.isNullOrEmpty(title)) {
                    title = getResources().getString(R.string.app_name);
                }
                notificationBuilder.setContentTitle(title);
                notificationBuilder.setContentText(body);
            } else if (notifyType.equals(AppConst.NOTIFY_TYPE_HOT_TRACK)) {
                // Item id and title default to empty strings, so both extras below are present
                // even when their keys are missing. The content title is set only when the title
                // key exists.
                String itemId = "";
                String itemTitle = "";
                if (data.containsKey(AppConst.NOTIFY_DATA_ITEM_ID)) {
                    itemId = data.get(AppConst.NOTIFY_DATA_ITEM_ID);
                }
                if (data.containsKey(AppConst.NOTIFY_DATA_ITEM_TITLE)) {
                    itemTitle = data.get(AppConst.NOTIFY_DATA_ITEM_TITLE);
                    notificationBuilder.setContentTitle(itemTitle);
                }

                // These values reach MainActivity through the pending intent when the user taps
                // the notification.
                intent.putExtra(AppConst.NOTIFY_DATA_TYPE, notifyType);
                intent.putExtra(AppConst.NOTIFY_DATA_ITEM_ID, itemId);
                intent.putExtra(AppConst.NOTIFY_DATA_ITEM_TITLE, itemTitle);
                notificationBuilder.setContentText(body);
            } else if (notifyType.equals(AppConst.NOTIFY_TYPE_HOT_TRACKS) || notifyType.equals(AppConst.NOTIFY_TYPE_HOT_PLAYLIST)) {

            }
        }

        // Request code 0 with FLAG_ONE_SHOT means the pending intent can be sent only once;
        // FLAG_UPDATE_CURRENT gives this message's extras to one still held from an untapped one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 0 is used for every message, so a new notification replaces the one still shown
        // instead of stacking beside it.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
