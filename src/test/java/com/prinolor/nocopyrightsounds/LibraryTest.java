/*
 * Exercises the user's library through MainActivity under Robolectric: favorites, playlists and
 * the dialogs that create, rename and delete them. Tests seed the database directly through db()
 * before launching, then drive the screens with clicks. Results are checked on screen (toasts,
 * rows, dialogs) and again in the database. Lists load asynchronously, so rows are always found
 * through waitRow, which polls until a laid-out row shows the wanted text. AppTestBase's @Before
 * runs ahead of this class's, so the media info set here replaces the one set there.
 */
package com.prinolor.nocopyrightsounds;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prinolor.nocopyrightsounds.activity.MainActivity;
import com.prinolor.nocopyrightsounds.activity.PlaylistDetailActivity2;
import com.prinolor.nocopyrightsounds.adapter.PlaylistRvAdapter;
import com.prinolor.nocopyrightsounds.dao.MusicService;
import com.prinolor.nocopyrightsounds.dao.SQLiteManager;
import com.prinolor.nocopyrightsounds.entity.MiniUser;
import com.prinolor.nocopyrightsounds.entity.Playlist;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.fragment.AlbumFavoriteFragment;
import com.prinolor.nocopyrightsounds.fragment.FavoriteFragment;
import com.prinolor.nocopyrightsounds.fragment.HomeFragment;
import com.prinolor.nocopyrightsounds.fragment.MyPlaylistFragment;
import com.prinolor.nocopyrightsounds.scentity.ScPlaylist;
import com.prinolor.nocopyrightsounds.scentity.ScTrack;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's library through MainActivity: favorites (Home's option pane, the Favorites tab), the
 * add-to-playlist dialog, the My playlists tab and a saved playlist's screen.
 */
public class LibraryTest extends AppTestBase {

    /**
     * These are tab positions in the tabMain TabLayout. select passes them straight to getTabAt.
     */
    static final int HOME = 0, FAVORITES = 2, MY_PLAYLISTS = 3;

    @Before
    public void streamsStayPreparing() {
        // A playing track spins the player bars' covers without end and the main looper then never
        // idles (Robolectric runs view animations frame by frame): a started track stays preparing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, -1));
    }

    @Test
    public void favoriteAddedFromHomePaneShowsInFavoritesTab() {
        // This is the private no-argument launch, which does not wait for the tabs. Each later
        // lookup waits on its own.
        MainActivity a = launch();
        select(a, FAVORITES);
        // view searches the first FavoriteFragment that has a view. The TextView is kept and
        // checked again after the tab reloads.
        TextView none = (TextView) view(a, FavoriteFragment.class, R.id.txtNoFavorite);
        idleUntil("the empty message", () -> none.getVisibility() == View.VISIBLE);
        assertEquals("No favorite tracks yet", none.getText().toString());

        select(a, HOME);
        openPane(a, "Summer Letters");
        view(a, HomeFragment.class, R.id.viewAddFavorite).performClick();
        // The toast is checked right after the click with no idling, so it must be posted
        // synchronously by the click handler.
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        // The stored favorite holds the id that the Home list's "Summer Letters" row carried.
        assertEquals("1012", db().getFavoriteTrack(0, 100).get(0).getId());

        // Selecting the Favorites tab loads it again (issue 14).
        select(a, FAVORITES);
        // The row appears only if selecting the tab reloads the favorites, because the tab was
        // already loaded while empty.
        waitRow(a, FavoriteFragment.class, R.id.rvFavoriteTrack, R.id.txtTrackTitle, "Summer Letters");
        assertEquals(View.GONE, none.getVisibility());
    }

