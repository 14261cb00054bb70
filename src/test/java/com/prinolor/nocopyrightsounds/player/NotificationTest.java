/*
 * Plays two tracks through the shared PlayerScreenTest helpers, then reads the service's
 * notification from Robolectric's NotificationManager shadow and fires its action intents one by
 * one. After each action it waits until both the notification and the service show the result. The
 * helpers look the notification up again by NOTIFICATION_ID on every call, so each check sees the
 * latest one posted.
 */
package com.prinolor.nocopyrightsounds.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.prinolor.nocopyrightsounds.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.prinolor.nocopyrightsounds.media.MediaPlayerService.*;
import static com.prinolor.nocopyrightsounds.player.PlayerScreenTest.playAll;
import static com.prinolor.nocopyrightsounds.player.PlayerScreenTest.streams;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The media notification of MediaPlayerService and its actions (issue 7). */
public class NotificationTest extends AppTestBase {

    @Before
    public void threeSecondStreams() {
        streams(3000);
    }

    @Test
    public void notificationShowsTheTrackAndItsActionsReachTheService() throws Exception { // job 33
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        playAll(service, "1001", "1003");
        // Both the title and the Pause label are awaited, because the list assertion below needs
        // the playing state to have reached the notification.
        idleFramesUntil("the notification shows the track", () -> "Skyline Rush".equals(title(manager))
                && "Pause".equals(actions(manager).get(1)));
        assertEquals(Arrays.asList("Previous", "Pause", "Next", "Close"), actions(manager));
        assertTrue((notification(manager).flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Actions are indexed as listed: 0 Previous, 1 Play or Pause, 2 Next, 3 Close.
        notification(manager).actions[2].actionIntent.send();
        idleFramesUntil("next", () -> "Paper Planes Fly".equals(title(manager))
                && "1003".equals(service.getCurrentTrack().getId()) && "Pause".equals(actions(manager).get(1)));
        notification(manager).actions[1].actionIntent.send();
        idleFramesUntil("paused", () -> service.getState() == STATE_PAUSING && "Play".equals(actions(manager).get(1)));
        // The ongoing flag follows playback: it is set while playing and cleared once paused.
        assertFalse((notification(manager).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        notification(manager).actions[0].actionIntent.send();
        idleFramesUntil("previous", () -> "Skyline Rush".equals(title(manager))
                && "1001".equals(service.getCurrentTrack().getId()) && "Pause".equals(actions(manager).get(1)));

        notification(manager).actions[3].actionIntent.send();
        // Close removes the notification, so the lookup returns null.
        idleFramesUntil("dismissed", () -> notification(manager) == null);
    }

    private static Notification notification(NotificationManager manager) {
        return shadowOf(manager).getNotification(NOTIFICATION_ID);
    }

    private static String title(NotificationManager manager) {
        Notification n = notification(manager);
        // Returns null when nothing is posted, so a wait on the title simply stays false instead
        // of throwing.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static List<String> actions(NotificationManager manager) {
        List<String> out = new ArrayList<>();
        for (Notification.Action action : notification(manager).actions) {
            out.add(String.valueOf(action.title));
        }
        return out;
    }
}
