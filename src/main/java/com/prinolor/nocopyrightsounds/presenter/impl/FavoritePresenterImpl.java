/*
 * Runs the favorites screen. It loads favorite tracks from the local database on a background
 * thread into a RecyclerView adapter, reacts to row, option-pane and bottom-player clicks, and
 * mirrors playback in the bottom player. The constructor binds to MediaPlayerService so the
 * current track and state can be read once the connection arrives, and onDestroy must be called to
 * undo that bind. Playback commands leave as MediaControlEvent and MediaPlayEvent posts on the
 * default EventBus. MediaServiceEvent comes back through a main-thread subscriber. The views must
 * be set before clicks or events arrive, because the handlers use them without null checks.
 */
package com.prinolor.nocopyrightsounds.presenter.impl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.activity.DetailActivity;
import com.prinolor.nocopyrightsounds.adapter.MusicRvAdapter;
import com.prinolor.nocopyrightsounds.dao.MusicService;
import com.prinolor.nocopyrightsounds.dao.SQLiteManager;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.media.LocalBinder;
import com.prinolor.nocopyrightsounds.media.MediaControlEvent;
import com.prinolor.nocopyrightsounds.media.MediaPlayEvent;
import com.prinolor.nocopyrightsounds.media.MediaPlayerService;
import com.prinolor.nocopyrightsounds.media.MediaServiceEvent;
import com.prinolor.nocopyrightsounds.presenter.BottomPlayerPresenter;
import com.prinolor.nocopyrightsounds.presenter.FavoritePresenter;
import com.prinolor.nocopyrightsounds.presenter.MusicWithOptionPresenter;
import com.prinolor.nocopyrightsounds.util.IntentConst;
import com.prinolor.nocopyrightsounds.view.BottomPlayerView;
import com.prinolor.nocopyrightsounds.view.MusicWithOptionView;
import com.prinolor.nocopyrightsounds.view.TrackFavoriteView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavoritePresenterImpl implements FavoritePresenter, BottomPlayerPresenter, MusicRvAdapter.MusicRowEventListener, View.OnClickListener {
    private Context mContext;
    private Activity mActivity;
    private MusicRvAdapter musicRvAdapter;
    private TrackFavoriteView trackFavoriteView;
    private MusicWithOptionView musicWithOptionView;
    private MusicWithOptionPresenter musicWithOptionPresenter;
    /**
     * Track whose option pane onMoreClick opened. The option handlers in onClick act on it, and a
     * successful removal resets it to null.
     */
    private Track mOptionTrack;
    private BottomPlayerView bottomPlayerView;
    /**
     * Stays null until onServiceConnected. It is not cleared on disconnect, so it may then refer
     * to a service that is no longer bound.
     */
    private MediaPlayerService mPlayer;
    /**
     * Set true in onServiceConnected and false in onServiceDisconnected.
     */
    private boolean mServiceBound = false;
    private MusicService musicService;

    public FavoritePresenterImpl(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
        // The database comes from a singleton built on the application context, so this presenter
        // does not tie it to the Activity's lifetime.
        SQLiteDatabase db = SQLiteManager.getInstance(context.getApplicationContext()).getWritableDatabase();
        musicService = MusicService.getInstance(db);
        musicWithOptionPresenter = new MusicWithOptionPresenterImpl(mContext, mActivity);

        // At this point no connection can have arrived yet and the field is still false, so the
        // bind always happens here.
        if (!mServiceBound) {
            Intent playerIntent = new Intent(mContext, MediaPlayerService.class);
            mContext.bindService(playerIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void setTrackFavoriteView(TrackFavoriteView trackFavoriteView) {
        this.trackFavoriteView = trackFavoriteView;
        // The adapter is only created here, so loadFavoriteTrack and the removal handler in
        // onClick need this method to have run first.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        musicRvAdapter = new MusicRvAdapter(mContext, mActivity);
        musicRvAdapter.setFavorite(true);
        trackFavoriteView.initRvTrackFavorite(musicRvAdapter, layoutManager);
        musicRvAdapter.setRowListener(this);
        // Loading starts only after the adapter is attached to the view and its row listener is
        // set.
        loadFavoriteTrack();
    }

    @Override
    public void loadFavoriteTrack() {
        // A new task is made on each call and runs on the shared pool, not the serial executor. If
        // calls overlap, whichever onPostExecute runs last sets the list.
        new LoadTrackAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void setMusicWithOptionView(MusicWithOptionView musicWithOptionView) {
        this.musicWithOptionView = musicWithOptionView;
        // Every track listed here is already a favorite, so the shared "add favorite" entry is
        // relabelled and re-iconed as removal.
        musicWithOptionView.setOptionFavoriteText(mContext.getResources().getString(R.string.lbl_menu_remove_favorite));
        musicWithOptionView.setOptionFavoriteImage(R.drawable.ic_favorite_grey);

        View view = musicWithOptionView.getOptionViewPane();
        View viewAddFavorite = view.findViewById(R.id.viewAddFavorite);
        View viewAddPlaylist = view.findViewById(R.id.viewAddPlaylist);
        View viewShare = view.findViewById(R.id.viewShare);
        // The pane may lack any of these views; a missing one simply gets no handler, and no crash
        // follows.
        if(viewAddFavorite != null) {
            viewAddFavorite.setOnClickListener(this);
        }
        if(viewAddPlaylist != null) {
            viewAddPlaylist.setOnClickListener(this);
        }
        if(viewShare != null) {
            viewShare.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves both the bottom player and the option pane, and the clicked view's
        // ID picks the action.
        switch (v.getId()){
            case R.id.layoutPlayer:
                Intent intent = new Intent(mContext, DetailActivity.class);
                // mPlayer is only assigned in onServiceConnected; before that no track is passed.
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
                // In the favorites list this option removes the track from favorites
                musicWithOptionView.hideOptionView();
                // The row leaves the adapter only if the database reports the removal succeeded.
                // On failure the list and mOptionTrack stay as they were.
                if (musicService.removeFavoriteTrack(mOptionTrack.getId())) {
                    musicRvAdapter.removeData(mOptionTrack);
                    mOptionTrack = null;
                }
                break;
            case R.id.viewAddPlaylist:
                musicWithOptionView.hideOptionView();
                // Uses the same mOptionTrack that onMoreClick stored, which must have been set
                // before the pane was opened.
                MusicRvAdapter.showAdd2PlaylistDialog(mContext, mOptionTrack);
                break;
            case R.id.viewShare:
                // Share only closes the pane; nothing else is done with the track.
                musicWithOptionView.hideOptionView();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the bindService calls of the constructor, this one's and the one
        // musicWithOptionPresenter made.
        mContext.unbindService(mServiceConnection);
        musicWithOptionPresenter.onDestroy();
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast assumes the bound service returns a LocalBinder, which is what
            // MediaPlayerService's binder is expected to be.
            LocalBinder binder = (LocalBinder) service;
            mPlayer = binder.getService();
            mServiceBound = true;
            // The bottom player is filled only when setBottomPlayerView has already run and
            // something is loaded. Otherwise it waits for the next MediaServiceEvent.
            if (bottomPlayerView != null && mPlayer.getCurrentTrack() != null) {
                bottomPlayerView.showBottomPlayerInfo(mPlayer.getCurrentTrack());
                bottomPlayerView.showBottomPlayerState(mPlayer.getState());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mServiceBound = false;
        }
    };

    @Override
    public void setBottomPlayerView(BottomPlayerView bottomPlayerView) {
        this.bottomPlayerView = bottomPlayerView;
        View layoutPlayer = bottomPlayerView.getLayoutPlayer();
        // These lookups are not null-checked, so the player layout must contain all three
        // controls.
        View viewPlayPause = layoutPlayer.findViewById(R.id.playerPlayPause);
        View viewNext = layoutPlayer.findViewById(R.id.playerNext);
        View viewPrev = layoutPlayer.findViewById(R.id.playerPrev);
        viewPlayPause.setOnClickListener(this);
        viewNext.setOnClickListener(this);
        viewPrev.setOnClickListener(this);
        layoutPlayer.setOnClickListener(this);
    }

    @Override
    public void onMoreClick(int position, Track track) {
        // Remembered for the option handlers in onClick, which run after the pane is shown.
        mOptionTrack = track;
        musicWithOptionView.showOptionView(track);
    }

    @Override
    public void onRowClick(int position, Track track) {
        // A row tap and the add button differ only in the code passed to MediaPlayEvent and in the
        // toast; see addFirstPlaying and addNowPlaying.
        addFirstPlaying(track);
    }

    @Override
    public void onAddClick(int position, Track track) {
        addNowPlaying(track);
    }

    @Override
    public void onClickPrevButton() {
        MediaControlEvent event = new MediaControlEvent(MediaControlEvent.ACTION_BACK);
        EventBus.getDefault().post(event);
    }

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
    public void showPlayingTrack(){

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaMessageEvent(MediaServiceEvent event){
        // State actions map one-to-one onto MediaPlayerService state constants. A track change
        // updates only the title info, and other actions are ignored.
        switch(event.getAction()){
            case MediaServiceEvent.ACTION_START:
                bottomPlayerView.showBottomPlayerState(MediaPlayerService.STATE_PLAYING);
                break;
            case MediaServiceEvent.ACTION_STOP:
                bottomPlayerView.showBottomPlayerState(MediaPlayerService.STATE_STOP);
                break;
            case MediaServiceEvent.ACTION_PAUSE:
                bottomPlayerView.showBottomPlayerState(MediaPlayerService.STATE_PAUSING);
                break;
            case MediaServiceEvent.ACTION_BUFFER:
                bottomPlayerView.showBottomPlayerState(MediaPlayerService.STATE_BUFFERING);
                break;
            case MediaServiceEvent.ACTION_CHANGE_TRACK:
                bottomPlayerView.showBottomPlayerInfo(event.getTrack());
                break;
        }
    }

    private class LoadTrackAsyncTask extends AsyncTask<Void, Void, List<Track>> {

        @Override
        protected List<Track> doInBackground(Void... params) {
            // Runs off the main thread; the database read must not block the UI.
            return musicService.getFavoriteTrack(0, 100);
        }

        @Override
        protected void onPostExecute(List<Track> tracks) {
            musicRvAdapter.refreshData(tracks, true);

            // An empty result shows the empty message, and any tracks hide it, e.g. size 0 gives
            // true and size 3 gives false.
            trackFavoriteView.showEmptyMessage(tracks.size() <= 0);
        }
    }

    private void addFirstPlaying(Track track){
        List<Track> tracks = new ArrayList<>(1);
        tracks.add(track);
        // Wraps the single track in a one-element list and posts it with code 2. addNowPlaying
        // posts code 1, and the receiver decides how each code is handled.
        MediaPlayEvent event = new MediaPlayEvent(2, tracks);
        EventBus.getDefault().post(event);
    }

    private void addNowPlaying(Track track){
        List<Track> tracks = new ArrayList<>(1);
        tracks.add(track);
        MediaPlayEvent event = new MediaPlayEvent(1, tracks);
        EventBus.getDefault().post(event);

        // Only this path gives feedback, a short toast centred on screen, since the track is
        // queued rather than started visibly.
        Toast t = Toast.makeText(mContext, R.string.msg_added_now_playing, Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }
}
