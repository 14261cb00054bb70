package com.prinolor.nocopyrightsounds.service;

import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.entity.TrackCmtResult;
import com.prinolor.nocopyrightsounds.entity.TrackDetail;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * All available call of SoundCloud
 */
public interface SCService {
    /**
     * This is the same URL as getTrackDetail; only the type the JSON is mapped into differs. The
     * comments path below carries its own /app/v2 prefix but still resolves against the
     * api.soundcloud.com host set in SoundCloud.
     */
    @GET("/tracks/{trackId}/")
    void getTrackFullInfo(@Query("client_id") String client_id, @Path("trackId") String trackId, Callback<Track> cb);

    /**
     * For retrieving track detail
     * @param client_id API Key here
     * @param trackId Track Id
     * @param cb trackDetail Callback
     */
    @GET("/tracks/{trackId}/")
    void getTrackDetail(@Query("client_id") String client_id, @Path("trackId") String trackId, Callback<TrackDetail> cb);

    /**
     * Get Comment of the track
     * @param client_id Api Key here
     * @param trackId Track Id
     * @param offset Linked Partitioning
     * @param limit Limitation of records per request
     * @param cb Comment callback
     */
    @GET("/app/v2/tracks/{trackId}/comments?filter_replies=1")
    void getTrackComments(@Query("client_id") String client_id, @Path("trackId") String trackId, @Query("offset") int offset, @Query("limit") int limit, Callback<TrackCmtResult> cb);
}
