/*
 * Opens and versions the app's SQLite database, creating the track, playlist and playlist-track
 * tables. SQLiteOpenHelper calls onCreate for a new database and onUpgrade when the stored version
 * is below the one passed to the constructor. onCreate and the version 1 upgrade both go through
 * createDatabase. The version 2 upgrade adds only the favorite column that createDatabase already
 * defines.
 */
package com.prinolor.nocopyrightsounds.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteManager extends SQLiteOpenHelper {
    private static final String TAG = "SQLiteManager";
    private static final String SQLITE_DB_NAME = "com.staarlab.musiccloud";
    /**
     * Schema versions 1, 2 and 3; the constructor opens the database at version 3.
     */
    private static final int VER_20160512 = 1;
    private static final int VER_20160525 = 2;
    private static final int VER_20170628 = 3;

    /**
     * Singleton kept for the process; only the Context given on the first call is used.
     */
    private static SQLiteManager instance = null;

    private SQLiteManager(Context context)
    {
        super(context, SQLITE_DB_NAME, null, VER_20170628);
    }

    public static SQLiteManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new SQLiteManager(context);
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createDatabase(db);
    }

    /**
     * Example: a version 1 database is dropped and rebuilt, losing its stored tracks and
     * playlists. A version 2 database keeps its data and only gains is_favorite. A database
     * already at version 3 never reaches this method.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //delete all and create again
        if (oldVersion < VER_20160525)
        {
            //drop the old tables, so they are created again with the current columns
            db.execSQL("DROP TABLE IF EXISTS sc_track");
            db.execSQL("DROP TABLE IF EXISTS sc_playlist");
            db.execSQL("DROP TABLE IF EXISTS sc_playlist_track");
            //call this again
            onCreate(db);
        }
        else if (oldVersion >= VER_20160525 && oldVersion < VER_20170628)
        {
            //update the sc_track table and add the column is_favorite
            addFavoriteColumn(db);
        }
    }

    /**
     * add the is_favorite column in the sc_track table
     */
    private void addFavoriteColumn(SQLiteDatabase db)
    {
        // Existing rows get is_favorite 0 from the column default, so they read as not favorite.
        StringBuilder sbTrack = new StringBuilder();
        sbTrack.append("ALTER TABLE sc_track");
        sbTrack.append(" ADD is_favorite INTEGER DEFAULT 0");

        try
        {
            // Errors are logged and swallowed, so the upgrade completes even if the ALTER fails.
            db.execSQL(sbTrack.toString());
        }
        catch (Exception ex)
        {
            Log.d(TAG, ex.getMessage());
            ex.printStackTrace();
        }
    }

    private boolean createDatabase(SQLiteDatabase db)
    {
        StringBuilder sbTrack = new StringBuilder();
        sbTrack.append("CREATE TABLE IF NOT EXISTS sc_track (");
        // IF NOT EXISTS makes each statement a no-op for a table that is already present.
        sbTrack.append("id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sbTrack.append("track_type INTEGER,");
        sbTrack.append("track_id TEXT(20),");
        sbTrack.append("title TEXT(500),");
        sbTrack.append("user_id TEXT(20),");
        sbTrack.append("user_name TEXT(100),");
        sbTrack.append("stream_url TEXT(500),");
        sbTrack.append("local_path TEXT(500),");
        sbTrack.append("artwork_url TEXT(500),");
        sbTrack.append("duration INTEGER,");
        // Same definition as in addFavoriteColumn, so new and upgraded databases agree.
        sbTrack.append("is_favorite INTEGER DEFAULT 0");
        sbTrack.append(")");

        StringBuilder sbPlaylist = new StringBuilder();
        sbPlaylist.append("CREATE TABLE IF NOT EXISTS sc_playlist (");
        sbPlaylist.append("id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sbPlaylist.append("playlist_type INTEGER,");
        sbPlaylist.append("title TEXT(500),");
        sbPlaylist.append("artwork_url TEXT(500),");
        sbPlaylist.append("duration_sec INTEGER,");
        sbPlaylist.append("created_at INTEGER,");
        sbPlaylist.append("index_num INTEGER");
        sbPlaylist.append(")");

        StringBuilder sbPlaylistTrack = new StringBuilder();
        sbPlaylistTrack.append("CREATE TABLE IF NOT EXISTS sc_playlist_track (");
        sbPlaylistTrack.append("id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sbPlaylistTrack.append("playlist_id INTEGER,");
        sbPlaylistTrack.append("track_id TEXT(20),");
        // Each link holds the text track_id plus the sc_track row id; the link queries match on
        // track_id.
        sbPlaylistTrack.append("track_row_id INTEGER,");
        sbPlaylistTrack.append("index_num INTEGER");
        sbPlaylistTrack.append(")");

        boolean result = false;
        try
        {
            db.execSQL(sbTrack.toString());
            db.execSQL(sbPlaylist.toString());
            db.execSQL(sbPlaylistTrack.toString());
            // True only when all three statements ran; a failure is logged and leaves the later
            // tables uncreated.
            result = true;
        }
        catch (Exception ex)
        {
            Log.d(TAG, ex.getMessage());
            ex.printStackTrace();
        }

        return result;
    }
}
