/*
 * Shows a paged, endlessly scrolling list of tracks fetched over the network from one of five
 * chart or collection endpoints, and drives a bottom mini-player through a bound media service and
 * the default EventBus. The constructor binds the player service. setMusicWithOptionView must run
 * before initView, initData or refreshData, since all of them use the view, and the music type,
 * genre and limit should be set before the first load. Each load picks an endpoint by mMusicType,
 * appends the tracks it gets to the adapter and advances mOffset by their count, while mIsLoading
 * keeps scroll-triggered loads from overlapping. Row taps and player buttons post events, and
 * service state comes back through onMediaMessageEvent after registerMediaEvent.
 */
package com.prinolor.nocopyrightsounds.presenter.impl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.activity.DetailActivity;
import com.prinolor.nocopyrightsounds.adapter.MusicRvAdapter;
import com.prinolor.nocopyrightsounds.dao.MusicService;
import com.prinolor.nocopyrightsounds.dao.SQLiteManager;
import com.prinolor.nocopyrightsounds.entity.Chart;
import com.prinolor.nocopyrightsounds.entity.ChartItem;
import com.prinolor.nocopyrightsounds.entity.RepostCollection;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.entity.TrackCollection;
import com.prinolor.nocopyrightsounds.entity.TrackRepost;
import com.prinolor.nocopyrightsounds.media.LocalBinder;
import com.prinolor.nocopyrightsounds.media.MediaControlEvent;
import com.prinolor.nocopyrightsounds.media.MediaPlayEvent;
import com.prinolor.nocopyrightsounds.media.MediaPlayerService;
import com.prinolor.nocopyrightsounds.media.MediaServiceEvent;
import com.prinolor.nocopyrightsounds.presenter.BottomPlayerPresenter;
import com.prinolor.nocopyrightsounds.presenter.MusicWithOptionPresenter;
import com.prinolor.nocopyrightsounds.scentity.ScTrack;
import com.prinolor.nocopyrightsounds.service.NCSService;
import com.prinolor.nocopyrightsounds.service.SCServiceV2;
import com.prinolor.nocopyrightsounds.service.SoundCloud;
import com.prinolor.nocopyrightsounds.util.AppConfig;
import com.prinolor.nocopyrightsounds.util.AppConst;
import com.prinolor.nocopyrightsounds.util.IntentConst;
import com.prinolor.nocopyrightsounds.util.SoundCloudUtil;
import com.prinolor.nocopyrightsounds.view.BottomPlayerView;
import com.prinolor.nocopyrightsounds.view.MusicWithOptionView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Serves as presenter for the track list, the option pane and the bottom player at once, and is
 * the click listener for all of their buttons, so onClick dispatches on view id.
 */
