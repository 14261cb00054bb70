/*
 * Robolectric tests of MainActivity's second tab (index 1), which holds the NCSFragment. Setup
 * prepares the host through HomeTest, launches the activity, selects the tab and keeps the
 * fragment's root view for both tests. One test checks the strip labels, the hidden genre view and
 * the ad view, then has HomeTest.checkStrip check the top and hot strips. The other checks the
 * uploads list's first titles, its count of ten, and that scrolling to the end neither adds nor
 * repeats titles.
 */
package com.prinolor.nocopyrightsounds;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.prinolor.nocopyrightsounds.activity.MainActivity;
import com.prinolor.nocopyrightsounds.fragment.NCSFragment;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

import static com.prinolor.nocopyrightsounds.HomeTest.checkStrip;
import static com.prinolor.nocopyrightsounds.HomeTest.count;
import static com.prinolor.nocopyrightsounds.HomeTest.scrollToEnd;
import static com.prinolor.nocopyrightsounds.HomeTest.texts;
import static com.prinolor.nocopyrightsounds.HomeTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The NCS tab of MainActivity: the label's spotlight and repost strips and its uploads (job 5). */
public class MainNcsTest extends AppTestBase {

    /**
     * Set again in setup before each test: the launched activity and the root view of its NCS
     * fragment.
     */
    private MainActivity activity;
    private View ncs;

    @Before
    public void openNcsTab() {
        HomeTest.prepareHost();
        activity = HomeTest.launch(null);
        ((TabLayout) activity.findViewById(R.id.tabMain)).getTabAt(1).select();
        ncs = HomeTest.tab(activity, NCSFragment.class);
    }

    @Test
    public void spotlightAndRepostStripsListPlayAndOpenFullLists() {
        assertEquals("Top NCS", ((TextView) ncs.findViewById(R.id.lblTop)).getText().toString());
        assertEquals("Hot NCS", ((TextView) ncs.findViewById(R.id.lblHot)).getText().toString());
        assertEquals(View.GONE, ncs.findViewById(R.id.viewGenreData).getVisibility());
        assertTrue(ncs.findViewById(R.id.adView) instanceof NativeExpressAdView);
        // Each call names the strip's list, its tap target and its more label, with the titles
        // expected first, a count and the title of the full-list screen.
        checkStrip(activity, service, ncs, R.id.rvTopMusic, R.id.viewTopMusic, R.id.lblMoreTop,
                Arrays.asList("Paper Planes Fly", "Skyline Rush"), 4, "Top NCS");
        checkStrip(activity, service, ncs, R.id.rvHotMusic, R.id.viewHotMusic, R.id.lblMoreHot,
                Arrays.asList("Summer Letters", "Block Party Theory"), 5, "Hot NCS");
    }

    @Test
    public void mainListShowsTheLabelsUploadsNewestFirstAndPagesOnScroll() {
        RecyclerView list = (RecyclerView) ncs.findViewById(R.id.rvHome);
        idleFramesUntil("the uploads", () -> list.getChildCount() >= 2);
        assertEquals(Arrays.asList("Afterglow Run", "Solar Drift"), texts(list, R.id.txtTrackTitle).subList(0, 2));
        // count is a HomeTest helper run on the uploads list; ten are expected after the first
        // page.
        assertEquals(10, count(list));
        // All 10 uploads came in the first page: the page asked for at the end is empty.
        scrollToEnd(list);
        // Gives the page request made by the scroll time to come back before the list is checked
        // again.
        HomeTest.settle(500);
        // A set of the shown titles still has ten members, so the empty extra page neither added
        // rows nor repeated any.
        assertEquals(10, new HashSet<>(titles(list)).size());
        assertEquals(10, count(list));
    }
}
