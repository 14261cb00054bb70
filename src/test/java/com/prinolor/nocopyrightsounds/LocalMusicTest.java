/*
 * Robolectric tests of MainActivity's Local music tab (tab index 4), backed by an in-test content
 * provider that answers MediaStore queries from the static ROWS list. Each test's setup clears
 * LocalService's static instance and ROWS, seeds three rows (two music, one not), registers the
 * provider and sets how the shadow media player reports tracks. Tests add to ROWS while they run,
 * so the provider returns the new rows on its next query. The tests cover listing, tapping a row,
 * pull-to-refresh, rebuilding the fragment's view, and the READ_EXTERNAL_STORAGE request when
 * denied and when granted. Helpers launch the tab, find its views and rows, answer the permission
 * request and simulate a pull.
 */
package com.prinolor.nocopyrightsounds;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.prinolor.nocopyrightsounds.activity.MainActivity;
import com.prinolor.nocopyrightsounds.fragment.LocalMusicFragment;
import com.prinolor.nocopyrightsounds.service.LocalService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Local music tab against a MediaStore provider ("media") holding the rows each test makes.
 */
public class LocalMusicTest extends AppTestBase {

    /** The device's audio table: _id, title, artist, duration (ms), is_music. */
    private static final List<Object[]> ROWS = new ArrayList<>();

