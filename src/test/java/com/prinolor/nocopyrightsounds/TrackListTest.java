/*
 * Opens the typed track list the way the home screen's top-tracks link does, then checks its first
 * page, the next page on scroll and a reload after pull-to-refresh. Its static helpers open that
 * list, count adapter items, return a laid-out row and simulate a completed pull. Other tests in
 * the package import these helpers, so their behavior matters beyond this class.
 */
package com.prinolor.nocopyrightsounds;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prinolor.nocopyrightsounds.activity.MusicWithOptionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

import static com.prinolor.nocopyrightsounds.AppStart.texts;
import static org.junit.Assert.assertEquals;

/**
 * Job 6: the typed track list (MusicWithOptionActivity) as Home's Top "more" opens it.
 */
public class TrackListTest extends AppTestBase {

    /** With the extras HomeHeaderPresenterImpl.showTopMusic puts. */
    static MusicWithOptionActivity openTopList() {
        // The screen reads three extras: type 1, the all-music genre key and the action bar's
        // title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicWithOptionActivity.class)
                .putExtra("INTENT_PARAM_MUSIC_TYPE", 1)
                .putExtra("INTENT_PARAM_GENRE", "soundcloud:genres:all-music")
                .putExtra("INTENT_PARAM_TITLE_ACTION_BAR", "Top tracks");
        return Robolectric.buildActivity(MusicWithOptionActivity.class, intent).setup().get();
    }

    static int count(RecyclerView rv) {
        // A list with no adapter yet counts as 0, so waits on a count may begin before the screen
        // sets its adapter.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** The row at an adapter position, scrolled into view. */
    static View row(RecyclerView rv, int position) {
        // scrollToPosition only requests a layout, so findViewByPosition returns null until frames
        // run; the wait covers that.
        rv.scrollToPosition(position);
        idleFramesUntil("row " + position + " laid out", () -> rv.getLayoutManager().findViewByPosition(position) != null);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    /** A pull that the user completes: the layout calls the listener the screen gave it. */
    static void pull(SwipeRefreshLayout sw) throws Exception {
        // SwipeRefreshLayout keeps its listener in a private field with no getter, so reflection
        // reads mListener.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // Refreshing is set first, as a user's pull leaves it, so the screen's listener finds the
        // spinner on and must turn it off when loading ends.
        sw.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(sw)).onRefresh();
    }

    @Test
    public void loadsPagesOnScrollAndRefreshes() throws Exception {
        MusicWithOptionActivity activity = openTopList();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rvMusic);
        SwipeRefreshLayout sw = (SwipeRefreshLayout) activity.findViewById(R.id.swMusic);
        // The first page is 20 rows; the spinner must be off, or the load has not finished.
        idleUntil("the first page", () -> count(rv) == 20 && !sw.isRefreshing());
        assertEquals(Arrays.asList("Glass Hearts", "Paper Planes Fly", "Skyline Rush"),
                texts(rv, R.id.txtTrackTitle).subList(0, 3));

        rv.scrollBy(0, 100000);
        // The list holds 26 tracks: 20 on the first page and 6 on the next.
        idleUntil("the next page (the last 6 of 26)", () -> count(rv) == 26);

        pull(sw);
        // A pull must reset the list to its first page, not add to it.
        idleUntil("the list reloads from its first page", () -> count(rv) == 20 && !sw.isRefreshing());
        assertEquals("Glass Hearts", texts(rv, R.id.txtTrackTitle).get(0));
    }
}
