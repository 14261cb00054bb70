/*
 * A Robolectric test that follows MainActivity's search menu to SearchActivity and from a playlist
 * result to PlaylistDetailActivity2, checking that the first track result row and the playlist
 * screen hold NativeExpressAdView instances. HomeTest prepares the host, launches the activity and
 * settles the looper; the helper open checks each started intent's target class and then builds
 * that screen from the intent. rows reports 0 while a list is missing from the layout, so the
 * waits can poll before the results exist.
 */
package com.prinolor.nocopyrightsounds;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.prinolor.nocopyrightsounds.activity.MainActivity;
import com.prinolor.nocopyrightsounds.activity.PlaylistDetailActivity2;
import com.prinolor.nocopyrightsounds.activity.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 36 beyond the Home and NCS tabs (HomeTest, MainNcsTest): the first search row and the
 * playlist screen open with their AdMob views, which the stand-in never fills.
 */
public class MainAdsTest extends AppTestBase {

    @Test
    public void firstSearchRowAndPlaylistScreenOpenWithTheirAdViews() {
        HomeTest.prepareHost();
        MainActivity main = HomeTest.launch(null);
        shadowOf(main).clickMenuItem(R.id.menuSearch);
        // getNextStartedActivity hands back the intent that clicking the search menu made
        // MainActivity start.
        SearchActivity search = open(SearchActivity.class, shadowOf(main).getNextStartedActivity());
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("night", true);

        idleFramesUntil("the track results", () -> rows(search, R.id.rvMusic) >= 2);
        RecyclerView tracks = (RecyclerView) search.findViewById(R.id.rvMusic);
        assertTrue(tracks.getChildAt(0).findViewById(R.id.adNativeView) instanceof NativeExpressAdView);
        // With the ad view in its first row, the track adapter reports two items.
        assertEquals(2, tracks.getAdapter().getItemCount());

        idleFramesUntil("the playlist results", () -> rows(search, R.id.recyclerView) >= 1);
        RecyclerView playlists = (RecyclerView) search.findViewById(R.id.recyclerView);
        // Tapping the first playlist result should start PlaylistDetailActivity2, which the next
        // line builds from that intent.
        playlists.getChildAt(0).findViewById(R.id.layoutRow).performClick();
        Activity playlist = open(PlaylistDetailActivity2.class, shadowOf(search).getNextStartedActivity());
        assertTrue(playlist.findViewById(R.id.adView) instanceof NativeExpressAdView);
    }

    private static int rows(Activity activity, int id) {
        RecyclerView rv = (RecyclerView) activity.findViewById(id);
        // A missing RecyclerView counts as zero rows, so the polling waits keep waiting and do not
        // throw.
        return rv == null ? 0 : rv.getChildCount();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails early if the intent targets a different screen from the one about to be built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The intent is passed on, so the new screen reads the extras the previous screen put in
        // it.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        HomeTest.settle(200);
        return activity;
    }
}
