package com.prinolor.nocopyrightsounds;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prinolor.nocopyrightsounds.activity.GenreActivity;
import com.prinolor.nocopyrightsounds.activity.MainActivity;
import com.prinolor.nocopyrightsounds.activity.MusicByGenreActivity;
import com.prinolor.nocopyrightsounds.activity.MusicWithOptionActivity;
import com.prinolor.nocopyrightsounds.adapter.MusicRvAdapter;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.fragment.HomeFragment;
import com.prinolor.nocopyrightsounds.media.MediaPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Home tab of MainActivity: its chart strips, genre tiles and paged main list (jobs 1-4). */
public class HomeTest extends AppTestBase {

    /** Every source the player was given, in order. */
    static final List<DataSource> SOURCES = new ArrayList<>();

    @Before
    public void setUpHost() {
        prepareHost();
    }

    /**
     * Robolectric moves the clock on by itself for each frame, so while the mini player's cover
     * spins (an endless animation) the main looper is never idle: frames here run only as
     * idleFramesUntil/settle move the clock. Streams last 10 min (no track ends within a test) and take
     * 500 ms to prepare, as a device's do; every source is recorded.
     */
    static void prepareHost() {
        ShadowChoreographer.setPaused(true);
        SOURCES.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            SOURCES.add(source);
            return new ShadowMediaPlayer.MediaInfo(600000, 500);
        });
    }

    @Test
    public void topStripListsPlaysAndOpensFullList() {
        MainActivity activity = launch(null);
        View home = tab(activity, HomeFragment.class);
        // The app starts on Home with the stand-in's charts; the ad view is there without a fill.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewPagerMain)).getCurrentItem());
        assertTrue(home.findViewById(R.id.adView) instanceof NativeExpressAdView);
        checkStrip(activity, service, home, R.id.rvTopMusic, R.id.viewTopMusic, R.id.lblMoreTop,
                Arrays.asList("Glass Hearts", "Paper Planes Fly", "Skyline Rush"), 1, "Top tracks");
        assertEquals(View.GONE, home.findViewById(R.id.pbLoadingTop).getVisibility());
    }

    @Test
    public void hotStripListsPlaysAndOpensFullList() {
        MainActivity activity = launch(null);
        View home = tab(activity, HomeFragment.class);
        checkStrip(activity, service, home, R.id.rvHotMusic, R.id.viewHotMusic, R.id.lblMoreHot,
                Arrays.asList("Summer Letters", "Solar Drift", "Glass Hearts"), 2, "Hot tracks");
        assertEquals(View.GONE, home.findViewById(R.id.pbLoadingHot).getVisibility());
    }

    /** A strip shows its chart, plays it all, plays one cover, and "more" opens the full list. */
    static void checkStrip(MainActivity activity, MediaPlayerService service, View tab, int rvId, int playAllId, int moreId,
                           List<String> firstTitles, int musicType, String title) {
        RecyclerView strip = (RecyclerView) tab.findViewById(rvId);
        idleFramesUntil("the strip shows", () -> strip.getChildCount() >= firstTitles.size());
        assertEquals(firstTitles, texts(strip, R.id.txtName).subList(0, firstTitles.size()));

        // Play all: the queue is the whole strip, in its order, from its first track.
        tab.findViewById(playAllId).performClick();
        idleFramesUntil("the whole strip plays", () -> playing(service, firstTitles.get(0)));
        List<String> queued = new ArrayList<>();
        for (Track t : service.getAllTracks()) {
            queued.add(t.getTitle());
        }
        assertEquals(firstTitles, queued.subList(0, firstTitles.size()));
        assertEquals(count(strip), queued.size());

        strip.getChildAt(1).findViewById(R.id.imgCover).performClick();
        idleFramesUntil("the cover's track plays", () -> playing(service, firstTitles.get(1))
                && firstTitles.get(1).equals(miniPlayerTitle(tab)));

        tab.findViewById(moreId).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicWithOptionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(musicType, intent.getIntExtra("INTENT_PARAM_MUSIC_TYPE", -1));
        assertEquals("soundcloud:genres:all-music", intent.getStringExtra("INTENT_PARAM_GENRE"));
        assertEquals(title, intent.getStringExtra("INTENT_PARAM_TITLE_ACTION_BAR"));
    }

    @Test
    public void genreTilesOpenMusicByGenreAndMoreOpensGenres() {
        MainActivity activity = launch(null);
        View home = tab(activity, HomeFragment.class);
        int[] tiles = {R.id.imgRock, R.id.imgHipHop, R.id.imgPop, R.id.imgCountry, R.id.imgLatin, R.id.imgEdm};
        String[] genres = {"rock", "hiphoprap", "pop", "country", "latin", "danceedm"};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(MusicByGenreActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("soundcloud:genres:" + genres[i], intent.getStringExtra("INTENT_PARAM_GENRE"));
        }
        home.findViewById(R.id.lblMoreGenre).performClick();
        assertEquals(GenreActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainListPagesOnScrollUntilAnEmptyPage() {
        MainActivity activity = launch(null);
        RecyclerView list = (RecyclerView) tab(activity, HomeFragment.class).findViewById(R.id.rvHome);
        // First page: 15 (the fragment's limit) of the trending chart of all genres.
        idleFramesUntil("the first page", () -> list.getChildCount() >= 2);
        assertEquals(15, count(list));
        assertEquals(Arrays.asList("Summer Letters", "Solar Drift"), texts(list, R.id.txtTrackTitle).subList(0, 2));

        // Scrolling to the end asks for the next page from offset 15: the other 11 tracks, no repeats.
        scrollToEnd(list);
        idleFramesUntil("the second page", () -> count(list) > 15);
        assertEquals(26, count(list));
        assertEquals(26, new HashSet<>(titles(list)).size());

        // At the end of the chart the next page is empty and the list stays as it is.
        scrollToEnd(list);
        settle(500);
        assertEquals(26, count(list));
    }

    @Test
    public void chartsRejectedWith401KeepTheirLoadersAndPlayAllPlaysNothing() throws Exception {
        writeRemoteConfig("expired-client-id");
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.fetch(0);
        config.activateFetched();
        writeRemoteConfig(CLIENT_ID);
        View home = tab(launch(null), HomeFragment.class);
        idleFramesUntil("the 401 makes the app fetch a new client id",
                () -> CLIENT_ID.equals(config.getString("new_soundcloud_client_id")));
        settle(300);
        assertEquals(View.VISIBLE, home.findViewById(R.id.pbLoadingTop).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.pbLoadingHot).getVisibility());
        assertEquals(0, count((RecyclerView) home.findViewById(R.id.rvTopMusic)));
        assertEquals(0, count((RecyclerView) home.findViewById(R.id.rvHome)));

        home.findViewById(R.id.viewTopMusic).performClick();
        settle(300);
        assertEquals(MediaPlayerService.STATE_STOP, service.getState());
        assertNull(service.getCurrentTrack());
    }

    // ---- helpers shared by the Home, NCS, player and push tests ----

    /** Runs the main looper a frame at a time for a while (for asserting that nothing happens). */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Opens MainActivity (with the Intent, if any) and lets it lay out its tabs. */
    static MainActivity launch(Intent intent) {
        return launched(Robolectric.buildActivity(MainActivity.class, intent).setup());
    }

    static MainActivity launched(ActivityController<MainActivity> controller) {
        MainActivity activity = controller.get();
        idleFramesUntil("the tabs", () -> activity.getSupportFragmentManager().getFragments() != null
                && activity.getSupportFragmentManager().getFragments().size() >= 5);
        return activity;
    }

    /** The root view of the tab fragment of that class. */
    static View tab(MainActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    static List<String> texts(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    static List<String> titles(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (Track t : ((MusicRvAdapter) rv.getAdapter()).getAllTracks()) {
            out.add(t.getTitle());
        }
        return out;
    }

    static boolean playing(MediaPlayerService service, String title) {
        return service.getState() == MediaPlayerService.STATE_PLAYING && service.getCurrentTrack() != null
                && title.equals(service.getCurrentTrack().getTitle());
    }

    static String miniPlayerTitle(View tab) {
        return ((TextView) tab.findViewById(R.id.txtPlayerTrackTitle)).getText().toString();
    }

    /** The user drags the list up, again and again, until it cannot scroll further. */
    static void scrollToEnd(RecyclerView rv) {
        for (int i = 0; i < 40 && rv.canScrollVertically(1); i++) {
            drag(rv, rv.getHeight() / 2);
            settle(20);
        }
    }

    static void drag(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() - 5;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - dy * i / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y - dy, 0));
    }
}