    @Test
    public void favoritesTabPlaysQueuesRemovesAndHasAlbumsPage() throws Exception {
        // The favorites are seeded before the activity exists, so the tab's first load already
        // finds them.
        db().addFavoriteTrack(sc("1001", "Skyline Rush"));
        db().addFavoriteTrack(sc("1003", "Paper Planes Fly"));
        // The controller is kept so the test can later pause, stop and destroy the activity and
        // then check the service bindings.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = main.get();
        select(a, FAVORITES);
        Class<FavoriteFragment> page = FavoriteFragment.class;
        waitRow(a, page, R.id.rvFavoriteTrack, R.id.txtTrackTitle, "Skyline Rush").findViewById(R.id.layoutRow).performClick();
        TextView playerTitle = (TextView) view(a, FavoriteFragment.class, R.id.txtPlayerTrackTitle);
        // contentEquals is used because getText returns a CharSequence, which may not be a String.
        idleUntil("the mini player shows it", () -> "Skyline Rush".contentEquals(playerTitle.getText()));
        assertEquals("1001", service.getCurrentTrack().getId());

        View paper = waitRow(a, page, R.id.rvFavoriteTrack, R.id.txtTrackTitle, "Paper Planes Fly");
        // layoutAdd queues the track without playing it: the queue grows from the one playing
        // track to two.
        paper.findViewById(R.id.layoutAdd).performClick();
        assertEquals("Added to now playing", ShadowToast.getTextOfLatestToast());
        idleUntil("queued", () -> service.getAllTracks().size() == 2);

        // On a favorite row, the option pane's favorite entry removes the track, so the same
        // viewAddFavorite click that adds from Home removes here.
        paper.findViewById(R.id.layoutMore).performClick();
        TextView option = (TextView) view(a, FavoriteFragment.class, R.id.txtMenuFavorite);
        assertEquals("Remove from favorites", option.getText().toString());
        view(a, FavoriteFragment.class, R.id.viewAddFavorite).performClick();
        RecyclerView rv = (RecyclerView) view(a, page, R.id.rvFavoriteTrack);
        idleUntil("the row leaves", () -> row(rv, R.id.txtTrackTitle, "Paper Planes Fly") == null);
        assertEquals(1, db().getFavoriteTrack(0, 100).size());

        // The same pages show what the new presenter of a view made again loads (issue 19).
        rebuildViewLetsGoOf(a.getSupportFragmentManager(), tab(a, FavoriteFragment.class), "favoritePresenter");
        // The track is re-added after the view is rebuilt. Leaving the tab and coming back makes
        // the new presenter load the list, and the row can show only if it does.
        db().addFavoriteTrack(sc("1003", "Paper Planes Fly"));
        select(a, HOME);
        select(a, FAVORITES);
        waitRow(a, page, R.id.rvFavoriteTrack, R.id.txtTrackTitle, "Paper Planes Fly");

        ViewPager pager = (ViewPager) view(a, FavoriteFragment.class, R.id.viewPagerFavorite);
        assertEquals("Albums", pager.getAdapter().getPageTitle(1));
        Fragment albums = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1);
        // idleFor(50) lets the pager's transaction run, so the Albums fragment is added before
        // isAdded is checked.
        pager.setCurrentItem(1);
        idleFor(50);
        assertTrue(albums instanceof AlbumFavoriteFragment && albums.isAdded());
        assertEquals(1, pager.getCurrentItem());

        // Closed, the screen's tabs leave no binding to the player service (issue 21).
        main.pause().stop().destroy();
        // After destroy, no ServiceConnection may still be bound on the application.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void optionPanesOfferWhatTheirScreenHandles() { // issue 13
        // One seeded favorite gives the Favorites tab a row whose pane can be opened.
        db().addFavoriteTrack(sc("1001", "Skyline Rush"));
        MainActivity a = launch();
        select(a, MY_PLAYLISTS);
        // view returns null when the fragment's view has no such id, so assertNull checks that the
        // pane layout has no such entry.
        assertNull("a track pane has no Play", view(a, HomeFragment.class, R.id.viewAddPlaying));
        assertNull("a playlist pane has no favorite", view(a, MyPlaylistFragment.class, R.id.viewAddFavorite));

