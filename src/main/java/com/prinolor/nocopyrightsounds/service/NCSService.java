/*
 * Declares Retrofit calls that list one fixed user's tracks, reposts and spotlight, each paged by
 * offset and limit. Every call returns its result asynchronously through the given Callback and
 * asks for linked partitioning.
 */
package com.prinolor.nocopyrightsounds.service;

import com.prinolor.nocopyrightsounds.entity.RepostCollection;
import com.prinolor.nocopyrightsounds.entity.TrackCollection;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * All available call of NCS
 */
public interface NCSService {
    @GET("/users/16069159/tracks?linked_partitioning=1")
    void getAllPrinoLor(@Query("client_id") String client_id, @Query("offset") int offset, @Query("limit") int limit, Callback<TrackCollection> cb);

    @GET("/stream/users/16069159/reposts?linked_partitioning=1")
    void getRepostPrinoLor(@Query("client_id") String client_id, @Query("offset") int offset, @Query("limit") int limit, Callback<RepostCollection> cb);

    @GET("/users/16069159/spotlight?linked_partitioning=1")
    void getTopPrinoLor(@Query("client_id") String client_id, @Query("offset") int offset, @Query("limit") int limit, Callback<TrackCollection> cb);
}
