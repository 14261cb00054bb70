/*
 * Fills the home header's two horizontal lists, top tracks and reposted tracks, from the NCS
 * service and turns taps into playback events. Call order matters: setHomeHeaderView must come
 * before initTopList and initRepostList, which look up views inside the header. Each init method
 * wires a "more" label that opens MusicWithOptionActivity, starts an asynchronous Retrofit request
 * using a client id from Firebase Remote Config, and attaches and fills its adapter when the
 * request succeeds. Tapping a section posts all of its tracks as one play event once that
 * section's request has finished. Tapping a cover posts just that track.
 */
package com.prinolor.nocopyrightsounds.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.activity.MusicWithOptionActivity;
import com.prinolor.nocopyrightsounds.adapter.HomeMusicRvAdapter;
import com.prinolor.nocopyrightsounds.entity.RepostCollection;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.entity.TrackCollection;
import com.prinolor.nocopyrightsounds.entity.TrackRepost;
import com.prinolor.nocopyrightsounds.media.MediaPlayEvent;
import com.prinolor.nocopyrightsounds.presenter.NcsHeaderPresenter;
import com.prinolor.nocopyrightsounds.service.NCSService;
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

public class NcsHeaderPresenterImpl implements NcsHeaderPresenter, HomeMusicRvAdapter.HomeItemListener {
    private Context mContext;
    private Activity mActivity;
    private FirebaseRemoteConfig mRemoteConfig;
    private HomeHeaderView mHomeHeaderView;
    private HomeMusicRvAdapter mTopNcsRvAdapter;
    /**
     * Both adapters report row clicks back to this presenter through HomeItemListener.
     */
    private HomeMusicRvAdapter mRepostNcsRvAdapter;

    /**
     * Each flag becomes true once its request finishes, whether it succeeds or fails; before that,
     * taps on the section are ignored.
     */
    private boolean isTopNcsLoaded = false;
    private boolean isRepostNcsLoaded = false;

    /**
     * offset and limit are never changed, so both requests fetch only the first page of
     * AppConfig.CONFIG_HOME_ITEM_REQUEST items.
     */
    private int offset = 0;
    private int limit = AppConfig.CONFIG_HOME_ITEM_REQUEST;
    private NCSService ncsService;

    public NcsHeaderPresenterImpl(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
        mRemoteConfig = FirebaseRemoteConfig.getInstance();
        ncsService = SoundCloud.getNcsService();

        mTopNcsRvAdapter = new HomeMusicRvAdapter(mContext);
        mRepostNcsRvAdapter = new HomeMusicRvAdapter(mContext);
        mTopNcsRvAdapter.setHomeItemListener(this);
        mRepostNcsRvAdapter.setHomeItemListener(this);
    }

    @Override
    public void setHomeHeaderView(HomeHeaderView homeHeaderView) {
        mHomeHeaderView = homeHeaderView;
        mHomeHeaderView.setLabelTop(R.string.lbl_ncs_top);
        mHomeHeaderView.setLabelHot(R.string.lbl_ncs_hot);
        // The header's genre view is hidden for this presenter.
        mHomeHeaderView.hideGenreView();
    }