    /** MediaStore's audio table as LocalService queries it: the asked columns of the music rows. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Column order matches the index positions inside every ROWS array, so indexOf turns a
         * projected column name into the array index for that value.
         */
        private static final List<String> COLUMNS = Arrays.asList("_id", "title", "artist", "duration", "is_music");

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The filter is applied only when the selection is exactly this string; any other
            // selection returns every row, the Ringtone row with is_music 0 included.
            boolean musicOnly = "is_music != 0".equals(selection);
            // The cursor's columns follow the caller's projection, so the columns come back in the
            // order the caller asked for, whatever order COLUMNS uses.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : ROWS) {
                // row[4] is the is_music Integer; with the seeded rows the filtered query yields
                // ids 31 and 33 and skips 32.
                if (!musicOnly || (Integer) row[4] != 0) {
                    MatrixCursor.RowBuilder values = cursor.newRow();
                    for (String column : projection) {
                        int i = COLUMNS.indexOf(column);
                        // A projected column not in COLUMNS gets a null value instead of failing
                        // the query.
                        values.add(i < 0 ? null : row[i]);
                    }
                }
            }
            return cursor;
        }

        /**
         * The provider is read-only: onCreate reports success and the other operations do nothing
         * and return null or zero.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void deviceWithMusic() throws Exception {
        // LocalService keeps the context of the first screen that asked for it.
        Field instance = LocalService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // ROWS is static, so rows added by an earlier test (Basement Jam, the 200 Take rows) would
        // otherwise remain for this one.
        ROWS.clear();
        // Values are id, title, artist, duration in milliseconds and is_music; the second row is
        // not music and should never be listed.
        ROWS.add(new Object[]{"31", "Attic Demo", "Me", 61000, 1});
        ROWS.add(new Object[]{"32", "Ringtone", "Phone", 3000, 0});
        ROWS.add(new Object[]{"33", "Voice Memo Song", "Me", 95000, 1});
        // "media" is MediaStore's authority, so the content URIs LocalService queries are resolved
        // to this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // A started track stays preparing: a playing one spins the player bars' covers without end
        // and the main looper then never idles.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, -1));
    }

    /**
     * With storage readable from the start, checks listing, filtering, playing a tapped row,
     * refresh on pull and reload after the view is rebuilt.
     */
    @Test
    public void listsDeviceTracksPlaysAndRefreshesOnPull() throws Exception {
        // Granted before launch, so the tab can query at once without first answering a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity a = launchOnLocalTab();
        RecyclerView rv = (RecyclerView) local(a, R.id.rvLocalMusic);
        idleUntil("the music rows", () -> row(rv, "Voice Memo Song") != null);
        // Three rows exist but the is_music filter leaves two.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, row(rv, "Attic Demo").findViewById(R.id.layoutMore).getVisibility());

        // Tapping a device row should make LocalService's current track the one with local id
        // "31".
        row(rv, "Attic Demo").findViewById(R.id.layoutRow).performClick();
        TextView playerTitle = (TextView) local(a, R.id.txtPlayerTrackTitle);
        idleUntil("the mini player shows it", () -> "Attic Demo".contentEquals(playerTitle.getText()));
        assertEquals("31", service.getCurrentTrack().getLocalId());

        // Added after the first load, so the row can appear only if the pull makes the tab query
        // the provider again.
        ROWS.add(new Object[]{"34", "Basement Jam", "Me", 120000, 1});
        SwipeRefreshLayout sw = (SwipeRefreshLayout) local(a, R.id.swLocalMusic);
        pull(sw);
        idleUntil("the new row", () -> row(rv, "Basement Jam") != null);
        assertFalse("the spinner stops", sw.isRefreshing());

        Fragment tab = null;
        // Keeps the last LocalMusicFragment in the manager's list, or null if there is none.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            tab = f instanceof LocalMusicFragment ? f : tab;
        }
        rebuildViewLetsGoOf(a.getSupportFragmentManager(), tab, "localMusicPresenter");
        // The RecyclerView is looked up again because the rebuilt view holds a new one; the list
        // must fill from the provider again.
        idleUntil("the music rows again", () -> row((RecyclerView) local(a, R.id.rvLocalMusic), "Basement Jam") != null);
    }

    /**
     * Without a grant the tab asks for the permission; a denial leaves the list empty, and a later
     * launch with the grant loads the tracks.
     */
    @Test
    public void asksForPermissionDeniedGivesMessageGrantedLoads() throws Exception {
        MainActivity a = launchOnLocalTab();
        answerPermission(a, PackageManager.PERMISSION_DENIED);
        assertEquals("Permission denied: can't read local music", ShadowToast.getTextOfLatestToast());
        // Gives the main looper time to run any load that a denial might still start before the
        // empty list is checked.
        idleFor(100);
        assertEquals(0, ((RecyclerView) local(a, R.id.rvLocalMusic)).getAdapter().getItemCount());
        // A pull asks again; denied, the spinner stops (issue 15).
        SwipeRefreshLayout sw = (SwipeRefreshLayout) local(a, R.id.swLocalMusic);
        // The pull's refresh asks for the permission again, and answerPermission checks that a new
        // request was made.
        pull(sw);
        answerPermission(a, PackageManager.PERMISSION_DENIED);
        assertFalse("the spinner stops", sw.isRefreshing());

        // Granted on the next start, the tab loads at most 200 of the device's tracks.
        for (int i = 0; i < 200; i++) {
            // Ids 100 to 299; with Attic Demo and Voice Memo Song the device now has 202 music
            // rows, so a count of 200 shows the cap.
            ROWS.add(new Object[]{String.valueOf(100 + i), "Take " + i, "Me", 1000, 1});
        }
        MainActivity again = launchOnLocalTab();
        // The grant is set on the application before the result is delivered, so a check of the
        // permission made after the answer finds it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        answerPermission(again, PackageManager.PERMISSION_GRANTED);
        RecyclerView rv = (RecyclerView) local(again, R.id.rvLocalMusic);
        idleUntil("the music rows", () -> row(rv, "Attic Demo") != null);
        assertEquals(200, rv.getAdapter().getItemCount());
    }

    /** Answers the tab's request for READ_EXTERNAL_STORAGE as the user would. */
    private static void answerPermission(MainActivity a, int result) {
        // Reads the most recent permission request the activity made through the shadow, and fails
        // unless it asked for exactly READ_EXTERNAL_STORAGE.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // The result is delivered with the request's own code and permissions, so the activity
        // handles it as the answer to its request.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result});
    }

    private static MainActivity launchOnLocalTab() {
        // setup runs the activity through create, start and resume, so its tab layout and
        // fragments exist before a tab is selected.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) a.findViewById(R.id.tabMain)).getTabAt(4).select();
        // Lets the newly selected tab's fragment attach and build its view before callers look for
        // its views.
        idleFor(50);
        return a;
    }

    /**
     * Searches the view of the first LocalMusicFragment in the activity's fragment manager; fails
     * the test if there is none.
     */
    private static View local(MainActivity a, int id) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof LocalMusicFragment) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no Local music tab");
    }

    /**
     * Only attached children are searched, so a row off screen or not yet laid out gives null and
     * not a match.
     */
    private static View row(RecyclerView rv, String title) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = (TextView) rv.getChildAt(i).findViewById(R.id.txtTrackTitle);
            if (title.contentEquals(t.getText())) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * A finger dragged down the list from its top, as far as a pull to refresh needs. The spinner
     * then slides into place; Robolectric runs that animation but does not tell the view it ended
     * (View.onAnimationEnd, where the layout calls its refresh listener), so this does.
     */
    private static void pull(SwipeRefreshLayout sw) throws Exception {
        // Every event carries the same time t; the drag starts at y 10 and ends at y 600 on the
        // horizontal middle of the layout.
        long t = SystemClock.uptimeMillis();
        float x = sw.getWidth() / 2f;
        sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Twenty moves of 30 pixels each, from y 30 to y 600, so the layout follows a steady drag
        // and does not see one jump.
        for (int y = 30; y <= 600; y += 30) {
            sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 600, 0));
        assertTrue("the pull shows the spinner", sw.isRefreshing());
        // Child 1 is taken as the spinner; the wait lasts until it has no animation attached.
        View spinner = sw.getChildAt(1);
        idleUntil("the spinner in place", () -> spinner.getAnimation() == null);
        // onAnimationEnd is declared protected in View, so it is reached through reflection and
        // made accessible before the call.
        Method ended = View.class.getDeclaredMethod("onAnimationEnd");
        ended.setAccessible(true);
        ended.invoke(spinner);
    }
}
