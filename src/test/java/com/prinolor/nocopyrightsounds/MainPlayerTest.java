/*
 * Robolectric tests of playback from MainActivity's Home tab: tapping a row, adding rows to the
 * queue, the option pane, the mini player's controls and tapping the player bar before the player
 * service connects. Setup launches the activity and waits until the Home list shows at least two
 * rows, which the tests then tap by position. Checks read both the views and the AppTestBase
 * service field (current track, state, queue), and HomeTest.SOURCES for the media source last set.
 * icon and queueTitles turn the play button's drawable and the service's queue into values the
 * waits can compare.
 */
package com.prinolor.nocopyrightsounds;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinolor.nocopyrightsounds.activity.DetailActivity;
import com.prinolor.nocopyrightsounds.activity.MainActivity;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.fragment.FavoriteFragment;
import com.prinolor.nocopyrightsounds.fragment.HomeFragment;
import com.prinolor.nocopyrightsounds.fragment.LocalMusicFragment;
import com.prinolor.nocopyrightsounds.media.MediaPlayerService;
import com.prinolor.nocopyrightsounds.util.SoundCloudUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.prinolor.nocopyrightsounds.HomeTest.SOURCES;
import static com.prinolor.nocopyrightsounds.HomeTest.launch;
import static com.prinolor.nocopyrightsounds.HomeTest.miniPlayerTitle;
import static com.prinolor.nocopyrightsounds.HomeTest.playing;
import static com.prinolor.nocopyrightsounds.HomeTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playing from a list, the queue, the option pane and the mini player, on the Home tab (jobs 7-9, 12). */
public class MainPlayerTest extends AppTestBase {

    /**
     * Set in setup before each test: the activity, the Home fragment's root view and its main
     * list.
     */
    private MainActivity activity;
    private View home;
    private RecyclerView list;

    @Before
    public void openHome() {
        HomeTest.prepareHost();
        activity = launch(null);
        home = tab(activity, HomeFragment.class);
        list = (RecyclerView) home.findViewById(R.id.rvHome);
        idleFramesUntil("the Home list", () -> list.getChildCount() >= 2);
    }

    @Test
    public void rowTapShowsTrackInMiniPlayerAndPlaysItsStream() {
        // Child 1 of the Home list is Solar Drift; the checks right after the click run before the
        // looper idles.
        list.getChildAt(1).findViewById(R.id.layoutRow).performClick();
        // At once: the mini player shows the track, buffering.
        assertEquals("Solar Drift", miniPlayerTitle(home));
        // Before the stream is prepared the loading spinner takes the play/pause button's place.
        assertEquals(View.VISIBLE, home.findViewById(R.id.pbPlayerLoading).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.playerPlayPause).getVisibility());

