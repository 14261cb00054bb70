/*
 * Exercises the search screen under Robolectric. It covers opening it from four other screens'
 * toolbars, typed suggestions, the tracks tab with its ad row, paging, refresh, a query replaced
 * mid-load and row actions, and the playlists tab opening, playing and saving a playlist. It also
 * checks the ad banner's fallback, empty results, clearing the query and the back key. The static
 * helpers open the screen, submit queries, find a tab fragment's view once the pager has created
 * it, and tap toolbar items; count, row and pull come from TrackListTest. Each check waits on a
 * condition, so network replies and UI updates land first.
 */
package com.prinolor.nocopyrightsounds;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinolor.nocopyrightsounds.activity.GenreActivity;
import com.prinolor.nocopyrightsounds.activity.MainActivity;
import com.prinolor.nocopyrightsounds.activity.MusicByGenreActivity;
import com.prinolor.nocopyrightsounds.activity.PlaylistDetailActivity2;
import com.prinolor.nocopyrightsounds.activity.SearchActivity;
import com.prinolor.nocopyrightsounds.adapter.MusicRvAdapter;
import com.prinolor.nocopyrightsounds.dao.MusicService;
import com.prinolor.nocopyrightsounds.dao.SQLiteManager;
import com.prinolor.nocopyrightsounds.entity.Playlist;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.fragment.MyPlaylistFragment;
import com.prinolor.nocopyrightsounds.fragment.SearchMusicFragment;
import com.prinolor.nocopyrightsounds.fragment.SearchPlaylistFragment;
import com.prinolor.nocopyrightsounds.scentity.ScPlaylist;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.prinolor.nocopyrightsounds.AppStart.texts;
import static com.prinolor.nocopyrightsounds.TrackListTest.count;
import static com.prinolor.nocopyrightsounds.TrackListTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 23 to 26: opening search, suggestions, the tracks and playlists tabs and the banner.
 */
public class SearchTest extends AppTestBase {

    /**
     * Opens with a bare intent and runs setup, so the search view and tabs exist.
     */
    private static SearchActivity openSearch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /**
     * setQuery with submit set to true fires the query-submit listener, as pressing search on the
     * keyboard does.
     */
    private static void submit(SearchActivity s, String query) {
        ((SearchView) s.findViewById(R.id.searchView)).setQuery(query, true);
    }

    /** The view of the result tab that the fragment of this type fills, once the pager made it. */
    private static View tab(SearchActivity s, Class<? extends Fragment> type) {
        // A one-element array lets the lambda pass the view out, since a lambda captures only
        // effectively final locals.
        View[] out = new View[1];
        idleFramesUntil("the " + type.getSimpleName() + " tab", () -> {
            List<Fragment> all = s.getSupportFragmentManager().getFragments();
            // getFragments can return null before any fragment is added, so that case is treated
            // as an empty list.
            for (Fragment f : all == null ? Collections.<Fragment>emptyList() : all) {
                // If several fragments match, the last one's view is kept; a fragment with no view
                // yet leaves out[0] null and the wait goes on.
                if (type.isInstance(f)) {
                    out[0] = f.getView();
                }
            }
            return out[0] != null;
        });
        return out[0];
    }

    private static RecyclerView tracks(SearchActivity s) {
        return (RecyclerView) tab(s, SearchMusicFragment.class).findViewById(R.id.rvMusic);
    }

