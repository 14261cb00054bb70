/*
 * Builds the home screen header: a top chart list and a hot chart list fetched from the SoundCloud
 * V2 service, plus a row of six genre images. The client ID for each request is read from Firebase
 * Remote Config at call time. setHomeHeaderView must run before any init method, because each one
 * dereferences the header view at once. Each list init wires its "more" label, requests the chart
 * through a Retrofit callback, and fills a shared adapter on success; a loaded flag decides
 * whether the play-all click does anything. Track taps post MediaPlayEvent on EventBus, and genre
 * taps go through one onClick switch that opens the matching activity.
 */
package com.prinolor.nocopyrightsounds.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.activity.GenreActivity;
import com.prinolor.nocopyrightsounds.activity.MusicByGenreActivity;
import com.prinolor.nocopyrightsounds.activity.MusicWithOptionActivity;
import com.prinolor.nocopyrightsounds.adapter.HomeMusicRvAdapter;
import com.prinolor.nocopyrightsounds.entity.Chart;
import com.prinolor.nocopyrightsounds.entity.ChartItem;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.media.MediaPlayEvent;
import com.prinolor.nocopyrightsounds.presenter.HomeHeaderPresenter;
import com.prinolor.nocopyrightsounds.service.SCServiceV2;
import com.prinolor.nocopyrightsounds.service.SoundCloud;
import com.prinolor.nocopyrightsounds.util.AppConfig;
import com.prinolor.nocopyrightsounds.util.AppConst;
import com.prinolor.nocopyrightsounds.util.SoundCloudUtil;
import com.prinolor.nocopyrightsounds.view.HomeHeaderView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One object plays three listener roles: the genre label and images use its onClick, and both
 * adapters report item taps through onHomeCoverClick and onHomeInfoClick.
 */
