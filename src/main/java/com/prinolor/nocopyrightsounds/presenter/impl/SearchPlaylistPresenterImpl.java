/*
 * Runs a paged playlist search and shows the results in the view's list. setView installs this
 * object as the list's scroll listener, the swipe-to-refresh listener and the option pane's click
 * listener. refreshData resets the keyword and offset and loads the first page. onScrolled asks
 * for further pages from mOffset when the last row is on screen, and both handlers drop replies
 * that no longer match the current keyword and offset. A row tap opens the playlist detail screen.
 * The option pane either posts the playlist's tracks for playback or copies the playlist and its
 * tracks into the local database on a background thread. setView must run before refreshData or
 * any scrolling, since both use the view and layout manager it sets.
 */
package com.prinolor.nocopyrightsounds.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.activity.PlaylistDetailActivity2;
import com.prinolor.nocopyrightsounds.adapter.PlaylistRvAdapter;
import com.prinolor.nocopyrightsounds.dao.MusicService;
import com.prinolor.nocopyrightsounds.dao.SQLiteManager;
import com.prinolor.nocopyrightsounds.entity.Playlist;
import com.prinolor.nocopyrightsounds.entity.PlaylistSearchResult;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.media.MediaPlayEvent;
import com.prinolor.nocopyrightsounds.presenter.SearchPlaylistPresenter;
import com.prinolor.nocopyrightsounds.scentity.ScPlaylist;
import com.prinolor.nocopyrightsounds.scentity.ScTrack;
import com.prinolor.nocopyrightsounds.service.SCServiceV2;
import com.prinolor.nocopyrightsounds.service.SoundCloud;
import com.prinolor.nocopyrightsounds.util.AppConfig;
import com.prinolor.nocopyrightsounds.util.AppConst;
import com.prinolor.nocopyrightsounds.util.IntentConst;
import com.prinolor.nocopyrightsounds.util.SoundCloudUtil;
import com.prinolor.nocopyrightsounds.view.PlaylistWithOptionView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Extending OnScrollListener lets setView register this presenter itself on the list, so the
 * paging state below belongs to that one list.
 */
