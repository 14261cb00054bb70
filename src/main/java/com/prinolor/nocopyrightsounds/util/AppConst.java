/*
 * Gathers the app's fixed strings and numbers: API hosts and client identifiers, remote-config key
 * names, notification payload keys, shared-preference keys, intent extras, music type codes and
 * the genre catalogue. Genre display names are paired with their genre ids once, when the class is
 * initialised, in an insertion-ordered map, so iterating it always yields the same order. Nearly
 * every member is a constant. DEFAULT_CLIENT_ID and the private client-id array are the mutable
 * ones, and the array can be replaced from outside only through setClientId.
 */
package com.prinolor.nocopyrightsounds.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Every member is static, so values are read as AppConst.NAME without an instance.
 */
public class AppConst {
    /**
     * Both parts are literals, so the joined string is a compile-time constant that the compiler
     * inlines into calling classes; changing it means recompiling those callers.
     */
    public static final String API_URL = "https://" + "api.soundcloud.com";
    /**
     * Not final, so any code can reassign it at runtime, and nothing synchronises those writes.
     */
    public static String DEFAULT_CLIENT_ID = "YOUR_SOUNDCLOUD_CLIENT_ID";
    /**
     * Private, so outside this class it can only be replaced through setClientId; it starts with a
     * single element.
     */
    private static String[] SC_CLIENT_IDS = {"YOUR_SOUNDCLOUD_CLIENT_ID"};
    public static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";

    // Firebase remote config keys
    public static final String
            CONFIG_CLIENT_ID = "client_ids",
            CONFIG_NEW_CLIENT_ID = "new_soundcloud_client_id",
            CONFIG_NEW_AD_INTERVAL = "new_ad_interval",
            CONFIG_DEFAULT_PAGE_SIZE = "default_page_size",
            CONFIG_DEFAULT_SEARCH_SIZE = "default_search_size",
            CONFIG_DEFAULT_PLAYLIST_TRACK = "default_playlist_track",
            CONFIG_AD_PLAY_COUNT_FREE = "ad_play_count_free_ad",
            CONFIG_AD_INTER_STEP_COUNT = "ad_interstitial_step_count",
            CONFIG_AD_INTER_INTERVAL = "ad_interstitial_interval_ms",
            CONFIG_AD_TYPE_PRIORITY = "ad_type_priority",
            CONFIG_AD_DISABLE_ALL = "ad_disable_all",
            CONFIG_AD_FACEBOOK_RATE = "ad_facebook_rate";

    // Notification data constants
    public static final String NOTIFY_TYPE_NEWS = "news",
            NOTIFY_TYPE_UPDATE = "update",
            NOTIFY_TYPE_HOT_TRACK = "hot_track",
            NOTIFY_TYPE_HOT_TRACKS = "hot_tracks",
            NOTIFY_TYPE_HOT_PLAYLIST = "hot_playlist",
            NOTIFY_DATA_ITEM_ID = "item_id",
            NOTIFY_DATA_ITEM_TITLE = "item_title",
            NOTIFY_DATA_NEWS_TITLE = "news_title",
            NOTIFY_DATA_TYPE = "notify_type";

    // Timer status
    public static final int TIMER_START = 1,
            TIMER_PROGRESS = 179,
            TIMER_DEFAULT = 14;

    // Shared Preference
    public static final String SHARED_PREF_NAME = "com.staarlab.musiclover.PREFERENCE_FILE_KEY";
    /**
     * Shared-preference key strings: saved values are looked up by the exact string, so renaming a
     * key leaves anything stored under the old name unreadable.
     */
    public static final String PREF_TRACK_PLAY_COUNT = "TRACK_PLAY_COUNT";
    public static final String PREF_LAST_CHECK_SHOW_AD = "PREF_LAST_CHECK_SHOW_AD";
    /**
     * Key strings do not always equal their field names; this one stores under LAST_SHOW_INTER_AD.
     */
    public static final String PREF_LAST_SHOW_INTER_AD = "LAST_SHOW_INTER_AD";
    public static final String PREF_AD_PLAYCOUNT_FREE = "PREF_AD_PLAYCOUNT_FREE";
    public static final String PREF_AD_INTER_STEP_COUNT = "PREF_AD_INTER_STEP_COUNT";
    public static final String PREF_AD_INTER_INTERVAL = "PREF_AD_INTER_INTERVAL";
    public static final String PREF_AD_TYPE_PRIORITY = "PREF_AD_TYPE_PRIORITY";
    public static final String PREF_AD_OPEN_STEP_COUNT = "PREF_AD_OPEN_STEP_COUNT";

