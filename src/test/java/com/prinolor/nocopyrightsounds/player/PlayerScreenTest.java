/*
 * Drives DetailActivity, the player screen, over a MediaPlayerService started through EventBus
 * play events. The tests cover its controls, seek bar, queue page, centre page, comments page,
 * page dots, sleep timer and volume item. Tracks are loaded with getTrackFullInfo and streams are
 * faked by ShadowMediaPlayer. Waits advance the main-looper clock through tick, so playback,
 * timers and frames move only when a test lets them. MediaServiceTest and NotificationTest reuse
 * the static helpers at the end, so all three share the same track loading, stream length and
 * clock stepping.
 */
package com.prinolor.nocopyrightsounds.player;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prinolor.nocopyrightsounds.AppTestBase;
import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.activity.DetailActivity;
import com.prinolor.nocopyrightsounds.dao.MusicService;
import com.prinolor.nocopyrightsounds.dao.SQLiteManager;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.media.MediaPlayEvent;
import com.prinolor.nocopyrightsounds.media.MediaPlayerService;
import com.prinolor.nocopyrightsounds.scentity.ScPlaylist;
import com.prinolor.nocopyrightsounds.service.SoundCloud;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static com.prinolor.nocopyrightsounds.media.MediaPlayerService.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player screen (DetailActivity and its three pages) over the playing MediaPlayerService. */
@Config(qualifiers = "w360dp-h740dp")
public class PlayerScreenTest extends AppTestBase {

    @Before
    public void pauseFrames() {
        // The cover spins for ever; frames then run only as the clock is advanced (tick), so
        // waits here advance it (idleFramesUntil). Ten-minute streams keep those ticks inside one track.
        ShadowChoreographer.setPaused(true);
        Glide.tearDown(); // Glide keeps the first test's application and handlers
        streams(600000);
    }

    @Test
    public void controlsDriveThePlayerAndShowTheirIcons() { // job 13
        playAll(service, "1001", "1003", "1012");
        DetailActivity a = openPlayer(service);
        ImageView playPause = (ImageView) a.findViewById(R.id.imgPlayPause);
        ImageView shuffle = (ImageView) a.findViewById(R.id.imgShuffle);
        ImageView repeat = (ImageView) a.findViewById(R.id.imgRepeat);
        // Right after play all, the icons show playing, shuffle off and the repeat-all mode.
        assertEquals(R.drawable.ic_pause_simple_white, res(playPause));
        assertEquals(R.drawable.ic_shuffle_white, res(shuffle));
        assertEquals(R.drawable.ic_repeat_all, res(repeat));

        a.findViewById(R.id.layoutPlayPause).performClick();
        idleFramesUntil("paused", () -> service.getState() == STATE_PAUSING
                && res(playPause) == R.drawable.ic_play_simple_white);
        a.findViewById(R.id.layoutPlayPause).performClick();
        idleFramesUntil("playing again", () -> service.getState() == STATE_PLAYING
                && res(playPause) == R.drawable.ic_pause_simple_white);
        a.findViewById(R.id.layoutNext).performClick();
        // The title, the playing state and a visible pause icon are all awaited, because the new
        // track first passes through buffering.
        idleFramesUntil("the next track", () -> "Paper Planes Fly".equals(title(a)) && service.getState() == STATE_PLAYING
                && res(playPause) == R.drawable.ic_pause_simple_white && playPause.getVisibility() == View.VISIBLE);
        a.findViewById(R.id.layoutPrev).performClick();
        idleFramesUntil("the previous track", () -> "Skyline Rush".equals(title(a)) && service.getState() == STATE_PLAYING);

        a.findViewById(R.id.layoutShuffle).performClick();
        // The icon changes at the click itself, before the service has handled the command, which
        // is why the mode is then awaited separately.
        assertEquals(R.drawable.ic_shuffle_violet, res(shuffle));
        idleFramesUntil("shuffle on", () -> service.getShuffle() == SHUFFLE_ON);
        a.findViewById(R.id.layoutShuffle).performClick();
        assertEquals(R.drawable.ic_shuffle_white, res(shuffle));
        idleFramesUntil("shuffle off", () -> service.getShuffle() == SHUFFLE_OFF);

        // Each click steps the repeat mode through one, off and all in that order, so three clicks
        // bring back the starting mode and its icon.
        int[] icons = {R.drawable.ic_repeat_one_new, R.drawable.ic_repeat_white, R.drawable.ic_repeat_all};
        int[] modes = {REPEAT_ONE, REPEAT_OFF, REPEAT_ALL};
        for (int i = 0; i < 3; i++) {
            a.findViewById(R.id.layoutRepeat).performClick();
            assertEquals(icons[i], res(repeat));
            int mode = modes[i];
            idleFramesUntil("repeat mode " + mode, () -> service.getRepeatMode() == mode);
        }
    }

