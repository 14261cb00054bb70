/*
 * Drives GenreActivity and MusicByGenreActivity under Robolectric against the local API server
 * that AppTestBase starts. The tests check the genre list's rows, the hot-chart artworks in each
 * card, the Intent a card click starts, and the Hot and Top tabs of one genre. Each test builds
 * its activity with setup(). Charts arrive from HTTP threads, so every check on loaded content
 * waits in idleUntil or idleFramesUntil, which give up after 15 s, before it asserts.
 */
package com.prinolor.nocopyrightsounds;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinolor.nocopyrightsounds.activity.GenreActivity;
import com.prinolor.nocopyrightsounds.activity.MusicByGenreActivity;
import com.prinolor.nocopyrightsounds.adapter.TrackByGenrePagerAdapter;
import com.prinolor.nocopyrightsounds.util.AppConst;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static com.prinolor.nocopyrightsounds.AppStart.texts;
import static com.prinolor.nocopyrightsounds.TrackListTest.count;
import static com.prinolor.nocopyrightsounds.TrackListTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 21 and 22: the genre list and the Hot and Top tabs of one genre.
 */
public class GenreTest extends AppTestBase {

    /** Dance & EDM, with the extras GenreRvAdapter and Home's genre tile put. */
    static Intent danceEdm() {
        // These are the same two extra keys and values that
        // genreListShowsHotArtworksAndOpensAGenre reads back from the Intent a Dance & EDM card
        // click starts, so this Intent opens the screen as a real click would.
        return new Intent(RuntimeEnvironment.getApplication(), MusicByGenreActivity.class)
                .putExtra("INTENT_PARAM_GENRE", "soundcloud:genres:danceedm")
                .putExtra("INTENT_PARAM_TITLE_ACTION_BAR", "Dance & EDM");
    }

    /**
     * If the id is missing, findViewById returns null and the cast keeps it null. Inside an idle
     * condition the resulting NullPointerException is caught by idleUntil and rethrown as an
     * AssertionError carrying the wait's description.
     */
    private static ImageView img(View row, int id) {
        return (ImageView) row.findViewById(id);
    }

    @Test
    public void genreListShowsHotArtworksAndOpensAGenre() {
        // setup() takes the activity through create, start, resume and visible, so the
        // RecyclerView has an adapter and laid-out rows before anything is counted.
        GenreActivity activity = Robolectric.buildActivity(GenreActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rvGenre);
        // Every genre but "All music genres", in the map's order.
        assertEquals(AppConst.MUSIC_GENRES_MAP.size() - 1, count(rv));
        // Alternative Rock is the first row because the list skips only the "All music genres"
        // entry and otherwise keeps the map's order.
        assertEquals("Alternative Rock", texts(rv, R.id.txtGenreName).get(0));

        // Ambient has two hot tracks: two artworks, the third slot stays empty.
        View ambient = row(rv, 1);
        // Waiting for img2 alone is enough here. img3 is checked right after it, because a genre
        // with two hot tracks fills only the first two slots.
        idleFramesUntil("Ambient's artworks", () -> img(ambient, R.id.img2).getDrawable() != null);
        assertNull(img(ambient, R.id.img3).getDrawable());

        // Positions 1, 4 and 11 are fixed by the map's order. The title checks guard against that
        // order changing.
        View edm = row(rv, 4);
        assertEquals("Dance & EDM", ((TextView) edm.findViewById(R.id.txtGenreName)).getText().toString());
        // All three drawables must be present in the same polling round. Each round advances
        // frames by 16 ms so that image loads can be delivered to the views.
        idleFramesUntil("three artworks of the Dance & EDM hot chart", () -> img(edm, R.id.img1).getDrawable() != null
                && img(edm, R.id.img2).getDrawable() != null && img(edm, R.id.img3).getDrawable() != null);

        View folk = row(rv, 11);
        assertEquals("Folk & Singer-Songwriter", ((TextView) folk.findViewById(R.id.txtGenreName)).getText().toString());

        // The row is looked up again by position rather than through edm, so the click lands on
        // whatever view is bound to position 4 now.
        row(rv, 4).findViewById(R.id.layoutGenre).performClick();
        // getNextStartedActivity only returns the recorded Intent; Robolectric does not launch
        // MusicByGenreActivity here.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicByGenreActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("soundcloud:genres:danceedm", next.getStringExtra("INTENT_PARAM_GENRE"));
        assertEquals("Dance & EDM", next.getStringExtra("INTENT_PARAM_TITLE_ACTION_BAR"));
    }

