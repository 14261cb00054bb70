/*
 * Drives the playlist detail screen under Robolectric twice: once with a playlist taken from a
 * search reply, and once with a saved playlist built by hand. It checks the header text and cover,
 * a row list that pages on scroll and fills rows that arrived as bare ids, playback from a row,
 * from the player bar and from the header, a row's option pane, and a reused row holder. The two
 * private helpers open the screen from an intent carrying the playlist and a type, and read a
 * TextView's text. Each step then waits on the shared player service or on the views rather than
 * asserting right after a click.
 */
package com.prinolor.nocopyrightsounds;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.prinolor.nocopyrightsounds.activity.PlaylistDetailActivity2;
import com.prinolor.nocopyrightsounds.adapter.MusicRvAdapter;
import com.prinolor.nocopyrightsounds.entity.MiniUser;
import com.prinolor.nocopyrightsounds.entity.Playlist;
import com.prinolor.nocopyrightsounds.entity.PlaylistSearchResult;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.service.SoundCloud;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import static com.prinolor.nocopyrightsounds.AppStart.texts;
import static com.prinolor.nocopyrightsounds.TrackListTest.count;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 27: the playlist screen (PlaylistDetailActivity2), and its header's duration with hours.
 */
public class PlaylistScreenTest extends AppTestBase {

