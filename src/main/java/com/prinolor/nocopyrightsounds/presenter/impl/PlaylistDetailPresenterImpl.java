/*
 * Drives a playlist detail screen. It pages a playlist's tracks into a RecyclerView, turns row and
 * option-pane taps into playback requests or database changes, and mirrors player state in a
 * bottom player bar. Playback requests go out as MediaPlayEvent and MediaControlEvent posts on the
 * default EventBus, and MediaServiceEvent messages come back through onMediaMessageEvent. The
 * bound MediaPlayerService is read only to fill in the current track and state. Call setView
 * before loadPlaylistInfo, and loadPlaylistInfo before any scroll can trigger paging, since both
 * scroll listeners read mPlaylist; unbindService releases the binding taken in the constructor.
 */
package com.prinolor.nocopyrightsounds.presenter.impl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.activity.DetailActivity;
import com.prinolor.nocopyrightsounds.adapter.MusicRvAdapter;
import com.prinolor.nocopyrightsounds.dao.MusicService;
import com.prinolor.nocopyrightsounds.dao.SQLiteManager;
import com.prinolor.nocopyrightsounds.entity.Playlist;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.media.LocalBinder;
import com.prinolor.nocopyrightsounds.media.MediaControlEvent;
import com.prinolor.nocopyrightsounds.media.MediaPlayEvent;
import com.prinolor.nocopyrightsounds.media.MediaPlayerService;
import com.prinolor.nocopyrightsounds.media.MediaServiceEvent;
import com.prinolor.nocopyrightsounds.presenter.BottomPlayerPresenter;
import com.prinolor.nocopyrightsounds.presenter.PlaylistDetailPresenter;
import com.prinolor.nocopyrightsounds.scentity.ScTrack;
import com.prinolor.nocopyrightsounds.util.AppConfig;
import com.prinolor.nocopyrightsounds.util.IntentConst;
import com.prinolor.nocopyrightsounds.view.BottomPlayerView;
import com.prinolor.nocopyrightsounds.view.PlaylistDetailView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One object serves as presenter for both the detail view and the bottom player, as the adapter's
 * row listener, and as the single click listener for every button it wires, so onClick dispatches
 * by view id.
 */
public class PlaylistDetailPresenterImpl implements PlaylistDetailPresenter, BottomPlayerPresenter, MusicRvAdapter.MusicRowEventListener, View.OnClickListener{

    private final String TAG = getClass().getSimpleName();

    /**
     * Set only when the service connection reports in, so it is null until then, and every reader
     * in this class checks it.
     */
    private MediaPlayerService mPlayer;

    private PlaylistDetailView mPlaylistDetailView;

    private BottomPlayerView mBottomPlayerView;

    private Context mContext;

    private Activity mActivity;

    /**
     * When true, the option pane's playlist button removes the track from this playlist instead of
     * offering to add it to another.
     */
    private boolean isSavedPlaylist = false;

    private MusicService musicService;

    private MusicRvAdapter mMusicRvAdapter;

    private LinearLayoutManager mLayoutManager;

    /**
     * Both scroll listeners check and set this flag before paging.
     */
    private boolean mIsLoading = false;

    /**
     * Number of playlist tracks already handed to the adapter; the next page starts at this index
     * into getTracks().
     */
    private int mOffset = 0;

    /**
     * Total collapse distance of the app bar, read once on the first offset change; -1 means it
     * has not been measured yet.
     */
    private int mScrollRange = -1;

    private int mLimit = AppConfig.CONFIG_DEFAULT_PLAYLIST_TRACK;

    private int mPastVisibleItems;

    private int mVisibleItemCount;

    private int mTotalItemCount;

    private Playlist mPlaylist;

    /**
     * Track whose option pane was opened by onMoreClick; the pane's buttons act on it.
     */
    private Track mOptionTrack;

    /**
     * True between onServiceConnected and either a disconnect or unbindService.
     */
    private boolean mServiceBound = false;

    private ServiceConnection mServiceConnection = new ServiceConnection(){

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LocalBinder binder = (LocalBinder) iBinder;
            mPlayer = binder.getService();
            mServiceBound = true;
            // The bottom bar may not be set yet when binding finishes; if it is, and the service
            // has a track, the bar is filled right away.
            if (mBottomPlayerView != null && mPlayer.getCurrentTrack() != null) {
                mBottomPlayerView.showBottomPlayerInfo(mPlayer.getCurrentTrack());
                mBottomPlayerView.showBottomPlayerState(mPlayer.getState());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mServiceBound = false;
        }
    };

