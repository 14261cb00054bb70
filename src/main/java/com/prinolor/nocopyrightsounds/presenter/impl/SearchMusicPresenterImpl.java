/*
 * Runs a paged track search and shows the results in the view's list. Row taps become playback
 * events, and the option pane acts on one chosen track. refreshData stores the keyword, resets
 * mOffset to 0, clears the adapter and asks for the first page. The scroll listener installed by
 * initView asks for the next page, starting at mOffset, once the last row is on screen. Both reply
 * handlers compare the keyword and offset they were sent with against the current ones to drop
 * stale pages, then move mOffset forward by the tracks received. setView must run before initView
 * and refreshData, because both use mMusicWithOptionView without a null check.
 */
package com.prinolor.nocopyrightsounds.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.adapter.MusicRvAdapter;
import com.prinolor.nocopyrightsounds.dao.MusicService;
import com.prinolor.nocopyrightsounds.dao.SQLiteManager;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.entity.TrackSearchResult;
import com.prinolor.nocopyrightsounds.media.MediaPlayEvent;
import com.prinolor.nocopyrightsounds.presenter.SearchMusicPresenter;
import com.prinolor.nocopyrightsounds.scentity.ScTrack;
import com.prinolor.nocopyrightsounds.service.SCServiceV2;
import com.prinolor.nocopyrightsounds.service.SoundCloud;
import com.prinolor.nocopyrightsounds.util.AppConfig;
import com.prinolor.nocopyrightsounds.util.AppConst;
import com.prinolor.nocopyrightsounds.util.SoundCloudUtil;
import com.prinolor.nocopyrightsounds.view.MusicWithOptionView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One object serves as row listener for the adapter and click listener for the option pane, so
 * every user event on this screen arrives here.
 */
public class SearchMusicPresenterImpl implements SearchMusicPresenter, View.OnClickListener, MusicRvAdapter.MusicRowEventListener {

    private MusicWithOptionView mMusicWithOptionView;
    private MusicService musicService;
    private SCServiceV2 soundCloudV2;
    private MusicRvAdapter mMusicRvAdapter;
    private Activity mActivity;
    private Context mContext;
    /**
     * Starts empty, so an onRefresh before any search runs a search for the empty string.
     */
    private String mKeyword = "";
    /**
     * Allows only one next-page request in flight at a time; both callbacks of that request clear
     * it.
     */
    private boolean mIsLoading = false;
    /**
     * Number of tracks already shown for mKeyword, and so the start position of the next page
     * request.
     */
    private int mOffset = 0;
    private int mLimit = AppConfig.CONFIG_DEFAULT_SEARCH_SIZE;
    private int mVisibleItemCount;
    private int mTotalItemCount;
    private int mPastVisibleItems;
    private LinearLayoutManager mLayoutManager;
    private FirebaseRemoteConfig mRemoteConfig;
    /**
     * Track whose option pane is open; onClick acts on it, so onMoreClick must store it before the
     * pane is shown.
     */
    private Track mOptionTrack;

    public SearchMusicPresenterImpl(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
        mRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The adapter is built once and reused across searches; refreshData only replaces its
        // contents.
        mMusicRvAdapter = new MusicRvAdapter(mContext, mActivity, 1);
        mMusicRvAdapter.setRowListener(this);
        soundCloudV2 = SoundCloud.getServiceV2();
        // The application context is passed so the database manager does not hold on to this
        // screen's context.
        SQLiteManager sqLiteManager = SQLiteManager.getInstance(context.getApplicationContext());
        SQLiteDatabase db = sqLiteManager.getWritableDatabase();
        musicService = MusicService.getInstance(db);
    }