    /**
     * Puts the playlist under INTENT_PARAM_PLAYLIST and an int type under INTENT_PARAM_TYPE, the
     * two extras the screen reads. setup() runs the activity through create, start and resume, so
     * its views exist before any lookup.
     */
    private static PlaylistDetailActivity2 open(Playlist playlist, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaylistDetailActivity2.class)
                .putExtra("INTENT_PARAM_PLAYLIST", playlist)
                .putExtra("INTENT_PARAM_TYPE", type);
        return Robolectric.buildActivity(PlaylistDetailActivity2.class, intent).setup().get();
    }

    /**
     * The cast fails with an exception, not an assertion, if the id is missing or is not a
     * TextView.
     */
    private static String text(PlaylistDetailActivity2 a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void headerPagedTracksIdOnlyRowsAndPlayAll() {
        // As the search tab's row opens it: the playlist as the API sent it, type 0.
        PlaylistSearchResult found = (PlaylistSearchResult) ApiTest.reply(cb -> SoundCloud.getServiceV2()
                .searchPlaylist(CLIENT_ID, "Bass Weekend", 0, 20, cb));
        // Type 0 is how the search tab's row opens a playlist; the second test passes 1 for a
        // saved one.
        PlaylistDetailActivity2 a = open(found.getPlaylists().get(0), 0);
        assertEquals("Bass Weekend", text(a, R.id.txtPlaylistName));
        assertEquals("DJ Kestrel", text(a, R.id.txtUserNamePlaylist));
        // Past an hour the header's duration reads hours:minutes:seconds, here 1 h 33 min 41 s
        // after the track count.
        assertEquals("24 tracks, 1:33:41", text(a, R.id.txtPlaylistInfo));
        // The cover arrives asynchronously and becomes the app bar's background, so the wait ends
        // only once that background is a BitmapDrawable.
        idleFramesUntil("the cover", () -> a.findViewById(R.id.app_bar).getBackground() instanceof BitmapDrawable);

        // 20 of 24 rows; the 6th came as a bare id and is filled from the API.
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.rvMusic);
        // Only the first page of 20 is in the adapter, although the header counts 24.
        assertEquals(20, count(rv));
        // Index 5 is the sixth row; the check repeats until the title fetched for its bare id
        // shows there.
        idleFramesUntil("the bare row filled", () -> "Cold Cipher".equals(texts(rv, R.id.txtTrackTitle).get(5)));

        // A row plays; the player bar opens the player screen with that track (issue 21).
        rv.getChildAt(0).findViewById(R.id.layoutRow).performClick();
        // Playback starts on the service asynchronously, so the wait reads the current track
        // instead of asserting after the click.
        idleFramesUntil("the first row plays", () -> service.getCurrentTrack() != null
                && "Rapid Current".equals(service.getCurrentTrack().getTitle()));
        a.findViewById(R.id.layoutPlayer).performClick();
        // The player bar's click records its started intent on the activity's shadow; the track
        // travels as a Serializable extra.
        Intent player = shadowOf(a).getNextStartedActivity();
        assertEquals("Rapid Current", ((Track) player.getSerializableExtra("INTENT_PARAM_TRACK")).getTitle());
        // A row's pane queues that row's track alone, and closes.
        rv.getChildAt(1).findViewById(R.id.layoutMore).performClick();
        a.findViewById(R.id.viewAddPlaying).performClick();
        // The queue held one track from the first row, so a size of 2 means exactly one was added,
        // and GONE means the pane closed.
        idleFramesUntil("the pane closes, the track queued", () -> service.getAllTracks().size() == 2
                && a.findViewById(R.id.layoutOption).getVisibility() == View.GONE);
        assertEquals(texts(rv, R.id.txtTrackTitle).get(1), service.getAllTracks().get(1).getTitle());

        // Scrolling to the full height of the scroll view's child reaches the bottom, which makes
        // the screen fetch the remaining 4 rows.
        NestedScrollView scroll = (NestedScrollView) a.findViewById(R.id.scrollView);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        idleFramesUntil("the last 4 rows, filled", () -> count(rv) == 24
                && "Rain on Tatami".equals(texts(rv, R.id.txtTrackTitle).get(23)));

        // The queue ends at 24, not 2 plus 24, so play-all from the header sets the queue to the
        // playlist instead of appending to it.
        a.findViewById(R.id.layoutPlaylistHeader).performClick();
        idleFramesUntil("all 24 queued, the first playing", () -> service.getAllTracks().size() == 24
                && service.getCurrentTrack() != null && "Rapid Current".equals(service.getCurrentTrack().getTitle()));
    }

    @Test
    public void headerDurationWithHoursAndAnUnavailableTrack() {
        // Built as MyPlaylistPresenterImpl builds a saved one: bare ids, duration from seconds.
        MiniUser user = new MiniUser();
        user.setId("");
        user.setUserName("");
        Vector<Track> tracks = new Vector<>();
        // 1019 is a track the API knows; 9999 is one it answers with 404.
        for (String id : Arrays.asList("1019", "9999")) {
            Track t = new Track();
            t.setId(id);
            tracks.add(t);
        }
        Playlist p = new Playlist();
        p.setTitle("Long Drive");
        p.setMiniUser(user);
        // Duration is in milliseconds: 3605 s is 1 h 0 min 5 s, which the header shows as 1:00:05.
        p.setDuration(3605 * 1000);
        p.setTrackCount(tracks.size());
        p.setTracks(tracks);
        p.setLocalId(1);
        // Type 1 with a local id is the saved-playlist path.
        PlaylistDetailActivity2 a = open(p, 1);
        assertEquals("2 tracks, 1:00:05", text(a, R.id.txtPlaylistInfo));

        // An id the API does not know (404) shows as not available.
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.rvMusic);
        List<String> expected = Arrays.asList("Harbor Fog", "Track not available");
        // The whole list is compared, so order counts: the known track first, then the
        // not-available text for the 404.
        idleFramesUntil("both rows filled", () -> expected.equals(texts(rv, R.id.txtTrackTitle)));

        // A row holder reused for a loaded row before its bare row's reply came keeps showing the
        // loaded row (issue 19).
        MusicRvAdapter adapter = new MusicRvAdapter(a, a);
        Track bare = new Track();
        bare.setId("1019");
        Track loaded = new Track();
        loaded.setTitle("Loaded");
        adapter.refreshData(Arrays.asList(bare, loaded), true);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, 1);
        // Binding position 0 starts the bare track's fetch, and rebinding the same holder to
        // position 1 before the reply models recycling.
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        // This waits on the bare Track object itself, because the view must not change when its
        // reply lands.
        idleUntil("the bare row's reply", () -> bare.getTitle() != null);
        // The late reply for position 0 must not overwrite the holder, which now shows the loaded
        // track.
        assertEquals("Loaded", ((TextView) holder.itemView.findViewById(R.id.txtTrackTitle)).getText().toString());
    }
}