    /**
     * Milliseconds per full turn of the spin animation built by LuzUtil.createRotateAnim, which
     * passes it to setDuration; 20000 gives one revolution every 20 seconds, repeated without end.
     */
    public static final int ROTATE_TIME_MILISECONDS = 20000;

    public static final int BG_PADDING = 20;

    // intent param
    public static final String INTENT_PARAM_MUSIC_TYPE = "INTENT_PARAM_MUSIC_TYPE";
    /**
     * Each value is spelled exactly like its field name, so the key seen inside an Intent matches
     * the constant.
     */
    public static final String INTENT_PARAM_GENRE = "INTENT_PARAM_GENRE";
    public static final String INTENT_PARAM_TITLE_ACTION_BAR = "INTENT_PARAM_TITLE_ACTION_BAR";

    /**
     * Codes 1 to 5 are distinct ints that can be compared with == or switched on; reusing a number
     * would make two types indistinguishable.
     */
    public static final int TYPE_TOP_MUSIC = 1,
            TYPE_HOT_MUSIC = 2,
            TYPE_NCS_MUSIC = 3,
            TYPE_TOP_NCS = 4,
            TYPE_HOT_NCS = 5;

    // genre constant
    public static final String API_V2_URL = "https://" + "api-v2.soundcloud.com";
    /**
     * Holds the same host string as API_V2_URL, so requests built from either constant reach the
     * same host.
     */
    public static final String API_NCS_URL = "https://" + "api-v2.soundcloud.com";

    /**
     * Names without public are package-private, so code outside this package reaches them only as
     * keys of MUSIC_GENRES_MAP. Each name is unique: a repeated name would overwrite the earlier
     * entry's genre id while keeping that entry's position.
     */
    static final String GENRE_NAME_ALL_MUSIC = "All music genres";
    static final String GENRE_NAME_ALTERNATIVE_ROCK = "Alternative Rock";
    static final String GENRE_NAME_AMBIENT = "Ambient";
    static final String GENRE_NAME_CLASSICAL = "Classical";
    public static final String GENRE_NAME_COUNTRY = "Country";
    public static final String GENRE_NAME_DANCE_EDM = "Dance & EDM";
    static final String GENRE_NAME_DANCEHALL = "Dancehall";
    static final String GENRE_NAME_DEEP_HOUSE = "Deep House";
    static final String GENRE_NAME_DISCO = "Disco";
    static final String GENRE_NAME_DRUM_BASS = "Drum & Bass";
    static final String GENRE_NAME_DUBSTEP = "Dubstep";
    static final String GENRE_NAME_ELECTRONIC = "Electronic";
    static final String GENRE_NAME_FOLK_SINGER_SONGWRITER = "Folk & Singer-Songwriter";
    public static final String GENRE_NAME_HIPHOP_RAP = "Hip-hop & Rap";
    static final String GENRE_NAME_HOUSE = "House";
    static final String GENRE_NAME_INDIE = "Indie";
    static final String GENRE_NAME_JAZZ_BLUES = "Jazz & Blues";
    public static final String GENRE_NAME_LATIN = "Latin";
    static final String GENRE_NAME_METAL = "Metal";
    static final String GENRE_NAME_PIANO = "Piano";
    public static final String GENRE_NAME_POP = "Pop";
    static final String GENRE_NAME_RB_SOUL = "R&B & Soul";
    static final String GENRE_NAME_REGGAE = "Reggae";
    static final String GENRE_NAME_REGGAETON = "Reggaeton";
    public static final String GENRE_NAME_ROCK = "Rock";
    static final String GENRE_NAME_SOUNDTRACK = "Soundtrack";
    static final String GENRE_NAME_TECHNO = "Techno";
    static final String GENRE_NAME_TRANCE = "Trance";
    static final String GENRE_NAME_TRAP = "Trap";
    static final String GENRE_NAME_TRIPHOP = "Triphop";
    static final String GENRE_NAME_WORLD = "World";

