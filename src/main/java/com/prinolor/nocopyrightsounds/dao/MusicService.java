/*
 * Combines the playlist, playlist-track and track DAOs into playlist and favorites operations on
 * one SQLiteDatabase. Each method fetches the DAO singletons, passing them this service's db
 * handle, then reads or writes the sc_playlist, sc_playlist_track and sc_track tables in a fixed
 * order. Link rows are added or removed before the owning playlist's duration and artwork are
 * adjusted, and a playlist's links are deleted before the playlist itself. addTrackToPlaylist,
 * removeTrackFromPlaylist and checkTrackInPlaylist act only on online tracks (type 0) and return
 * false for other types.
 */
package com.prinolor.nocopyrightsounds.dao;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.scentity.ScPlaylist;
import com.prinolor.nocopyrightsounds.scentity.ScPlaylistTrack;
import com.prinolor.nocopyrightsounds.scentity.ScTrack;
import com.prinolor.nocopyrightsounds.util.LuzUtil;

import java.util.List;

public class MusicService {
    private final String TAG = "MusicService";

    /**
     * Lazily built singleton; later getInstance calls return it and ignore the db they pass.
     */
    private static MusicService instance = null;
    private SQLiteDatabase db;

    private MusicService(SQLiteDatabase db)
    {
        this.db = db;
    }

    public static MusicService getInstance(SQLiteDatabase db)
    {
        if (instance == null)
        {
            instance = new MusicService(db);
        }
        return instance;
    }

    public List<ScPlaylist> getOnlinePlaylists()
    {
        ScPlaylistDao playlistDao = ScPlaylistDao.getInstance(db);
        List<ScPlaylist> playlists = playlistDao.getOnlinePlaylists();

        //load the trackIds of the playlist
        for (ScPlaylist p : playlists)
        {
            // Each playlist gets a separate query for its track ids, so n playlists cost n+1
            // queries.
            p.setTrackIds(getOnlineTrackIdsByPlaylist(p.getId()));
        }

        return playlists;
    }

    public List<String> getOnlineTrackIdsByPlaylist(long playlistId)
    {
        ScPlaylistTrackDao playlistTrackDao = ScPlaylistTrackDao.getInstance(db);
        return playlistTrackDao.getTrackIdsByPlaylist(playlistId);
    }

    public boolean updatePlaylistTitle(long playlistId, String newTitle)
    {
        ScPlaylistDao playlistDao = ScPlaylistDao.getInstance(db);
        ScPlaylist playlist = new ScPlaylist();
        playlist.setId(playlistId);
        playlist.setTitle(newTitle);

        // ScPlaylistDao.update writes only the fields that are set and non-empty, and returns
        // false when no row has this id.
        return playlistDao.update(playlist);
    }

    public boolean removeTrackFromPlaylist(long playlistId, ScTrack track)
    {
        ScPlaylistTrackDao playlistTrackDao = ScPlaylistTrackDao.getInstance(db);
        ScPlaylistDao playlistDao = ScPlaylistDao.getInstance(db);

        boolean result = false;

        //only online tracks (type 0) are supported
        if (track.getTrackType() == 0)
        {
            //delete the playlist_track record
            int removed = playlistTrackDao.deleteByPlaylistAndTrack(playlistId, track.getTrackId());

            ScPlaylist playlist = playlistDao.getById(playlistId);

            //update the playlist when a link was removed
            if (playlist != null && removed > 0)
            {
                ScPlaylist updatePlaylist = new ScPlaylist();
                int newDuration, trackDuration;

                updatePlaylist.setId(playlistId);

                trackDuration = track.getDuration() / 1000; //millisecond to second
                // Worked case: a 215900 ms track gives 215 s by integer division, so a 600 s
                // playlist drops to 385 s. If the stored total is already smaller, say 100 s, the
                // result of -115 is clamped to 0 below.
                newDuration = playlist.getDurationSec() - trackDuration;

                if (newDuration < 0)
                {
                    newDuration = 0;
                }

                updatePlaylist.setDurationSec(newDuration);

                playlistDao.update(updatePlaylist);
            }

            // Any online track reports success, whether or not a link row was actually deleted.
            result = true;
        }
        else
        {
            result = false;
        }

        return result;
    }

    public boolean addTrackToPlaylist(long playlistId, ScTrack track)
    {
        ScPlaylistTrackDao playlistTrackDao = ScPlaylistTrackDao.getInstance(db);
        ScPlaylistDao playlistDao = ScPlaylistDao.getInstance(db);

        boolean result = false;

        //only online tracks (type 0) are supported
        if (track.getTrackType() == 0)
        {
            // A non-zero link id means the pair already exists, so the insert is skipped and the
            // call still succeeds without changing the duration.
            if (playlistTrackDao.getByPlaylistAndTrackId(playlistId, track.getTrackId()) > 0)
            {
                //if the track exists in the playlist
                //skip the add operation
                result = true;
            }
            else {
                ScPlaylistTrack playlistTrack = new ScPlaylistTrack();
                playlistTrack.setTrackId(track.getTrackId());
                playlistTrack.setPlaylistId(playlistId);
                // Only the track id and playlist id are set on the link; SQLiteDatabase.insert
                // returns the new row id or -1 on failure.
                long retId = playlistTrackDao.insert(playlistTrack);

                ScPlaylist playlist = playlistDao.getById(playlistId);

                //update the playlist
                if (playlist != null)
                {
                    ScPlaylist updatePlaylist = new ScPlaylist();
                    int newDuration, trackDuration;

                    updatePlaylist.setId(playlistId);

                    // The first track added to a playlist without artwork supplies it; later
                    // tracks leave it unchanged.
                    if (LuzUtil.isNullOrEmpty(playlist.getArtworkURL()))
                    {
                        updatePlaylist.setArtworkURL(track.getArtworkUrl());
                    }

                    trackDuration = track.getDuration() / 1000; //millisecond to second
                    // Uses the same millisecond-to-second division as removal: adding a 183500 ms
                    // track to a 600 s playlist stores 783 s.
                    newDuration = playlist.getDurationSec() + trackDuration;

                    updatePlaylist.setDurationSec(newDuration);

                    playlistDao.update(updatePlaylist);
                }

                // Success depends only on the link insert; the result of the playlist update is
                // not checked.
                result = (retId > 0);
            }
        }
        else
        {
            Log.d(TAG, "TYPE_OFFLINE is not supported yet.");
            result = false;
        }

        return result;
    }