    @Test
    public void seekBarAndTimesFollowPlayback() { // job 14
        playAll(service, "1001");
        DetailActivity a = openPlayer(service);
        SeekBar bar = (SeekBar) a.findViewById(R.id.playerSeekBar);
        TextView elapsed = (TextView) a.findViewById(R.id.txtPlayStart);
        assertEquals("03:35", ((TextView) a.findViewById(R.id.txtPlayEnd)).getText().toString());
        // The bar's maximum and the end time follow the track's own 215000 ms, that is 3 min 35 s,
        // not the ten-minute fake stream.
        assertEquals(215000, bar.getMax());

        int before = bar.getProgress();
        tick(1000);
        int position = service.getCurrentPlayPosition();
        // After one second the bar has moved at least 900 ms and is within 200 ms of the player's
        // position.
        assertTrue(bar.getProgress() >= before + 900 && bar.getProgress() > position - 200);
        // The elapsed text shows whole seconds, so a progress of 1050 ms reads 00:01; the
        // single-digit form holds while progress stays under 10 s.
        assertEquals("00:0" + bar.getProgress() / 1000, elapsed.getText().toString());

        a.findViewById(R.id.layoutPlayPause).performClick();
        idleFramesUntil("paused", () -> service.getState() == STATE_PAUSING
                && res((ImageView) a.findViewById(R.id.imgPlayPause)) == R.drawable.ic_play_simple_white);
        // The 200 ms tick lets any update already due land before the paused progress is read; one
        // more second must then leave it unchanged.
        tick(200);
        int paused = bar.getProgress();
        tick(1000);
        assertEquals(paused, bar.getProgress());
    }