    @Test
    public void cardsScrolledPastBeforeTheirChartsArriveKeepOnlyTheirOwnArtworks() {
        // The scroll assumes that all cards have the height of the first one, so 23 heights bring
        // position 23 (Rock) into the laid-out range. findViewByPosition returns null for a
        // position that is not laid out.
        GenreActivity activity = Robolectric.buildActivity(GenreActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rvGenre);
        // Scrolled at once to Rock (two hot tracks): the cards on the way were rebound while
        // their genres' charts were still coming; Soundtrack and Techno below have none.
        rv.scrollBy(0, rv.getChildAt(0).getHeight() * 23);
        View rock = rv.getLayoutManager().findViewByPosition(23);
        assertEquals("Rock", ((TextView) rock.findViewById(R.id.txtGenreName)).getText().toString());
        idleFramesUntil("Rock's artworks", () -> img(rock, R.id.img2).getDrawable() != null);
        // The extra half second lets late chart responses for the cards scrolled past arrive. A
        // response bound into the wrong card would fill Rock's third slot, or a slot in the rows
        // below.
        idleFor(500);
        assertNull(img(rock, R.id.img3).getDrawable());
        // Positions 24 and 25 are the genres below Rock that have no hot tracks, so any artwork in
        // them came from another card's chart.
        for (int position : new int[]{24, 25}) {
            View empty = rv.getLayoutManager().findViewByPosition(position);
            assertNull(img(empty, R.id.img1).getDrawable());
            assertNull(img(empty, R.id.img2).getDrawable());
        }
    }

    @Test
    public void musicByGenreHasHotAndTopTabsOfTypedLists() throws Exception {
        MusicByGenreActivity activity = Robolectric.buildActivity(MusicByGenreActivity.class, danceEdm()).setup().get();
        assertEquals("Dance & EDM", activity.getSupportActionBar().getTitle().toString());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabGenre);
        assertEquals("Hot", tabs.getTabAt(0).getText().toString());
        assertEquals("Top", tabs.getTabAt(1).getText().toString());

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPagerGenre);
        TrackByGenrePagerAdapter adapter = (TrackByGenrePagerAdapter) pager.getAdapter();
        // getView is read straight off the adapter's items, so this relies on getItem returning
        // the fragments the pager has already attached with their views built.
        RecyclerView hot = (RecyclerView) adapter.getItem(0).getView().findViewById(R.id.rvMusic);
        RecyclerView top = (RecyclerView) adapter.getItem(1).getView().findViewById(R.id.rvMusic);
        // Hot follows likes, Top follows plays, both within the genre.
        List<String> hotTitles = Arrays.asList("Solar Drift", "Skyline Rush", "Afterglow Run");
        List<String> topTitles = Arrays.asList("Skyline Rush", "Solar Drift", "Afterglow Run");
        // The condition compares whole lists of laid-out titles, so an extra or reordered row
        // keeps it false until the timeout.
        idleUntil("both tabs load", () -> hotTitles.equals(texts(hot, R.id.txtTrackTitle))
                && topTitles.equals(texts(top, R.id.txtTrackTitle)));
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());

        // The Hot fragment is detached and re-attached, and the old mBottomPlayerPresenter must no
        // longer be registered on the default EventBus.
        rebuildViewLetsGoOf(activity.getSupportFragmentManager(), adapter.getItem(0), "mBottomPlayerPresenter");
    }
}
