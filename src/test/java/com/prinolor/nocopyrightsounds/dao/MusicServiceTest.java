/*
 * Checks MusicService's favorite and playlist rules against the SQLite database that SQLiteManager
 * opens, plus the rebuild of a version 1 database file. The track helper builds ScTrack values the
 * way the option panes do. The create helper makes playlists that have only a title. The find
 * helper reads a playlist back through getOnlinePlaylists, so every playlist assertion goes
 * through the same read path as the My playlists screen.
 */
package com.prinolor.nocopyrightsounds.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prinolor.nocopyrightsounds.AppTestBase;
import com.prinolor.nocopyrightsounds.entity.MiniUser;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.scentity.ScPlaylist;
import com.prinolor.nocopyrightsounds.scentity.ScTrack;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Favorite and playlist rules of MusicService on the app's own SQLite database.
 */
public class MusicServiceTest extends AppTestBase {

    private MusicService musicService;

    @Before
    public void setUp() {
        // AppTestBase has dropped the app's singletons: these are fresh, on this test's database.
        SQLiteDatabase db = SQLiteManager.getInstance(RuntimeEnvironment.getApplication())
                .getWritableDatabase();
        musicService = MusicService.getInstance(db);
    }

    /** An online track as the option panes pass it (ScTrack.fromTrack); duration in ms. */
    private static ScTrack track(String id, int durationMs, String artwork) {
        // The user id and name come from the track id, so track 101 gets user "u101" named "user
        // 101", and a loaded favorite can be matched to what was stored.
        MiniUser user = new MiniUser();
        user.setId("u" + id);
        user.setUserName("user " + id);
        Track t = new Track();
        t.setId(id);
        t.setTitle("title " + id);
        t.setDuration(durationMs);
        t.setArtworkURL(artwork);
        t.setStreamURL("http://127.0.0.1/stream/" + id);
        t.setMiniUser(user);
        return ScTrack.fromTrack(t);
    }

    /** A playlist named as the create dialog makes it: a title only. */
    private long create(String title) {
        ScPlaylist p = new ScPlaylist();
        p.setTitle(title);
        // The first argument is 0 and the playlist has only a title; the returned id is positive
        // on success, and the tests expect -1 when the title is refused.
        return musicService.createPlaylist(0, p);
    }

    /** The playlist as My playlists loads it, or null. */
    private ScPlaylist find(long id) {
        // Linear scan over the listed playlists; a deleted or never created id falls through to
        // null.
        for (ScPlaylist p : musicService.getOnlinePlaylists()) {
            if (p.getId() == id) {
                return p;
            }
        }
        return null;
    }

    @Test
    public void favoritesAreAddedListedAndRemoved() {
        assertTrue(musicService.addFavoriteTrack(track("101", 200000, "a1")));
        // A second add of the same id still reports true, but the count below shows that only one
        // row is kept.
        assertTrue(musicService.addFavoriteTrack(track("101", 200000, "a1")));

        List<Track> favorites = musicService.getFavoriteTrack(0, 100);
        assertEquals(1, favorites.size());
        Track t = favorites.get(0);
        assertEquals("101", t.getId());
        assertEquals("title 101", t.getTitle());
        assertEquals("user 101", t.getMiniUser().getUserName());
        assertEquals(200000, t.getDuration());
        assertEquals("a1", t.getArtworkURL());

        assertTrue(musicService.removeFavoriteTrack("101"));
        assertTrue(musicService.getFavoriteTrack(0, 100).isEmpty());
        // Removing an id that was never stored reports false.
        assertFalse(musicService.removeFavoriteTrack("999"));

        // The kept row is flagged again.
        assertTrue(musicService.addFavoriteTrack(track("101", 200000, "a1")));
        assertEquals(1, musicService.getFavoriteTrack(0, 100).size());

        // A page holds limit rows from offset on.
        assertTrue(musicService.addFavoriteTrack(track("102", 100000, "a2")));
        // With 101 and 102 stored in that order, offset 1 and limit 1 skip 101 and return only
        // 102.
        List<Track> page = musicService.getFavoriteTrack(1, 1);
        assertEquals(1, page.size());
        assertEquals("102", page.get(0).getId());
    }