    /**
     * Read-only form of the existence check in addTrackToPlaylist; non-online tracks always yield
     * false.
     */
    public boolean checkTrackInPlaylist(long playlistId, ScTrack track)
    {
        ScPlaylistTrackDao playlistTrackDao = ScPlaylistTrackDao.getInstance(db);
        boolean result = false;

        if (track.getTrackType() == 0)
        {
            if (playlistTrackDao.getByPlaylistAndTrackId(playlistId, track.getTrackId()) > 0)
            {
                //if the track exists in the playlist
                result = true;
            }
        }

        return result;
    }

    public long createPlaylist(int playlistType, ScPlaylist playlist) {
        // The result is -1 when the title is null or empty, or when a playlist with that title
        // already exists; otherwise it is the row id from insert.
        long foundId = -1;

        if (!LuzUtil.isNullOrEmpty(playlist.getTitle())) {
            ScPlaylistDao playlistDao = ScPlaylistDao.getInstance(db);
            foundId = playlistDao.getByTitle(playlist.getTitle());

            // getByTitle returns 0 when no playlist has the title, so 0 or below means the title
            // is free.
            if (foundId <= 0) {
                playlist.setPlaylistType(playlistType);
                // The creation time is stored as epoch milliseconds.
                playlist.setCreatedAt(System.currentTimeMillis());
                foundId = playlistDao.insert(playlist);
            } else {
                foundId = -1;
            }
        }

        return foundId;
    }

    public long createPlaylist(int playlistType, ScPlaylist playlist, List<ScTrack> tracks)
    {
        // Tracks are linked only when the playlist row was created; a duplicate or empty title
        // returns -1 and adds no links.
        long foundId = createPlaylist(playlistType, playlist);

        if (foundId > 0)
        {
            ScTrackDao trackDao = ScTrackDao.getInstance(db);
            ScPlaylistTrackDao playlistTrackDao = ScPlaylistTrackDao.getInstance(db);

            int idx = 0;
            long trackRowId;
            ScPlaylistTrack playlistTrack;
            for (ScTrack track : tracks) {
                // A track already stored in sc_track is reused by its row id, so the same track id
                // is not inserted again.
                trackRowId = trackDao.getRowIdByTrackId(track.getTrackId());

                if (trackRowId <= 0)
                {
                    trackRowId = trackDao.insert(track);
                }

                playlistTrack = new ScPlaylistTrack();
                // Link index numbers follow the list order starting at 0; for example, three
                // tracks get 0, 1 and 2.
                playlistTrack.setIndexNum(idx++);
                playlistTrack.setPlaylistId(foundId);
                playlistTrack.setTrackId(track.getTrackId());
                playlistTrack.setTrackRowId(trackRowId);

                playlistTrackDao.insert(playlistTrack);
            }
        }

        return foundId;
    }

    public void deletePlaylist(long playlistId) {
        ScPlaylistDao playlistDao = ScPlaylistDao.getInstance(db);
        ScPlaylistTrackDao playlistTrackDao = ScPlaylistTrackDao.getInstance(db);

        // Links go first, so no sc_playlist_track rows point at a deleted playlist.
        playlistTrackDao.deleteByPlaylist(playlistId);
        playlistDao.delete(playlistId);
    }

    /**
     * add a track to the favorite list
     * @param track
     * @return
     */
    public boolean addFavoriteTrack(ScTrack track)
    {
        boolean result = true;

        try
        {
            ScTrackDao trackDao = ScTrackDao.getInstance(db);
            // A track that is already stored gets its favorite flag set to 1 in place rather than
            // being inserted again.
            ScTrack oldTrack = trackDao.getByTrackId(track.getTrackId());
            //if the track is exist, just update its favorite status
            //or insert into new
            if (oldTrack != null)
            {
                trackDao.updateFavorite(oldTrack.getTrackId(), 1);
            }
            else {
                track.setIsFavorite(1);
                trackDao.insert(track);
            }
        }
        catch (Exception e)
        {
            // Any failure in the lookup, update or insert turns into a false result instead of an
            // exception.
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * remove a track from the favorite list
     * @param trackId
     * @return
     */
    public boolean removeFavoriteTrack(String trackId)
    {
        boolean result = false;

        try
        {
            ScTrackDao trackDao = ScTrackDao.getInstance(db);
            // Only the flag is cleared to 0 and the sc_track row stays; an exception leaves the
            // result false.
            result = trackDao.updateFavorite(trackId, 0);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * get the favorite track list
     * @param offset
     * @param limit
     * @return
     */
    public List<Track> getFavoriteTrack(int offset, int limit)
    {
        ScTrackDao trackDao = ScTrackDao.getInstance(db);
        // Paging is delegated to ScTrackDao with the given offset and limit.
        return trackDao.getFavoriteTrack(offset, limit);
    }
}
