/*
 * Launches MainActivity through Robolectric and waits until Home's top strip, hot strip and main
 * list all have items. It then prints the tab titles and the texts shown in each list's laid-out
 * rows. It makes no assertions.
 */
package com.prinolor.nocopyrightsounds;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinolor.nocopyrightsounds.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's start: launches MainActivity (the real activity lifecycle) against the API
 * stand-in, waits until the Home tab has loaded and prints what the first screen shows.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        // setup drives the activity from creation through resume and makes it visible, as a real
        // launch would.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView top = (RecyclerView) activity.findViewById(R.id.rvTopMusic);
        RecyclerView hot = (RecyclerView) activity.findViewById(R.id.rvHotMusic);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rvHome);
        // Waits on adapter item counts, not on laid-out rows; texts then reads only the rows that
        // are laid out.
        idleUntil("the Home tab loads", () -> count(top) > 0 && count(hot) > 0 && count(list) > 0);

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabMain);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        System.out.println("Tabs: " + titles);
        System.out.println("Top: " + texts(top, R.id.txtName));
        System.out.println("Hot: " + texts(hot, R.id.txtName));
        System.out.println("List: " + texts(list, R.id.txtTrackTitle));
    }

    private static int count(RecyclerView rv) {
        // A list without an adapter counts as 0, so the wait can begin before the lists are wired.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** The texts of one view in each row that is laid out. */
    public static List<String> texts(ViewGroup list, int id) {
        List<String> out = new ArrayList<>();
        // Only attached child views are read, so rows that are not laid out are missing even when
        // the adapter counts them.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            // A row with no TextView of that id adds nothing to the output.
            if (v instanceof TextView) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }
}
