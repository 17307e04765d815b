/*
 * Holds shared preference keys and numeric settings.
 */
package com.dranotec.xx48.utils;

public class Constance {

    public static final String MAIN_APP_PREFERENCES_KEY = "com.dranotec.xx48";

    public static final String PREFERENCES_THEME_ID       = "theme_id";
    /**
     * Used as a prefix: getPlayerList and savePlayerList add an index, giving keys like
     * "player_list0".
     */
    public static final String PREFERENCES_PLAYER_LIST    = "player_list";
    public static final String PREFERENCES_PLAYER_SIZE    = "player_size";
    public static final String PREFERENCES_PLAY_TIME      = "play_time";

    public static final int START_DAY            = 7;
    public static final int END_DAY              = 22;
    public static final int MAX_PLAYER           = 8;
    public static final int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 7777;
}