    @Test
    public void versionOneDatabaseIsRebuiltWithTheCurrentColumns() {
        SQLiteManager manager = SQLiteManager.getInstance(RuntimeEnvironment.getApplication());
        // The helper is closed so the file can be deleted and replaced; the next
        // getWritableDatabase then meets the hand-made version 1 file.
        manager.close();
        File file = RuntimeEnvironment.getApplication().getDatabasePath(manager.getDatabaseName());
        assertTrue(file.delete());
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Only the old columns exist here, so selecting is_favorite below fails unless the table
        // is rebuilt.
        old.execSQL("CREATE TABLE sc_track (id INTEGER PRIMARY KEY AUTOINCREMENT, track_id TEXT(20))");
        old.execSQL("INSERT INTO sc_track (track_id) VALUES ('101')");
        old.setVersion(1);
        old.close();

        // Version 1 data is dropped and sc_track gets is_favorite.
        Cursor c = manager.getWritableDatabase().rawQuery("SELECT is_favorite FROM sc_track", null);
        // The query succeeding shows the column exists, and zero rows show the inserted version 1
        // row is gone.
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void createRefusesEmptyAndDuplicateTitles() {
        long id = create("Mix");
        assertTrue(id > 0);
        // A repeated title, an empty one and null each return -1, and none of them adds a
        // playlist, as the count of 1 confirms.
        assertEquals(-1, create("Mix"));
        assertEquals(-1, create(""));
        assertEquals(-1, create(null));

        assertEquals(1, musicService.getOnlinePlaylists().size());
        assertEquals("Mix", find(id).getTitle());
        assertTrue(find(id).getTrackIds().isEmpty());
    }

    @Test
    public void addingSumsDurationTakesFirstArtworkAndSkipsLinkedTracks() {
        long id = create("Mix");
        assertEquals("a new playlist starts at 0 s", 0, find(id).getDurationSec());

        // 200500 ms plus 100000 ms give 300 s, so the half second is dropped; the artwork stays
        // the first track's and is not replaced by the second's.
        assertTrue(musicService.addTrackToPlaylist(id, track("101", 200500, "a1")));
        assertTrue(musicService.addTrackToPlaylist(id, track("102", 100000, "a2")));
        ScPlaylist p = find(id);
        assertEquals(300, p.getDurationSec());
        assertEquals("a1", p.getArtworkURL());
        assertEquals(Arrays.asList("101", "102"), p.getTrackIds());

        // An already linked track is reported as present; adding it again returns true without a
        // second link or extra duration.
        assertTrue(musicService.checkTrackInPlaylist(id, track("101", 200500, "a1")));
        assertTrue(musicService.addTrackToPlaylist(id, track("101", 200500, "a1")));
        assertEquals(2, find(id).getTrackIds().size());
        assertEquals(300, find(id).getDurationSec());

        ScTrack local = track("103", 100000, "a3");
        // Track type 1 is refused with false and gets no link.
        local.setTrackType(1);
        assertFalse(musicService.addTrackToPlaylist(id, local));
        assertEquals(2, find(id).getTrackIds().size());
    }

    @Test
    public void removingSubtractsDurationNeverBelowZero() {
        long id = create("Mix");
        musicService.addTrackToPlaylist(id, track("101", 200000, "a1"));
        musicService.addTrackToPlaylist(id, track("102", 100000, "a2"));
        int before = find(id).getDurationSec();

        // Filled as the playlist screen fills it: id and duration, type 0.
        ScTrack remove = new ScTrack();
        remove.setTrackId("102");
        remove.setDuration(100000);
        assertTrue(musicService.removeTrackFromPlaylist(id, remove));
        assertEquals(before - 100, find(id).getDurationSec());
        assertEquals(Collections.singletonList("101"), find(id).getTrackIds());

        // Linked with createPlaylist(type, playlist, tracks), which adds no duration.
        ScPlaylist zero = new ScPlaylist();
        zero.setTitle("Zero");
        zero.setDurationSec(0);
        long zeroId = musicService.createPlaylist(0, zero, Collections.singletonList(track("104", 200000, "a4")));
        // Removing 200 s from a playlist at 0 s leaves 0 instead of going negative, and the link
        // is still dropped.
        assertTrue(musicService.removeTrackFromPlaylist(zeroId, track("104", 200000, "a4")));
        assertEquals(0, find(zeroId).getDurationSec());
        assertTrue(find(zeroId).getTrackIds().isEmpty());
    }

    @Test
    public void renameKeepsDurationAndDeleteRemovesLinks() {
        long id = create("Old");
        long other = create("Other");
        musicService.addTrackToPlaylist(id, track("101", 200000, "a1"));
        musicService.addTrackToPlaylist(other, track("101", 200000, "a1"));
        int duration = find(id).getDurationSec();
        assertTrue(duration > 0);

        // Renaming touches the title only: duration and artwork stay as the earlier add left them.
        assertTrue(musicService.updatePlaylistTitle(id, "New"));
        assertEquals("New", find(id).getTitle());
        assertEquals(duration, find(id).getDurationSec());
        assertEquals("a1", find(id).getArtworkURL());
        // An empty title is refused and the stored title is unchanged.
        assertFalse(musicService.updatePlaylistTitle(id, ""));
        assertEquals("New", find(id).getTitle());

        // Deleting one playlist drops its own links, while the same track stays linked to the
        // other playlist.
        musicService.deletePlaylist(id);
        assertNull(find(id));
        assertTrue(musicService.getOnlineTrackIdsByPlaylist(id).isEmpty());
        assertEquals(Collections.singletonList("101"), musicService.getOnlineTrackIdsByPlaylist(other));
    }
}
