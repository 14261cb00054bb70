package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for Firebase Remote Config, with only the members the app calls: the served
 * firebase-config has no activateFetched(). Its "server" is a properties file named by the system
 * property remoteconfig.file (e.g. stubs/server/remote_config.properties). The first getInstance()
 * takes the file's values as the active ones, as a device keeps its last activated config;
 * fetch() re-reads the file into the fetched values and activateFetched() makes them current.
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private Properties active = new Properties();
    private Properties fetched;

    private FirebaseRemoteConfig() {
        try {
            active = read();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** An absent key gives "", as the real one does. */
    public synchronized String getString(String key) {
        return active.getProperty(key, "");
    }

    /**
     * Always reads the file: the only caller passes 0, which forbids a cached answer. The task is
     * already complete; it fails when the file cannot be read.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        try {
            Properties values = read();
            synchronized (this) {
                fetched = values;
            }
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /** Returns false when there is nothing fetched to activate. */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    private static Properties read() throws IOException {
        Properties values = new Properties();
        String file = System.getProperty("remoteconfig.file");
        if (file == null) {
            throw new IOException("system property remoteconfig.file is not set");
        }
        InputStream in = new FileInputStream(file);
        try {
            values.load(in);
        } finally {
            in.close();
        }
        return values;
    }
}
