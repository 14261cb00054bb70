package com.prinolor.nocopyrightsounds;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.prinolor.nocopyrightsounds.media.MediaPlayerService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.server.ApiServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Joins the app to this machine as the README's start does: the API stand-in server on
 * 127.0.0.1, the app's soundcloud.base setting pointing at it, the Remote Config stand-in reading a
 * copy of stubs/server/remote_config.properties, and media info for every stream the player opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The client id the stand-in server accepts (stubs/server/remote_config.properties). */
    protected static final String CLIENT_ID = "local-client-id-1";

    static {
        startServer();
    }

    /** Starts the server once per JVM; the system properties carry it across class loaders. */
    public static synchronized void startServer() {
        if (System.getProperty("soundcloud.base") != null) {
            return;
        }
        try {
            ApiServer server = ApiServer.start(0);
            File config = File.createTempFile("remote_config", ".properties");
            config.deleteOnExit();
            System.setProperty("remoteconfig.file", config.getPath());
            writeRemoteConfig(CLIENT_ID);
            System.setProperty("soundcloud.base", server.baseUrl());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the Remote Config "server" hands out on the next fetch. */
    protected static void writeRemoteConfig(String clientId) throws IOException {
        File config = new File(System.getProperty("remoteconfig.file"));
        Files.write(config.toPath(), ("new_soundcloud_client_id=" + clientId + "\n").getBytes(StandardCharsets.UTF_8));
    }

    @Before
    public void resetAppState() throws Exception {
        // The app's singletons and the default EventBus outlive a test; each test starts afresh.
        clearStatic("org.greenrobot.eventbus.EventBus", "defaultInstance");
        clearStatic("com.prinolor.nocopyrightsounds.dao.SQLiteManager", "instance");
        clearStatic("com.prinolor.nocopyrightsounds.dao.MusicService", "instance");
        clearStatic("com.prinolor.nocopyrightsounds.dao.ScTrackDao", "instance");
        clearStatic("com.prinolor.nocopyrightsounds.dao.ScPlaylistDao", "instance");
        clearStatic("com.prinolor.nocopyrightsounds.dao.ScPlaylistTrackDao", "instance");
        writeRemoteConfig(CLIENT_ID);
        com.google.firebase.remoteconfig.FirebaseRemoteConfig config =
                com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        config.fetch(0);
        config.activateFetched();
        // Every stream plays 3 s; the player enforces its states as a device does.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // bindService(BIND_AUTO_CREATE) as the system does it: the service is created once and
        // every binding gets its binder.
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MediaPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), service.onBind(null));
    }

    /** The player service the screens are bound to. */
    protected MediaPlayerService service;

    private static void clearStatic(String className, String field) throws Exception {
        Field f;
        try {
            f = Class.forName(className).getDeclaredField(field);
        } catch (ClassNotFoundException | NoSuchFieldException e) {
            return;
        }
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Makes the fragment's view again, as a pager does past its page limit, and checks that the
     * presenter the old view registered (held in that field) is let go (issue 19).
     */
    protected static void rebuildViewLetsGoOf(FragmentManager manager, Fragment fragment, String presenterField)
            throws Exception {
        Field presenter = fragment.getClass().getDeclaredField(presenterField);
        presenter.setAccessible(true);
        Object old = presenter.get(fragment);
        manager.beginTransaction().detach(fragment).commitNow();
        manager.beginTransaction().attach(fragment).commitNow();
        assertFalse(EventBus.getDefault().isRegistered(old));
    }

    /** Runs the main looper (and lets the HTTP and EventBus threads work) until the condition holds. */
    public static void idleUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for: " + what);
    }

    /**
     * idleUntil that also lets the clock run 16 ms a round, so frames (layout, animations) happen.
     * Frames are paused, so the endless cover rotation of a playing track can't keep idle() busy.
     */
    public static void idleFramesUntil(String what, Callable<Boolean> condition) {
        ShadowChoreographer.setPaused(true);
        idleUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return condition.call();
        });
    }

    /** Lets pending work finish for a moment (for asserting that something did not happen). */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
