/*
 * Holds default ad-pacing values, page sizes and home list counts as public static fields that are
 * not final. Any code may overwrite them at runtime, and the defaults shown apply until then.
 */
package com.prinolor.nocopyrightsounds.util;

public class AppConfig {
    public static boolean CONFIG_AD_DISABLE_ALL = false;
    public static int CONFIG_AD_PLAY_COUNT_FREE = 1;
    public static int CONFIG_AD_INTER_STEP_COUNT = 1;
    public static long CONFIG_AD_INTER_INTERVAL = 30000;
    public static int CONFIG_AD_TYPE_PRIORITY = 1;
    public static int CONFIG_AD_OPEN_STEP_COUNT = 3;
    public static int CONFIG_DEFAULT_PAGE_SIZE = 20;
    public static int CONFIG_DEFAULT_PLAYLIST_TRACK = 20;
    public static int CONFIG_DEFAULT_SEARCH_SIZE = 20;
    public static int CONFIG_HOME_ITEM_COUNT = 10;
    public static int CONFIG_HOME_ITEM_REQUEST = 20;
    public static int CONFIG_AD_FACEBOOK_RATE = 1;


}
