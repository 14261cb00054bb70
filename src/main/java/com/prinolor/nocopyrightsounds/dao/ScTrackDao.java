/*
 * Reads and writes rows of the sc_track SQLite table through one shared database handle. It offers
 * single-row lookups keyed by the track_id column, insert, delete, a favourite-flag update and a
 * paged list of favourites. Full rows are mapped to ScTrack by cursor2Entity, while the favourite
 * list is mapped to Track by Track.fromCursor. Each query closes its cursor before returning. The
 * instance is a lazily created singleton, so the database given on the first getInstance call
 * serves every later call.
 */
package com.prinolor.nocopyrightsounds.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.scentity.ScTrack;
import com.prinolor.nocopyrightsounds.util.LuzUtil;

import java.util.ArrayList;
import java.util.List;

class ScTrackDao extends CommonDao {
	private ScTrackDao(SQLiteDatabase db) {
		super();
		this.db = db;
	}
	private static ScTrackDao instance = null;
	/**
	 * The first call fixes the database; later calls ignore their argument and return that same
	 * instance.
	 */
	public static ScTrackDao getInstance(SQLiteDatabase db) {
		if(instance==null)
			instance = new ScTrackDao(db);
		return instance;
	}
	public long getRowIdByTrackId(String trackId){
		// 0 means no result: it is returned when LuzUtil.isNullOrEmpty rejects trackId or when no
		// row matches. Otherwise the id of the first matching row is returned.
		long rs = 0;
		if(!LuzUtil.isNullOrEmpty(trackId)){
			String sql = "SELECT id FROM sc_track WHERE track_id = ?";
			Cursor c = db.rawQuery(sql, new String[]{trackId});
			if(c.moveToFirst()){
				rs = c.getLong(0);
			}
			c.close();
		}
		return rs;
	}
	/**
	 * 根据trackId获取一首歌
	 */
	public ScTrack getByTrackId(String trackId){
		// Stays null when trackId is rejected or no row matches; if several rows share the
		// track_id, only the first is mapped.
		ScTrack rs = null;
		if( !LuzUtil.isNullOrEmpty(trackId)){
			String sql = "SELECT * FROM sc_track WHERE track_id = ?";
			Cursor c = db.rawQuery(sql, new String[]{trackId});
			if(c.moveToFirst()){
				rs = cursor2Entity(c);
			}
			c.close();
		}
		return rs;
	}
	/**
	 * Looks up every column by name, so the cursor must carry all eleven columns read here, in any
	 * order; SELECT * in getByTrackId supplies them.
	 */
	private ScTrack cursor2Entity(Cursor c){
		ScTrack rs = new ScTrack();
		long id = c.getLong(c.getColumnIndex("id"));
		int trackType = c.getInt(c.getColumnIndex("track_type"));
		String trackId = c.getString(c.getColumnIndex("track_id"));
		String title = c.getString(c.getColumnIndex("title"));
		String userId = c.getString(c.getColumnIndex("user_id"));
		String userName = c.getString(c.getColumnIndex("user_name"));
		String streamUrl = c.getString(c.getColumnIndex("stream_url"));
		String localPath = c.getString(c.getColumnIndex("local_path"));
		String artworkUrl= c.getString(c.getColumnIndex("artwork_url"));
		int isFavorite = c.getInt(c.getColumnIndex("is_favorite"));
		int duration = c.getInt(c.getColumnIndex("duration"));
		rs.setArtworkUrl(artworkUrl);
		rs.setDuration(duration);
		rs.setId(id);
		rs.setLocalPath(localPath);
		rs.setStreamUrl(streamUrl);
		rs.setTitle(title);
		rs.setTrackId(trackId);
		rs.setTrackType(trackType);
		rs.setUserId(userId);
		rs.setUserName(userName);
		rs.setIsFavorite(isFavorite);
		return rs;
	}

	/*
	 * 插入一首歌
	 */
	public long insert(ScTrack track){
		// The id column is not put, so the database assigns it; db.insert returns that new row id,
		// or -1 if the insert fails.
		ContentValues contentValues = new ContentValues();
		contentValues.put("track_type", track.getTrackType());
		contentValues.put("artwork_url", track.getArtworkUrl());
		contentValues.put("stream_url", track.getStreamUrl());
		contentValues.put("local_path", track.getLocalPath());
		contentValues.put("title", track.getTitle());
		contentValues.put("track_id", track.getTrackId());
		contentValues.put("user_id", track.getUserId());
		contentValues.put("user_name", track.getUserName());
		contentValues.put("duration", track.getDuration());
		contentValues.put("is_favorite", track.getIsFavorite());

		return db.insert("sc_track", null, contentValues);
	}

	public int delete(ScTrack track){
		// Returns 0 without touching the database for a null track or a rejected track id;
		// otherwise it returns the number of rows removed, which counts every row sharing that
		// track_id.
		return (track==null||LuzUtil.isNullOrEmpty(track.getTrackId()))?0:
			db.delete("sc_track", "track_id = ?", new String[]{track.getTrackId()});
	}
	
	/**
	 * update sc_track set is_favorite = ?value where track_id = ?trackId
	 */
	public boolean updateFavorite(String trackId, int value){
		// trackId is bound as given; the result is true when at least one row with that track_id
		// was updated.
		ContentValues cv = new ContentValues();
		cv.put("is_favorite", value);
		int changedRows = db.update("sc_track", cv, "track_id = ?", new String[]{trackId});
		return changedRows>0;
	}

	public List<Track> getFavoriteTrack(int offset, int limit){
		List<Track> rs = new ArrayList();
		// Exactly the seven columns Track.fromCursor reads; a new column read there must be added
		// here too.
		String[] columns = new String[]{"artwork_url","duration","stream_url","title","user_id","user_name","track_id"};
		String selection = "is_favorite = ?";
		String[] selectionArgs = new String[]{"1"};
		// The limit string "offset,limit" makes SQLite skip offset rows and return up to limit:
		// offset 20, limit 10 gives "20,10", rows 21 to 30. No orderBy is passed.
		Cursor c = db.query("sc_track", 
				columns, selection, selectionArgs, null, null, null, offset + "," + limit);

		// moveToFirst guards the do-while, so an empty result returns an empty list.
		if(c.moveToFirst()){
			do{
				rs.add(Track.fromCursor(c));
			}while(c.moveToNext());
		}
		c.close();

		return rs;
	}

}