    /**
     * Most ids are soundcloud:genres: followed by the display name lowercased with spaces and
     * symbols dropped, so Drum & Bass becomes drumbass; GENRE_ALL_MUSIC uses all-music instead.
     */
    public static final String GENRE_ALL_MUSIC = "soundcloud:genres:all-music";
    static final String GENRE_ALTERNATIVE_ROCK = "soundcloud:genres:alternativerock";
    static final String GENRE_AMBIENT = "soundcloud:genres:ambient";
    static final String GENRE_CLASSICAL = "soundcloud:genres:classical";
    public static final String GENRE_COUNTRY = "soundcloud:genres:country";
    public static final String GENRE_DANCE_EDM = "soundcloud:genres:danceedm";
    static final String GENRE_DANCEHALL = "soundcloud:genres:dancehall";
    static final String GENRE_DEEP_HOUSE = "soundcloud:genres:deephouse";
    static final String GENRE_DISCO = "soundcloud:genres:disco";
    static final String GENRE_DRUM_BASS = "soundcloud:genres:drumbass";
    static final String GENRE_DUBSTEP = "soundcloud:genres:dubstep";
    static final String GENRE_ELECTRONIC = "soundcloud:genres:electronic";
    static final String GENRE_FOLK_SINGER_SONGWRITER = "soundcloud:genres:folksingersongwriter";
    public static final String GENRE_HIPHOP_RAP = "soundcloud:genres:hiphoprap";
    static final String GENRE_HOUSE = "soundcloud:genres:house";
    static final String GENRE_INDIE = "soundcloud:genres:indie";
    static final String GENRE_JAZZ_BLUES = "soundcloud:genres:jazzblues";
    public static final String GENRE_LATIN = "soundcloud:genres:latin";
    static final String GENRE_METAL = "soundcloud:genres:metal";
    static final String GENRE_PIANO = "soundcloud:genres:piano";
    public static final String GENRE_POP = "soundcloud:genres:pop";
    static final String GENRE_RB_SOUL = "soundcloud:genres:rbsoul";
    static final String GENRE_REGGAE = "soundcloud:genres:reggae";
    static final String GENRE_REGGAETON = "soundcloud:genres:reggaeton";
    public static final String GENRE_ROCK = "soundcloud:genres:rock";
    static final String GENRE_SOUNDTRACK = "soundcloud:genres:soundtrack";
    static final String GENRE_TECHNO = "soundcloud:genres:techno";
    static final String GENRE_TRANCE = "soundcloud:genres:trance";
    static final String GENRE_TRAP = "soundcloud:genres:trap";
    static final String GENRE_TRIPHOP = "soundcloud:genres:triphop";
    static final String GENRE_WORLD = "soundcloud:genres:world";

    /**
     * Maps display name to genre id and is filled by the static block during class initialisation.
     * LinkedHashMap keeps insertion order, so iteration yields the 31 entries in the order of the
     * put calls. The final modifier fixes only the reference; the map itself still accepts further
     * put or remove calls.
     */
    public static final Map<String, String> MUSIC_GENRES_MAP = new LinkedHashMap<String, String>();

