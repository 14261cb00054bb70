/*
 * Defines Intent extra keys and one saved-instance-state key, each a string spelled exactly like
 * its field name, so sender and receiver share one spelling.
 */
package com.prinolor.nocopyrightsounds.util;

public class IntentConst {

    // Intent parameter
    public static final String INTENT_PARAM_TYPE = "INTENT_PARAM_TYPE",
            INTENT_PARAM_PLAY_MODE = "INTENT_PARAM_PLAY_MODE",
            INTENT_PARAM_PLAYLIST = "INTENT_PARAM_PLAYLIST",
            INTENT_PARAM_PLAYLIST_ID = "INTENT_PARAM_PLAYLIST_ID",
            INTENT_PARAM_TRACK = "INTENT_PARAM_TRACK";

    public static final String INSTANCE_STATE_KEY_SERVICE_STATUS = "INSTANCE_STATE_KEY_SERVICE_STATUS";
}
