/*
 * Plays a queue of tracks, streamed by URL or read from the device's media store, inside an
 * Android service that is both started and bound. Queue changes arrive as MediaPlayEvent and
 * transport commands as MediaControlEvent over EventBus, or from onStartCommand. Results go out as
 * MediaServiceEvent for the UI, and as NotificationEvent, which this same service turns into the
 * media notification. Each track change resets the one MediaPlayer, sets a data source and
 * prepares it asynchronously; onPrepared then starts playback, and onCompletion picks the next
 * index from the repeat and shuffle modes. mTracks, mCurrentTrackIndex and mState are shared by
 * every handler, and notification buttons come back through PlayerReceiver as bus events.
 */
package com.prinolor.nocopyrightsounds.media;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.util.AppConst;
import com.prinolor.nocopyrightsounds.util.IntentConst;
import com.prinolor.nocopyrightsounds.util.SoundCloudUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens to its own player for prepare and completion, and to audio focus changes, which it only
 * logs.
 */
public class MediaPlayerService extends Service
        implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        AudioManager.OnAudioFocusChangeListener {

    private final String TAG = getClass().getSimpleName();

    /**
     * Returned from onBind; it holds this instance so bound clients reach the getters below.
     */
    private final IBinder iBinder = new LocalBinder(this);
    /**
     * Created once in onCreate and reused for every track through reset; released only in
     * onDestroy.
     */
    private MediaPlayer mMediaPlayer;

    /**
     * Set by requestAudioFocus on each start command; while it is null, removeAudioFocus has
     * nothing to give up and reports success.
     */
    private AudioManager mAudioManager;

    /**
     * Playback position in milliseconds, written only by pauseMedia and read only by resumeMedia.
     */
    private int mResumePosition;

    /**
     * Source of the client id appended to every stream URL.
     */
    private FirebaseRemoteConfig mRemoteConfig;

    /**
     * Repeat modes, cycled ALL to ONE to OFF and back to ALL by ACTION_REPEAT.
     */
    public static final int REPEAT_OFF = 0;
    public static final int REPEAT_ONE = 1;
    public static final int REPEAT_ALL = 2;

    /**
     * Shuffle is read only by onCompletion, so the next and back buttons still step through the
     * queue in order.
     */
    public static final int SHUFFLE_OFF = 0;
    public static final int SHUFFLE_ON = 1;

    /**
     * STOP after a reset or a failed prepare, BUFFERING while prepareAsync runs, PLAYING after
     * start, PAUSING after pause. The value also travels in NotificationEvent to choose the play
     * or pause button.
     */
    public static final int STATE_STOP = 0;
    public static final int STATE_BUFFERING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSING = 3;

    private int mState = STATE_STOP;
    /**
     * Starts in REPEAT_ALL, so the queue wraps at its end until the user cycles the mode.
     */
    private int mRepeat = REPEAT_ALL;
    private int mShuffle = SHUFFLE_OFF;

    private List<Track> mTracks = new ArrayList<>(10);
    /**
     * -1 means no current track; queue starts set it to 0, and removing the current track sets it
     * back to -1 through indexOf.
     */
    private int mCurrentTrackIndex = -1;

    /**
     * Built during construction on the main thread, so the sleep timer's pause runs there; all its
     * pending callbacks are dropped in onDestroy.
     */
    private final Handler mTimerHandler = new Handler();

    /**
     * One fixed id, so each show replaces the previous notification and a single cancel removes
     * it.
     */
    public static final int NOTIFICATION_ID = 11111;

    @Override
    public void onCreate() {
        super.onCreate();

        mRemoteConfig = FirebaseRemoteConfig.getInstance();

        initMediaPlayer();

        // Registers the three @Subscribe handlers; the matching unregister happens in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result;

        // Focus is requested on every start command; if it is refused, the service stops itself
        // before the intent is even read.
        if (!requestAudioFocus()) {
            mState = STATE_STOP;
            stopSelf();

            result = super.onStartCommand(intent, flags, startId);
        } else if (intent == null || intent.getSerializableExtra(IntentConst.INTENT_PARAM_TRACK) == null) {
            // A sticky restart brings no intent, and a start without a track has nothing to play.
            result = super.onStartCommand(intent, flags, startId);
        } else {
            // The mode uses the same codes as onMediaPlayEvent; when the extra is absent, 0
            // replaces the queue with this one track.
            int mode = intent.getIntExtra(IntentConst.INTENT_PARAM_PLAY_MODE, 0);
            Track track = (Track) intent.getSerializableExtra(IntentConst.INTENT_PARAM_TRACK);

            // If a track with the same id is already loaded and not stopped, the start is ignored
            // so playback does not restart from the beginning.
            if (mState != STATE_STOP) {
                Track curTrack = null;
                if (mCurrentTrackIndex >= 0 && mTracks.size() > mCurrentTrackIndex)
                    curTrack = mTracks.get(mCurrentTrackIndex);

                if (curTrack != null && track != null && curTrack.getId().equals(track.getId()))
                    return super.onStartCommand(intent, flags, startId);
            }

            // The single track is wrapped in a one-item list so it goes through the same queue
            // path as bus events.
            List<Track> tracks = new ArrayList<>(1);
            tracks.add(track);

            MediaPlayEvent event = new MediaPlayEvent(mode, tracks);
            // Called directly on the main thread, where the subscribers run too.
            onMediaPlayEvent(event);

            result = super.onStartCommand(intent, flags, startId);
        }

        return result;
    }

    /**
     * Called when MediaPlayer is ready
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        // Runs once prepareAsync completes, for the track the prepare methods just set up.
        playMedia();
    }

    /**
     * Called when media has completed
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // REPEAT_ONE is checked first, so it replays the same index even when shuffle is on.
        if (mRepeat == REPEAT_ONE) {
            playNextTrack(mCurrentTrackIndex);
        } else if (mShuffle == SHUFFLE_ON) {
            //pick another random track when there is more than one
            if (mTracks.size() > 1) {
                int rand;
                do {
                    // Math.random() times the size truncates to 0..size-1; for example, with size
                    // 3 and current index 1, a draw of 1 is thrown away and drawn again.
                    rand = (int) (Math.random() * mTracks.size());
                } while (rand == mCurrentTrackIndex);
                mCurrentTrackIndex = rand;
            }

            playNextTrack(mCurrentTrackIndex);
        } else if (mCurrentTrackIndex + 1 < mTracks.size()) {
            mCurrentTrackIndex++;
            playNextTrack(mCurrentTrackIndex);
        } else if (mRepeat == REPEAT_ALL) {
            mCurrentTrackIndex = 0;
            playNextTrack(mCurrentTrackIndex);
        } else {
            stopMedia(true, true);
        }
    }

    /**
     * Play the selected track
     */
    private void playNextTrack(int trackIndex) {
        // An out-of-range index, -1 included, is replaced by 0, and the current index moves with
        // it.
        if (trackIndex < 0 || trackIndex >= mTracks.size()) {
            trackIndex = 0;
            mCurrentTrackIndex = 0;
        }

        Track track = mTracks.get(trackIndex);

        //publish event to update UI
        MediaServiceEvent event = new MediaServiceEvent();
        event.setAction(MediaServiceEvent.ACTION_CHANGE_TRACK);
        event.setTrack(track);
        EventBus.getDefault().post(event);

        // Reset puts the player back to idle so setDataSource is allowed; the UI has already been
        // told about the new track.
        mMediaPlayer.reset();

        // Type 0 is streamed from a URL built from the track id plus the remote-config client id,
        // and type 1 is a media-store id. Any other type gets no data source and no prepare.
        if (track.getTrackType() == 0) {
            //online media
            String mediaSource = SoundCloudUtil.getStreamUrl(track.getId())
                    + "?client_id=" + mRemoteConfig.getString(AppConst.CONFIG_NEW_CLIENT_ID);
            prepareOnlineMedia(mediaSource);
        } else if (track.getTrackType() == 1) {
            prepareLocalMedia(track.getLocalId());
        }
    }

    /**
     * Bind this media player service to activity
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    /**
     * Logs audio focus changes
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus changes are only logged; playback is not paused or ducked here.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.d(TAG, "AUDIOFOCUS_GAIN");
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.d(TAG, "AUDIOFOCUS_LOSS");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
        }
    }

    /**
     * Delivered on the main thread, like the player's callbacks and the timer, so the queue and the
     * player are only touched from one thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaPlayEvent(MediaPlayEvent event) {
        switch (event.getMode()) {
            // Mode 0 replaces the queue. A null or empty list leaves the queue empty and
            // mCurrentTrackIndex unchanged.
            case 0:
                //replace the queue and play its first track
                stopMedia(false, true);

                mTracks.clear();

                if (event.getTracks() != null && event.getTracks().size() > 0) {
                    mTracks.addAll(event.getTracks());
                    mCurrentTrackIndex = 0;
                    Track track = mTracks.get(0);

                    //publish event to update UI
                    MediaServiceEvent eventChange = new MediaServiceEvent();
                    eventChange.setAction(MediaServiceEvent.ACTION_CHANGE_TRACK);
                    eventChange.setTrack(track);
                    EventBus.getDefault().post(eventChange);

                    if (track.getTrackType() == 0) {
                        //online media
                        String mediaSource = SoundCloudUtil.getStreamUrl(track.getId())
                                + "?client_id=" + mRemoteConfig.getString(AppConst.CONFIG_NEW_CLIENT_ID);
                        prepareOnlineMedia(mediaSource);
                    } else if (track.getTrackType() == 1) {
                        prepareLocalMedia(track.getLocalId());
                    }
                }
                break;
            // Mode 1 appends only tracks that contains does not already find in the queue, keeping
            // their order.
            case 1:
                //append to the queue, start playing if stopped
                if (event.getTracks() != null) {
                    for (Track track : event.getTracks()) {
                        if (!mTracks.contains(track)) {
                            mTracks.add(track);
                        }
                    }
                }

                // When stopped, play starts from the top of the queue rather than from an appended
                // track; for example, a stopped queue [A, B] with C appended plays A.
                if (mState == STATE_STOP && mTracks.size() > 0) {
                    mCurrentTrackIndex = 0;
                    Track track = mTracks.get(0);

                    //publish event to update UI
                    MediaServiceEvent eventChange = new MediaServiceEvent();
                    eventChange.setAction(MediaServiceEvent.ACTION_CHANGE_TRACK);
                    eventChange.setTrack(track);
                    EventBus.getDefault().post(eventChange);

                    if (track.getTrackType() == 0) {
                        //online media
                        String mediaSource = SoundCloudUtil.getStreamUrl(track.getId())
                                + "?client_id=" + mRemoteConfig.getString(AppConst.CONFIG_NEW_CLIENT_ID);
                        prepareOnlineMedia(mediaSource);
                    } else if (track.getTrackType() == 1) {
                        prepareLocalMedia(track.getLocalId());
                    }
                }
                break;
            // Mode 2 adds tracks like mode 1, then makes the first given track current even if it
            // was queued already. Streamed tracks are matched by id and local tracks by local id.
            case 2:
                //add to the queue and play the first given track
                if (event.getTracks() != null) {
                    Track firstTrack = event.getTracks().get(0);

                    for (Track track : event.getTracks()) {
                        if (!mTracks.contains(track)) {
                            mTracks.add(track);
                        }
                    }

                    //update current track index
                    for (int i=0; i < mTracks.size(); i++) {
                        Track track = mTracks.get(i);
                        if (track.getTrackType() == 0) {
                            if (track.getId().equals(firstTrack.getId())) {
                                mCurrentTrackIndex = i;
                                break;
                            }
                        } else if (track.getTrackType() == 1) {
                            if (track.getLocalId().equals(firstTrack.getLocalId())) {
                                mCurrentTrackIndex = i;
                                break;
                            }
                        }
                    }
                }

                // Stops only when something is loaded; the notification refresh inside stopMedia
                // already uses the new index.
                if (mState != STATE_STOP) {
                    stopMedia(false, true);
                }

                if (mTracks.size() > 0) {
                    Track track = mTracks.get(mCurrentTrackIndex);

                    //publish event to update UI
                    MediaServiceEvent eventChange = new MediaServiceEvent();
                    eventChange.setAction(MediaServiceEvent.ACTION_CHANGE_TRACK);
                    eventChange.setTrack(track);
                    EventBus.getDefault().post(eventChange);

                    if (track.getTrackType() == 0) {
                        //online media
                        String mediaSource = SoundCloudUtil.getStreamUrl(track.getId())
                                + "?client_id=" + mRemoteConfig.getString(AppConst.CONFIG_NEW_CLIENT_ID);
                        prepareOnlineMedia(mediaSource);
                    } else if (track.getTrackType() == 1) {
                        prepareLocalMedia(track.getLocalId());
                    }
                }
                break;
            // Mode 3 removes the given tracks and finds the current track again in the shorter
            // list. For example, in [A, B, C] with C current at 2, removing A leaves C at index 1.
            // If the current track itself is removed, the index becomes -1 while the player keeps
            // its audio.
            case 3:
                //remove from the queue, keeping the current track
                if (event.getTracks() != null) {
                    Track curTrack = null;
                    if (mCurrentTrackIndex >= 0)
                        curTrack = mTracks.get(mCurrentTrackIndex);

                    mTracks.removeAll(event.getTracks());

                    if (curTrack != null)
                        mCurrentTrackIndex = mTracks.indexOf(curTrack);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaControlEvent(MediaControlEvent event) {
        switch (event.getAction()) {
            case MediaControlEvent.ACTION_PLAYPAUSE:
                // While buffering, a play/pause press does nothing. From STOP (the stop reset the
                // player), the current track is prepared again and plays once prepared.
                switch (mState) {
                    case STATE_STOP:
                        playNextTrack(mCurrentTrackIndex);
                        break;
                    case STATE_PLAYING:
                        pauseMedia();
                        break;
                    case STATE_PAUSING:
                        resumeMedia();
                        break;
                }

                break;
            // Next wraps from the last index to 0, whatever the repeat and shuffle modes; for
            // example, with size 3 and index 2, it goes to 0.
            case MediaControlEvent.ACTION_NEXT:
                if (mTracks.size() > 0) {
                    if (mCurrentTrackIndex + 1 < mTracks.size()) {
                        mCurrentTrackIndex++;
                    } else {
                        mCurrentTrackIndex = 0;
                    }

                    Track track = mTracks.get(mCurrentTrackIndex);

                    //publish event to update UI
                    MediaServiceEvent eventChange = new MediaServiceEvent();
                    eventChange.setAction(MediaServiceEvent.ACTION_CHANGE_TRACK);
                    eventChange.setTrack(track);
                    EventBus.getDefault().post(eventChange);

                    // Reset first, so a new source can be set whatever state the player is in; the
                    // prepare methods then set BUFFERING.
                    mMediaPlayer.reset();

                    if (track.getTrackType() == 0) {
                        //online media
                        String mediaSource = SoundCloudUtil.getStreamUrl(track.getId())
                                + "?client_id=" + mRemoteConfig.getString(AppConst.CONFIG_NEW_CLIENT_ID);
                        prepareOnlineMedia(mediaSource);
                    } else if (track.getTrackType() == 1) {
                        prepareLocalMedia(track.getLocalId());
                    }
                }
                break;
            // Back wraps from 0 to the last index; for example, with size 4 and index 0, it goes
            // to 3. An index of -1 also lands on the last track.
            case MediaControlEvent.ACTION_BACK:
                if (mTracks.size() > 0) {
                    if (mCurrentTrackIndex - 1 >= 0) {
                        mCurrentTrackIndex--;
                    } else {
                        mCurrentTrackIndex = mTracks.size() - 1;
                    }

                    Track track = mTracks.get(mCurrentTrackIndex);

                    //publish event to update UI
                    MediaServiceEvent eventChange = new MediaServiceEvent();
                    eventChange.setAction(MediaServiceEvent.ACTION_CHANGE_TRACK);
                    eventChange.setTrack(track);
                    EventBus.getDefault().post(eventChange);

                    mMediaPlayer.reset();

                    if (track.getTrackType() == 0) {
                        //online media
                        String mediaSource = SoundCloudUtil.getStreamUrl(track.getId())
                                + "?client_id=" + mRemoteConfig.getString(AppConst.CONFIG_NEW_CLIENT_ID);
                        prepareOnlineMedia(mediaSource);
                    } else if (track.getTrackType() == 1) {
                        prepareLocalMedia(track.getLocalId());
                    }
                }
                break;
            // Compares getId against the event's track id. An id that is not in the queue changes
            // nothing, and the current track keeps playing.
            case MediaControlEvent.ACTION_CHANGE:
                if (mTracks.size() > 0) {
                    for (int i=0; i < mTracks.size(); i++) {
                        if (mTracks.get(i).getId().equals(event.getTrackId())) {
                            mCurrentTrackIndex = i;

                            Track track = mTracks.get(i);

                            //publish event to update UI
                            MediaServiceEvent eventChange = new MediaServiceEvent();
                            eventChange.setAction(MediaServiceEvent.ACTION_CHANGE_TRACK);
                            eventChange.setTrack(track);
                            EventBus.getDefault().post(eventChange);

                            mMediaPlayer.reset();

                            if (track.getTrackType() == 0) {
                                //online media
                                String mediaSource = SoundCloudUtil.getStreamUrl(track.getId())
                                        + "?client_id=" + mRemoteConfig.getString(AppConst.CONFIG_NEW_CLIENT_ID);
                                prepareOnlineMedia(mediaSource);
                            } else if (track.getTrackType() == 1) {
                                prepareLocalMedia(track.getLocalId());
                            }
                            break;
                        }
                    }
                }
                break;
            case MediaControlEvent.ACTION_SHUFFLE:
                if (mShuffle == SHUFFLE_OFF) {
                    mShuffle = SHUFFLE_ON;
                } else {
                    mShuffle = SHUFFLE_OFF;
                }
                break;
            case MediaControlEvent.ACTION_REPEAT:
                switch (mRepeat) {
                    case REPEAT_OFF:
                        mRepeat = REPEAT_ALL;
                        break;
                    case REPEAT_ONE:
                        mRepeat = REPEAT_OFF;
                        break;
                    case REPEAT_ALL:
                        mRepeat = REPEAT_ONE;
                        break;
                }
                break;
            // Both paths send ACTION_STOP. A close from the notification leaves the notification
            // untouched, while a close from the app refreshes it with the STOP state.
            case MediaControlEvent.ACTION_CLOSE:
                stopMedia(true, !event.isCloseFromNotification());
                break;
            case MediaControlEvent.ACTION_TIMER:
                // Each timer event schedules its own pause, and earlier ones are not cancelled;
                // for example, 15 minutes posts after 900000 ms. pauseMedia does nothing unless
                // the player is playing.
                int min = event.getTimerMinute();

                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pauseMedia();
                    }
                }, 60000 * min);
                break;
            case MediaControlEvent.ACTION_PAUSE:
                // Unlike play/pause, this never resumes playback.
                if (mState == STATE_PLAYING)
                    pauseMedia();
                break;
        }
    }

    /**
     * Stop and release the media player and give up audio focus
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mMediaPlayer != null) {
            // Resets without a UI event or notification update, and the release that follows means
            // the player is never used again.
            stopMedia(false, false);
            mMediaPlayer.release();
        }

        removeAudioFocus();

        // Pending sleep timers would pause the released player.
        mTimerHandler.removeCallbacksAndMessages(null);

        // Subscribers must be unregistered here, or EventBus would keep delivering events to this
        // destroyed service.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Request or retrieve the audio focus
     */
    private boolean requestAudioFocus() {
        // Stores the manager for removeAudioFocus, and returns true only when focus is granted at
        // once.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Remove audio focus
     */
    private boolean removeAudioFocus() {
        // A null manager means focus was never requested, which counts as success.
        return mAudioManager == null || AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                mAudioManager.abandonAudioFocus(this);
    }

    /**
     * Init MediaPlayer
     */
    private void initMediaPlayer() {
        mMediaPlayer = new MediaPlayer();

        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Both listeners point back at this service, so preparation and completion drive the
        // queue.
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);

        //Reset so that the MediaPlayer is not pointing to another data source
        mMediaPlayer.reset();
    }

    /**
     * Prepare to play online media
     */
    private void prepareOnlineMedia(String mediaSource) {
        try {
            mMediaPlayer.setDataSource(mediaSource);
            // prepareAsync returns at once; playback starts later in onPrepared.
            mMediaPlayer.prepareAsync();

            mState = STATE_BUFFERING;

            //publish event to update UI
            MediaServiceEvent event = new MediaServiceEvent();
            event.setAction(MediaServiceEvent.ACTION_BUFFER);
            EventBus.getDefault().post(event);

            //update notification bar
            showNotification(mTracks.get(mCurrentTrackIndex));
        } catch (Exception ex) {
            // A failed setDataSource or prepare sets STOP and asks the service to stop itself. The
            // buffer event and a notification carrying the STOP state are still posted.
            mState = STATE_STOP;
            stopSelf();

            //publish event to update UI
            MediaServiceEvent event = new MediaServiceEvent();
            event.setAction(MediaServiceEvent.ACTION_BUFFER);
            EventBus.getDefault().post(event);
            showNotification(mTracks.get(mCurrentTrackIndex));

            Log.d(TAG, String.valueOf(ex.getMessage()));
        }
    }

    /**
     * Prepare to play local media
     */
    private void prepareLocalMedia(String localId) {
        try {
            // The local id is appended as a path segment to the external audio table; for example,
            // id 42 gives that table's URI followed by /42.
            Uri playUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, localId);

            mMediaPlayer.setDataSource(this, playUri);
            mMediaPlayer.prepareAsync();

            mState = STATE_BUFFERING;

            //publish event to update UI
            MediaServiceEvent event = new MediaServiceEvent();
            event.setAction(MediaServiceEvent.ACTION_BUFFER);
            EventBus.getDefault().post(event);

            //update notification bar
            showNotification(mTracks.get(mCurrentTrackIndex));
        } catch (Exception ex) {
            mState = STATE_STOP;
            stopSelf();

            //publish event to update UI
            MediaServiceEvent event = new MediaServiceEvent();
            event.setAction(MediaServiceEvent.ACTION_BUFFER);
            EventBus.getDefault().post(event);
            showNotification(mTracks.get(mCurrentTrackIndex));

            Log.d(TAG, String.valueOf(ex.getMessage()));
        }
    }

    /**
     * Play the currently prepared media
     */
    private void playMedia() {
        // Only starts a player that is not already playing. getCurrentTrack returns null for an
        // index of -1, which makes the notification handler cancel instead of show.
        if (null != mMediaPlayer && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();

            mState = STATE_PLAYING;

            //publish event to update UI
            MediaServiceEvent event = new MediaServiceEvent();
            event.setAction(MediaServiceEvent.ACTION_START);
            EventBus.getDefault().post(event);

            //update notification bar
            showNotification(getCurrentTrack());
        }
    }

    /**
     * Stop the playback of the current media
     */
    private void stopMedia(boolean isManualStop, boolean isUpdateNotification) {
        if (null != mMediaPlayer) {
            // The player is reset from any state (playing, paused, preparing, completed), so a
            // new source can be set afterwards.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();

            mState = STATE_STOP;

            // isManualStop decides whether the UI is told to close; isUpdateNotification decides
            // whether the notification shows the STOP state.
            if (isManualStop) {
                //publish event to dismiss UI
                MediaServiceEvent event = new MediaServiceEvent();
                event.setAction(MediaServiceEvent.ACTION_STOP);
                EventBus.getDefault().post(event);
            }

            // Skipped at index -1; otherwise the index must be inside mTracks.
            if (isUpdateNotification && mCurrentTrackIndex >= 0)
                showNotification(mTracks.get(mCurrentTrackIndex));
        }
    }

    /**
     * Pause playback of media
     */
    private void pauseMedia() {
        if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();

            // The position is taken after the pause, so resumeMedia seeks back to exactly where
            // playback stopped.
            mResumePosition = mMediaPlayer.getCurrentPosition();

            mState = STATE_PAUSING;

            //publish event to update UI
            MediaServiceEvent event = new MediaServiceEvent();
            event.setAction(MediaServiceEvent.ACTION_PAUSE);
            EventBus.getDefault().post(event);

            //update notification bar
            showNotification(getCurrentTrack());
        }
    }

    /**
     * Resume playback from where was paused
     */
    private void resumeMedia() {
        if (null != mMediaPlayer && !mMediaPlayer.isPlaying()) {
            // Seeks to the saved position before starting again.
            if (mResumePosition >= 0) {
                mMediaPlayer.seekTo(mResumePosition);
            }

            mMediaPlayer.start();

            mState = STATE_PLAYING;

            //publish event to update UI
            MediaServiceEvent event = new MediaServiceEvent();
            event.setAction(MediaServiceEvent.ACTION_START);
            EventBus.getDefault().post(event);

            //update notification bar
            showNotification(getCurrentTrack());
        }
    }

    /**
     * Bound clients read this to draw their controls; the value is one of the STATE_ constants.
     */
    public int getState() {
        return mState;
    }

    public Track getCurrentTrack() {
        Track curTrack = null;
        if (mCurrentTrackIndex >= 0 && mTracks.size() > mCurrentTrackIndex)
            curTrack = mTracks.get(mCurrentTrackIndex);

        return curTrack;
    }

    public List<Track> getAllTracks() {
        // This is the live queue, not a copy, so edits made by a client change what the service
        // plays.
        return mTracks;
    }

    public int getRepeatMode() {
        return mRepeat;
    }

    public int getShuffle() {
        return mShuffle;
    }

    public int getCurrentPlayPosition() {
        // Asks the player directly; the value is in milliseconds.
        return mMediaPlayer.getCurrentPosition();
    }

    private void showNotification(Track track) {
        // Captures mState at posting time, so every caller sets the new state before calling this.
        NotificationEvent event = new NotificationEvent(0, track, mState);
        EventBus.getDefault().post(event);
    }

    /**
     * The one subscriber of NotificationEvent: type 0 shows or updates the media notification for
     * the track, type 1 dismisses it. Each action broadcasts its code to PlayerReceiver.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationEvent(NotificationEvent event) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Type 1, or a null track, cancels the notification instead of showing it.
        if (event.getType() != 0 || event.getTrack() == null) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        Track track = event.getTrack();
        // Only PLAYING makes the notification ongoing and shows Pause; buffering, paused and
        // stopped show Play and can be swiped away.
        boolean playing = event.getState() == STATE_PLAYING;
        // The button codes 2, 0, 1 and 6 come back as broadcasts to PlayerReceiver; they equal the
        // back, play/pause, next and close constants of MediaControlEvent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_music)
                .setContentTitle(track.getTitle())
                .setContentText(track.getMiniUser() != null ? track.getMiniUser().getUserName() : "")
                .setOngoing(playing)
                .addAction(android.R.drawable.ic_media_previous, "Previous", playerAction("2"))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        playing ? "Pause" : "Play", playerAction("0"))
                .addAction(android.R.drawable.ic_media_next, "Next", playerAction("1"))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Close", playerAction("6"));
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private PendingIntent playerAction(String action) {
        Intent intent = new Intent(this, PlayerReceiver.class).setAction(action);
        // The code doubles as the request code, so each button keeps its own PendingIntent;
        // FLAG_UPDATE_CURRENT reuses that intent with the newest extras.
        return PendingIntent.getBroadcast(this, Integer.parseInt(action), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * A static receiver that turns notification button codes back into bus events; it holds no
     * reference to the service.
     */
    public static class PlayerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            // Only the codes sent by playerAction are handled, and any other number falls through
            // the switch.
            int action = Integer.parseInt(strAction);

            switch (action) {
                case 0:
                    MediaControlEvent eventPlayPause = new MediaControlEvent(MediaControlEvent.ACTION_PLAYPAUSE);
                    EventBus.getDefault().post(eventPlayPause);
                    break;
                case 1:
                    MediaControlEvent eventNext = new MediaControlEvent(MediaControlEvent.ACTION_NEXT);
                    EventBus.getDefault().post(eventNext);
                    break;
                case 2:
                    MediaControlEvent eventBack = new MediaControlEvent(MediaControlEvent.ACTION_BACK);
                    EventBus.getDefault().post(eventBack);
                    break;
                // Close only dismisses the notification; playback is not stopped.
                case 6:
                    NotificationEvent eventDismiss = new NotificationEvent(1, null, STATE_STOP);
                    EventBus.getDefault().post(eventDismiss);
                    break;
            }
        }
    }
}
