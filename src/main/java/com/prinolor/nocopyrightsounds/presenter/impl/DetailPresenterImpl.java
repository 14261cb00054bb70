/*
 * Drives the music detail screen: a pager holding the queue list, the now-playing cover and
 * comments, plus transport buttons, a seek bar and a sleep-timer dialog. setView wires the views
 * and listeners, then binds to MediaPlayerService. Once the binder arrives, the queue and current
 * track are painted, polling on handlers until each page view reports itself initialized. User
 * actions go out as MediaControlEvent or MediaPlayEvent posts on the default EventBus rather than
 * as direct service calls. Playback changes come back as MediaServiceEvent on the main thread and
 * toggle the cover animation, seek-bar polling and queue highlight, while mPlayer is read directly
 * for state, position, shuffle and repeat, so those paths assume the connection has completed.
 */
package com.prinolor.nocopyrightsounds.presenter.impl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.adapter.DetailViewPagerAdapter;
import com.prinolor.nocopyrightsounds.adapter.MusicRvAdapter;
import com.prinolor.nocopyrightsounds.dao.MusicService;
import com.prinolor.nocopyrightsounds.dao.SQLiteManager;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.fragment.CommentFragment;
import com.prinolor.nocopyrightsounds.media.LocalBinder;
import com.prinolor.nocopyrightsounds.media.MediaControlEvent;
import com.prinolor.nocopyrightsounds.media.MediaPlayEvent;
import com.prinolor.nocopyrightsounds.media.MediaPlayerService;
import com.prinolor.nocopyrightsounds.media.MediaServiceEvent;
import com.prinolor.nocopyrightsounds.presenter.BottomPlayerPresenter;
import com.prinolor.nocopyrightsounds.presenter.DetailPresenter;
import com.prinolor.nocopyrightsounds.scentity.ScTrack;
import com.prinolor.nocopyrightsounds.util.AppConst;
import com.prinolor.nocopyrightsounds.util.LuzUtil;
import com.prinolor.nocopyrightsounds.view.BottomPlayerView;
import com.prinolor.nocopyrightsounds.view.CenterPlayerView;
import com.prinolor.nocopyrightsounds.view.DetailView;
import com.prinolor.nocopyrightsounds.view.LeftPlayerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the queue adapter's row listener and as the click listener for every transport
 * control, the center page and the queue option pane.
 */
