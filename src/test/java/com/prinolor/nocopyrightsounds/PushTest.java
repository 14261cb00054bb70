/*
 * Feeds Firebase Cloud Messaging messages straight into the app's messaging service. It checks the
 * notification each message posts and what tapping it starts, including MainActivity playing a
 * hot_track item both when launched by the tap and when already open. push builds a RemoteMessage
 * from a Bundle, calls onMessageReceived and reads the posted notification back from the shadow
 * NotificationManager. tap sends the notification's content PendingIntent and returns the activity
 * intent it started. A fresh service is created before each test, after HomeTest prepares the
 * host.
 */
package com.prinolor.nocopyrightsounds;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.prinolor.nocopyrightsounds.activity.MainActivity;
import com.prinolor.nocopyrightsounds.firebase.MusicLoverFirebaseMessagingService;
import com.prinolor.nocopyrightsounds.fragment.HomeFragment;
import com.prinolor.nocopyrightsounds.media.MediaPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.prinolor.nocopyrightsounds.HomeTest.miniPlayerTitle;
import static com.prinolor.nocopyrightsounds.HomeTest.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** FCM messages give notifications; a hot_track one's tap opens MainActivity, which plays it (job 34). */
public class PushTest extends AppTestBase {

    /**
     * Built through Robolectric in setUpHost, so it runs with the test application's context when
     * it posts notifications.
     */
    private MusicLoverFirebaseMessagingService fcm;

    @Before
    public void setUpHost() {
        HomeTest.prepareHost();
        // create() runs the service's onCreate, so onMessageReceived can be called directly
        // afterwards.
        fcm = Robolectric.buildService(MusicLoverFirebaseMessagingService.class).create().get();
    }

    @Test
    public void newsHotTrackAndPlainMessagesGiveTheirNotifications() {
        // Arguments after the body are data key/value pairs; news_title becomes the title and the
        // body the text.
        Notification n = push("Fresh releases", "notify_type", "news", "news_title", "Label news");
        assertEquals("Label news", text(n, Notification.EXTRA_TITLE));
        assertEquals("Fresh releases", text(n, Notification.EXTRA_TEXT));
        // News without a title, and a plain message, are titled with the app's name.
        assertEquals("Music Player", text(push("More news", "notify_type", "news"), Notification.EXTRA_TITLE));
        n = push("Hello");
        assertEquals("Music Player", text(n, Notification.EXTRA_TITLE));
        assertEquals("Hello", text(n, Notification.EXTRA_TEXT));

        n = push("Listen now", "notify_type", "hot_track", "item_id", "1012", "item_title", "Summer Letters");
        assertEquals("Summer Letters", text(n, Notification.EXTRA_TITLE));
        assertEquals("Listen now", text(n, Notification.EXTRA_TEXT));
        // The tap must target MainActivity and carry item_id as a string extra.
        Intent tap = tap(n);
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("1012", tap.getStringExtra("item_id"));

        // A null body makes a data-only message: the title still comes from item_title, but no
        // text extra is set.
        n = push(null, "notify_type", "hot_track", "item_id", "1003", "item_title", "Paper");
        assertEquals("Paper", text(n, Notification.EXTRA_TITLE));
        assertNull(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void hotTrackTapOpensMainActivityWhichPlaysTheTrack() {
        // The tap's intent becomes the launch intent, so MainActivity handles it during setup.
        Intent tap = tap(push("Listen now", "notify_type", "hot_track", "item_id", "1012", "item_title", "Summer Letters"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tap).setup();
        View home = HomeTest.tab(HomeTest.launched(controller), HomeFragment.class);
        idleFramesUntil("the pushed track plays", () -> playing(service, "Summer Letters")
                && "Summer Letters".equals(miniPlayerTitle(home)));

        // Already open, MainActivity gets the next tap through onNewIntent.
        controller.newIntent(tap(push("And this", "notify_type", "hot_track", "item_id", "1003", "item_title", "Paper")));
        // Item 1003's fetched title differs from the message's item_title, which shows the player
        // uses the track loaded by id, not the notification's text.
        idleFramesUntil("the next pushed track plays", () -> playing(service, "Paper Planes Fly")
                && "Paper Planes Fly".equals(miniPlayerTitle(home)));
    }

    @Test
    public void hotTrackWithoutAnIdOrWithAnUnknownOnePlaysNothing() {
        // A hot_track message without any item_id.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                tap(push("Listen", "notify_type", "hot_track", "item_title", "Gone"))).setup();
        HomeTest.launched(controller);
        // 9999 is an id the API does not know.
        controller.newIntent(tap(push("Listen", "notify_type", "hot_track", "item_id", "9999")));
        // With nothing to wait for, a fixed pause gives any playback time to start before the
        // checks.
        HomeTest.settle(1000);
        // A stopped state with no current track shows that neither tap started playback.
        assertEquals(MediaPlayerService.STATE_STOP, service.getState());
        assertNull(service.getCurrentTrack());
    }

    /** Delivers an FCM message with that body and data, and returns the notification it gave. */
    private Notification push(String body, String... data) {
        // Keys and values all go in as strings, the form RemoteMessage reads from its Bundle.
        Bundle bundle = new Bundle();
        // In FCM's bundle format, gcm.n.e set to "1" marks a notification part, which gcm.n.body
        // gives a body; without it the message is data only.
        if (body != null) { // else a data-only message
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.body", body);
        }
        // Data must come in pairs: an odd count throws ArrayIndexOutOfBoundsException on the last
        // key.
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        fcm.onMessageReceived(new RemoteMessage(bundle));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted with id 0 and no tag, so each push is expected to post
        // there and replace the previous one.
        return shadowOf(manager).getNotification(0);
    }

    private static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into the string "null" instead of throwing.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    /** The user taps the notification: what it starts. */
    private static Intent tap(Notification n) {
        try {
            // Under Robolectric, sending the PendingIntent records the activity start on the
            // application's shadow instead of launching it.
            n.contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            // A canceled PendingIntent fails the test.
            throw new AssertionError(e);
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