    @Override
    public void initTopList() {
        TextView lblMoreTop = mHomeHeaderView.getHeaderView().findViewById(R.id.lblMoreTop);
        lblMoreTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTopMusic();
            }
        });


        // Load song
        ncsService.getTopPrinoLor(mRemoteConfig.getString(AppConst.CONFIG_NEW_CLIENT_ID), offset, limit, new Callback<TrackCollection>() {
            @Override
            public void success(final TrackCollection trackCollection, Response response) {
                // The adapter is attached only on success; on failure the list gets no adapter,
                // the loading indicator stays visible and the error is passed with the activity to
                // SoundCloudUtil.
                mHomeHeaderView.getRvTopMusic().setAdapter(mTopNcsRvAdapter);
                mTopNcsRvAdapter.refreshData(trackCollection.getTracks());
                mHomeHeaderView.hideTopLoading();
                isTopNcsLoaded = true;
            }

            @Override
            public void failure(RetrofitError error) {
                isTopNcsLoaded = true;
                SoundCloudUtil.onError(error, mActivity);
            }
        });

        View viewTop = mHomeHeaderView.getHeaderView().findViewById(R.id.viewTopMusic);
        viewTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTopNcsLoaded) {
                    // The adapter's tracks are copied into a new list and posted with code 0, the
                    // same code the playlist play-all action uses.
                    List<Track> data = new ArrayList<>();
                    data.addAll(mTopNcsRvAdapter.getAllTracks());
                    MediaPlayEvent playEvent = new MediaPlayEvent(0, data);
                    EventBus.getDefault().post(playEvent);
                }
            }
        });
    }

    @Override
    public void initRepostList() {
        TextView lblMoreHot = mHomeHeaderView.getHeaderView().findViewById(R.id.lblMoreHot);
        lblMoreHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRepostMusic();
            }
        });
        // Load song
        ncsService.getRepostPrinoLor(mRemoteConfig.getString(AppConst.CONFIG_NEW_CLIENT_ID), offset, limit, new Callback<RepostCollection>() {
            @Override
            public void success(final RepostCollection repostCollection, Response response) {
                // Convert track repost to track
                List<Track> tracks = new ArrayList<>();
                // Each repost is unwrapped to its Track, keeping the response order.
                for (TrackRepost c : repostCollection.getTrackReposts()) {
                    tracks.add(c.getTrack());
                }
                // As with the top list, the adapter is attached and the loading indicator hidden
                // only on success.
                mHomeHeaderView.getRvHotMusic().setAdapter(mRepostNcsRvAdapter);
                mRepostNcsRvAdapter.refreshData(tracks);
                mHomeHeaderView.hideHotLoading();
                isRepostNcsLoaded = true;
            }

            @Override
            public void failure(RetrofitError error) {
                isRepostNcsLoaded = true;
                SoundCloudUtil.onError(error, mActivity);
            }
        });

        View viewHot = mHomeHeaderView.getHeaderView().findViewById(R.id.viewHotMusic);
        viewHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the top section: ignored until the repost request has finished, then the
                // adapter's tracks are copied and posted with code 0.
                if (isRepostNcsLoaded) {
                    List<Track> data = new ArrayList<>();
                    data.addAll(mRepostNcsRvAdapter.getAllTracks());
                    MediaPlayEvent playEvent = new MediaPlayEvent(0, data);
                    EventBus.getDefault().post(playEvent);
                }
            }
        });
    }

    @Override
    public void onHomeCoverClick(Track track) {
        addNowPlaying(track);
    }

    @Override
    public void onHomeInfoClick(Track track) {
        // Do nothing here
    }

    @Override
    public void showTopMusic() {
        // showTopMusic and showRepostMusic open the same activity and differ only in music type
        // and action-bar title; both pass the all-music genre.
        Intent intent = new Intent(mContext, MusicWithOptionActivity.class);
        intent.putExtra(AppConst.INTENT_PARAM_MUSIC_TYPE, AppConst.TYPE_TOP_NCS);
        intent.putExtra(AppConst.INTENT_PARAM_GENRE, AppConst.GENRE_ALL_MUSIC);
        intent.putExtra(AppConst.INTENT_PARAM_TITLE_ACTION_BAR, mContext.getResources().getString(R.string.lbl_ncs_top));
        mContext.startActivity(intent);
    }

    @Override
    public void showRepostMusic() {
        Intent intent = new Intent(mContext, MusicWithOptionActivity.class);
        intent.putExtra(AppConst.INTENT_PARAM_MUSIC_TYPE, AppConst.TYPE_HOT_NCS);
        intent.putExtra(AppConst.INTENT_PARAM_GENRE, AppConst.GENRE_ALL_MUSIC);
        intent.putExtra(AppConst.INTENT_PARAM_TITLE_ACTION_BAR, mContext.getResources().getString(R.string.lbl_ncs_hot));
        mContext.startActivity(intent);
    }

    /**
     * Event Handle
     */

    private void addNowPlaying(Track track) {
        // Wraps the single tapped track in a one-item list posted with code 2, unlike the code 0
        // used for whole-section playback.
        List<Track> data = new ArrayList<>(1);
        data.add(track);
        MediaPlayEvent playEvent = new MediaPlayEvent(2, data);
        EventBus.getDefault().post(playEvent);
    }
}