public class DetailPresenterImpl implements DetailPresenter,
                                            MusicRvAdapter.MusicRowEventListener,
                                            View.OnClickListener,
                                            BottomPlayerPresenter {

    //Service
    private MediaPlayerService mPlayer;
    /**
     * True only between onServiceConnected and onServiceDisconnected; setView checks it, so once
     * connected a repeated setView does not bind again.
     */
    private boolean mServiceBound = false;
    //Views
    private DetailViewPagerAdapter mDetailViewPagerAdapter;
    /**
     * These are taken from the pager adapter in setView, so they are the same instances the pager
     * shows; setView must run before any display method or event handler touches them.
     */
    private LeftPlayerView mLeftView;
    private CenterPlayerView mCenterView;
    private CommentFragment mRightFragment;
    private DetailView mDetailView;
    private MusicRvAdapter mMusicRvAdapter;
    // The queue row whose option pane is open (set by onMoreClick).
    private Track mOptionTrack;
    //Context
    private Context mContext;
    private Activity mActivity;
    //Database
    private MusicService musicService;
    //Thread handler and runner

    private final Handler hDisplayLeft = new Handler();
    /**
     * No-argument Handlers bind to the Looper of the thread that constructs the presenter, so the
     * runnables below run there; onDestroy removes all three so none fires after the screen is
     * gone.
     */
    private final Handler hDisplayCenter = new Handler();

    /**
     * Retries every 200 ms until the left page reports its view initialized, then fills the queue
     * once and stops reposting; onServiceConnected first schedules it 300 ms after the connection.
     */
    private final Runnable rDisplayLeft = new Runnable() {
        @Override
        public void run() {
            if(mLeftView.isViewInitialized()) {
                displayLeftInfo();
            }
            else {
                hDisplayLeft.postDelayed(rDisplayLeft, 200);
            }
        }
    };
    /**
     * Same polling as the left runnable, but paints the current track on the center page; mPlayer
     * is already set when onServiceConnected first posts this.
     */
    private final Runnable rDisplayCenter = new Runnable() {
        @Override
        public void run() {
            if(mCenterView.isViewInitialized()) {
                displayTrackInfo(mPlayer.getCurrentTrack());
            }
            else {
                hDisplayCenter.postDelayed(rDisplayCenter, 200);
            }
        }
    };
    private final Handler seekBarHandler = new Handler();
    /**
     * Refreshes the seek bar and elapsed-time label from the service position in milliseconds,
     * reposting itself every 100 ms only while the state is STATE_PLAYING, so pausing or stopping
     * ends the loop by itself.
     */
    private final Runnable rSeekBar = new Runnable() {
        @Override
        public void run() {
            int curPos = mPlayer.getCurrentPlayPosition();
            // Integer division drops the sub-second part: 65400 ms becomes 65 seconds.
            int sec = curPos / 1000;
            mDetailView.setSeekBarProgress(curPos);
            String h = LuzUtil.getHour(sec);
            String m = LuzUtil.getMin(sec);
            String s = LuzUtil.getSecond(sec);
            String start;
            // The hour part is shown only when the hour string is not "0"; otherwise the label has
            // just minutes and seconds.
            if(!"0".equals(h)) {
                start = String.format("%s:%s:%s", h, m, s);
            } else {
                start = String.format("%s:%s", m, s);
            }
            mDetailView.setPlayStart(start);
            // Keep updating while playing
            if (mPlayer.getState() == MediaPlayerService.STATE_PLAYING)
                seekBarHandler.postDelayed(rSeekBar, 100);
        }
    };

    /**
     * Constructor
     */
    public DetailPresenterImpl(Context context, Activity activity)  {
        mContext = context;
        mActivity = activity;

        // Uses the application context for the SQLiteManager singleton; the MusicService built on
        // the writable database backs the favorite actions in onClick.
        SQLiteDatabase db = SQLiteManager.getInstance(mContext.getApplicationContext()).getWritableDatabase();
        musicService = MusicService.getInstance(db);
    }

    @Override
    public void setView(DetailView detailView) {
        mDetailView = detailView;
        mDetailViewPagerAdapter = new DetailViewPagerAdapter(detailView.getViewFragmentManager(), mContext);

        // Create adapter for left music list
        mMusicRvAdapter = new MusicRvAdapter(mContext, mActivity, true);
        mMusicRvAdapter.setRowListener(this);

        // Page views are read only after the adapter exists, because the adapter is what creates
        // and hands them out.
        mLeftView = mDetailViewPagerAdapter.getLeftPlayerView();
        mCenterView = mDetailViewPagerAdapter.getCenterPlayerView();
        mRightFragment = mDetailViewPagerAdapter.getCommentFragment();

        // Set up details view pager
        mDetailView.getViewPager().setOffscreenPageLimit(3);
        // An offscreen limit of 3 keeps pages up to three positions from the current one alive, so
        // the queue and comment pages keep their state while the user swipes; position 1 is the
        // starting page.
        mDetailView.getViewPager().setAdapter(mDetailViewPagerAdapter);
        mDetailView.getViewPager().setCurrentItem(1);

        mDetailView.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                mDetailView.displayPageIndicator(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        // Setup controller listener
        mDetailView.getViewPlayPause().setOnClickListener(this);
        mDetailView.getViewPrev().setOnClickListener(this);
        mDetailView.getViewNext().setOnClickListener(this);
        mDetailView.getViewShuffle().setOnClickListener(this);
        mDetailView.getViewRepeat().setOnClickListener(this);

        mCenterView.setOnClickListener(this);

        // The queue rows' option pane
        View pane = mDetailView.getOptionViewPane();
        // These three option views act on mOptionTrack, the queue row chosen in onMoreClick, not
        // on the playing track.
        pane.findViewById(R.id.viewAddFavorite).setOnClickListener(this);
        pane.findViewById(R.id.viewAddPlaylist).setOnClickListener(this);
        pane.findViewById(R.id.viewShare).setOnClickListener(this);

        // Bind service
        if(!mServiceBound) {
            Intent playerIntent = new Intent(mContext, MediaPlayerService.class);
            // Binding is asynchronous: mPlayer stays null until onServiceConnected runs, and
            // BIND_AUTO_CREATE starts the service if it is not already running.
            mContext.bindService(playerIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onClick(View view) {
        // viewOption1, viewOption2 and viewOption4 act on the track that is playing, while the
        // viewAddFavorite, viewAddPlaylist and viewShare cases act on the queue row last opened
        // through onMoreClick.
        switch (view.getId()) {
            case R.id.layoutPlayPause:
                onClickPlayPauseButton();
                break;
            case R.id.layoutPrev:
                onClickPrevButton();
                break;
            case R.id.layoutNext:
                onClickNextButton();
                break;
            case R.id.layoutShuffle:
                onClickShuffleButton();
                break;
            case R.id.layoutRepeat:
                onClickRepeatButton();
                break;
            case R.id.viewOption1: {
                // Add to favorite
                ScTrack scTrack = ScTrack.fromTrack(mPlayer.getCurrentTrack());
                // The toast appears only when addFavoriteTrack returns true; a false result is
                // silent.
                if (musicService.addFavoriteTrack(scTrack)) {
                    Toast.makeText(mContext, R.string.msg_added_favorite, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.viewOption2: {
                // Add to playlist
                MusicRvAdapter.showAdd2PlaylistDialog(mContext, mPlayer.getCurrentTrack());
                break;
            }
            case R.id.viewOption4:
                // Download
                Toast.makeText(mContext, R.string.msg_cannot_download, Toast.LENGTH_SHORT).show();
                break;
            // The queue row's pane acts on that row's track, as the track lists' panes do.
            case R.id.viewAddFavorite:
                mDetailView.hideOptionView();
                // Each pane case closes the pane first; mOptionTrack is whatever row was opened
                // last.
                if (musicService.addFavoriteTrack(ScTrack.fromTrack(mOptionTrack))) {
                    Toast.makeText(mContext, R.string.msg_added_favorite, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.viewAddPlaylist:
                mDetailView.hideOptionView();
                MusicRvAdapter.showAdd2PlaylistDialog(mContext, mOptionTrack);
                break;
            case R.id.viewShare:
                mDetailView.hideOptionView();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaMessageEvent(MediaServiceEvent event) {
        switch (event.getAction()) {
            case MediaServiceEvent.ACTION_START:
                mDetailView.showBottomPlayerState(MediaPlayerService.STATE_PLAYING);
                mCenterView.startAnimation();
                seekBarHandler.postDelayed(rSeekBar, 100);
                mMusicRvAdapter.setPlaying(true);
                break;
            case MediaServiceEvent.ACTION_STOP:
                mDetailView.showBottomPlayerState(MediaPlayerService.STATE_STOP);
                mCenterView.stopAnimation();
                seekBarHandler.removeCallbacks(rSeekBar);
                mMusicRvAdapter.setPlaying(false);
                break;
            case MediaServiceEvent.ACTION_PAUSE:
                mDetailView.showBottomPlayerState(MediaPlayerService.STATE_PAUSING);
                mCenterView.stopAnimation();
                seekBarHandler.removeCallbacks(rSeekBar);
                mMusicRvAdapter.setPlaying(false);
                break;
            case MediaServiceEvent.ACTION_BUFFER:
                mDetailView.showBottomPlayerState(MediaPlayerService.STATE_BUFFERING);
                mCenterView.stopAnimation();
                mMusicRvAdapter.setPlaying(false);
                break;
            case MediaServiceEvent.ACTION_CHANGE_TRACK:
                // Track changed
                displayTrackInfo(event.getTrack());
                mMusicRvAdapter.setPlayingTrack(event.getTrack());
                mDetailView.showBottomPlayerInfo(event.getTrack());
                mCenterView.stopAnimation();
                seekBarHandler.removeCallbacks(rSeekBar);
                mMusicRvAdapter.setPlaying(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMoreClick(int position, Track track) {
        // Remembered so the pane's cases in onClick know which row they act on.
        mOptionTrack = track;
        mDetailView.showOptionView(track);
    }

    @Override
    public void onAddClick(int position, Track track) {
        // The track goes into a one-element list for MediaPlayEvent, and the row is removed from
        // the queue adapter straight after posting, without waiting for any reply.
        List<Track> tracks = new ArrayList<>(1);
        tracks.add(track);
        MediaPlayEvent event = new MediaPlayEvent(3, tracks);
        EventBus.getDefault().post(event);
        mMusicRvAdapter.removeData(track);
    }

    @Override
    public void onRowClick(int position, Track track) {
        // If another song is selected
        if ((mPlayer == null) || (mPlayer.getCurrentTrack() == null) || (!track.getId().equals(mPlayer.getCurrentTrack().getId()))) {
            MediaControlEvent event = new MediaControlEvent(MediaControlEvent.ACTION_CHANGE);
            event.setTrackId(track.getId());
            EventBus.getDefault().post(event);
            // The highlight and track info update at once; the ACTION_CHANGE_TRACK handler
            // repaints the same views when that event arrives.
            mMusicRvAdapter.setPlayingTrack(track);
            displayTrackInfo(track);
        }
    }

    @Override
    public void displayTrackInfo(Track track) {
        // Called from the service connection, the center poll, row clicks and track-change events.
        // It reads mPlayer for shuffle, repeat and play state, so it needs the service connected,
        // and it passes track to the views and comment fragment even when it is null.
        mDetailView.displayTrackInfo(track);
        mCenterView.displayTrackInfo(track);

        // With artwork, the cover animation waits for Glide to finish, whether the load succeeded
        // or failed, and starts only if playing; without artwork it starts whatever the play
        // state.
        if((track != null) && !LuzUtil.isNullOrEmpty(track.getArtworkURL500())) {
            Glide.with(mContext)
                    .load(track.getArtworkURL500())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (mPlayer.getState() == MediaPlayerService.STATE_PLAYING) {
                                mCenterView.startAnimation();
                            }
                            // Returning false lets Glide carry on with its default handling, so
                            // the image still lands in the cover view and failures still reach the
                            // target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (mPlayer.getState() == MediaPlayerService.STATE_PLAYING) {
                                mCenterView.startAnimation();
                            }
                            return false;
                        }
                    })
                    .apply(RequestOptions.fitCenterTransform())
                    .into(mCenterView.getImageCover());
        } else {
            mCenterView.startAnimation();
        }

        // Shuffle and repeat icons are redrawn from the service's values, so they match after
        // binding or a track change.
        if (mPlayer.getShuffle() == MediaPlayerService.SHUFFLE_ON) {
            mDetailView.getImageShuffle().setImageResource(R.drawable.ic_shuffle_violet);
        } else {
            mDetailView.getImageShuffle().setImageResource(R.drawable.ic_shuffle_white);
        }

        mRightFragment.refreshComment(track);

        // An unrecognized repeat value leaves the icon as it was.
        switch (mPlayer.getRepeatMode()) {
            case MediaPlayerService.REPEAT_OFF:
                mDetailView.getImageRepeat().setImageResource(R.drawable.ic_repeat_white);
                break;
            case MediaPlayerService.REPEAT_ONE:
                mDetailView.getImageRepeat().setImageResource(R.drawable.ic_repeat_one_new);
                break;
            case MediaPlayerService.REPEAT_ALL:
                mDetailView.getImageRepeat().setImageResource(R.drawable.ic_repeat_all);
                break;
            default:
                break;
        }
    }
    /**
     * The layout manager and adapter are set again on each call. Without a connected service it
     * does nothing, and a row is highlighted only when the service has a current track.
     */
    private void displayLeftInfo() {
        if (mPlayer != null) {
            // Display playlist
            mLeftView.getRvMusic().setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            mLeftView.getRvMusic().setAdapter(mMusicRvAdapter);
            mMusicRvAdapter.refreshData(mPlayer.getAllTracks(),true);
            Track track = mPlayer.getCurrentTrack();
            if (track != null) {
                mMusicRvAdapter.setPlayingTrack(track);
            }
        }
    }

    @Override
    public void onClickPlayPauseButton() {
        // Play/pause, next and previous only post control events; the bottom-player icons change
        // later, in onMediaMessageEvent.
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

    private void onClickShuffleButton() {
        // The icon is set to the state after the toggle, before the event is posted: OFF shows
        // violet, anything else white. displayTrackInfo later redraws it from the service's actual
        // value.
        int shuffleMode = mPlayer.getShuffle();
        if (shuffleMode == MediaPlayerService.SHUFFLE_OFF) {
            mDetailView.getImageShuffle().setImageResource(R.drawable.ic_shuffle_violet);
        } else {
            mDetailView.getImageShuffle().setImageResource(R.drawable.ic_shuffle_white);
        }
        MediaControlEvent event = new MediaControlEvent(MediaControlEvent.ACTION_SHUFFLE);
        EventBus.getDefault().post(event);
    }

    private void onClickRepeatButton() {
        // Show the icon of the mode that follows the current one
        switch (mPlayer.getRepeatMode()) {
            case MediaPlayerService.REPEAT_OFF:
                mDetailView.getImageRepeat().setImageResource(R.drawable.ic_repeat_all);
                break;
            case MediaPlayerService.REPEAT_ONE:
                mDetailView.getImageRepeat().setImageResource(R.drawable.ic_repeat_white);
                break;
            case MediaPlayerService.REPEAT_ALL:
                mDetailView.getImageRepeat().setImageResource(R.drawable.ic_repeat_one_new);
                break;
            default:
                break;
        }
        MediaControlEvent event = new MediaControlEvent(MediaControlEvent.ACTION_REPEAT);
        EventBus.getDefault().post(event);
    }

    ///// From common bottom player functions /////
    @Override
    public void setBottomPlayerView(BottomPlayerView view) {

    }

    @Override
    public void showPlayingTrack() {

    }

    //// Service connection /////
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Each page is painted now if its view is ready; otherwise a polling runnable paints
            // it after 300 ms and then retries every 200 ms.
            LocalBinder binder = (LocalBinder) service;
            mPlayer = binder.getService();
            mServiceBound = true;
            // Get track info whenever view is ready
            if(mLeftView.isViewInitialized()) {
                displayLeftInfo();
            }
            else {
                hDisplayLeft.postDelayed(rDisplayLeft, 300);
            }

            if(mCenterView.isViewInitialized()) {
                displayTrackInfo(mPlayer.getCurrentTrack());
            }
            else {
                hDisplayCenter.postDelayed(rDisplayCenter, 300);
            }

            // Syncs the bottom player, the seek-bar loop and the queue's playing flag with the
            // state the service is in at bind time.
            mDetailView.showBottomPlayerState(mPlayer.getState());

            if (mPlayer.getState() == MediaPlayerService.STATE_PLAYING) {
                seekBarHandler.postDelayed(rSeekBar, 100);
                mMusicRvAdapter.setPlaying(true);
            } else {
                mMusicRvAdapter.setPlaying(false);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; mPlayer keeps its last reference.
            mServiceBound = false;
        }
    };

    /**
     * Unbind service
     */
    @Override
    public void unbindService() {
        // Pairs with the bindService in setView; an explicit unbind does not trigger
        // onServiceDisconnected, so mServiceBound keeps its value.
        mContext.unbindService(mServiceConnection);
    }

    @Override
    public void onDestroy() {
        // Cancels all pending polls and seek-bar updates so none touches views or mPlayer later;
        // the service is not unbound here.
        hDisplayCenter.removeCallbacks(rDisplayCenter);
        hDisplayLeft.removeCallbacks(rDisplayLeft);
        seekBarHandler.removeCallbacks(rSeekBar);
    }

    /**
     * Show timer dialog
     */
    @Override
    public void showTimerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.sleeptimer_dialog, null);
        final TextView txtTimer = layout.findViewById(R.id.txtTimer);
        SeekBar seekBar = layout.findViewById(R.id.seekBarTimer);

        // Default 15 minutes
        seekBar.setMax(AppConst.TIMER_PROGRESS);
        // The label starts at the literal 15 while the bar starts at AppConst.TIMER_DEFAULT; the
        // label follows the bar only after the first progress change.
        seekBar.setProgress(AppConst.TIMER_DEFAULT);
        final String msg = mContext.getResources().getString(R.string.msg_sleep_timer);
        txtTimer.setText(String.format(msg, String.valueOf(15)));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is offset by TIMER_START, so the bar's range from 0 to TIMER_PROGRESS
                // maps to minutes from TIMER_START to TIMER_START plus TIMER_PROGRESS; if
                // TIMER_START were 5, progress 10 would read 15.
                int time = progress + AppConst.TIMER_START;
                txtTimer.setText(String.format(msg, String.valueOf(time)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The timer is posted each time the user lets go of the bar, so the last release
                // wins; setting progress in code posts nothing.
                MediaControlEvent event = new MediaControlEvent(MediaControlEvent.ACTION_TIMER);
                event.setTimerMinute(seekBar.getProgress() + AppConst.TIMER_START);
                EventBus.getDefault().post(event);
            }
        });

        builder.setTitle(R.string.title_sleep_timer);
        builder.setView(layout);
        // OK and Cancel both only dismiss; neither sends nor withdraws a timer, since posting
        // already happened when the bar was released.
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Displaying dialog
        AlertDialog alert = builder.create();
        alert.show();
    }
}
