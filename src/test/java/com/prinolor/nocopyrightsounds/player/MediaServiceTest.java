package com.prinolor.nocopyrightsounds.player;

import android.content.Intent;

import com.prinolor.nocopyrightsounds.AppTestBase;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.media.MediaControlEvent;
import com.prinolor.nocopyrightsounds.media.MediaPlayEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.prinolor.nocopyrightsounds.media.MediaControlEvent.*;
import static com.prinolor.nocopyrightsounds.media.MediaPlayerService.*;
import static com.prinolor.nocopyrightsounds.player.PlayerScreenTest.ids;
import static com.prinolor.nocopyrightsounds.player.PlayerScreenTest.playAll;
import static com.prinolor.nocopyrightsounds.player.PlayerScreenTest.streams;
import static com.prinolor.nocopyrightsounds.player.PlayerScreenTest.tick;
import static com.prinolor.nocopyrightsounds.player.PlayerScreenTest.tracks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** MediaPlayerService driven by the events the screens post: track ends and queue commands. */
public class MediaServiceTest extends AppTestBase {

    @Before
    public void threeSecondStreams() {
        streams(3000);
    }

    @Test
    public void trackEndFollowsRepeatAndShuffle() { // job 32
        playAll(service, "1001", "1003", "1012");
        playToEnd();
        assertPlaying("1003"); // next
        control(ACTION_REPEAT, "repeat one", REPEAT_ONE);
        playToEnd();
        assertPlaying("1003");
        assertTrue(service.getCurrentPlayPosition() < 100); // the same track again, from its start
        control(ACTION_REPEAT, "repeat off", REPEAT_OFF);
        playToEnd();
        assertPlaying("1012");
        playToEnd();
        idleUntil("stopped after the last track", () -> service.getState() == STATE_STOP);
        assertEquals("1012", service.getCurrentTrack().getId());
        EventBus.getDefault().post(new MediaControlEvent(ACTION_PLAYPAUSE));
        assertPlaying("1012"); // play after the end starts the current track again (issue 12)

        control(ACTION_REPEAT, "repeat all", REPEAT_ALL);
        MediaControlEvent change = new MediaControlEvent(ACTION_CHANGE);
        change.setTrackId("1012");
        EventBus.getDefault().post(change);
        assertPlaying("1012");
        playToEnd();
        assertPlaying("1001"); // the queue starts over
        EventBus.getDefault().post(new MediaControlEvent(ACTION_SHUFFLE));
        idleUntil("shuffle on", () -> service.getShuffle() == SHUFFLE_ON);
        playToEnd();
        idleFramesUntil("another track plays", () -> service.getState() == STATE_PLAYING);
        assertNotEquals("1001", service.getCurrentTrack().getId());
    }

    @Test
    public void newTrackPlaysWhileTheCurrentOneIsPausedOrStillPreparing() { // issue 8 item 1
        List<Track> more = tracks("1003", "1012", "1019");
        playAll(service, "1001");
        EventBus.getDefault().post(new MediaControlEvent(ACTION_PLAYPAUSE));
        idleUntil("paused", () -> service.getState() == STATE_PAUSING);
        playRow(more.get(0));
        assertPlaying("1003");

        // The clock stands still here, so 1012 is still preparing when 1019 is chosen.
        playRow(more.get(1));
        idleUntil("1012 prepares", () -> service.getState() == STATE_BUFFERING
                && "1012".equals(service.getCurrentTrack().getId()));
        playRow(more.get(2));
        idleUntil("1019 is chosen", () -> "1019".equals(service.getCurrentTrack().getId()));
        assertPlaying("1019");
        tick(500);
        assertTrue(service.getCurrentPlayPosition() >= 500);
    }

    @Test
    public void queueCommandsFollowTheirRules() {
        // Play/pause while the stream still prepares (the clock stands still here) is ignored.
        EventBus.getDefault().post(new MediaPlayEvent(0, tracks("1001", "1003")));
        idleUntil("preparing", () -> service.getState() == STATE_BUFFERING);
        EventBus.getDefault().post(new MediaControlEvent(ACTION_PLAYPAUSE));
        control(ACTION_REPEAT, "the next command", REPEAT_ONE); // handled after play/pause
        assertPlaying("1001");

        EventBus.getDefault().post(new MediaControlEvent(ACTION_BACK));
        assertPlaying("1003"); // back from the first goes to the last
        EventBus.getDefault().post(new MediaControlEvent(ACTION_NEXT));
        assertPlaying("1001"); // next from the last goes to the first

        // "Add to now playing" appends, skips a track already queued, and does not restart.
        EventBus.getDefault().post(new MediaPlayEvent(1, tracks("1003", "1012")));
        idleUntil("appended", () -> ids(service.getAllTracks()).equals(Arrays.asList("1001", "1003", "1012")));
        assertPlaying("1001");
        // Removing a track keeps the current one.
        EventBus.getDefault().post(new MediaPlayEvent(3, tracks("1003")));
        idleUntil("removed", () -> ids(service.getAllTracks()).equals(Arrays.asList("1001", "1012")));
        EventBus.getDefault().post(new MediaControlEvent(ACTION_NEXT));
        assertPlaying("1012");
    }

    @Test
    public void sleepTimerOutlivesARemovedPlayingTrackButNotTheService() { // issue 20
        streams(600000);
        playAll(service, "1001", "1003");
        // The playing track leaves the queue: nothing is current, and the timer still pauses it.
        EventBus.getDefault().post(new MediaPlayEvent(3, tracks("1001")));
        idleUntil("removed", () -> service.getCurrentTrack() == null);
        MediaControlEvent timer = new MediaControlEvent(ACTION_TIMER);
        timer.setTimerMinute(1);
        EventBus.getDefault().post(timer);
        tick(60000);
        assertEquals(STATE_PAUSING, service.getState());

        // A sticky restart (no intent) and a start without a track play nothing.
        service.onStartCommand(null, 0, 1);
        service.onStartCommand(new Intent(), 0, 2);
        assertEquals(STATE_PAUSING, service.getState());

        // A timer still pending when the service goes away never reaches the released player.
        EventBus.getDefault().post(timer);
        service.onDestroy();
        tick(60000);
    }

    /** Lets the playing 3 s stream run to its end. */
    private void playToEnd() {
        tick(3000 - service.getCurrentPlayPosition());
    }

    private void assertPlaying(String id) {
        idleFramesUntil("track " + id + " plays", () -> service.getState() == STATE_PLAYING
                && id.equals(service.getCurrentTrack().getId()));
    }

    private void control(int action, String what, int repeat) {
        EventBus.getDefault().post(new MediaControlEvent(action));
        idleUntil(what, () -> service.getRepeatMode() == repeat);
    }

    /** A list row's play: the track is added to the queue and played (mode 2). */
    private static void playRow(Track track) {
        EventBus.getDefault().post(new MediaPlayEvent(2, Collections.singletonList(track)));
    }
}