    @Override
    public void initView() {

        mMusicWithOptionView.hideOptionView();

        mLayoutManager = new LinearLayoutManager(mContext);
        mMusicWithOptionView.getRvMusic().setLayoutManager(mLayoutManager);
        mMusicWithOptionView.getRvMusic().setAdapter(mMusicRvAdapter);
        mMusicWithOptionView.getRvMusic().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolling can trigger paging; upward or horizontal moves (dy <= 0)
                // are ignored.
                if(dy > 0) {
                    mVisibleItemCount = mLayoutManager.getChildCount();
                    mTotalItemCount = mLayoutManager.getItemCount();
                    mPastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (!mIsLoading) {
                        // True once the last row is on screen: with 8 rows on screen, the first at
                        // position 32, and 40 items, 8 + 32 >= 40 loads more; at first position
                        // 30, 38 < 40 does not.
                        if ((mVisibleItemCount + mPastVisibleItems) >= mTotalItemCount) {
                            //load more
                            mIsLoading = true;
                            mMusicWithOptionView.showProgress();

                            // The page is kept only if it still follows the list shown: a new
                            // search or a refresh while it was out starts the list again.
                            final String keyword = mKeyword;
                            final int offset = mOffset;
                            // loading data from api.
                            soundCloudV2.searchTrack(mRemoteConfig.getString(AppConst.CONFIG_NEW_CLIENT_ID), mKeyword, mOffset
                                    , mLimit, new Callback<TrackSearchResult>() {
                                        @Override
                                        public void success(TrackSearchResult trackSearchResult, Response response) {
                                            if (keyword.equals(mKeyword) && offset == mOffset) {
                                                mMusicRvAdapter.appendData(trackSearchResult.getTracks());
                                                mMusicWithOptionView.hideProgress();
                                                // With 20 tracks shown and a page of 20, mOffset
                                                // becomes 40; an empty page leaves it unchanged, so
                                                // the next scroll asks for the same offset again.
                                                mOffset +=  trackSearchResult.getTracks().size();
                                            }
                                            // Cleared whether the page was kept or dropped, so a
                                            // dropped reply does not block later paging.
                                            mIsLoading = false;
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            // mOffset is untouched on failure, so the next
                                            // qualifying scroll retries the same page.
                                            mMusicWithOptionView.hideProgress();
                                            mIsLoading = false;
                                            SoundCloudUtil.onError(error, mActivity);
                                        }
                                    });
                        }
                    }
                }

            }
        });

    }

    @Override
    public void refreshData(String keyword) {
        this.mKeyword = keyword;
        // Resetting the offset here, before the request goes out, makes any page reply still in
        // flight fail its keyword/offset check.
        this.mOffset = 0;
        mMusicWithOptionView.showProgress();
        mMusicRvAdapter.refreshData(new ArrayList<Track>(), false);
        soundCloudV2.searchTrack(mRemoteConfig.getString(AppConst.CONFIG_NEW_CLIENT_ID), keyword, mOffset, mLimit, new Callback<TrackSearchResult>() {
            @Override
            public void success(TrackSearchResult trackSearchResult, Response response) {
                // Only the first reply to the latest search fills the list: a reply to an earlier
                // keyword, or a second one to the same, would show or count stale tracks.
                if (!keyword.equals(mKeyword) || mOffset != 0) {
                    return;
                }
                mMusicRvAdapter.refreshData(trackSearchResult.getTracks(), true);
                mMusicWithOptionView.hideProgress();
                // mOffset moves from 0 to the page size, e.g. 20, which also makes any later
                // duplicate first-page reply fail the check above.
                mOffset +=  trackSearchResult.getTracks().size();
            }

            @Override
            public void failure(RetrofitError error) {
                // The list stays cleared on failure; onRefresh runs the same keyword again from
                // offset 0.
                mMusicWithOptionView.hideProgress();
                SoundCloudUtil.onError(error, mActivity);
            }
        });
    }

    @Override
    public void onRowClick(int position, Track track) {
        // Posts a single-track list on the default EventBus with event type 2; onAddClick differs
        // only in using type 1.
        addFirstPlaying(track);
    }

    @Override
    public void onAddClick(int position, Track track) {
        addNowPlaying(track);
        Toast toast = Toast.makeText(mContext, R.string.msg_added_now_playing, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onMoreClick(int position, Track track) {
        mOptionTrack = track;
        mMusicWithOptionView.showOptionView(track);
    }

    @Override
    public void onRefresh() {
        // Runs the current keyword again from offset 0, replacing the whole list.
        refreshData(mKeyword);
    }

    @Override
    public void setView(MusicWithOptionView view) {
        this.mMusicWithOptionView = view;

        // The option pane listeners are bound here, so the pane's clicks only reach onClick after
        // setView.
        setOptionViewEventListener(view.getOptionViewPane());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viewAddPlaying: {
                break;
            }
            case R.id.viewAddFavorite: {
                mMusicWithOptionView.hideOptionView();
                ScTrack scTrack = ScTrack.fromTrack(mOptionTrack);
                // The confirmation toast is shown only when addFavoriteTrack returns true;
                // otherwise the pane just closes.
                if (musicService.addFavoriteTrack(scTrack)) {
                    Toast.makeText(mContext, R.string.msg_added_favorite, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.viewAddPlaylist: {
                mMusicWithOptionView.hideOptionView();
                // The playlist dialog receives mOptionTrack, the track whose pane was opened.
                MusicRvAdapter.showAdd2PlaylistDialog(mContext, mOptionTrack);
                break;
            }
            case R.id.viewShare: {
                mMusicWithOptionView.hideOptionView();
                break;
            }
        }
    }

    private void addFirstPlaying(Track track) {
        // A one-element list, because MediaPlayEvent carries a track list.
        List<Track> tracks = new ArrayList<Track>(1);
        tracks.add(track);
        MediaPlayEvent event = new MediaPlayEvent(2, tracks);
        EventBus.getDefault().post(event);
    }

    private void addNowPlaying(Track track) {
        List<Track> tracks = new ArrayList<Track>(1);
        tracks.add(track);
        MediaPlayEvent event = new MediaPlayEvent(1, tracks);
        EventBus.getDefault().post(event);
    }

    /**
     * set event listener to Option View items.
     */
    private void setOptionViewEventListener(View view) {
        View viewAddPlaying = view.findViewById(R.id.viewAddPlaying);
        View viewAddFavorite = view.findViewById(R.id.viewAddFavorite);
        View viewAddPlaylist = view.findViewById(R.id.viewAddPlaylist);
        View viewShare = view.findViewById(R.id.viewShare);

        // Each item is bound only if the pane's layout contains it, so a layout missing some of
        // these ids does not throw.
        if (null != viewAddPlaying) viewAddPlaying.setOnClickListener(this);
        if (null != viewAddFavorite) viewAddFavorite.setOnClickListener(this);
        if (null != viewAddPlaylist) viewAddPlaylist.setOnClickListener(this);
        if (null != viewShare) viewShare.setOnClickListener(this);
    }


    @Override
    public boolean onBackPressed() {
        // Returns true only when the back press was used to close the option pane; false lets the
        // caller handle it.
        boolean isBack = false;

        // check if show option view
        if (mMusicWithOptionView.isShowingOptionView()) {
            mMusicWithOptionView.hideOptionView();
            isBack = true;
        }

        return isBack;
    }
}
