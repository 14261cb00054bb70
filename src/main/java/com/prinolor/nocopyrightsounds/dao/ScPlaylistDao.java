/*
 * Reads and writes sc_playlist rows for MusicService, mapping each row to an ScPlaylist through
 * cursor2Entity. A single instance, created with the first database handle given, serves all
 * callers. Each query closes its cursor before returning. Writes take their values from an
 * ScPlaylist, and update writes only the fields that are set.
 */
package com.prinolor.nocopyrightsounds.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prinolor.nocopyrightsounds.scentity.ScPlaylist;
import com.prinolor.nocopyrightsounds.util.LuzUtil;

import java.util.ArrayList;
import java.util.List;

class ScPlaylistDao extends CommonDao {
    /**
     * Later getInstance calls return this instance and ignore their db argument.
     */
    private static ScPlaylistDao instance = null;

    private ScPlaylistDao(SQLiteDatabase db)
    {
        this.db = db;
    }

    public static ScPlaylistDao getInstance(SQLiteDatabase db)
    {
        if (instance == null)
        {
            instance = new ScPlaylistDao(db);
        }

        return instance;
    }

    public List<ScPlaylist> getOnlinePlaylists()
    {
        // Only playlists of type 0 are returned; an empty table gives an empty list.
        String sql = "SELECT * FROM sc_playlist WHERE playlist_type = 0";
        Cursor c = db.rawQuery(sql, null);

        List<ScPlaylist> rs = new ArrayList<>();
        if (c.moveToFirst())
        {
            do
            {
                ScPlaylist playlist = cursor2Entity(c);
                // Rows that fail to map are skipped, so the list can be shorter than the result
                // set.
                if (playlist != null)
                {
                    rs.add(playlist);
                }
            }
            while (c.moveToNext());
        }
        c.close();

        return rs;
    }

    private ScPlaylist cursor2Entity(Cursor c)
    {
        ScPlaylist rs = new ScPlaylist();

        try {
            int id, playlistType,
                    durationSec, indexNum;
            long createdAt;
            String title, artworkURL;

            // Columns are looked up by name, so the mapping does not depend on column order in
            // SELECT *.
            id = c.getInt(c.getColumnIndex("id"));
            playlistType = c.getInt(c.getColumnIndex("playlist_type"));
            title = c.getString(c.getColumnIndex("title"));
            artworkURL = c.getString(c.getColumnIndex("artwork_url"));
            createdAt = c.getLong(c.getColumnIndex("created_at"));
            indexNum = c.getInt(c.getColumnIndex("index_num"));
            durationSec = c.getInt(c.getColumnIndex("duration_sec"));

            rs.setId(id);
            rs.setCreatedAt(createdAt);
            rs.setIndexNum(indexNum);
            rs.setPlaylistType(playlistType);
            rs.setTitle(title);
            rs.setDurationSec(durationSec);
            rs.setArtworkURL(artworkURL);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Any read error discards the partly filled object; callers treat null as no playlist.
            rs = null;
        }

        return rs;
    }

    public long insert(ScPlaylist playlist)
    {
        ContentValues  contentValues = new ContentValues();
        contentValues.put("playlist_type", playlist.getPlaylistType());
        contentValues.put("title", playlist.getTitle());
        contentValues.put("artwork_url", playlist.getArtworkURL());
        // index_num is not written here; the new row id, or -1 on failure, is returned.
        contentValues.put("created_at", playlist.getCreatedAt());
        // A playlist made without a duration (negative: unset) starts at 0 s.
        contentValues.put("duration_sec", Math.max(0, playlist.getDurationSec()));

        return db.insert("sc_playlist", null, contentValues);
    }

    /**
     * Get the Id of playlist by title
     * @param title
     * @return
     */
    public long getByTitle(String title) {
        // 0 means not found, since AUTOINCREMENT ids start at 1.
        long foundId = 0;
        String sql = "SELECT * FROM sc_playlist WHERE title = ?";
        String[] params = {title};

        Cursor c = db.rawQuery(sql, params);
        if (c.moveToFirst()) {
            // When several rows share the title, the id of the first returned row is used.
            foundId = c.getLong(c.getColumnIndex("id"));
        }
        c.close();

        return foundId;
    }

    public ScPlaylist getById(long id)
    {
        ScPlaylist playlist = null;

        String sql = "SELECT * FROM sc_playlist WHERE id = ?";
        String[] params = {String.valueOf(id)};

        Cursor c = db.rawQuery(sql, params);
        if (c.moveToFirst())
        {
            // The result is null both when no row matches and when mapping fails.
            playlist = cursor2Entity(c);
        }
        c.close();

        return playlist;
    }

    public boolean update(ScPlaylist playlist)
    {
        boolean isSuccess;
        isSuccess = false;

        // An id of 0 or below never reaches the database and yields false.
        if (playlist.getId() > 0)
        {
            ContentValues values = new ContentValues();

            //only update the non-empty fields
            if (!LuzUtil.isNullOrEmpty(playlist.getTitle()))
            {
                values.put("title", playlist.getTitle());
            }

            if (!LuzUtil.isNullOrEmpty(playlist.getArtworkURL()))
            {
                values.put("artwork_url", playlist.getArtworkURL());
            }

            // A negative duration counts as unset and is left out, while 0 is written.
            if (playlist.getDurationSec() >= 0)
            {
                values.put("duration_sec", playlist.getDurationSec());
            }

            // With nothing to write, the method returns false without running a query.
            if (values.size() > 0)
            {
                int retVal = db.update("sc_playlist",
                        values,
                        "id = " + playlist.getId(),
                        null);

                // Example: an id with no row updates 0 rows and returns false.
                if (retVal > 0)
                {
                    isSuccess = true;
                }
            }
        }

        return isSuccess;
    }

    public long delete(long playlistId) {
        long retVal = 0;

        if (playlistId > 0) {
            // Returns the deleted row count, or 0 for a non-positive id without running a query.
            retVal = db.delete("sc_playlist", "id = " + playlistId, null);
        }

        return retVal;
    }

}