public class MusicWithOptionPresenterImpl implements MusicWithOptionPresenter,
        View.OnClickListener, BottomPlayerPresenter, MusicRvAdapter.MusicRowEventListener {

    private Context mContext;
    private Activity mActivity;
    private LinearLayoutManager mLayoutManager;
    private SCServiceV2 scServiceV2;
    private NCSService ncsService;
    private MusicService musicService;

    /**
     * Scroll measurements refreshed on every downward scroll and read only by the end-of-list
     * check in onScrolled.
     */
    private int mTotalItemCount;
    private int mPastVisibleItems;
    private int mVisibleItemCount;
    /**
     * Set when a scroll triggers a load and cleared by that request's success or failure callback,
     * so only one scroll-triggered page is in flight at a time.
     */
    private boolean mIsLoading = false;

    private MusicWithOptionView mMusicWithOptionView;
    private MusicRvAdapter mMusicRvAdapter;
    private FirebaseRemoteConfig mRemoteConfig;

    /**
     * Index of the next item to request; reset to 0 by initData and refreshData and advanced by
     * each page's size, so after two full pages of 20 it is 40.
     */
    private int mOffset = 0;
    /**
     * Page size passed to every request; starts from AppConfig and can be replaced through
     * setLimit.
     */
    private int mLimit = AppConfig.CONFIG_HOME_ITEM_REQUEST;
    private String mGenre;
    /**
     * Selects the endpoint in appendMusic; a value matching none of the five AppConst types makes
     * appendMusic request nothing.
     */
    private int mMusicType;

    /**
     * Track whose option pane is open; set by onMoreClick and used by the favorite and playlist
     * actions in onClick.
     */
    private Track mOptionTrack;

    /**
     * Null until onServiceConnected hands over the service instance, so the code that reads it
     * checks it first.
     */
    private MediaPlayerService mPlayer;
    private boolean mServiceBound = false;
    private BottomPlayerView mBottomPlayerView;

    public MusicWithOptionPresenterImpl(Context context, Activity activity) {
        this.mContext = context;
        this.mActivity = activity;
        this.scServiceV2 = SoundCloud.getServiceV2();
        this.ncsService = SoundCloud.getNcsService();
        mRemoteConfig = FirebaseRemoteConfig.getInstance();
        // One adapter for the presenter's lifetime: refreshData empties it and every load appends
        // to it.
        mMusicRvAdapter = new MusicRvAdapter(context, activity);
        mMusicRvAdapter.setRowListener(this);
        SQLiteManager sqLiteManager = SQLiteManager.getInstance(context.getApplicationContext());
        // The database comes from a singleton built on the application context, so it is not tied
        // to the activity passed in.
        musicService = MusicService.getInstance(sqLiteManager.getWritableDatabase());

        if (!mServiceBound) {
            Intent playerIntent = new Intent(mContext, MediaPlayerService.class);
            // BIND_AUTO_CREATE starts the service if needed; the connection arrives later and
            // asynchronously in mServiceConnection, so mPlayer is still null after the constructor
            // returns.
            mContext.bindService(playerIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            // Bound from here on, whether or not the connection has arrived, until unbound.
            mServiceBound = true;
        }
    }

    @Override
    public void initView() {
        mMusicWithOptionView.hideOptionView();
        mLayoutManager = new LinearLayoutManager(mContext);
        mMusicWithOptionView.getRvMusic().setLayoutManager(mLayoutManager);
        mMusicWithOptionView.getRvMusic().setAdapter(mMusicRvAdapter);
        // Endless loading: reaching the end of the list while scrolling down requests the next
        // page.
        mMusicWithOptionView.getRvMusic().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (positive dy) are checked, so scrolling up or a layout
                // pass with dy 0 never triggers a fetch.
                if (dy > 0) {
                    mVisibleItemCount = mLayoutManager.getChildCount();
                    mTotalItemCount = mLayoutManager.getItemCount();
                    mPastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (!mIsLoading) {
                        // True once the last item is on screen: with 20 items, the first visible
                        // at 14 and 6 children shown, 14 + 6 = 20 >= 20, so the page at offset 20
                        // is requested.
                        if ((mVisibleItemCount + mPastVisibleItems) >= mTotalItemCount) {
                            mIsLoading = true;
                            mMusicWithOptionView.showProgress();
                            // Reads the fields at call time, so a changed type, genre or limit
                            // applies from the next page on.
                            appendMusic(mMusicType, mGenre, mOffset, mLimit);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        // Restarts at offset 0 without clearing the adapter, so the first page is appended after
        // any rows already shown; refreshData clears them first.
        mOffset = 0;
        mMusicWithOptionView.showProgress();
        appendMusic(mMusicType, mGenre, mOffset, mLimit);
    }

    @Override
    public void refreshData() {
        mOffset = 0;
        mMusicWithOptionView.showProgress();
        // Empties the list before requesting page one, so the fresh results do not land after the
        // old ones.
        mMusicRvAdapter.refreshData(new ArrayList<Track>(), false);

        appendMusic(mMusicType, mGenre, mOffset, mLimit);
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    @Override
    public void onRowClick(int position, Track track) {
        // Shows the tapped track as buffering at once; the real state follows later through
        // onMediaMessageEvent.
        if (mBottomPlayerView != null) {
            mBottomPlayerView.showBottomPlayerInfo(track);
            mBottomPlayerView.showBottomPlayerState(MediaPlayerService.STATE_BUFFERING);
        }
        addFirstPlaying(track);
    }

    @Override
    public void onAddClick(int position, Track track) {
        // Queues the track rather than starting it, then confirms with a centered short toast.
        addNowPlaying(track);
        Toast toast = Toast.makeText(mContext, R.string.msg_added_now_playing, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onMoreClick(int position, Track track) {
        // Remembered so that the pane's actions, which arrive later through onClick, know which
        // track they apply to.
        this.mOptionTrack = track;
        mMusicWithOptionView.showOptionView(track);
    }

    /**
     * Requests one chart page using the client id from remote config; chart responses wrap each
     * track in a ChartItem, which is unwrapped here.
     */
    private void appendTopMusic(String genre, int offset, int limit) {
        scServiceV2.getTopMusicByGenre(
                mRemoteConfig.getString(AppConst.CONFIG_NEW_CLIENT_ID),
                genre,
                offset,
                limit,
                new Callback<Chart>() {
                    @Override
                    public void success(Chart chart, Response response) {
                        ArrayList<Track> tracks = new ArrayList<>();
                        for (ChartItem c : chart.getChartItems()) {
                            tracks.add(c.getTrack());
                        }
                        // Advances by the number received rather than the limit requested: a short
                        // page of 7 when 20 were asked for moves the offset by 7, and an empty
                        // page leaves it unchanged.
                        mOffset += tracks.size();
                        mMusicRvAdapter.appendData(tracks);
                        mMusicWithOptionView.hideProgress();
                        // Cleared after the rows are appended, so the next scroll to the end can
                        // request the following page.
                        mIsLoading = false;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // mOffset is left as it was, so the next scroll to the end asks for the
                        // same page again.
                        mMusicWithOptionView.hideProgress();
                        mIsLoading = false;
                        SoundCloudUtil.onError(error, mActivity);
                    }
                }
        );
    }

    /**
     * Same flow as appendTopMusic against the hot-chart endpoint, with ChartItem entries unwrapped
     * the same way.
     */
    private void appendHotMusic(String genre, int offset, int limit) {
        scServiceV2.getHotMusicByGenre(
                mRemoteConfig.getString(AppConst.CONFIG_NEW_CLIENT_ID),
                genre,
                offset,
                limit,
                new Callback<Chart>() {
                    @Override
                    public void success(Chart chart, Response response) {
                        ArrayList<Track> tracks = new ArrayList<>();
                        for (ChartItem c : chart.getChartItems()) {
                            tracks.add(c.getTrack());
                        }
                        mOffset += tracks.size();

                        mMusicRvAdapter.appendData(tracks);
                        mMusicWithOptionView.hideProgress();
                        mIsLoading = false;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mMusicWithOptionView.hideProgress();
                        mIsLoading = false;
                        SoundCloudUtil.onError(error, mActivity);
                    }
                }
        );
    }

    //+ NCS events
    private void appendPrinoLor(int offset, int limit) {
        // Collection responses carry the tracks directly, so the list is appended as received,
        // with no unwrapping.
        ncsService.getAllPrinoLor(
                mRemoteConfig.getString(AppConst.CONFIG_NEW_CLIENT_ID),
                offset,
                limit,
                new Callback<TrackCollection>() {
                    @Override
                    public void success(TrackCollection trackCollection, Response response) {
                        // Offset advances by the tracks actually returned, as in the chart
                        // loaders.
                        mOffset += trackCollection.getTracks().size();
                        mMusicRvAdapter.appendData(trackCollection.getTracks());
                        mMusicWithOptionView.hideProgress();
                        mIsLoading = false;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mMusicWithOptionView.hideProgress();
                        mIsLoading = false;
                        SoundCloudUtil.onError(error, mActivity);
                    }
                }
        );
    }

    /**
     * Same flow as appendPrinoLor against the top-collection endpoint.
     */
    private void appendTopNcs(int offset, int limit) {
        ncsService.getTopPrinoLor(
                mRemoteConfig.getString(AppConst.CONFIG_NEW_CLIENT_ID),
                offset,
                limit,
                new Callback<TrackCollection>() {
                    @Override
                    public void success(TrackCollection trackCollection, Response response) {
                        mOffset += trackCollection.getTracks().size();
                        mMusicRvAdapter.appendData(trackCollection.getTracks());
                        mMusicWithOptionView.hideProgress();
                        mIsLoading = false;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mMusicWithOptionView.hideProgress();
                        mIsLoading = false;
                        SoundCloudUtil.onError(error, mActivity);
                    }
                }
        );
    }

    /**
     * Repost responses wrap each track in a TrackRepost, which is unwrapped before appending.
     */
    private void appendHotNcs(int offset, int limit) {
        ncsService.getRepostPrinoLor(
                mRemoteConfig.getString(AppConst.CONFIG_NEW_CLIENT_ID),
                offset,
                limit,
                new Callback<RepostCollection>() {
                    @Override
                    public void success(RepostCollection repostCollection, Response response) {
                        ArrayList<Track> tracks = new ArrayList<>();
                        for (TrackRepost c : repostCollection.getTrackReposts()) {
                            tracks.add(c.getTrack());
                        }
                        mOffset += tracks.size();

                        mMusicRvAdapter.appendData(tracks);
                        mMusicWithOptionView.hideProgress();
                        mIsLoading = false;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mMusicWithOptionView.hideProgress();
                        mIsLoading = false;
                        SoundCloudUtil.onError(error, mActivity);
                    }
                }
        );
    }
    //- NCS events

    private void appendMusic(int musicType, String genre, int offset, int limit) {
        // Genre reaches only the two chart endpoints; the three collection types ignore it.
        switch (musicType) {
            case AppConst.TYPE_TOP_MUSIC:
                appendTopMusic(genre, offset, limit);
                break;
            case AppConst.TYPE_HOT_MUSIC:
                appendHotMusic(genre, offset, limit);
                break;
            case AppConst.TYPE_NCS_MUSIC:
                appendPrinoLor(offset, limit);
                break;
            case AppConst.TYPE_TOP_NCS:
                appendTopNcs(offset, limit);
                break;
            case AppConst.TYPE_HOT_NCS:
                appendHotNcs(offset, limit);
                break;
            default:
                break;
        }
    }

    /**
     * Delivered on the main thread because it updates views, and only after registerMediaEvent.
     * Each playback action maps to one mini-player state, while ACTION_CHANGE_TRACK updates the
     * track info and leaves the state alone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaMessageEvent(MediaServiceEvent event) {
        switch (event.getAction()) {
            case MediaServiceEvent.ACTION_START:
                if (mBottomPlayerView != null) {
                    mBottomPlayerView.showBottomPlayerState(MediaPlayerService.STATE_PLAYING);
                }
                break;
            case MediaServiceEvent.ACTION_STOP:
                if (mBottomPlayerView != null) {
                    mBottomPlayerView.showBottomPlayerState(MediaPlayerService.STATE_STOP);
                }
                break;
            case MediaServiceEvent.ACTION_PAUSE:
                if (mBottomPlayerView != null) {
                    mBottomPlayerView.showBottomPlayerState(MediaPlayerService.STATE_PAUSING);
                }
                break;
            case MediaServiceEvent.ACTION_BUFFER:
                if (mBottomPlayerView != null) {
                    mBottomPlayerView.showBottomPlayerState(MediaPlayerService.STATE_BUFFERING);
                }
                break;
            case MediaServiceEvent.ACTION_CHANGE_TRACK:
                if (mBottomPlayerView != null) {
                    mBottomPlayerView.showBottomPlayerInfo(event.getTrack());
                }
                break;
            default:
                break;
        }
    }

    /**
     * The player buttons do not call mPlayer; each posts a MediaControlEvent on the default bus
     * for whichever subscriber handles it.
     */
    @Override
    public void onClickPlayPauseButton() {
        MediaControlEvent event = new MediaControlEvent(MediaControlEvent.ACTION_PLAYPAUSE);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onClickNextButton() {
        MediaControlEvent event = new MediaControlEvent(MediaControlEvent.ACTION_NEXT);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onClickPrevButton() {
        MediaControlEvent event = new MediaControlEvent(MediaControlEvent.ACTION_BACK);
        EventBus.getDefault().post(event);
    }

    /**
     * Also wires the option pane's buttons to this presenter, so it must run before the pane can
     * be used.
     */
    @Override
    public void setMusicWithOptionView(MusicWithOptionView view) {
        this.mMusicWithOptionView = view;
        setOptionViewEventListener(view.getOptionViewPane());
    }

    /**
     * The whole player layout is made clickable as well; a tap outside the three buttons opens the
     * detail screen.
     */
    @Override
    public void setBottomPlayerView(BottomPlayerView view) {
        this.mBottomPlayerView = view;

        View layoutPlayer = view.getLayoutPlayer();
        View viewPlayPause = layoutPlayer.findViewById(R.id.playerPlayPause);
        View viewNext = layoutPlayer.findViewById(R.id.playerNext);
        View viewPrev = layoutPlayer.findViewById(R.id.playerPrev);

        viewPlayPause.setOnClickListener(this);
        viewNext.setOnClickListener(this);
        viewPrev.setOnClickListener(this);
        layoutPlayer.setOnClickListener(this);
    }

    /**
     * Each lookup is null-checked, so a pane layout without one of these actions still works.
     */
    private void setOptionViewEventListener(View view) {
        View viewAddFavorite = view.findViewById(R.id.viewAddFavorite);
        View viewAddPlaylist = view.findViewById(R.id.viewAddPlaylist);
        View viewShare = view.findViewById(R.id.viewShare);

        if (viewAddFavorite != null) {
            viewAddFavorite.setOnClickListener(this);
        }
        if (viewAddPlaylist != null) {
            viewAddPlaylist.setOnClickListener(this);
        }
        if (viewShare != null) {
            viewShare.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutPlayer:
                Intent intent = new Intent(mContext, DetailActivity.class);
                // Passes a null track when the service has not connected yet.
                intent.putExtra(IntentConst.INTENT_PARAM_TRACK, mPlayer == null ? null : mPlayer.getCurrentTrack());
                mContext.startActivity(intent);
                break;
            case R.id.playerPrev:
                onClickPrevButton();
                break;
            case R.id.playerPlayPause:
                onClickPlayPauseButton();
                break;
            case R.id.playerNext:
                onClickNextButton();
                break;
            case R.id.viewAddFavorite:
                mMusicWithOptionView.hideOptionView();
                // Converts to ScTrack for local storage; the toast appears only when
                // addFavoriteTrack returns true.
                ScTrack scTrack = ScTrack.fromTrack(mOptionTrack);
                if (musicService.addFavoriteTrack(scTrack)) {
                    Toast.makeText(mContext, R.string.msg_added_favorite, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.viewAddPlaylist:
                mMusicWithOptionView.hideOptionView();
                MusicRvAdapter.showAdd2PlaylistDialog(mContext, mOptionTrack);
                break;
            case R.id.viewShare:
                // Share only closes the pane here.
                mMusicWithOptionView.hideOptionView();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when it closed an open option pane; otherwise the caller handles back
        // itself.
        boolean handled = false;
        if (mMusicWithOptionView.isShowingOptionView()) {
            mMusicWithOptionView.hideOptionView();
            handled = true;
        }
        return handled;
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LocalBinder binder = (LocalBinder) service;
            mPlayer = binder.getService();
            mServiceBound = true;
            // Restores the mini-player to the track already loaded in the service, for example
            // when the screen is created while playback continues; with no current track it is
            // left untouched.
            if (mBottomPlayerView != null && mPlayer.getCurrentTrack() != null) {
                mBottomPlayerView.showBottomPlayerInfo(mPlayer.getCurrentTrack());
                mBottomPlayerView.showBottomPlayerState(mPlayer.getState());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding stays (the system reconnects when the service is back), so
            // mServiceBound stays set and onDestroy still unbinds.
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under a fixed key that onRestoreInstanceState reads back, defaulting to false
        // when absent.
        outState.putBoolean("INSTANCE_STATE_KEY_SERVICE_STATUS", mServiceBound);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mServiceBound = savedInstanceState.getBoolean("INSTANCE_STATE_KEY_SERVICE_STATUS", false);
        }
    }

    @Override
    public void setMusicType(int musicType) {
        this.mMusicType = musicType;
    }

    @Override
    public void setGenre(String genre) {
        this.mGenre = genre;
    }

    @Override
    public void setLimit(int limit) {
        this.mLimit = limit;
    }

    @Override
    public void onDestroy() {
        // Unbinds only while the flag is set, which unbindService clears.
        if (mServiceBound) {
            mContext.unbindService(mServiceConnection);
        }
    }

    @Override
    public void registerMediaEvent() {
        // Starts delivery to onMediaMessageEvent; pair with unregisterMediaEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregisterMediaEvent() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Wraps the track in a one-item list and posts it with play code 2, whose handling is defined
     * by MediaPlayEvent's subscriber; addNowPlaying differs only in passing 1.
     */
    private void addFirstPlaying(Track track) {
        List<Track> tracks = new ArrayList<>(1);
        tracks.add(track);
        MediaPlayEvent event = new MediaPlayEvent(2, tracks);
        EventBus.getDefault().post(event);
    }

    private void addNowPlaying(Track track) {
        List<Track> tracks = new ArrayList<>(1);
        tracks.add(track);
        MediaPlayEvent event = new MediaPlayEvent(1, tracks);
        EventBus.getDefault().post(event);
    }

    @Override
    public void showPlayingTrack() {
        // Shows the service's current track and state; nothing happens before the service connects
        // or while no track is loaded.
        if (mPlayer != null) {
            final Track curTrack = mPlayer.getCurrentTrack();
            if (curTrack != null) {
                mBottomPlayerView.showBottomPlayerInfo(curTrack);
                mBottomPlayerView.showBottomPlayerState(mPlayer.getState());
            }
        }
    }

    @Override
    public void unbindService() {
        // Clears the flag so that a later onDestroy does not unbind a second time.
        mContext.unbindService(mServiceConnection);
        mServiceBound = false;
    }

}