public class SearchPlaylistPresenterImpl extends RecyclerView.OnScrollListener implements SearchPlaylistPresenter,
        PlaylistRvAdapter.OnPlaylistRowListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private PlaylistWithOptionView mPlaylistWithOptionView;
    private PlaylistRvAdapter mPlaylistRvAdapter;
    private String mKeyword = "";
    /**
     * Allows one next-page request at a time; both callbacks of that request clear it.
     */
    private boolean mIsLoading = false;
    /**
     * Number of playlists already shown for mKeyword, and so the start position of the next page
     * request.
     */
    private int mOffset = 0;
    private int mLimit = AppConfig.CONFIG_DEFAULT_SEARCH_SIZE;
    private int mVisibleItemCount;
    private int mTotalItemCount;
    private int mPastVisibleItems;
    private LinearLayoutManager mLayoutManager;
    private Context mContext;
    private Activity mActivity;
    private SCServiceV2 soundCloudV2;
    private FirebaseRemoteConfig mRemoteConfig;
    /**
     * Playlist whose option pane is open; the play and save actions in onClick read it.
     */
    private Playlist mOptionPlaylist;
    private MusicService musicService;

    public SearchPlaylistPresenterImpl(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
        mRemoteConfig = FirebaseRemoteConfig.getInstance();
        soundCloudV2 = SoundCloud.getServiceV2();
        mPlaylistRvAdapter = new PlaylistRvAdapter(mContext);
        mPlaylistRvAdapter.setOnPlaylistRowListener(this);
        SQLiteManager sqLiteManager = SQLiteManager.getInstance(mContext);
        SQLiteDatabase db = sqLiteManager.getWritableDatabase();
        musicService = MusicService.getInstance(db);
    }


    // interface methods.
    @Override
    public void refreshData(String keyword) {
        this.mKeyword = keyword;
        // Reset before the request goes out, so any page reply still in flight fails its
        // keyword/offset check.
        this.mOffset = 0;
        mPlaylistWithOptionView.showProgress();
        mPlaylistRvAdapter.refreshData(new ArrayList<Playlist>(), true); // The first time, delete
        // items;


        soundCloudV2.searchPlaylist(mRemoteConfig.getString(AppConst.CONFIG_NEW_CLIENT_ID), keyword, mOffset, mLimit, new Callback<PlaylistSearchResult>() {
            @Override
            public void success(PlaylistSearchResult playlistSearchResult, Response response) {
                // Only the first reply to the latest search fills the list, as in the track search.
                if (!keyword.equals(mKeyword) || mOffset != 0) {
                    return;
                }
                mPlaylistRvAdapter.refreshData(playlistSearchResult.getPlaylists(), true);
                mPlaylistWithOptionView.hideProgress();
                // mOffset goes from 0 to the number of playlists received, e.g. 20, so a duplicate
                // first-page reply is then ignored.
                mOffset +=  playlistSearchResult.getPlaylists().size();
            }

            @Override
            public void failure(RetrofitError error) {
                // mOffset stays 0 on failure; a swipe refresh retries the same keyword.
                mPlaylistWithOptionView.hideProgress();
                SoundCloudUtil.onError(error, mActivity);
            }
        });
    }

    @Override
    public void onRowClick(Playlist playlist) {
        // go to playlist detail view.
        Intent intent = new Intent(mContext, PlaylistDetailActivity2.class);
        // The playlist is passed whole as an extra, with type 0, to the detail activity started
        // from mContext.
        intent.putExtra(IntentConst.INTENT_PARAM_PLAYLIST, playlist);
        intent.putExtra(IntentConst.INTENT_PARAM_TYPE, 0);
        mContext.startActivity(intent);
    }

    @Override
    public void onMoreClick(Playlist playlist) {
        mOptionPlaylist = playlist;
        // Before setView there is no view, so the playlist is only stored and no pane opens.
        if (null != mPlaylistWithOptionView) {
            mPlaylistWithOptionView.showOptionView(playlist);
        }

    }

    @Override
    public void setView(PlaylistWithOptionView playlistWithOptionView) {
        this.mPlaylistWithOptionView = playlistWithOptionView;

        // adapter
        mLayoutManager = new LinearLayoutManager(mContext);
        mPlaylistWithOptionView.getRvPlaylist().setLayoutManager(mLayoutManager);
        mPlaylistWithOptionView.getRvPlaylist().setAdapter(mPlaylistRvAdapter);
        mPlaylistWithOptionView.getRvPlaylist().addOnScrollListener(this);

        // refresh
        mPlaylistWithOptionView.getSwipeRefreshLayout().setOnRefreshListener(this);

        // Add event to option view.
        View viewPlay = mPlaylistWithOptionView.getOptionView().findViewById(R.id.viewAddPlaying);
        View viewAddPlaylist = mPlaylistWithOptionView.getOptionView().findViewById(R.id.viewAddPlaylist);
        View viewShare = mPlaylistWithOptionView.getOptionView().findViewById(R.id.viewShare);

        viewPlay.setOnClickListener(this);
        viewAddPlaylist.setOnClickListener(this);
        viewShare.setOnClickListener(this);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        recyclerView.onScrollStateChanged(newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Only downward scrolling can trigger paging.
        if(dy > 0) {
            mVisibleItemCount = mLayoutManager.getChildCount();
            mTotalItemCount = mLayoutManager.getItemCount();
            mPastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

            if (!mIsLoading) {
                // Loads once the last row is on screen: 5 rows on screen from position 15 with 20
                // items gives 20 >= 20 and loads; from position 10 it gives 15 < 20 and does not.
                if ((mVisibleItemCount + mPastVisibleItems) >= mTotalItemCount) {
                    //load more
                    mIsLoading = true;
                    mPlaylistWithOptionView.showProgress();

                    // The page is kept only if it still follows the list shown, as in the track
                    // search.
                    final String keyword = mKeyword;
                    final int offset = mOffset;
                    // loading data from api.
                    soundCloudV2.searchPlaylist(mRemoteConfig.getString(AppConst.CONFIG_NEW_CLIENT_ID), mKeyword, mOffset, mLimit, new Callback<PlaylistSearchResult>() {
                        @Override
                        public void success(PlaylistSearchResult playlistSearchResult, Response response) {
                            if (keyword.equals(mKeyword) && offset == mOffset) {
                                mPlaylistRvAdapter.appendData(playlistSearchResult.getPlaylists());
                                mPlaylistWithOptionView.hideProgress();
                                // Adds the page size, e.g. 20 shown plus 20 received gives 40; an
                                // empty page leaves mOffset unchanged, so the next scroll asks for
                                // the same offset again.
                                mOffset +=  playlistSearchResult.getPlaylists().size();
                            }
                            // Cleared even when the page was dropped, so a stale reply does not
                            // block later paging.
                            mIsLoading = false;
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            mPlaylistWithOptionView.hideProgress();
                            // mOffset is untouched, so the next qualifying scroll retries the same
                            // page.
                            mIsLoading = false;
                            SoundCloudUtil.onError(error, mActivity);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viewAddPlaying: {
                mPlaylistWithOptionView.hideOptionView();
                playAllTracksOfPlaylist();
                break;
            }
            case R.id.viewAddPlaylist: {
                mPlaylistWithOptionView.hideOptionView();
                // The database work runs on the shared thread pool rather than the main thread;
                // mOptionPlaylist arrives as params[0] in doInBackground.
                new SaveOnlinePlaylistAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mOptionPlaylist);
                break;
            }
            case R.id.viewShare: {
                mPlaylistWithOptionView.hideOptionView();
                break;
            }
        }
    }


    /**
     * remove items refresh data
     */
    @Override
    public void onRefresh() {
        // Called by the swipe-refresh layout; runs the current keyword again from offset 0.
        refreshData(mKeyword);
    }



    /**
     * Creates a local playlist row from the online playlist's title and artwork, stamped with the
     * current time, then copies every track into it. If createPlaylist returns a negative id, no
     * tracks are added and the method still returns normally.
     */
    private void saveOnlinePlaylist(Playlist playlist) {
        ScPlaylist scPlaylist = new ScPlaylist();
        scPlaylist.setArtworkURL(playlist.getArtworkURL());
        // The duration is left unset (stored as 0): addTrackToPlaylist adds each track's.
        scPlaylist.setTitle(playlist.getTitle());
        scPlaylist.setCreatedAt(System.currentTimeMillis());
        scPlaylist.setPlaylistType(0);
        long newPlaylistId = musicService.createPlaylist(0, scPlaylist);
        if (newPlaylistId >= 0) {
            for (Track track : playlist.getTracks()) { // add track from select playlist.
                ScTrack scTrack = new ScTrack();
                scTrack.setTrackType(0);
                scTrack.setArtworkUrl(track.getArtworkURL());
                // A track with no mini user is stored with empty user name and id instead of
                // failing.
                scTrack.setUserName(track.getMiniUser() == null ? "" : track.getMiniUser().getUserName());
                scTrack.setUserId(track.getMiniUser() == null ? "" : track.getMiniUser().getId());
                scTrack.setTitle(track.getTitle());
                scTrack.setTrackId(track.getId());
                scTrack.setDuration(track.getDuration());
                // Each insert goes through the same music service, so the tracks are stored in the
                // playlist's list order.
                musicService.addTrackToPlaylist(newPlaylistId, scTrack);
            }
        }
    }

    /**
     * Any exception thrown while saving is caught and printed, and the task returns false;
     * onPostExecute then shows no toast.
     */
    private class SaveOnlinePlaylistAsyncTask extends AsyncTask<Playlist, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Playlist... params) {
            try {
                saveOnlinePlaylist(params[0]);
            } catch(Exception ex) {
                ex.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The toast is shown on the main thread once the save has succeeded.
            if (result) {
                Toast.makeText(mContext, R.string.msg_added_playlist, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void playAllTracksOfPlaylist() {
        // Posts the option playlist's own track list on the default EventBus with event type 0, so
        // all its tracks go to playback in one event.
        MediaPlayEvent event = new MediaPlayEvent(0, mOptionPlaylist.getTracks());
        EventBus.getDefault().post(event);
    }

}
