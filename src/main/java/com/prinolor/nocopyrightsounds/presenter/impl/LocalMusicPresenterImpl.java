/*
 * Drives the on-device music list and the shared bottom player. The constructor binds to
 * MediaPlayerService; when the connection arrives, the player's current track and state fill the
 * bottom player if its view has been set by then. Local tracks load on a thread-pool AsyncTask
 * from LocalService, sorted by MediaStore title, and only once READ_EXTERNAL_STORAGE is granted; a
 * denied or pending request goes through the fragment and comes back in
 * onRequestPermissionsResult. Row and player clicks post MediaPlayEvent or MediaControlEvent on
 * EventBus, and MediaServiceEvent posts come back on the main thread to update the bottom player
 * once this object is registered with EventBus.
 */
package com.prinolor.nocopyrightsounds.presenter.impl;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.activity.DetailActivity;
import com.prinolor.nocopyrightsounds.adapter.MusicRvAdapter;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.media.LocalBinder;
import com.prinolor.nocopyrightsounds.media.MediaControlEvent;
import com.prinolor.nocopyrightsounds.media.MediaPlayEvent;
import com.prinolor.nocopyrightsounds.media.MediaPlayerService;
import com.prinolor.nocopyrightsounds.media.MediaServiceEvent;
import com.prinolor.nocopyrightsounds.presenter.BottomPlayerPresenter;
import com.prinolor.nocopyrightsounds.presenter.LocalMusicPresenter;
import com.prinolor.nocopyrightsounds.service.LocalService;
import com.prinolor.nocopyrightsounds.util.IntentConst;
import com.prinolor.nocopyrightsounds.view.BottomPlayerView;
import com.prinolor.nocopyrightsounds.view.LocalMusicView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocalMusicPresenterImpl implements LocalMusicPresenter,
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        MusicRvAdapter.MusicRowEventListener, BottomPlayerPresenter {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * for any other code are ignored.
     */
    private static final int PERMISSION_READ_STORAGE = 1;

    /**
     * Created in setLocalMusicView as a vertical, non-reversed list layout.
     */
    private LinearLayoutManager layoutManager;

    private Context mContext;
    private Activity mActivity;
    private Fragment mFragment;
    private LocalMusicView localMusicView;
    private BottomPlayerView bottomPlayerView;
    private LocalService localService;

    private MusicRvAdapter musicRvAdapter;

    /**
     * The adapter is set up for local tracks and reports row events back to this object.
     */
    public LocalMusicPresenterImpl(Context context, Activity activity, Fragment fragment) {
        this.mContext = context;
        this.mActivity = activity;
        this.mFragment = fragment;

        localService = LocalService.getInstance(mContext);
        musicRvAdapter = new MusicRvAdapter(mContext, mActivity, false);
        musicRvAdapter.setRowListener(this);
        musicRvAdapter.setLocal(true);

        // Field initializers run before the constructor body, so mServiceConnection already exists
        // and mServiceBound is false here even though both are declared near the end of the class.
        if(!mServiceBound) {
            Intent playerIntent = new Intent(mContext, MediaPlayerService.class);
            // BIND_AUTO_CREATE starts the service if it is not running; the binder arrives later
            // in onServiceConnected.
            mContext.bindService(playerIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void loadLocalMusic() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
            // Fragment.requestPermissions exists only from API 23; below that the permission is
            // granted at install, so with it missing there nothing is requested or loaded.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                mFragment.requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_READ_STORAGE);
            }
        } else {
            // Load music
            new LoadLocalMusicAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onAddClick(int position, Track track) {
        // Adding to now playing uses addNowPlaying, which posts with first argument 1, and
        // confirms with a toast centered on both axes.
        addNowPlaying(track);
        Toast toast = Toast.makeText(mContext, R.string.msg_added_now_playing, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    @Override
    public void onRowClick(int position, Track track) {
        List<Track> tracks = new ArrayList<>(1);
        tracks.add(track);
        // A row tap posts the single track with first argument 2, unlike the 1 used for add.
        MediaPlayEvent event = new MediaPlayEvent(2, tracks);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onMoreClick(int position, Track track) {

    }

    @Override
    public void onClickPlayPauseButton() {
        // Control events carry only an action constant; the event's receiver decides what it does.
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

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            // The bottom player's layout, play/pause, next and previous views all route to this
            // switch through setBottomPlayerView.
            case R.id.layoutPlayer:
                // Show detail
                Intent intent = new Intent(mContext, DetailActivity.class);
                // Sends a null track when the service has not connected yet.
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
        }
    }

    /**
     * Runs on the main thread and needs bottomPlayerView to be set already; actions not listed are
     * ignored, and a track change updates only the shown info, not the state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaMessageEvent(MediaServiceEvent event) {
        // Map the service action to the bottom player state
        switch (event.getAction())
        {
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode)
        {
            case PERMISSION_READ_STORAGE:
                // An empty result array, as happens when the request is cancelled, is treated like
                // a denial.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Permission granted, load data
                    new LoadLocalMusicAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toast.makeText(mContext, R.string.msg_no_permission, Toast.LENGTH_LONG).show();
                    // Stops the refresh spinner a swipe may have started, since no load will clear
                    // it.
                    localMusicView.getSwipeRefreshLayout().setRefreshing(false);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A swipe refresh repeats the full permission check before loading.
        loadLocalMusic();
    }

    @Override
    public void setBottomPlayerView(BottomPlayerView bottomPlayerView) {
        this.bottomPlayerView = bottomPlayerView;
        // The three controls are looked up inside the player layout, and they share one click
        // listener together with the layout itself.
        View layoutPlayer = bottomPlayerView.getLayoutPlayer();
        View viewPlayPause = layoutPlayer.findViewById(R.id.playerPlayPause);
        View viewNext = layoutPlayer.findViewById(R.id.playerNext);
        View viewPrev = layoutPlayer.findViewById(R.id.playerPrev);

        // On Click
        viewPlayPause.setOnClickListener(this);
        viewNext.setOnClickListener(this);
        viewPrev.setOnClickListener(this);
        layoutPlayer.setOnClickListener(this);
    }

    @Override
    public void setLocalMusicView(LocalMusicView localMusicView) {
        this.localMusicView = localMusicView;
        // Must be called before any load finishes, because both onPostExecute and the denial path
        // dereference localMusicView.
        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        localMusicView.getRvMusic().setLayoutManager(layoutManager);
        localMusicView.getRvMusic().setAdapter(musicRvAdapter);
        localMusicView.getSwipeRefreshLayout().setOnRefreshListener(this);
    }

    @Override
    public void showPlayingTrack() {
    }

    /**
     * Posts the single track with first argument 1; used only by onAddClick.
     */
    private void addNowPlaying(Track track) {
        List<Track> tracks = new ArrayList<>(1);
        tracks.add(track);
        MediaPlayEvent event = new MediaPlayEvent(1, tracks);
        EventBus.getDefault().post(event);
    }

    /**
     * An inner class, so it reads localService, musicRvAdapter and localMusicView from the
     * presenter.
     */
    private class LoadLocalMusicAsyncTask extends AsyncTask<Void, Void, List<Track>> {

        @Override
        protected List<Track> doInBackground(Void... params) {
            // Runs off the main thread and asks LocalService for every local track ordered by the
            // MediaStore title column.
            return localService.getAllLocalTrack(MediaStore.Audio.Media.TITLE);
        }

        @Override
        protected void onPostExecute(List<Track> tracks) {
            // Load to RecyclerView
            musicRvAdapter.refreshData(tracks, true);
            localMusicView.getSwipeRefreshLayout().setRefreshing(false);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the binding made in the constructor; each instance binds once, so it should
        // unbind once.
        mContext.unbindService(mServiceConnection);
    }

    /**
     * Set from the connection callbacks; mPlayer stays null until the first onServiceConnected.
     */
    private boolean mServiceBound = false;
    private MediaPlayerService mPlayer;
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // Assumes the service's onBind returns a LocalBinder; any other binder type would
            // throw ClassCastException here.
            LocalBinder binder = (LocalBinder) service;
            mPlayer = binder.getService();
            mServiceBound = true;

            // If the bottom view is not set yet or no track is current, nothing is shown here, and
            // the view is updated only by later service events.
            if(bottomPlayerView != null) {
                if (mPlayer.getCurrentTrack() != null) {
                    bottomPlayerView.showBottomPlayerInfo(mPlayer.getCurrentTrack());
                    bottomPlayerView.showBottomPlayerState(mPlayer.getState());
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; mPlayer keeps its last reference.
            mServiceBound = false;
        }
    };

}
