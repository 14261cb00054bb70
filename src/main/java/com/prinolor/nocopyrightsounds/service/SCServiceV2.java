package com.prinolor.nocopyrightsounds.service;

import com.prinolor.nocopyrightsounds.entity.AllSearchResult;
import com.prinolor.nocopyrightsounds.entity.Chart;
import com.prinolor.nocopyrightsounds.entity.PlaylistSearchResult;
import com.prinolor.nocopyrightsounds.entity.QueryResult;
import com.prinolor.nocopyrightsounds.entity.SearchResult;
import com.prinolor.nocopyrightsounds.entity.TrackSearchResult;
import com.prinolor.nocopyrightsounds.entity.UserSearchResult;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * All available call of SoundCloud version 2
 */
public interface SCServiceV2 {
    /**
     * Search auto complete
     * @param query Search Query
     * @param queries_limit Query return limit
     * @param client_id Api key here
     * @param limit Limitation of records per request
     * @param offset Linked Partitioning
     * @param cb Callback
     */
    @GET("/search/autocomplete")
    void autocomplete(@Query("q") String query, @Query("queries_limit") int queries_limit, @Query("client_id") String client_id, @Query("limit") int limit, @Query("offset") int offset, Callback<SearchResult> cb);
    /**
     * Get music chart by genre
     * -- Parameter --
     * kind : [top|trending]
     * genre : chart genre
     * client_id : your api key
     * limit : Limitation of records per request
     * offset : Linked_Partitioning
     */
    @GET("/charts?kind=top")
    void getTopMusicByGenre(@Query("client_id") String client_id, @Query("genre") String genre, @Query("offset") int offset, @Query("limit") int limit, Callback<Chart> cb);
    /**
     * This is identical to getTopMusicByGenre except that kind is fixed to trending in the path.
     */
    @GET("/charts?kind=trending")
    void getHotMusicByGenre(@Query("client_id") String client_id, @Query("genre") String genre, @Query("offset") int offset, @Query("limit") int limit, Callback<Chart> cb);

    /**
     * Argument order differs across this interface: autocomplete and queries take q before
     * client_id, while the search and chart calls take client_id first. Both are Strings, so a
     * swapped call still compiles.
     */
    @GET("/search/queries?linked_partitioning=1")
    void queries(@Query("q") String query, @Query("client_id") String client_id, @Query("limit") int limit, @Query("offset") int offset, Callback<QueryResult> cb);

    /**
     * linked_partitioning is fixed in the path; offset and limit page through results.
     */
    @GET("/search?linked_partitioning=1")
    void searchAll(@Query("client_id") String client_id, @Query("q") String query, @Query("offset") int offset, @Query("limit") int limit, Callback<AllSearchResult> cb);

    /**
     * Each search type fixes its own facet in the path: genre for playlists and tracks, and place
     * for users.
     */
    @GET("/search/playlists?facet=genre")
    void searchPlaylist(@Query("client_id") String client_id, @Query("q") String query, @Query("offset") int offset, @Query("limit") int limit, Callback<PlaylistSearchResult> cb);

    @GET("/search/tracks?facet=genre")
    void searchTrack(@Query("client_id") String client_id, @Query("q") String query, @Query("offset") int offset, @Query("limit") int limit, Callback<TrackSearchResult> cb);

    @GET("/search/users?facet=place")
    void searchUser(@Query("client_id") String client_id, @Query("q") String query, @Query("offset") int offset, @Query("limit") int limit, Callback<UserSearchResult> cb);
}