    private static RecyclerView playlists(SearchActivity s) {
        return (RecyclerView) tab(s, SearchPlaylistFragment.class).findViewById(R.id.recyclerView);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the toolbar's menu item as the user does; the screen must offer it. */
    private static void tapMenuItem(Activity a, int id) {
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        // The toolbar's menu is filled after setup, so this waits for the item before
        // performIdentifierAction runs it with flags 0.
        idleFramesUntil("the toolbar's menu item", () -> toolbar.getMenu().findItem(id) != null);
        toolbar.getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void opensFromToolbarsSuggestsAndSearches() {
        // Four screens with a search item in their toolbar: main, the top track list, the genre
        // list and one genre's tracks.
        Activity[] screens = {
                Robolectric.buildActivity(MainActivity.class).setup().get(),
                TrackListTest.openTopList(),
                Robolectric.buildActivity(GenreActivity.class).setup().get(),
                Robolectric.buildActivity(MusicByGenreActivity.class, GenreTest.danceEdm()).setup().get()};
        for (Activity screen : screens) {
            tapMenuItem(screen, R.id.menuSearch);
            // Each tap must start SearchActivity; the intent is read from that screen's own
            // shadow.
            assertEquals(SearchActivity.class.getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }

        SearchActivity s = openSearch();
        RecyclerView suggestions = (RecyclerView) s.findViewById(R.id.rvQuickSearch);
        ((SearchView) s.findViewById(R.id.searchView)).setQuery("kestrel", false);
        // Typing without submitting shows the autocomplete panel at once.
        assertEquals(View.VISIBLE, s.findViewById(R.id.layoutAutocomplete).getVisibility());
        // Advances the main looper's clock by 300 ms, so suggestion work posted with a delay can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        idleFramesUntil("suggestions", () -> texts(suggestions, R.id.txtTitle).equals(
                Arrays.asList("DJ Kestrel", "Kestrel Flight")));

        // Position 1 is the second suggestion; tapping it searches for that suggestion's text and
        // switches to the result panel and tabs.
        row(suggestions, 1).findViewById(R.id.layoutRow).performClick();
        assertEquals(View.GONE, s.findViewById(R.id.layoutAutocomplete).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.layoutResult).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.tabSearch).getVisibility());
        idleFramesUntil("the suggestion's results", () -> texts(tracks(s), R.id.txtTrackTitle).equals(
                Collections.singletonList("Kestrel Flight")));