    public PlaylistDetailPresenterImpl(Context context, Activity activity){
        mContext = context;
        mActivity = activity;
        mMusicRvAdapter = new MusicRvAdapter(context, activity);
        mMusicRvAdapter.setRowListener(this);
        SQLiteManager sqLiteManager = SQLiteManager.getInstance(context.getApplicationContext());
        // Database access goes through shared singletons built on the application context, so this
        // presenter does not own the database.
        musicService = MusicService.getInstance(sqLiteManager.getWritableDatabase());
        if (!mServiceBound) {
            Intent playerIntent = new Intent(mContext, MediaPlayerService.class);
            // Binding starts at construction and auto-creates the service; the result arrives
            // later in onServiceConnected, and unbindService must be called to release it.
            mContext.bindService(playerIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void loadPlaylistInfo(Playlist playlist) {
        this.mPlaylist = playlist;
        mPlaylistDetailView.displayPlaylistCover(playlist);
        List<Track> tracks;
        // The first page holds at most mLimit tracks; if the limit were 20, a 45-track playlist
        // would show tracks 0 to 19, while a 12-track one shows all 12.
        if (playlist.getTracks().size() <= mLimit) {
            tracks = playlist.getTracks();
        } else {
            tracks = playlist.getTracks().subList(0, mLimit);
        }
        // mOffset must equal the number of tracks the adapter now holds, because both scroll
        // listeners continue paging from this index.
        mOffset = tracks.size();
        mMusicRvAdapter.refreshData(tracks, true);
    }

    @Override
    public void setView(PlaylistDetailView playlistDetailView) {
        this.mPlaylistDetailView = playlistDetailView;
        mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        playlistDetailView.getRvMusic().setLayoutManager(mLayoutManager);
        // Turns off the list's own nested scrolling so it scrolls together with the enclosing
        // NestedScrollView.
        playlistDetailView.getRvMusic().setNestedScrollingEnabled(false);
        playlistDetailView.getRvMusic().setAdapter(mMusicRvAdapter);
        playlistDetailView.getRvMusic().addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end of the list, so upward moves skip the
                // check.
                if (dy > 0) {
                    mVisibleItemCount = mLayoutManager.getChildCount();
                    mTotalItemCount = mLayoutManager.getItemCount();
                    mPastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                    Log.d(TAG, mVisibleItemCount + ", " + mTotalItemCount + ", " + mPastVisibleItems);
                    if (!mIsLoading) {
                        // Fires when the last visible child reaches the end of the loaded items;
                        // for example, 5 visible children starting at position 15 of 20 loaded
                        // items gives 20 >= 20.
                        if (mVisibleItemCount + mPastVisibleItems >= mTotalItemCount) {
                            //Pagination loading here
                            int remainTrack = mPlaylist.getTrackCount() - mOffset;
                            if (remainTrack > 0) {
                                mIsLoading = true;
                                // The page is the limit or whatever is left, whichever is smaller;
                                // with a limit of 20, 45 tracks and mOffset 40, remainTrack is 5,
                                // so 5 tracks are appended, mOffset becomes 45, and later scrolls
                                // find nothing left.
                                int loadCount = mLimit < remainTrack ? mLimit : remainTrack;
                                // Relies on getTrackCount() not exceeding the size of getTracks(),
                                // because the subList bounds are derived from it.
                                List<Track> nextTracks = mPlaylist.getTracks().subList(mOffset, mOffset + loadCount);
                                mMusicRvAdapter.appendData(nextTracks);
                                mOffset += loadCount;
                                mIsLoading = false;
                            }
                        }
                    }
                }
            }
        });
        setOptionViewEventListener(playlistDetailView.getOptionViewPane());
        playlistDetailView.getAppBarLayout().addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener(){
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (mScrollRange == -1) {
                    mScrollRange = appBarLayout.getTotalScrollRange();
                }

                int offset = Math.abs(verticalOffset);
                // verticalOffset runs from 0 down to minus the scroll range, so the absolute value
                // is compared; the playlist title shows only when the bar is fully collapsed.
                if (mScrollRange == offset) {
                    // Covers an offset change that arrives before loadPlaylistInfo has set the
                    // playlist.
                    String title = mPlaylist == null ? "" : mPlaylist.getTitle();
                    playlistDetailView.displayActionBarTitle(title);
                }
                else {
                    // Any partial or full expansion replaces the title with a blank space.
                    playlistDetailView.displayActionBarTitle(" ");
                }
            }
        });

        // onClick handles this tap under the playlist header id and plays all loaded tracks.
        playlistDetailView.getHeaderView().setOnClickListener(this);
        playlistDetailView.getScrollView().setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // canScrollVertically with direction 1 is false once the scroll view is at its
                // bottom, and that is where the next page loads; this repeats the RecyclerView
                // listener's paging and shares its offset and flag.
                if (!ViewCompat.canScrollVertically(v, 1)) {
                    if (!mIsLoading) {
                        //Scroll view Pagination loading here
                        //Load track here
                        int remainTrack = mPlaylist.getTrackCount() - mOffset;
                        if (remainTrack > 0) {
                            mIsLoading = true;
                            int loadCount = mLimit < remainTrack ? mLimit : remainTrack;
                            List<Track> nextTracks = mPlaylist.getTracks().subList(mOffset, mOffset + loadCount);
                            mMusicRvAdapter.appendData(nextTracks);
                            mOffset += loadCount;
                            mIsLoading = false;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRowClick(int position, Track track) {
        // Shows the tapped track as buffering at once, before the service reports back through
        // onMediaMessageEvent.
        if (mBottomPlayerView != null) {
            mBottomPlayerView.showBottomPlayerInfo(track);
            mBottomPlayerView.showBottomPlayerState(MediaPlayerService.STATE_BUFFERING);
        }
        addFirstPlaying(track);
    }

    @Override
    public void onAddClick(int position, Track track) {
        // Posts the track with a different event code from the one row taps use, then confirms
        // with a centred toast.
        addNowPlaying(track);
        Toast toast = Toast.makeText(mContext, R.string.msg_added_now_playing, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onMoreClick(int position, Track track) {
        mOptionTrack = track;
        mPlaylistDetailView.showOptionView(track);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaMessageEvent(MediaServiceEvent mediaServiceEvent) {
        switch (mediaServiceEvent.getAction()) {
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
                    mBottomPlayerView.showBottomPlayerInfo(mediaServiceEvent.getTrack());
                }
                break;
        }
    }

    @Override
    public void onClickPlayPauseButton() {
        // These buttons only post requests; the bar itself changes only when the service answers
        // with a MediaServiceEvent.
        MediaControlEvent mediaControlEvent = new MediaControlEvent(MediaControlEvent.ACTION_PLAYPAUSE);
        EventBus.getDefault().post(mediaControlEvent);
    }

    @Override
    public void onClickNextButton() {
        MediaControlEvent mediaControlEvent = new MediaControlEvent(MediaControlEvent.ACTION_NEXT);
        EventBus.getDefault().post(mediaControlEvent);
    }

    @Override
    public void onClickPrevButton() {
        MediaControlEvent mediaControlEvent = new MediaControlEvent(MediaControlEvent.ACTION_BACK);
        EventBus.getDefault().post(mediaControlEvent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.playerPlayPause:
                onClickPlayPauseButton();
                break;

            case R.id.playerNext:
                onClickNextButton();
                break;

            case R.id.playerPrev:
                onClickPrevButton();
                break;

            case R.id.viewAddPlaying:
                mPlaylistDetailView.hideOptionView();
                // Queues the track whose pane is open, as the row's add button does.
                onAddClick(0, mOptionTrack);
                break;

            case R.id.viewAddPlaylist:
                mPlaylistDetailView.hideOptionView();
                // In a saved playlist this option removes the track from the playlist, matching
                // the menu swap done in setBottomPlayerView.
                if (isSavedPlaylist) {
                    showRemoveTrackFromPlaylist(mContext, mPlaylist.getLocalId(), mOptionTrack);
                } else {
                    MusicRvAdapter.showAdd2PlaylistDialog(mContext, mOptionTrack);
                }
                break;

            case R.id.viewAddFavorite:
                mPlaylistDetailView.hideOptionView();
                ScTrack scTrack = ScTrack.fromTrack(mOptionTrack);
                // The toast appears only when the service reports that the favorite was added.
                if (musicService.addFavoriteTrack(scTrack)) {
                    Toast.makeText(mContext, R.string.msg_added_favorite, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.viewShare:
                mPlaylistDetailView.hideOptionView();
                // Share only closes the pane.
                break;

            case R.id.layoutPlayer:
                Intent playerIntent = new Intent(mContext, DetailActivity.class);
                // Passes a null track extra when the service is not bound yet.
                playerIntent.putExtra(IntentConst.INTENT_PARAM_TRACK, mPlayer == null ? null : mPlayer.getCurrentTrack());
                mContext.startActivity(playerIntent);
                break;

            case R.id.layoutPlaylistHeader:
                playAllTracksOfPlaylist();
                break;

        }
    }

    private void playAllTracksOfPlaylist() {
        List<Track> tracks = new ArrayList<>();
        // Copies only the tracks the adapter holds, which are the pages loaded so far and not the
        // whole playlist; this new list is posted with start index 0.
        tracks.addAll(mMusicRvAdapter.getAllTracks());
        MediaPlayEvent mediaPlayEvent = new MediaPlayEvent(0, tracks);
        EventBus.getDefault().post(mediaPlayEvent);
    }

    @Override
    public void showPlayingTrack() {
        // Requires setBottomPlayerView to have run, since the bar is used without a null check
        // once a track is playing.
        if (mPlayer != null) {
           Track curTrack =  mPlayer.getCurrentTrack();
            if (curTrack != null) {
                mBottomPlayerView.showBottomPlayerInfo(curTrack);
                mBottomPlayerView.showBottomPlayerState(mPlayer.getState());
            }
        }
    }

    /**
     * Each option button is wired only if the pane layout contains it, and every click goes to
     * onClick.
     */
    private void setOptionViewEventListener(View view) {
        View viewAddPlaying = view.findViewById(R.id.viewAddPlaying);
        View viewAddFavorite = view.findViewById(R.id.viewAddFavorite);
        View viewAddPlaylist = view.findViewById(R.id.viewAddPlaylist);
        View viewShare = view.findViewById(R.id.viewShare);

        if (viewAddPlaying != null) {
            viewAddPlaying.setOnClickListener(this);
        }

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

    private void addFirstPlaying(Track track) {
        List<Track> singleTracks = new ArrayList<>(1);
        singleTracks.add(track);
        // Wraps the single track in a one-element list; code 2 differs from the 1 in addNowPlaying
        // and the 0 in playAllTracksOfPlaylist.
        MediaPlayEvent mediaPlayEvent = new MediaPlayEvent(2, singleTracks);
        EventBus.getDefault().post(mediaPlayEvent);
    }

    private void addNowPlaying(Track track) {
        List<Track> singleTracks = new ArrayList<>(1);
        singleTracks.add(track);
        MediaPlayEvent mediaPlayEvent = new MediaPlayEvent(1, singleTracks);
        EventBus.getDefault().post(mediaPlayEvent);
    }

    @Override
    public void setBottomPlayerView(BottomPlayerView view) {
        mBottomPlayerView = view;
        // setSavedPlaylist must be called before this for the remove option to appear, because the
        // flag is read here only once.
        if (isSavedPlaylist) {
            mBottomPlayerView.setMenuOption2(R.drawable.ic_remove_circle_outline_grey, R.string.popup_remove_from_playlist);
        }
        View layoutPlayer = view.getLayoutPlayer();
        // These three buttons must exist in the player layout, since they are used without null
        // checks.
        View viewPlayPause = layoutPlayer.findViewById(R.id.playerPlayPause);
        View viewNext = layoutPlayer.findViewById(R.id.playerNext);
        View viewPrev = layoutPlayer.findViewById(R.id.playerPrev);
        viewPlayPause.setOnClickListener(this);
        viewNext.setOnClickListener(this);
        viewPrev.setOnClickListener(this);
        // A tap anywhere else on the player layout opens DetailActivity with the current track.
        layoutPlayer.setOnClickListener(this);
    }

    @Override
    public void unbindService() {
        // Pairs with the bind made in the constructor; the platform throws if the same connection
        // is unbound twice.
        mContext.unbindService(mServiceConnection);
        mServiceBound = false;
    }

    @Override
    public void setSavedPlaylist(boolean savedPlaylist) {
        isSavedPlaylist = savedPlaylist;
    }

    /**
     * Removes the track only after the user confirms; the negative button just dismisses the
     * dialog.
     */
    private void showRemoveTrackFromPlaylist(Context context, final long playlistId, final Track track) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.popup_confirm_remove);
        builder.setMessage(R.string.popup_confirm_remove_content);
        builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The removal key is built only from type 0, the track id and the duration.
                ScTrack scTrack = new ScTrack();
                scTrack.setTrackType(0);
                scTrack.setTrackId(track.getId());
                scTrack.setDuration(track.getDuration());
                musicService.removeTrackFromPlaylist(playlistId, scTrack);
                // The database row is removed first, then the adapter drops the track so the list
                // matches.
                mMusicRvAdapter.removeData(track);
            }
        });

        builder.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