    static {
        // Put first so that All music genres heads the iteration order.
        MUSIC_GENRES_MAP.put(GENRE_NAME_ALL_MUSIC, GENRE_ALL_MUSIC);
        MUSIC_GENRES_MAP.put(GENRE_NAME_ALTERNATIVE_ROCK, GENRE_ALTERNATIVE_ROCK);
        MUSIC_GENRES_MAP.put(GENRE_NAME_AMBIENT, GENRE_AMBIENT);
        MUSIC_GENRES_MAP.put(GENRE_NAME_CLASSICAL, GENRE_CLASSICAL);
        MUSIC_GENRES_MAP.put(GENRE_NAME_COUNTRY, GENRE_COUNTRY);
        MUSIC_GENRES_MAP.put(GENRE_NAME_DANCE_EDM, GENRE_DANCE_EDM);
        MUSIC_GENRES_MAP.put(GENRE_NAME_DANCEHALL, GENRE_DANCEHALL);
        MUSIC_GENRES_MAP.put(GENRE_NAME_DEEP_HOUSE, GENRE_DEEP_HOUSE);
        MUSIC_GENRES_MAP.put(GENRE_NAME_DISCO, GENRE_DISCO);
        MUSIC_GENRES_MAP.put(GENRE_NAME_DRUM_BASS, GENRE_DRUM_BASS);
        MUSIC_GENRES_MAP.put(GENRE_NAME_DUBSTEP, GENRE_DUBSTEP);
        MUSIC_GENRES_MAP.put(GENRE_NAME_ELECTRONIC, GENRE_ELECTRONIC);
        MUSIC_GENRES_MAP.put(GENRE_NAME_FOLK_SINGER_SONGWRITER, GENRE_FOLK_SINGER_SONGWRITER);
        MUSIC_GENRES_MAP.put(GENRE_NAME_HIPHOP_RAP, GENRE_HIPHOP_RAP);
        MUSIC_GENRES_MAP.put(GENRE_NAME_HOUSE, GENRE_HOUSE);
        MUSIC_GENRES_MAP.put(GENRE_NAME_INDIE, GENRE_INDIE);
        MUSIC_GENRES_MAP.put(GENRE_NAME_JAZZ_BLUES, GENRE_JAZZ_BLUES);
        MUSIC_GENRES_MAP.put(GENRE_NAME_LATIN, GENRE_LATIN);
        MUSIC_GENRES_MAP.put(GENRE_NAME_METAL, GENRE_METAL);
        MUSIC_GENRES_MAP.put(GENRE_NAME_PIANO, GENRE_PIANO);
        MUSIC_GENRES_MAP.put(GENRE_NAME_POP, GENRE_POP);
        MUSIC_GENRES_MAP.put(GENRE_NAME_RB_SOUL, GENRE_RB_SOUL);
        MUSIC_GENRES_MAP.put(GENRE_NAME_REGGAE, GENRE_REGGAE);
        MUSIC_GENRES_MAP.put(GENRE_NAME_REGGAETON, GENRE_REGGAETON);
        MUSIC_GENRES_MAP.put(GENRE_NAME_ROCK, GENRE_ROCK);
        MUSIC_GENRES_MAP.put(GENRE_NAME_SOUNDTRACK, GENRE_SOUNDTRACK);
        MUSIC_GENRES_MAP.put(GENRE_NAME_TECHNO, GENRE_TECHNO);
        MUSIC_GENRES_MAP.put(GENRE_NAME_TRANCE, GENRE_TRANCE);
        MUSIC_GENRES_MAP.put(GENRE_NAME_TRAP, GENRE_TRAP);
        MUSIC_GENRES_MAP.put(GENRE_NAME_TRIPHOP, GENRE_TRIPHOP);
        MUSIC_GENRES_MAP.put(GENRE_NAME_WORLD, GENRE_WORLD);
    }

    /**
     * Synchronized on the AppConst class, so concurrent calls replace the array one at a time. The
     * caller's array reference is stored as is, so later writes into that array show through
     * SC_CLIENT_IDS; null is also accepted.
     */
    public static synchronized void setClientId(String[] client_ids) {
        SC_CLIENT_IDS = client_ids;
    }
}