        // A submitted query must refresh both tabs: one track and one playlist match "night".
        submit(s, "night");
        idleFramesUntil("the submitted query's results", () -> texts(tracks(s), R.id.txtTrackTitle).equals(
                Collections.singletonList("Midnight Arcade"))
                && texts(playlists(s), R.id.txtPlaylistName).equals(Collections.singletonList("Late Night Piano")));
    }

    @Test
    public void tracksTabPagesRefreshesAndPlaysQueuesOrShowsOptions() throws Exception {
        SearchActivity s = openSearch();
        // "e" matches 25 tracks in the replies.
        submit(s, "e");
        RecyclerView rv = tracks(s);
        SwipeRefreshLayout sw = (SwipeRefreshLayout) tab(s, SearchMusicFragment.class).findViewById(R.id.swMusic);
        // 25 tracks match: an ad row, then pages of 20.
        idleFramesUntil("the first page", () -> count(rv) == 21 && rv.getChildCount() > 1 && !sw.isRefreshing());
        // Scrolling far past the end brings the last row into view, which makes the tab fetch its
        // next page.
        rv.scrollBy(0, 100000);
        // 21 rows, then the remaining 5 tracks: 26.
        idleFramesUntil("the next page", () -> count(rv) == 26);
        // The appended rows follow the ad row: the last row shows the last track (issue 19).
        String last = ((MusicRvAdapter) rv.getAdapter()).getAllTracks().get(24).getTitle();
        // Track 24 is the 25th; with the ad row at position 0 it belongs at adapter position 25.
        assertEquals(last, text(row(rv, 25), R.id.txtTrackTitle));
        // Runs the tab's refresh listener as a completed pull would, and waits for the list to
        // fall back to one page.
        TrackListTest.pull(sw);
        idleFramesUntil("the first page again", () -> count(rv) == 21 && !sw.isRefreshing());
        // A new search while a page and a search of the old word are out: only its own results,
        // paged on (issue 21).
        rv.scrollBy(0, 100000);
        // Both submits go out while a next-page request for "e" is in flight, so late "e" replies
        // must not reach the "a" list.
        submit(s, "e");
        submit(s, "a");
        idleFramesUntil("the new search's first page", () -> count(rv) == 21 && !sw.isRefreshing()
                && HomeTest.titles(rv).contains("Rain on Tatami"));
        // A pause, so any stale reply can arrive before paging on.
        idleFor(300);
        rv.scrollBy(0, 100000);
        // "a" matches 23: the first page of 20 plus the ad row is 21, and 3 more make 24.
        idleFramesUntil("its next page (the last 3 of 23)", () -> count(rv) == 24);

        // Position 1 is the first track, right after the ad row.
        View first = row(rv, 1);
        String title = text(first, R.id.txtTrackTitle);
        first.findViewById(R.id.layoutRow).performClick();
        // The screen's own player bar is the last view of its layout (the tabs' layouts hold one too).
        ViewGroup screen = (ViewGroup) ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0);
        // Takes the last child of the screen's root view, because a lookup by id could return a
        // tab's player bar instead.
        View bar = screen.getChildAt(screen.getChildCount() - 1);
        idleFramesUntil("the mini player shows the tapped track", () -> bar.isShown()
                && title.equals(text(bar, R.id.txtPlayerTrackTitle))
                && service.getCurrentTrack() != null && title.equals(service.getCurrentTrack().getTitle()));

        // layoutAdd queues the track without playing it and confirms with a toast.
        row(rv, 2).findViewById(R.id.layoutAdd).performClick();
        assertEquals("Added to now playing", ShadowToast.getTextOfLatestToast());
        // The queue held the played track, so 2 means one was added.
        idleFramesUntil("the queue holds both", () -> service.getAllTracks().size() == 2);

        // layoutMore on a track row opens the tab's option pane for that track.
        row(rv, 1).findViewById(R.id.layoutMore).performClick();
        View pane = tab(s, SearchMusicFragment.class).findViewById(R.id.layoutOption);
        assertEquals(View.VISIBLE, pane.getVisibility());
        assertEquals(title, text(pane, R.id.txtTrackTitle));
    }

    @Test
    public void playlistsTabOpensPlaysAndSavesAPlaylist() {
        // The search screen opens over the main screen, whose My playlists tab is built (empty).
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Opens My playlists so its fragment exists before the save, then pauses and stops the
        // main screen, as it would be while another activity covers it.
        LibraryTest.select(main.get(), LibraryTest.MY_PLAYLISTS);
        main.pause().stop();
        SearchActivity s = openSearch();
        submit(s, "night");
        ((TabLayout) s.findViewById(R.id.tabSearch)).getTabAt(1).select();
        // The playlists tab is selected first, so the pager creates its fragment.
        RecyclerView rv = playlists(s);
        idleFramesUntil("the playlist results", () -> count(rv) == 1);
        View row = row(rv, 0);
        assertEquals("Late Night Piano", text(row, R.id.txtPlaylistName));
        assertEquals("Hana Oto", text(row, R.id.txtAuthor));
        // The row shows the playlist's title, author and track count.
        assertEquals("3 tracks", text(row, R.id.txtTrackCount));

        row.findViewById(R.id.layoutRow).performClick();
        // Tapping the row starts the playlist screen with the found playlist as a Serializable
        // extra.
        Intent open = shadowOf(s).getNextStartedActivity();
        assertEquals(PlaylistDetailActivity2.class.getName(), open.getComponent().getClassName());
        Playlist found = (Playlist) open.getSerializableExtra("INTENT_PARAM_PLAYLIST");
        assertEquals("Late Night Piano", found.getTitle());

        // The pane is looked up once, so the same view is checked across both times the option
        // pane opens.
        View pane = tab(s, SearchPlaylistFragment.class).findViewById(R.id.layoutOption);
        row.findViewById(R.id.layoutMore).performClick();
        assertEquals(View.VISIBLE, pane.getVisibility());
        // The playlist pane's play action plays the playlist from its first track.
        pane.findViewById(R.id.viewAddPlaying).performClick();
        idleFramesUntil("its first track plays", () -> service.getCurrentTrack() != null
                && "Rain on Tatami".equals(service.getCurrentTrack().getTitle()));

        row.findViewById(R.id.layoutMore).performClick();
        // viewAddPlaylist saves the found playlist to the database and confirms with a toast.
        pane.findViewById(R.id.viewAddPlaylist).performClick();
        idleFramesUntil("the saved message", () -> "Playlist saved".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the app's database through the same singletons the app uses, to check what was
        // stored.
        MusicService db = MusicService.getInstance(SQLiteManager.getInstance(s).getWritableDatabase());
        idleFramesUntil("my playlist with its 3 tracks", () -> {
            // The stored playlist must keep the three track ids in their order.
            List<ScPlaylist> mine = db.getOnlinePlaylists();
            return mine.size() == 1 && "Late Night Piano".equals(mine.get(0).getTitle())
                    && mine.get(0).getTrackIds().equals(Arrays.asList("1022", "1023", "1024"));
        });
        // Saved with the found playlist's total, not twice it (issue 15).
        assertEquals(found.getDuration() / 1000, db.getOnlinePlaylists().get(0).getDurationSec());
        // Back on the main screen, My playlists shows it (issue 14).
        main.restart().start().resume();
        // Restarting, starting and resuming brings the main screen back to the front, after which
        // the test reads its My playlists list.
        RecyclerView mine = (RecyclerView) LibraryTest.view(main.get(), MyPlaylistFragment.class, R.id.recyclerView);
        idleFramesUntil("My playlists shows it", () -> count(mine) == 1);
        assertEquals("Late Night Piano", text(row(mine, 0), R.id.txtPlaylistName));
    }

    @Test
    public void twoAdRowsComeFirstAsTracksAreAddedAndRemoved() { // issue 19
        SearchActivity s = openSearch();
        // Replaces the screen's content with a bare list, so only this adapter's rows are laid
        // out.
        RecyclerView rv = new RecyclerView(s);
        rv.setLayoutManager(new LinearLayoutManager(s));
        s.setContentView(rv);
        // The third constructor argument, 2, gives two ad rows at the top.
        MusicRvAdapter adapter = new MusicRvAdapter(s, s, 2);
        rv.setAdapter(adapter);
        Track[] tracks = new Track[3];
        for (int i = 0; i < 3; i++) {
            tracks[i] = new Track();
            tracks[i].setId(String.valueOf(i));
            tracks[i].setTitle("Track " + i);
        }
        adapter.refreshData(Arrays.asList(tracks[0], tracks[1]), true);
        // Two ad rows plus two tracks make 4 items; the title list holds only the tracks.
        idleFramesUntil("two ad rows, then the tracks", () -> count(rv) == 4
                && texts(rv, R.id.txtTrackTitle).equals(Arrays.asList("Track 0", "Track 1")));
        // An appended track must go after the ad rows and existing tracks, not before them.
        adapter.appendData(Collections.singletonList(tracks[2]));
        idleFramesUntil("the appended track last", () -> texts(rv, R.id.txtTrackTitle).equals(
                Arrays.asList("Track 0", "Track 1", "Track 2")));
        // Removing by Track object must drop the right row even with the ads ahead of it.
        adapter.removeData(tracks[2]);
        idleFramesUntil("the last track gone", () -> texts(rv, R.id.txtTrackTitle).equals(
                Arrays.asList("Track 0", "Track 1")));
    }

    @Test
    public void bannerTriesFacebookThenAdMobAndTheScreenOpens() {
        SearchActivity s = openSearch();
        ViewGroup ads = (ViewGroup) s.findViewById(R.id.layoutAds);
        View adMob = s.findViewById(R.id.adViewAdMob);
        // The screen tries the Facebook banner first and shows AdMob after that banner reports an
        // error.
        idleFramesUntil("AdMob after Facebook's error", () -> adMob.getVisibility() == View.VISIBLE);
        // The Facebook banner was added first and is hidden after its error.
        assertEquals(2, ads.getChildCount());
        assertTrue(ads.getChildAt(1) instanceof com.facebook.ads.AdView);
        assertEquals(View.GONE, ads.getChildAt(1).getVisibility());
        // The fallback must leave the search view on screen.
        assertTrue(s.findViewById(R.id.searchView).isShown());
    }

    @Test
    public void emptyResultsAndClearedText() {
        SearchActivity s = openSearch();
        // "zzzz" matches nothing in either search.
        submit(s, "zzzz");
        SwipeRefreshLayout sw = (SwipeRefreshLayout) tab(s, SearchMusicFragment.class).findViewById(R.id.swMusic);
        // Both tabs' layouts use swMusic for their refresh view, each looked up within its own
        // tab.
        SwipeRefreshLayout swP = (SwipeRefreshLayout) tab(s, SearchPlaylistFragment.class).findViewById(R.id.swMusic);
        idleFramesUntil("both searches end", () -> !sw.isRefreshing() && !swP.isRefreshing());
        // Only the ad row; no playlist rows.
        assertEquals(1, count(tracks(s)));
        // The playlists tab has no ad row, so its count is 0.
        assertEquals(0, count(playlists(s)));

        // Clearing the text hides the suggestions and the tabs.
        SearchView sv = (SearchView) s.findViewById(R.id.searchView);
        // Typing then clearing exercises the switch back from suggestions to the empty state.
        sv.setQuery("kes", false);
        sv.setQuery("", false);
        // Moves the looper clock past the delay after typing, then idles half a second so any late
        // suggestion reply lands before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        idleFor(500);
        assertEquals(View.GONE, s.findViewById(R.id.layoutAutocomplete).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.tabSearch).getVisibility());
        // Also passes when the list has no adapter, because count returns 0 then.
        assertFalse(count((RecyclerView) s.findViewById(R.id.rvQuickSearch)) > 0);
    }

    @Test
    public void backClosesTheOpenOptionPaneOfEitherTabBeforeLeaving() {
        SearchActivity s = openSearch();
        submit(s, "night");
        RecyclerView rv = tracks(s);
        // 2 is the ad row plus the one track that "night" matches.
        idleFramesUntil("the track result", () -> count(rv) == 2);
        row(rv, 1).findViewById(R.id.layoutMore).performClick();
        View pane = tab(s, SearchMusicFragment.class).findViewById(R.id.layoutOption);
        // The first back closes the open pane instead of leaving, so the activity is not
        // finishing.
        s.onBackPressed();
        idleFramesUntil("the tracks tab's pane slides out", () -> pane.getVisibility() == View.GONE);
        assertFalse(s.isFinishing());

        ((TabLayout) s.findViewById(R.id.tabSearch)).getTabAt(1).select();
        RecyclerView playlists = playlists(s);
        idleFramesUntil("the playlist result", () -> count(playlists) == 1);
        row(playlists, 0).findViewById(R.id.layoutMore).performClick();
        View playlistPane = tab(s, SearchPlaylistFragment.class).findViewById(R.id.layoutOption);
        assertEquals(View.VISIBLE, playlistPane.getVisibility());
        // The same holds for the playlists tab's pane.
        s.onBackPressed();
        idleFramesUntil("the playlists tab's pane slides out", () -> playlistPane.getVisibility() == View.GONE);
        assertFalse(s.isFinishing());
        // With no pane open, back finishes the screen.
        s.onBackPressed();
        assertTrue(s.isFinishing());
    }
}
