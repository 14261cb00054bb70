/*
 * Binds to MediaPlayerService as soon as it is built, then keeps the bottom player view in step
 * with playback in three ways: a snapshot of the current track and state when the binding connects
 * or showPlayingTrack is called, and EventBus play and service events for later changes. Button
 * clicks never call the service directly; they post MediaControlEvent actions on the default
 * EventBus. setBottomPlayerView should run before any event arrives, and unbindService must be
 * called once when the owner is done to release the binding.
 */
package com.prinolor.nocopyrightsounds.presenter.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.activity.DetailActivity;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.media.LocalBinder;
import com.prinolor.nocopyrightsounds.media.MediaControlEvent;
import com.prinolor.nocopyrightsounds.media.MediaPlayEvent;
import com.prinolor.nocopyrightsounds.media.MediaPlayerService;
import com.prinolor.nocopyrightsounds.media.MediaServiceEvent;
import com.prinolor.nocopyrightsounds.presenter.BottomPlayerPresenter;
import com.prinolor.nocopyrightsounds.util.IntentConst;
import com.prinolor.nocopyrightsounds.view.BottomPlayerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

public class SearchPresenterImpl implements BottomPlayerPresenter, View.OnClickListener {
    private String TAG = getClass().getSimpleName();

    private Context mContext;

    private boolean mServiceBound = false;

    private BottomPlayerView mBottomPlayerView;

    private MediaPlayerService mPlayer;

    //Binding this Client to the AudioPlayer Service
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast straight to LocalBinder, so this only works for a service in the
            // same process that returns that binder type.
            LocalBinder binder = (LocalBinder) service;
            mPlayer = binder.getService();
            mServiceBound = true;
            // The service may have no track yet, in which case the view keeps whatever it shows
            // and waits for later events.
            Track curTrack = mPlayer.getCurrentTrack();
            if (curTrack != null && mBottomPlayerView != null) {
                mBottomPlayerView.showBottomPlayerInfo(curTrack);
                mBottomPlayerView.showBottomPlayerState(mPlayer.getState());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mServiceBound = false;
        }
    };

    public SearchPresenterImpl(Context context) {
        mContext = context;

        // The flag is always false at construction, so every new presenter issues its own bind
        // request.
        if (!mServiceBound) {
            Intent playerIntent = new Intent(mContext, MediaPlayerService.class);
            mContext.bindService(playerIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void setBottomPlayerView(BottomPlayerView bottomPlayerView) {
        mBottomPlayerView = bottomPlayerView;

        // The whole layout and its three child buttons share this presenter as listener, and
        // onClick tells them apart by view id.
        View layoutPlayer = mBottomPlayerView.getLayoutPlayer();
        View playerPlayPauseView = layoutPlayer.findViewById(R.id.playerPlayPause);
        View playerNextView = layoutPlayer.findViewById(R.id.playerNext);
        View playerPrevView = layoutPlayer.findViewById(R.id.playerPrev);

        layoutPlayer.setOnClickListener(this);
        playerPlayPauseView.setOnClickListener(this);
        playerNextView.setOnClickListener(this);
        playerPrevView.setOnClickListener(this);
    }

    //on Playing Music event
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaPlayEvent(MediaPlayEvent mediaPlayEvent) {
        // Only mode 0 is handled; it dereferences the view without a null check, so the view must
        // already be set.
        switch (mediaPlayEvent.getMode()) {
            case 0: {
                List<Track> trackList = mediaPlayEvent.getTracks();
                // Assumes the event carries at least one track; an empty list throws here.
                Track track = trackList.get(0);

                mBottomPlayerView.showBottomPlayerInfo(track);
                // Shows buffering until the service reports ACTION_START.
                mBottomPlayerView.showBottomPlayerState(MediaPlayerService.STATE_BUFFERING);
                break;
            }
            default:
                break;
        }
    }

    //on Receiving message event from service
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
            // A track change updates only the title and artist info; the play state arrives
            // through its own actions.
            case MediaServiceEvent.ACTION_CHANGE_TRACK: {
                Track track = mediaServiceEvent.getTrack();
                if (mBottomPlayerView != null) {
                    mBottomPlayerView.showBottomPlayerInfo(track);
                }
            }
            // This break belongs to the ACTION_CHANGE_TRACK case, after its block.
            break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playerPrev:
                onClickPrevButton();
                break;
            case R.id.playerPlayPause:
                onClickPlayPauseButton();
                break;
            case R.id.playerNext:
                onClickNextButton();
                break;
            // This reads the current track from mPlayer, which is set only after the service
            // connection arrives; before that no track is passed.
            case R.id.layoutPlayer:
                Intent intent = new Intent(mContext, DetailActivity.class);
                intent.putExtra(IntentConst.INTENT_PARAM_TRACK, mPlayer == null ? null : mPlayer.getCurrentTrack());
                mContext.startActivity(intent);
                break;
        }
    }

    @Override
    public void showPlayingTrack() {
        // Before the service connects there is nothing to show, so this returns quietly.
        if (mPlayer == null) {
            return;
        }
        Track curTrack = mPlayer.getCurrentTrack();
        if (curTrack != null) {
            mBottomPlayerView.showBottomPlayerInfo(curTrack);
            mBottomPlayerView.showBottomPlayerState(mPlayer.getState());
        }
    }

    @Override
    public void onClickPlayPauseButton() {
        // The presenter does not call mPlayer here; whichever subscriber handles MediaControlEvent
        // performs the action.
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

    public void unbindService() {
        // Android throws IllegalArgumentException if this connection is not currently bound, for
        // example on a second call.
        mContext.unbindService(mServiceConnection);
    }
}