        select(a, FAVORITES);
        View skyline = waitRow(a, FavoriteFragment.class, R.id.rvFavoriteTrack, R.id.txtTrackTitle, "Skyline Rush");
        skyline.findViewById(R.id.layoutMore).performClick();
        view(a, FavoriteFragment.class, R.id.viewAddPlaylist).performClick();
        // No playlists exist, so the create entry is the only item and sits at position 0.
        assertEquals("+ New playlist", dialog().getListView().getItemAtPosition(0));
        // Share closes the pane (issue 21).
        skyline.findViewById(R.id.layoutMore).performClick();
        view(a, FavoriteFragment.class, R.id.viewShare).performClick();
        // The condition is polled with frames advancing 16 ms per round, so view changes tied to
        // frames get to run.
        idleFramesUntil("the pane closes", () -> view(a, FavoriteFragment.class, R.id.layoutOption).getVisibility() == View.GONE);
    }

    @Test
    public void addToPlaylistDialogAddsRefusesTwiceAndCreates() {
        // playlist returns the local id that createPlaylist gave, and later checks look the
        // playlist up by it.
        long roadTrip = playlist("Road Trip");
        MainActivity a = launch();
        openPane(a, "Summer Letters");
        view(a, HomeFragment.class, R.id.viewAddPlaylist).performClick();
        AlertDialog choose = dialog();
        ListView items = choose.getListView();
        // One saved playlist is listed first, and the create entry always comes last. With one
        // playlist that gives two items.
        assertEquals(2, items.getCount());
        assertEquals("Road Trip", items.getItemAtPosition(0));
        assertEquals("+ New playlist", items.getItemAtPosition(1));
        clickItem(choose, 0);
        assertEquals("Added \"Summer Letters\" to the playlist", ShadowToast.getTextOfLatestToast());
        // The playlist stores only the track id, 1012, which Home's "Summer Letters" row carried.
        assertEquals(Collections.singletonList("1012"), db().getOnlineTrackIdsByPlaylist(roadTrip));

        openPane(a, "Summer Letters");
        view(a, HomeFragment.class, R.id.viewAddPlaylist).performClick();
        clickItem(dialog(), 0);
        assertEquals("This track is already in the playlist", ShadowToast.getTextOfLatestToast());

        openPane(a, "Summer Letters");
        view(a, HomeFragment.class, R.id.viewAddPlaylist).performClick();
        // Item 1 is now the create entry. It opens a second dialog, which dialog() returns because
        // it is the latest one shown.
        clickItem(dialog(), 1);
        AlertDialog create = dialog();
        // Pressing OK with an empty name gives only a message: the playlist count stays at 1.
        press(create);
        assertEquals("Please enter a playlist name", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db().getOnlinePlaylists().size());
        ((EditText) create.findViewById(R.id.txtPlaylistName)).setText("Evening");
        press(create);
        assertEquals("Added \"Summer Letters\" to the playlist", ShadowToast.getTextOfLatestToast());
        // Index 1 assumes that getOnlinePlaylists returns playlists in creation order, after Road
        // Trip.
        ScPlaylist evening = db().getOnlinePlaylists().get(1);
        assertEquals("Evening", evening.getTitle());
        assertEquals(Collections.singletonList("1012"), evening.getTrackIds());

        // The My playlists tab reloads after a playlist was created.
        select(a, MY_PLAYLISTS);
        // The row appears only if the tab reloads after a playlist was created elsewhere.
        waitRow(a, MyPlaylistFragment.class, R.id.recyclerView, R.id.txtPlaylistName, "Evening");
    }

    @Test
    public void myPlaylistsTabListsPlaysRenamesAndDeletes() {
        // Two seeded tracks give Road Trip its "2 tracks" count. Gym is left empty.
        long roadTrip = playlist("Road Trip", sc("1001", "Skyline Rush"), sc("1003", "Paper Planes Fly"));
        long gym = playlist("Gym");
        MainActivity a = launch();
        select(a, MY_PLAYLISTS);
        Class<MyPlaylistFragment> tab = MyPlaylistFragment.class;
        View road = waitRow(a, tab, R.id.recyclerView, R.id.txtPlaylistName, "Road Trip");
        assertEquals("2 tracks", ((TextView) road.findViewById(R.id.txtTrackCount)).getText().toString());
        waitRow(a, tab, R.id.recyclerView, R.id.txtPlaylistName, "Gym");

        road.findViewById(R.id.layoutMore).performClick();
        // Playing a playlist queues all of its tracks and starts with the first one, 1001.
        view(a, tab, R.id.viewAddPlaying).performClick();
        idleUntil("the player takes its first track", () -> service.getCurrentTrack() != null
                && "1001".equals(service.getCurrentTrack().getId()));
        assertEquals(2, service.getAllTracks().size());

        // Rename: an empty name only gives a message.
        waitRow(a, tab, R.id.recyclerView, R.id.txtPlaylistName, "Gym").findViewById(R.id.layoutMore).performClick();
        // The playlist pane reuses the track pane's ids: viewAddPlaylist carries Rename here and
        // viewShare carries Delete.
        assertEquals("Rename", ((TextView) view(a, tab, R.id.txtMenuOption2)).getText().toString());
        view(a, tab, R.id.viewAddPlaylist).performClick();
        AlertDialog rename = dialog();
        EditText name = (EditText) rename.findViewById(R.id.txtPlaylistName);
        assertEquals("Gym", name.getText().toString());
        name.setText("");
        press(rename);
        assertEquals("Please enter a playlist name", ShadowToast.getTextOfLatestToast());
        // The database title is unchanged after the empty name was refused.
        assertEquals("Gym", find(gym).getTitle());
        // The row is fetched again because pressing the dialog may have rebound the list.
        waitRow(a, tab, R.id.recyclerView, R.id.txtPlaylistName, "Gym").findViewById(R.id.layoutMore).performClick();
        view(a, tab, R.id.viewAddPlaylist).performClick();
        rename = dialog();
        ((EditText) rename.findViewById(R.id.txtPlaylistName)).setText("Leg Day");
        press(rename);
        View legDay = waitRow(a, tab, R.id.recyclerView, R.id.txtPlaylistName, "Leg Day");
        assertEquals("Leg Day", find(gym).getTitle());

        legDay.findViewById(R.id.layoutMore).performClick();
        view(a, tab, R.id.viewShare).performClick();
        AlertDialog confirm = dialog();
        assertEquals("Delete playlist", title(confirm));
        press(confirm);
        assertEquals("Playlist deleted", ShadowToast.getTextOfLatestToast());
        RecyclerView rv = (RecyclerView) view(a, tab, R.id.recyclerView);
        idleUntil("the row leaves", () -> row(rv, R.id.txtPlaylistName, "Leg Day") == null);
        assertNull(find(gym));
        assertEquals("Road Trip", find(roadTrip).getTitle());

        // A null entry, which the list shows as a blank row, ahead of the playlist (issue 19).
        PlaylistRvAdapter adapter = (PlaylistRvAdapter) rv.getAdapter();
        // This Playlist has only a local id set, so refresh, notify and remove must match entries
        // by that id and skip the null. A count of 1 means the saved entry was removed and the
        // null stayed.
        Playlist saved = new Playlist();
        saved.setLocalId(roadTrip);
        adapter.refreshData(Arrays.asList(null, saved), true);
        adapter.notifyPlaylistChanged(saved);
        adapter.removePlaylist(saved);
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void savedPlaylistOpensFromMyPlaylistsAndRemovesATrack() {
        long roadTrip = playlist("Road Trip", sc("1001", "Skyline Rush"), sc("1003", "Paper Planes Fly"));
        MainActivity a = launch();
        select(a, MY_PLAYLISTS);
        waitRow(a, MyPlaylistFragment.class, R.id.recyclerView, R.id.txtPlaylistName, "Road Trip").findViewById(R.id.layoutRow).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(PlaylistDetailActivity2.class.getName(), open.getComponent().getClassName());
        // Playlists opened from My playlists carry type 1. The default of 0 makes a missing extra
        // fail the check.
        assertEquals(1, open.getIntExtra("INTENT_PARAM_TYPE", 0));
        assertEquals(roadTrip, ((Playlist) open.getSerializableExtra("INTENT_PARAM_PLAYLIST")).getLocalId());

        // The detail screen is built from the captured Intent, so it receives exactly the extras
        // that MainActivity put.
        PlaylistDetailActivity2 screen = Robolectric.buildActivity(PlaylistDetailActivity2.class, open).setup().get();
        RecyclerView rv = (RecyclerView) screen.findViewById(R.id.rvMusic);
        // The saved rows hold ids only; the screen fills them from the API.
        idleUntil("the rows load", () -> row(rv, R.id.txtTrackTitle, "Paper Planes Fly") != null
                && row(rv, R.id.txtTrackTitle, "Skyline Rush") != null);
        row(rv, R.id.txtTrackTitle, "Paper Planes Fly").findViewById(R.id.layoutMore).performClick();
        assertEquals("Remove from playlist", ((TextView) screen.findViewById(R.id.txtMenuOption2)).getText().toString());
        // On this screen viewAddPlaylist carries "Remove from playlist" and opens a confirmation
        // dialog before anything is removed.
        screen.findViewById(R.id.viewAddPlaylist).performClick();
        AlertDialog confirm = dialog();
        assertEquals("Remove track", title(confirm));
        press(confirm);
        idleUntil("the row leaves", () -> row(rv, R.id.txtTrackTitle, "Paper Planes Fly") == null);
        // Only the remaining track's id, 1001, is left in the playlist's rows.
        assertEquals(Collections.singletonList("1001"), db().getOnlineTrackIdsByPlaylist(roadTrip));
    }

    // ---- helpers

    private static MainActivity launch() {
        // setup() runs the full lifecycle but does not wait for the tab fragments, unlike
        // HomeTest.launch.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * db() goes through the same singletons the app uses, which resetAppState clears before each
     * test. Test writes and the app's reads therefore meet in one database.
     */
    private static MusicService db() {
        return MusicService.getInstance(SQLiteManager.getInstance(RuntimeEnvironment.getApplication())
                .getWritableDatabase());
    }

    /** A track as the app stores it from an online list. */
    private static ScTrack sc(String id, String title) {
        // Every seeded track gets a 200000 duration, an empty artwork URL and the same user. Only
        // id and title differ, and fromTrack turns the result into the stored form.
        Track t = new Track();
        t.setId(id);
        t.setTitle(title);
        t.setDuration(200000);
        t.setArtworkURL("");
        MiniUser u = new MiniUser();
        u.setId("16069159");
        u.setUserName("Freewave Records");
        t.setMiniUser(u);
        return ScTrack.fromTrack(t);
    }

    /**
     * Tracks are added in argument order after the playlist is created, so the first one is the
     * one that plays first.
     */
    private static long playlist(String title, ScTrack... tracks) {
        ScPlaylist p = new ScPlaylist();
        p.setTitle(title);
        long id = db().createPlaylist(0, p);
        for (ScTrack t : tracks) {
            db().addTrackToPlaylist(id, t);
        }
        return id;
    }

    /**
     * find returns null once the playlist has been deleted, which the delete check relies on.
     */
    private static ScPlaylist find(long id) {
        for (ScPlaylist p : db().getOnlinePlaylists()) {
            if (p.getId() == id) {
                return p;
            }
        }
        return null;
    }

    static void select(MainActivity a, int index) {
        ((TabLayout) a.findViewById(R.id.tabMain)).getTabAt(index).select();
        // idleFor(50) lets the pager switch pages and the selected tab react before the caller
        // looks at it.
        idleFor(50);
    }

    private static <T extends Fragment> T tab(MainActivity a, Class<T> c) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Fragments without a view are skipped, so a detached fragment or one not yet built is
            // never returned.
            if (c.isInstance(f) && f.getView() != null) {
                return c.cast(f);
            }
        }
        throw new AssertionError("no " + c.getSimpleName());
    }

    static View view(MainActivity a, Class<? extends Fragment> c, int id) {
        // Returns null when the fragment's view has no such id, and the pane checks rely on that.
        return tab(a, c).getView().findViewById(id);
    }

    /** Opens the option pane of a Home list row. */
    private static void openPane(MainActivity a, String title) {
        waitRow(a, HomeFragment.class, R.id.rvHome, R.id.txtTrackTitle, title).findViewById(R.id.layoutMore).performClick();
    }

    private static View waitRow(MainActivity a, Class<? extends Fragment> c, int listId, int textId, String text) {
        // The list is looked up again on every round because a rebuilt fragment view holds a new
        // RecyclerView. The row is then fetched once more to return it.
        idleUntil(text + " shows", () -> row((RecyclerView) view(a, c, listId), textId, text) != null);
        return row((RecyclerView) view(a, c, listId), textId, text);
    }

    /** The laid-out row whose text view textId shows text, or null. */
    private static View row(RecyclerView rv, int textId, String text) {
        // A null RecyclerView or a missing text view just gives null, so waitRow keeps polling.
        // Only laid-out children are searched, so rows scrolled out of view are not found.
        for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
            TextView t = (TextView) rv.getChildAt(i).findViewById(textId);
            if (t != null && text.contentEquals(t.getText())) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    private static AlertDialog dialog() {
        // idleFor(20) lets a dialog posted by the click show before the latest dialog is read. The
        // cast fails if the latest dialog is not an AlertDialog.
        idleFor(20);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static void press(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(20);
    }

    private static String title(AlertDialog d) {
        return ((TextView) d.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static void clickItem(AlertDialog d, int position) {
        ListView items = d.getListView();
        // getChildAt counts visible children, so it matches the adapter position only while the
        // list's first item is visible.
        items.performItemClick(items.getChildAt(position), position, items.getItemIdAtPosition(position));
        idleFor(20);
    }
}
