/*
 * Manages sc_playlist_track link rows, which tie a playlist id to a text track id. MusicService
 * uses it to list a playlist's track ids, to test whether a pair is linked, to insert links, and
 * to delete them singly, per pair or for a whole playlist. Like the other DAOs, it is a singleton
 * bound to the first db handle given.
 */
package com.prinolor.nocopyrightsounds.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prinolor.nocopyrightsounds.scentity.ScPlaylistTrack;

import java.util.ArrayList;
import java.util.List;

class ScPlaylistTrackDao extends CommonDao {

    private static ScPlaylistTrackDao instance = null;

    private ScPlaylistTrackDao(SQLiteDatabase db) {
        this.db = db;
    }

    public static ScPlaylistTrackDao getInstance(SQLiteDatabase db) {
        if (instance == null) {
            instance = new ScPlaylistTrackDao(db);
        }

        return instance;
    }

    public List<String> getTrackIdsByPlaylist(long playlistId) {
        // There is no ORDER BY, so ids come back in whatever order SQLite returns, not by
        // index_num.
        String sql = "SELECT track_id FROM sc_playlist_track WHERE playlist_id = " + playlistId;
        Cursor c = db.rawQuery(sql, null);

        List<String> rs = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                // Column 0 is track_id, the only column selected.
                String trackId = c.getString(0);
                rs.add(trackId);
            }
            while (c.moveToNext());
        }
        c.close();

        return rs;
    }

    /**
     * if the track exists in the playlist return the Id of the record
     * else return zero (means not exists)
     *
     * @param playlistId
     * @param trackId
     * @return
     */
    public long getByPlaylistAndTrackId(long playlistId, String trackId) {
        long rs = 0;

        String sql = "SELECT * FROM sc_playlist_track WHERE playlist_id = ? AND track_id = ?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(playlistId), trackId});
        if (c.moveToFirst()) {
            // Only the id of the first matching link is returned; 0 means the pair is not linked.
            rs = c.getLong(c.getColumnIndex("id"));
        }
        c.close();

        return rs;
    }

    public long insert(ScPlaylistTrack playlistTrack) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("playlist_id", playlistTrack.getPlaylistId());
        contentValues.put("track_id", playlistTrack.getTrackId());
        contentValues.put("track_row_id", playlistTrack.getTrackRowId());
        contentValues.put("index_num", playlistTrack.getIndexNum());

        return db.insert("sc_playlist_track", null, contentValues);
    }

    /**
     * A null link, or one without a positive id, deletes nothing and returns 0.
     */
    public long delete(ScPlaylistTrack playlistTrack) {
        long retVal = 0;
        if (playlistTrack != null) {
            if (playlistTrack.getId() > 0) {
                retVal = db.delete("sc_playlist_track", "id = " + playlistTrack.getId(), null);
            }
        }

        return retVal;
    }

    public int deleteByPlaylist(long playlistId) {
        return db.delete("sc_playlist_track", "playlist_id = " + playlistId, null);
    }

    /**
     * Removes every link for the pair and returns how many rows went; MusicService uses that count
     * to decide whether to shorten the playlist duration.
     */
    public int deleteByPlaylistAndTrack(long playlistId, String trackId) {
        return db.delete("sc_playlist_track",
                "playlist_id = ? AND track_id = ?",
                new String[]{String.valueOf(playlistId), trackId});
    }
}