        idleFramesUntil("the track plays", () -> playing(service, "Solar Drift"));
        assertEquals("1006", service.getCurrentTrack().getId());
        // SOURCES records each source the media player is given; the last one must be the track's
        // stream URL with the client_id parameter added.
        assertEquals(DataSource.toDataSource(SoundCloudUtil.getStreamUrl("1006") + "?client_id=" + CLIENT_ID),
                SOURCES.get(SOURCES.size() - 1));
        // icon() returns 0 while the button is hidden, so this waits for both the pause drawable
        // and the spinner to be gone.
        idleFramesUntil("the pause icon", () -> icon() == R.drawable.ic_pause_simple
                && home.findViewById(R.id.pbPlayerLoading).getVisibility() == View.GONE);
    }

    @Test
    public void addQueuesTrackOnceWithToastAndKeepsPlaying() {
        list.getChildAt(0).findViewById(R.id.layoutAdd).performClick();
        assertEquals("Added to now playing", ShadowToast.getTextOfLatestToast());
        // Added to an empty queue, it plays.
        idleFramesUntil("the added track plays", () -> playing(service, "Summer Letters"));

        // The same row is added twice in a row; the queue should end up holding it once.
        list.getChildAt(1).findViewById(R.id.layoutAdd).performClick();
        list.getChildAt(1).findViewById(R.id.layoutAdd).performClick();
        // Waits for the first add to reach the queue, then settles so a second copy, if one were
        // queued, would also have arrived.
        idleFramesUntil("the second track is queued", () -> service.getAllTracks().size() > 1);
        HomeTest.settle(200);
        // Queued once, after the playing track, which plays on.
        assertEquals(Arrays.asList("Summer Letters", "Solar Drift"), queueTitles());
        assertTrue(playing(service, "Summer Letters"));
    }

    @Test
    public void optionPaneOpensWithMoreAndClosesByTouchOrBack() {
        View pane = home.findViewById(R.id.layoutOption);
        list.getChildAt(1).findViewById(R.id.layoutMore).performClick();
        assertEquals(View.VISIBLE, pane.getVisibility());
        assertEquals("Solar Drift", ((TextView) pane.findViewById(R.id.txtTrackTitle)).getText().toString());

        // A touch down at (10, 10) in the pane's own coordinates should close it.
        pane.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idleFramesUntil("the pane closes on touch", () -> pane.getVisibility() == View.GONE);

        list.getChildAt(1).findViewById(R.id.layoutMore).performClick();
        // While the pane is open, Back closes it and leaves the activity running.
        activity.onBackPressed();
        idleFramesUntil("the pane closes on Back", () -> pane.getVisibility() == View.GONE);
        assertFalse(activity.isFinishing());
        // With the pane closed, Back leaves the app.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void miniPlayerPlayPauseNextPreviousAndOpensPlayerScreen() {
        // Tapping the top strip's area starts playing that list from Glass Hearts, with Paper
        // Planes Fly next in order.
        home.findViewById(R.id.viewTopMusic).performClick();
        idleFramesUntil("the top list plays", () -> playing(service, "Glass Hearts") && icon() == R.drawable.ic_pause_simple);
        assertEquals("Glass Hearts", miniPlayerTitle(home));

        home.findViewById(R.id.playerPlayPause).performClick();
        // Pausing is checked both in the service's state and in the button showing the play
        // drawable.
        idleFramesUntil("paused", () -> service.getState() == MediaPlayerService.STATE_PAUSING
                && icon() == R.drawable.ic_play_simple);
        home.findViewById(R.id.playerPlayPause).performClick();
        idleFramesUntil("playing again", () -> playing(service, "Glass Hearts") && icon() == R.drawable.ic_pause_simple);

        home.findViewById(R.id.playerNext).performClick();
        idleFramesUntil("the next track", () -> playing(service, "Paper Planes Fly")
                && "Paper Planes Fly".equals(miniPlayerTitle(home)));
        home.findViewById(R.id.playerPrev).performClick();
        idleFramesUntil("the previous track", () -> playing(service, "Glass Hearts")
                && "Glass Hearts".equals(miniPlayerTitle(home)));

        // Tapping the bar opens DetailActivity with the current track as the serializable extra
        // INTENT_PARAM_TRACK.
        home.findViewById(R.id.layoutPlayer).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Glass Hearts", ((Track) intent.getSerializableExtra("INTENT_PARAM_TRACK")).getTitle());
    }

    @Test
    public void barTapBeforeTheServiceConnectsOpensThePlayerScreen() {
        // The player service's connection has not arrived yet (here it never does).
        Application app = RuntimeEnvironment.getApplication();
        // Binding to MediaPlayerService fails under the shadow application, so the activity
        // launched after this never gets its service connection.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MediaPlayerService.class));
        MainActivity early = launch(null);
        // The player bar of each of the three tabs is checked; getNextStartedActivity consumes
        // each intent, so each pass sees only its own tap's result.
        for (Class<? extends Fragment> type : Arrays.asList(HomeFragment.class, FavoriteFragment.class, LocalMusicFragment.class)) {
            tab(early, type).findViewById(R.id.layoutPlayer).performClick();
            assertEquals(DetailActivity.class.getName(), shadowOf(early).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Returns the resource id the button's drawable was created from, or 0 if the button is hidden
     * or has no drawable, so the waits can compare it with R.drawable ids.
     */
    private int icon() {
        ImageView playPause = (ImageView) home.findViewById(R.id.playerPlayPause);
        return playPause.getVisibility() != View.VISIBLE || playPause.getDrawable() == null ? 0
                : shadowOf(playPause.getDrawable()).getCreatedFromResId();
    }

    /**
     * The titles of the service's queue in its own order, for comparing with a list of expected
     * titles.
     */
    private List<String> queueTitles() {
        List<String> out = new ArrayList<>();
        for (Track t : service.getAllTracks()) {
            out.add(t.getTitle());
        }
        return out;
    }
}