public class HomeHeaderPresenterImpl implements HomeHeaderPresenter,
        View.OnClickListener, HomeMusicRvAdapter.HomeItemListener {
    /**
     * mContext builds every Intent and Glide request and supplies string resources; mActivity is
     * only handed to SoundCloudUtil.onError.
     */
    private Context mContext;
    private Activity mActivity;
    private HomeHeaderView mHomeHeaderView;

    private SCServiceV2 scServiceV2;
    /**
     * Read at each request, so whatever client ID the config holds when initTopList or initHotList
     * runs is the one sent.
     */
    private FirebaseRemoteConfig mRemoteConfig;

    /**
     * Both adapters are created once and reused; each is attached to its RecyclerView only inside
     * the success callback, so a list has no adapter until its first response arrives.
     */
    private HomeMusicRvAdapter mTopMusicRvAdapter;
    private HomeMusicRvAdapter mHotMusicRvAdapter;

    /**
     * Written only by the Retrofit callbacks and read by the play-all click handlers; both stay
     * false until the first response or error for that list.
     */
    private boolean isTopListLoaded = false;
    private boolean isHotListLoaded = false;

    /**
     * No network work happens here; loading starts only when initTopList and initHotList are
     * called after the view has been set.
     */
    public HomeHeaderPresenterImpl(Context context, Activity activity) {
        this.mContext = context;
        this.mActivity = activity;

        scServiceV2 = SoundCloud.getServiceV2();
        mRemoteConfig = FirebaseRemoteConfig.getInstance();

        mTopMusicRvAdapter = new HomeMusicRvAdapter(mContext);
        mHotMusicRvAdapter = new HomeMusicRvAdapter(mContext);

        mTopMusicRvAdapter.setHomeItemListener(this);
        mHotMusicRvAdapter.setHomeItemListener(this);
    }

    @Override
    public void setHomeHeaderView(HomeHeaderView homeHeaderView) {
        this.mHomeHeaderView = homeHeaderView;
    }

    @Override
    public void initTopList() {
        // The "more" label opens the full top list through showTopMusic.
        TextView lblMoreTop = mHomeHeaderView.getHeaderView().findViewById(R.id.lblMoreTop);
        lblMoreTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTopMusic();
            }
        });

        // Get top track from SoundCloud
        scServiceV2.getTopMusicByGenre(
                mRemoteConfig.getString(AppConst.CONFIG_NEW_CLIENT_ID),
                AppConst.GENRE_ALL_MUSIC,
                0,
                AppConfig.CONFIG_HOME_ITEM_COUNT,
                new Callback<Chart>() {
                    @Override
                    public void success(Chart chart, Response response) {
                        // Flattens chart items to tracks in chart order; for example, a chart of
                        // three items yields a three-track list in the same order, and an empty
                        // chart gives an empty list.
                        List<Track> tracks = new ArrayList<Track>();
                        for (ChartItem c : chart.getChartItems()) {
                            tracks.add(c.getTrack());
                        }

                        // Set track list to RecyclerView
                        mHomeHeaderView.getRvTopMusic().setAdapter(mTopMusicRvAdapter);

                        // Load data to RecyclerView
                        mTopMusicRvAdapter.refreshData(tracks);

                        // The loading indicator is hidden only on success; on failure it is left
                        // as it is and the error is handed to SoundCloudUtil.
                        mHomeHeaderView.hideTopLoading();

                        // Loaded
                        isTopListLoaded = true;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The flag is also set on failure, so later play-all clicks are no longer
                        // ignored and post whatever tracks the adapter holds at that moment.
                        isTopListLoaded = true;
                        SoundCloudUtil.onError(error, mActivity);
                    }
                }
        );

        // On Click: play the whole top list
        View viewTop = mHomeHeaderView.getHeaderView().findViewById(R.id.viewTopMusic);
        viewTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before any response or error arrives does nothing.
                if (isTopListLoaded) {
                    // The event gets its own new list rather than the list object getAllTracks
                    // returns.
                    List<Track> tracks = new ArrayList<>();
                    tracks.addAll(mTopMusicRvAdapter.getAllTracks());
                    // Whole-list play posts with first argument 0, while a single cover tap posts
                    // with 2.
                    MediaPlayEvent event = new MediaPlayEvent(0, tracks);
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

    @Override
    public void initHotList() {
        // The hot list follows the same flow as the top list, using getHotMusicByGenre, the hot
        // adapter, the hot flag and viewHotMusic.
        TextView lblMoreHot = mHomeHeaderView.getHeaderView().findViewById(R.id.lblMoreHot);
        lblMoreHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHotMusic();
            }
        });

        // Get hot track from SoundCloud
        scServiceV2.getHotMusicByGenre(
                mRemoteConfig.getString(AppConst.CONFIG_NEW_CLIENT_ID),
                AppConst.GENRE_ALL_MUSIC,
                0,
                AppConfig.CONFIG_HOME_ITEM_COUNT,
                new Callback<Chart>() {
                    @Override
                    public void success(Chart chart, Response response) {
                        List<Track> tracks = new ArrayList<Track>();
                        for (ChartItem c : chart.getChartItems()) {
                            tracks.add(c.getTrack());
                        }

                        // Set track list to RecyclerView
                        mHomeHeaderView.getRvHotMusic().setAdapter(mHotMusicRvAdapter);

                        // Load data to RecyclerView
                        mHotMusicRvAdapter.refreshData(tracks);

                        mHomeHeaderView.hideHotLoading();

                        // Loaded
                        isHotListLoaded = true;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // As with the top list, a failure still marks the hot list as settled.
                        isHotListLoaded = true;
                        SoundCloudUtil.onError(error, mActivity);
                    }
                }
        );

        // On Click: play the whole hot list
        View viewHot = mHomeHeaderView.getHeaderView().findViewById(R.id.viewHotMusic);
        viewHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play-all for the hot list is ignored until its request has finished either way.
                if (isHotListLoaded) {
                    List<Track> tracks = new ArrayList<>();
                    tracks.addAll(mHotMusicRvAdapter.getAllTracks());
                    MediaPlayEvent event = new MediaPlayEvent(0, tracks);
                    EventBus.getDefault().post(event);
                }
            }
        });

    }

    @Override
    public void initGenreView() {
        TextView lblMoreGenre = mHomeHeaderView.getHeaderView().findViewById(R.id.lblMoreGenre);
        // The six genre images are looked up inside layoutGenre rather than directly on the header
        // view.
        View layoutGenre = mHomeHeaderView.getHeaderView().findViewById(R.id.layoutGenre);

        Context ctx = mContext;
        ImageView imgRock, imgHipHop, imgPop, imgCountry, imgLatin, imgEdm;

        // More
        lblMoreGenre.setOnClickListener(this);
        
        // Rock
        imgRock = layoutGenre.findViewById(R.id.imgRock);
        // Each image loads a bundled drawable with a fit-center transform through Glide, which
        // sets the image asynchronously; the same pattern repeats for every genre.
        Glide.with(ctx)
                .load(R.drawable.genre_rock)
                .apply(RequestOptions.fitCenterTransform())
                .into(imgRock);
        imgRock.setOnClickListener(this);

        // Hip-hop & Rap
        imgHipHop = layoutGenre.findViewById(R.id.imgHipHop);
        Glide.with(ctx)
                .load(R.drawable.genre_hiphop)
                .apply(RequestOptions.fitCenterTransform())
                .into(imgHipHop);
        imgHipHop.setOnClickListener(this);

        // Pop
        imgPop = layoutGenre.findViewById(R.id.imgPop);
        Glide.with(ctx)
                .load(R.drawable.genre_pop)
                .apply(RequestOptions.fitCenterTransform())
                .into(imgPop);
        imgPop.setOnClickListener(this);
        
        // Country
        imgCountry = layoutGenre.findViewById(R.id.imgCountry);
        Glide.with(ctx)
                .load(R.drawable.genre_country)
                .apply(RequestOptions.fitCenterTransform())
                .into(imgCountry);
        imgCountry.setOnClickListener(this);

        // Latin
        imgLatin = layoutGenre.findViewById(R.id.imgLatin);
        Glide.with(ctx)
                .load(R.drawable.genre_latin)
                .apply(RequestOptions.fitCenterTransform())
                .into(imgLatin);
        imgLatin.setOnClickListener(this);
        
        // Dance & EDM
        imgEdm = layoutGenre.findViewById(R.id.imgEdm);
        Glide.with(ctx)
                .load(R.drawable.genre_edm)
                .apply(RequestOptions.fitCenterTransform())
                .into(imgEdm);
        imgEdm.setOnClickListener(this);
    }

    @Override
    public void showTopMusic() {
        // MusicWithOptionActivity receives the music type, the all-music genre and the localized
        // top title as extras.
        Intent intent = new Intent(mContext, MusicWithOptionActivity.class);
        intent.putExtra(AppConst.INTENT_PARAM_MUSIC_TYPE, AppConst.TYPE_TOP_MUSIC);
        intent.putExtra(AppConst.INTENT_PARAM_GENRE, AppConst.GENRE_ALL_MUSIC);
        intent.putExtra(AppConst.INTENT_PARAM_TITLE_ACTION_BAR, mContext.getResources().getString(R.string.lbl_home_top));
        mContext.startActivity(intent);
    }

    @Override
    public void showHotMusic() {
        // Differs from showTopMusic only in the hot music type and the hot title string.
        Intent intent = new Intent(mContext, MusicWithOptionActivity.class);
        intent.putExtra(AppConst.INTENT_PARAM_MUSIC_TYPE, AppConst.TYPE_HOT_MUSIC);
        intent.putExtra(AppConst.INTENT_PARAM_GENRE, AppConst.GENRE_ALL_MUSIC);
        intent.putExtra(AppConst.INTENT_PARAM_TITLE_ACTION_BAR, mContext.getResources().getString(R.string.lbl_home_hot));
        mContext.startActivity(intent);
    }

    @Override
    public void onHomeCoverClick(Track track) {
        // A cover tap posts a one-track play event through addNowPlaying.
        addNowPlaying(track);
    }

    @Override
    public void onHomeInfoClick(Track track) {
    }

    private void addNowPlaying(Track track) {
        List<Track> tracks = new ArrayList<>(1);
        tracks.add(track);
        // Single-track play posts with first argument 2, unlike the 0 used by the play-all clicks.
        MediaPlayEvent event = new MediaPlayEvent(2, tracks);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onClick(View view) {
        // Any view id not listed here falls through the switch with no action.
        switch (view.getId()) {
            case R.id.lblMoreGenre:
                // A variable declared in the first case is in scope for the whole switch block, so
                // the later cases assign it without declaring it again.
                Intent intent;
                intent = new Intent(mContext, GenreActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.imgRock:
                // Each genre case pairs a genre constant with its display name, which
                // MusicByGenreActivity receives as the action bar title.
                intent = new Intent(mContext, MusicByGenreActivity.class);
                intent.putExtra(AppConst.INTENT_PARAM_GENRE, AppConst.GENRE_ROCK);
                intent.putExtra(AppConst.INTENT_PARAM_TITLE_ACTION_BAR, AppConst.GENRE_NAME_ROCK);
                mContext.startActivity(intent);
                break;
            case R.id.imgHipHop:
                intent = new Intent(mContext, MusicByGenreActivity.class);
                intent.putExtra(AppConst.INTENT_PARAM_GENRE, AppConst.GENRE_HIPHOP_RAP);
                intent.putExtra(AppConst.INTENT_PARAM_TITLE_ACTION_BAR, AppConst.GENRE_NAME_HIPHOP_RAP);
                mContext.startActivity(intent);
                break;
            case R.id.imgPop:
                intent = new Intent(mContext, MusicByGenreActivity.class);
                intent.putExtra(AppConst.INTENT_PARAM_GENRE, AppConst.GENRE_POP);
                intent.putExtra(AppConst.INTENT_PARAM_TITLE_ACTION_BAR, AppConst.GENRE_NAME_POP);
                mContext.startActivity(intent);
                break;
            case R.id.imgCountry:
                intent = new Intent(mContext, MusicByGenreActivity.class);
                intent.putExtra(AppConst.INTENT_PARAM_GENRE, AppConst.GENRE_COUNTRY);
                intent.putExtra(AppConst.INTENT_PARAM_TITLE_ACTION_BAR, AppConst.GENRE_NAME_COUNTRY);
                mContext.startActivity(intent);
                break;
            case R.id.imgLatin:
                intent = new Intent(mContext, MusicByGenreActivity.class);
                intent.putExtra(AppConst.INTENT_PARAM_GENRE, AppConst.GENRE_LATIN);
                intent.putExtra(AppConst.INTENT_PARAM_TITLE_ACTION_BAR, AppConst.GENRE_NAME_LATIN);
                mContext.startActivity(intent);
                break;
            case R.id.imgEdm:
                intent = new Intent(mContext, MusicByGenreActivity.class);
                intent.putExtra(AppConst.INTENT_PARAM_GENRE, AppConst.GENRE_DANCE_EDM);
                intent.putExtra(AppConst.INTENT_PARAM_TITLE_ACTION_BAR, AppConst.GENRE_NAME_DANCE_EDM);
                mContext.startActivity(intent);
                break;
        }
    }
}
