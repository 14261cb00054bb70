/*
 * Builds the genre grid. Genres come from AppConst.MUSIC_GENRES_MAP, leaving out the all-music
 * entry, and go to GenreRvAdapter. As each card binds, it shows up to three artworks from that
 * genre's hot tracks, fetched from the SoundCloud v2 service with a client ID read from Firebase
 * Remote Config. Fetched tracks are cached per genre code, so rebinding a card draws from memory
 * instead of fetching again. setAdapter must run before loadAllGenres, because the adapter is
 * created there.
 */
package com.prinolor.nocopyrightsounds.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.adapter.GenreRvAdapter;
import com.prinolor.nocopyrightsounds.entity.Chart;
import com.prinolor.nocopyrightsounds.entity.ChartItem;
import com.prinolor.nocopyrightsounds.entity.Genre;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.presenter.GenrePresenter;
import com.prinolor.nocopyrightsounds.service.SCServiceV2;
import com.prinolor.nocopyrightsounds.service.SoundCloud;
import com.prinolor.nocopyrightsounds.util.AppConst;
import com.prinolor.nocopyrightsounds.util.LuzUtil;
import com.prinolor.nocopyrightsounds.util.SoundCloudUtil;
import com.prinolor.nocopyrightsounds.view.GenreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GenrePresenterImpl implements GenrePresenter, GenreRvAdapter.GenreHolderListener {
    private Context mContext;
    private Activity mActivity;
    private GenreView mGenreView;
    private GenreRvAdapter mGenreRvAdapter;
    private SCServiceV2 scServiceV2;
    private FirebaseRemoteConfig mRemoteConfig;
    /**
     * Keys are genre codes. An entry is added only after a successful fetch, so a failed genre is
     * requested again on its next bind.
     */
    private Map<String, List<Track>> mTrackByGenreMap = new HashMap<>();

    public GenrePresenterImpl(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;

        scServiceV2 = SoundCloud.getServiceV2();
        mRemoteConfig = FirebaseRemoteConfig.getInstance();
    }

    @Override
    public void loadAllGenres() {
        List<Genre> allGenres = new ArrayList<>();
        for (Map.Entry<String, String> entry : AppConst.MUSIC_GENRES_MAP.entrySet()) {
            // Excludes the entry whose code equals GENRE_ALL_MUSIC; each remaining key becomes the
            // name and each value the code.
            if(!entry.getValue().equals(AppConst.GENRE_ALL_MUSIC)) {
                Genre genre = new Genre();
                genre.setName(entry.getKey());
                genre.setCode(entry.getValue());
                allGenres.add(genre);
            }
        }
        // Requires mGenreRvAdapter, which exists only after setAdapter.
        mGenreRvAdapter.setGenres(allGenres);
    }

    @Override
    public void setAdapter(RecyclerView rvGenre) {
        // The adapter is reused across calls, so attaching a new RecyclerView keeps the genres
        // already set and the holder listener.
        if (mGenreRvAdapter == null) {
            mGenreRvAdapter = new GenreRvAdapter(mContext);
            mGenreRvAdapter.setHolderListener(this);
        }
        rvGenre.setAdapter(mGenreRvAdapter);
    }

    @Override
    public void setView(GenreView genreView) {
        mGenreView = genreView;
    }

    @Override
    public void onBindGenreHolder(GenreRvAdapter.GenreViewHolder holder, final Genre genre) {
        // A recycled card keeps no artwork of the genre it showed before, and remembers which
        // genre it shows now.
        holder.itemView.setTag(genre.getCode());
        Glide.with(mContext).clear(holder.img1);
        Glide.with(mContext).clear(holder.img2);
        Glide.with(mContext).clear(holder.img3);
        // Cache hit: artwork is drawn at once, and any failure while drawing is only printed,
        // never thrown out of the bind.
        if(mTrackByGenreMap.containsKey(genre.getCode())){
            try {
                mapTrackArtwork2GenreHolder(holder, mTrackByGenreMap.get(genre.getCode()));
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }else {
            // Fetched with the 0 and 3 arguments and the client ID from Remote Config. The list
            // below is sized for three, matching the three image slots.
            scServiceV2.getHotMusicByGenre(mRemoteConfig.getString(AppConst.CONFIG_NEW_CLIENT_ID), genre.getCode(), 0, 3, new Callback<Chart>() {
                @Override
                public void success(Chart chart, Response response) {

                    List<Track> tracks = new ArrayList<Track>(3);
                    // Every returned chart item is kept, even past three;
                    // mapTrackArtwork2GenreHolder ignores anything beyond index 2.
                    for (int i = 0; i < chart.getChartItems().size(); i++) {
                        ChartItem c = chart.getChartItems().get(i);
                        Track track = c.getTrack();
                        tracks.add(track);
                    }
                    // The result is cached before the tag check, so a card rebound elsewhere still
                    // gives this genre's next bind a cache hit.
                    mTrackByGenreMap.put(genre.getCode(), tracks);
                    // Drawn only if the card still shows this genre: scrolling may have rebound it
                    // to another one while the request was out.
                    if (!genre.getCode().equals(holder.itemView.getTag())) {
                        return;
                    }
                    try {
                        mapTrackArtwork2GenreHolder(holder, tracks);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // No cache entry is written, and the card's images stay cleared.
                    SoundCloudUtil.onError(error, mActivity);
                }
            });
        }
    }

    /**
     * Index 0, 1 and 2 go to img1, img2 and img3; later tracks are ignored. Slots without a track
     * stay empty (onBindGenreHolder clears them). A missing artwork URL falls back to
     * R.drawable.music.
     */
    private void mapTrackArtwork2GenreHolder(GenreRvAdapter.GenreViewHolder holder, List<Track> tracks){
        for(int i=0; i < tracks.size(); i++){
            Track track = tracks.get(i);
            switch (i){
                case 0:
                    if (!LuzUtil.isNullOrEmpty(track.getArtworkURL())) {
                        // fitCenterTransform scales the image to fit inside the view while keeping
                        // its aspect ratio.
                        Glide.with(mContext).load(track.getArtworkURL()).apply(RequestOptions.fitCenterTransform()).into(holder.img1);
                    } else {
                        Glide.with(mContext).load(R.drawable.music).apply(RequestOptions.fitCenterTransform()).into(holder.img1);
                    }
                    break;

                case 1:
                    if (!LuzUtil.isNullOrEmpty(track.getArtworkURL())) {
                        Glide.with(mContext).load(track.getArtworkURL()).apply(RequestOptions.fitCenterTransform()).into(holder.img2);
                    } else {
                        Glide.with(mContext).load(R.drawable.music).apply(RequestOptions.fitCenterTransform()).into(holder.img2);
                    }
                    break;

                case 2:
                    if (!LuzUtil.isNullOrEmpty(track.getArtworkURL())) {
                        Glide.with(mContext).load(track.getArtworkURL()).apply(RequestOptions.fitCenterTransform()).into(holder.img3);
                    } else {
                        Glide.with(mContext).load(R.drawable.music).apply(RequestOptions.fitCenterTransform()).into(holder.img3);
                    }
                    break;
            }
        }
    }

}
