/*
 * Reads music entries from the device MediaStore and turns each row into a Track, capped at 200
 * results. A single shared instance holds the Context it was first created with. Each row's artist
 * is stored as the user name of a new MiniUser, and results are returned in a Vector.
 */
package com.prinolor.nocopyrightsounds.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.prinolor.nocopyrightsounds.entity.MiniUser;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.util.LuzUtil;

import java.util.List;
import java.util.Vector;

public class LocalService {
    private Context context;
    private static LocalService instance = null;

    private LocalService(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept; contexts passed on later calls are ignored.
     */
    public static LocalService getInstance(Context context) {
        if (instance == null) {
            instance = new LocalService(context);
        }
        return instance;
    }

    public List<Track> getAllLocalTrack(String orderBy) {
        ContentResolver musicResolver = context.getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        String[] columns = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION,
        };

        // Keeps only rows whose IS_MUSIC flag is nonzero.
        String where = MediaStore.Audio.Media.IS_MUSIC + " != 0";

        Cursor musicCursor = musicResolver.query(
                musicUri,
                columns,
                where,
                null,
                LuzUtil.isNullOrEmpty(orderBy) ? MediaStore.Audio.AudioColumns.TITLE : orderBy);

        List<Track> rs = new Vector<>();
        if (musicCursor != null && musicCursor.moveToFirst()) {
            //get columns
            int idColumn = musicCursor.getColumnIndex(columns[0]);
            int titleColumn = musicCursor.getColumnIndex(columns[1]);
            int artistColumn = musicCursor.getColumnIndex(columns[3]);
            int durationColumn = musicCursor.getColumnIndex(columns[4]);
            //add songs to list
            int count = 0;
            do {
                Track track = new Track();
                track.setTrackType(1);

                String thisTitle = musicCursor.getString(titleColumn);
                String thisId = musicCursor.getString(idColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                int duration = musicCursor.getInt(durationColumn);

                track.setTitle(thisTitle);
                track.setLocalId(thisId);
                track.setDuration(duration);

                MiniUser miniUser = new MiniUser();
                miniUser.setUserName(thisArtist);
                track.setMiniUser(miniUser);

                rs.add(track);
                count++;
                //keep loop only with 200 songs
            } while (musicCursor.moveToNext() && count < 200);

            //close the handle then return the result
            musicCursor.close();
            return rs;
        }
        // Covers a cursor that exists but has no rows; it is closed and the empty list is
        // returned.
        if (musicCursor != null) {
            musicCursor.close();
        }
        //empty result
        return rs;
    }
}