    @Test
    public void queuePageListsTheQueuePlaysARowAndRemovesOne() { // job 15
        playAll(service, "1001", "1003", "1012");
        DetailActivity a = openPlayer(service);
        ((ViewPager) a.findViewById(R.id.viewPagerPlayer)).setCurrentItem(0);
        RecyclerView rows = (RecyclerView) a.findViewById(R.id.rvMusic);
        // The titles helper gives null for rows not yet bound, so this waits until all three rows
        // show.
        idleFramesUntil("the queue rows", () -> titles(rows).equals(
                Arrays.asList("Skyline Rush", "Paper Planes Fly", "Summer Letters")));

        // A row's option pane: "Add to favorites" stores that row's track (issue 13).
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layoutMore).performClick();
        a.findViewById(R.id.viewAddFavorite).performClick();
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        SQLiteDatabase db = SQLiteManager.getInstance(a.getApplicationContext()).getWritableDatabase();
        assertEquals("1003", MusicService.getInstance(db).getFavoriteTrack(0, 10).get(0).getId());

        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.layoutRow).performClick();
        idleFramesUntil("the tapped track plays", () -> "Summer Letters".equals(title(a))
                && "1012".equals(service.getCurrentTrack().getId()) && service.getState() == STATE_PLAYING);

        // The row's layoutAdd control removes it: both the list and the service queue lose 1003,
        // while 1012 keeps playing.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layoutAdd).performClick();
        idleFramesUntil("the row goes", () -> titles(rows).equals(Arrays.asList("Skyline Rush", "Summer Letters")));
        idleFramesUntil("the queue loses it", () -> ids(service.getAllTracks()).equals(Arrays.asList("1001", "1012")));
        assertEquals("1012", service.getCurrentTrack().getId());
    }

    @Test
    public void centrePageShowsCoverAndLinkAndItsOptionsWork() { // job 16
        playAll(service, "1001");
        DetailActivity a = openPlayer(service);
        // The link is the soundcloud.base system property followed by the track's path.
        assertEquals(System.getProperty("soundcloud.base") + "/freewave-records/skyline-rush",
                ((TextView) a.findViewById(R.id.txtLink)).getText().toString());
        ImageView cover = (ImageView) a.findViewById(R.id.imgCover);
        // Waits past the music placeholder until the loaded artwork is set.
        idleFramesUntil("the artwork", () -> cover.getDrawable() != null && res(cover) != R.drawable.music);

        a.findViewById(R.id.viewOption1).performClick();
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        SQLiteDatabase db = SQLiteManager.getInstance(a.getApplicationContext()).getWritableDatabase();
        assertEquals("1001", MusicService.getInstance(db).getFavoriteTrack(0, 10).get(0).getId());

        ScPlaylist gym = new ScPlaylist();
        gym.setTitle("Gym");
        long gymId = MusicService.getInstance(db).createPlaylist(0, gym);
        a.findViewById(R.id.viewOption2).performClick();
        // The dialog lists the existing playlists and then the entry for a new one; picking index
        // 0 links the playing track to Gym.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        assertEquals(Arrays.asList("Gym", "+ New playlist"),
                Arrays.asList(items.getItemAtPosition(0), items.getItemAtPosition(1)));
        items.performItemClick(null, 0, 0);
        assertEquals("Added \"Skyline Rush\" to the playlist", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("1001"), MusicService.getInstance(db).getOnlineTrackIdsByPlaylist(gymId));

        a.findViewById(R.id.viewOption4).performClick();
        assertEquals("This track can't be downloaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentsPageShowsTheTrackCommentsOrItsMessage() { // job 17
        playAll(service, "1001", "1002");
        DetailActivity a = openPlayer(service);
        ((ViewPager) a.findViewById(R.id.viewPagerPlayer)).setCurrentItem(2);
        ListView list = (ListView) a.findViewById(R.id.listComment);
        TextView message = (TextView) ((View) list.getParent()).findViewById(R.id.txtMsg);
        // Track 1001 has four comments; at least one row must be bound before the bodies are read,
        // and only bound rows are collected.
        idleFramesUntil("the comments", () -> list.getCount() == 4 && list.getChildCount() > 0);
        List<String> bodies = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            bodies.add(((TextView) list.getChildAt(i).findViewById(R.id.txtComment)).getText().toString());
        }
        assertTrue(bodies.toString(), bodies.contains("Still on repeat"));
        assertEquals(View.GONE, message.getVisibility());

        // Track 1002 has no comments: the list empties and the message shows in its place.
        a.findViewById(R.id.layoutNext).performClick();
        idleFramesUntil("the no-comment message", () -> message.getVisibility() == View.VISIBLE && list.getCount() == 0);
        assertEquals("No comments yet", message.getText().toString());
    }

    @Test
    public void pageIndicatorFollowsThePager() { // job 18
        playAll(service, "1001");
        DetailActivity a = openPlayer(service);
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewPagerPlayer);
        // The order 1, 0, 2, 1 moves the pager forward, back and across two pages; after each move
        // only the dot at that page's index is violet.
        for (int page : new int[]{1, 0, 2, 1}) {
            pager.setCurrentItem(page);
            int[] dots = {R.id.imgLeft, R.id.imgCenter, R.id.imgRight};
            for (int i = 0; i < 3; i++) {
                assertEquals("page " + page + " dot " + i, i == page ? R.drawable.ic_filled_circle_violet
                        : R.drawable.ic_filled_circle_white, res((ImageView) a.findViewById(dots[i])));
            }
        }
    }

    @Test
    public void sleepTimerPausesPlaybackAfterTheChosenMinutes() { // job 19
        // A 50 s stream: it ends (and replays) inside the minute, and its end is due before the timer.
        streams(50000);
        playAll(service, "1001");
        DetailActivity a = openPlayer(service);
        shadowOf(a).clickMenuItem(R.id.action_alarm);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView text = (TextView) dialog.findViewById(R.id.txtTimer);
        SeekBar minutes = (SeekBar) dialog.findViewById(R.id.seekBarTimer);
        assertEquals("Stop playing in 15 minutes", text.getText().toString());
        idleFramesUntil("the dialog is laid out", () -> minutes.getWidth() > 0);
        // The user drags the slider to its start: one minute.
        long now = SystemClock.uptimeMillis();
        float y = minutes.getHeight() / 2f;
        // Down and up at x 0, the left end of the bar, set the one minute the text then shows.
        minutes.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, y, 0));
        minutes.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, y, 0));
        assertEquals("Stop playing in 1 minutes", text.getText().toString());
        // The service posts its timer one minute after the touch time, so the last task scheduled
        // on the main looper falls exactly at now plus 60000.
        idleUntil("the service sets the timer", () ->
                shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() == now + 60000);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // At 55 s the 50 s stream has ended and restarted, so the player is still playing near its
        // start; 6 s more reach 61 s, past the 60 s timer.
        tick(55000);
        assertEquals(STATE_PLAYING, service.getState());
        assertTrue(service.getCurrentPlayPosition() < 10000);
        tick(6000);
        idleFramesUntil("paused by the timer", () -> service.getState() == STATE_PAUSING
                && res((ImageView) a.findViewById(R.id.imgPlayPause)) == R.drawable.ic_play_simple_white);
    }

    @Test
    public void volumeItemAsksForTheVolumePanel() { // job 20
        playAll(service, "1001");
        DetailActivity a = openPlayer(service);
        // The system draws the panel; what the app asks of it is seen through the activity's own
        // AudioManager.
        Context impl = ((ContextWrapper) a.getBaseContext()).getBaseContext();
        int[] asked = new int[3];
        // Records the last arguments and still passes them on to the AudioManager it extends.
        AudioManager audio = new AudioManager(impl) {
            @Override
            public void adjustStreamVolume(int stream, int direction, int flags) {
                asked[0] = stream;
                asked[1] = direction;
                asked[2] = flags;
                super.adjustStreamVolume(stream, direction, flags);
            }
        };
        ((ShadowContextImpl) Shadow.extract(impl)).setSystemService(Context.AUDIO_SERVICE, audio);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        shadowOf(a).clickMenuItem(R.id.action_volume);
        // The menu item only asks for the panel, with the music stream, ADJUST_SAME and
        // FLAG_SHOW_UI, so the level read before stays the same.
        assertEquals(Arrays.asList(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI),
                Arrays.asList(asked[0], asked[1], asked[2]));
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void emptyQueueOpensWithNothingPlaying() {
        // There is no playAll here, so nothing is current and openPlayer waits only for the pages'
        // views.
        DetailActivity a = openPlayer(service);
        idleFramesUntil("the comments message", () -> a.findViewById(R.id.txtMsg) != null
                && a.findViewById(R.id.txtMsg).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.ic_play_simple_white, res((ImageView) a.findViewById(R.id.imgPlayPause)));
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.rvMusic)).getAdapter().getItemCount());
        assertEquals("", ((TextView) a.findViewById(R.id.txtLink)).getText().toString());
    }

    // ---- helpers shared by this package's tests ----

    /** Tracks as the lists have them: full info from the API, through the app's SCService. */
    static List<Track> tracks(String... ids) {
        // Each result is stored at its own index k, so the returned order follows ids whatever
        // order the callbacks arrive in; a failed load rethrows the RetrofitError.
        Track[] out = new Track[ids.length];
        for (int i = 0; i < ids.length; i++) {
            int k = i;
            SoundCloud.getService().getTrackFullInfo(CLIENT_ID, ids[i], new Callback<Track>() {
                public void success(Track track, Response response) {
                    out[k] = track;
                }

                public void failure(RetrofitError error) {
                    throw error;
                }
            });
        }
        idleUntil("the tracks load", () -> !Arrays.asList(out).contains(null));
        // The copy gives callers a resizable list, which Arrays.asList alone is not.
        return new ArrayList<>(Arrays.asList(out));
    }

    /**
     * Every stream lasts the given time and takes 10 ms to prepare: a device never prepares a
     * stream at once, and the service announces BUFFERING before the stream starts.
     */
    static void streams(int durationMs) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs, 10));
    }

    /** Plays the tracks as a list's "play all" does, and waits until the first one plays. */
    static void playAll(MediaPlayerService service, String... ids) {
        EventBus.getDefault().post(new MediaPlayEvent(0, tracks(ids)));
        // The wait covers the buffering step, so callers start from a first track that is already
        // playing.
        idleFramesUntil("track " + ids[0] + " plays", () -> service.getState() == STATE_PLAYING
                && ids[0].equals(service.getCurrentTrack().getId()));
    }

    /** Opens the player screen as a tap on the mini player does. */
    static DetailActivity openPlayer(MediaPlayerService service) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("INTENT_PARAM_TRACK", service.getCurrentTrack());
        DetailActivity a = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // Waits for the link and queue views and, when a track is current, for its link text, so
        // tests find the pages filled.
        idleFramesUntil("the pages show", () -> a.findViewById(R.id.txtLink) != null && a.findViewById(R.id.rvMusic) != null
                && (service.getCurrentTrack() == null
                || ((TextView) a.findViewById(R.id.txtLink)).length() > 0));
        return a;
    }

    /**
     * Advances the clock, running what falls due (timers, playback, frames), in 50 ms steps: a
     * traversal's sync barrier holds other messages until the next frame, which a longer step
     * would only run at its end.
     */
    static void tick(long ms) {
        // For example, tick(120) idles 50, 50 and then 20 ms, and tick(0) runs nothing.
        for (long done = 0; done < ms; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, ms - done)));
        }
    }

    static int res(ImageView view) {
        // Returns the resource id that the shown drawable was created from, as Robolectric records
        // it.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static String title(DetailActivity a) {
        return String.valueOf(a.getSupportActionBar().getTitle());
    }

    static List<String> ids(List<Track> tracks) {
        List<String> out = new ArrayList<>();
        for (Track t : new ArrayList<>(tracks)) {
            out.add(t.getId());
        }
        return out;
    }

    private static List<String> titles(RecyclerView rows) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(i);
            // Rows not yet bound give null, so a comparison with a full title list fails until
            // every row is laid out.
            out.add(row == null ? null : ((TextView) row.itemView.findViewById(R.id.txtTrackTitle)).getText().toString());
        }
        return out;
    }
}
