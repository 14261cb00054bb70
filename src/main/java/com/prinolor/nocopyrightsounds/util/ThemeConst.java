/*
 * Holds theme name strings, shared-preference keys for theme, background and toast settings,
 * activity request codes, and background mode values.
 */
package com.prinolor.nocopyrightsounds.util;

public class ThemeConst {

  public static final String THEME_BLACK = "BLACK",
      THEME_GREY = "GREY",
      THEME_VIOLET = "VIOLET",
      THEME_LIGHTBLUE = "LIGHTBLUE",
      THEME_GREEN = "GREEN",
      THEME_ORANGE = "ORANGE";

  // Shared Preference
  public static final String PREF_THEME_NAME = "THEME_NAME";
  public static final String PREF_BACKGROUND_NAME = "BACKGROUND_NAME";
  public static final String PREF_BACKGROUND_MODE = "BACKGROUND_MODE";
  public static final String PREF_TOAST_ON = "TOAST_ON";

  /**
   * Request codes 1 and 2 differ, so a result handler can tell a theme pick from a picture pick.
   */
  public static final int SELECT_THEME_REQUEST = 1,
      SELECT_PICTURE_REQUEST = 2;

  public static final int BACKGROUND_MODE_RANDOM = 0,
      BACKGROUND_MODE_CUSTOM = 1;
}
