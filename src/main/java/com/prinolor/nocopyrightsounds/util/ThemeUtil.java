/*
 * Maps a theme key, one of the six strings VIOLET, ORANGE, GREEN, GREY, LIGHTBLUE or BLACK, to
 * Android resource ids for that theme: display titles, activity styles, icons and colors. Every
 * lookup method works the same way: it starts from a violet default, switches on the exact,
 * case-sensitive key, and keeps the default when no case matches. The methods share no state, so
 * they can be called in any order. Two further helpers pick a player background image name by the
 * clock and load a named image from the app's assets as a Drawable.
 */
package com.prinolor.nocopyrightsounds.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.prinolor.nocopyrightsounds.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ThemeUtil {

    /**
     * Pool of player background names used by getRandomPlayerBackgroundName; the index there is
     * taken modulo this array's length, so adding a name here widens the choice without any other
     * change.
     */
    public static final String[] PLAYER_BGIMAGE_NAMES = {
            "bg1", "bg2", "bg3", "bg4", "bg5", "bg6", "bg7", "bg8", "bg9", "bg10", "bg11", "bg12"
    };

    /**
     * Returns the string resource id of the theme's display name. The switch compares with
     * String.equals, so a lowercase "violet" or any unknown key gets the violet title, and a null
     * key throws NullPointerException before any case is tried.
     */
    public static int getThemeTitleId(String themeColor) {
        // Fallback for unmatched keys; the VIOLET case assigns the same id.
        int titleStringId = R.string.theme_name_violet;
        switch (themeColor) {
            case "VIOLET":
                titleStringId = R.string.theme_name_violet;
                break;
            case "ORANGE":
                titleStringId = R.string.theme_name_orange;
                break;
            case "GREEN":
                titleStringId = R.string.theme_name_green;
                break;
            case "GREY":
                titleStringId = R.string.theme_name_grey;
                break;
            case "LIGHTBLUE":
                titleStringId = R.string.theme_name_lightblue;
                break;
            case "BLACK":
                titleStringId = R.string.theme_name_black;
                break;
        }
        return titleStringId;
    }

    /**
     * Style id for the main screen. For example "GREEN" hits the third case and returns
     * GreenTheme_NoActionBar, while "Green" matches nothing and returns VioletTheme_NoActionBar.
     */
    public static int getMainActivityThemeId(String themeColor) {
        int styleId = R.style.VioletTheme_NoActionBar;
        switch (themeColor) {
            case "VIOLET":
                styleId = R.style.VioletTheme_NoActionBar;
                break;
            case "ORANGE":
                styleId = R.style.OrangeTheme_NoActionBar;
                break;
            case "GREEN":
                styleId = R.style.GreenTheme_NoActionBar;
                break;
            case "GREY":
                styleId = R.style.GreyTheme_NoActionBar;
                break;
            case "LIGHTBLUE":
                styleId = R.style.LightBlueTheme_NoActionBar;
                break;
            case "BLACK":
                styleId = R.style.BlackTheme_NoActionBar;
                break;
        }
        return styleId;
    }

    /**
     * Style id of the transparent-status-bar variant for the player screen, one style per theme
     * key.
     */
    public static int getPlayerActivityThemeId(String themeColor) {
        int styleId = R.style.VioletTheme_TransparentStatusBar;
        switch (themeColor) {
            case "VIOLET":
                styleId = R.style.VioletTheme_TransparentStatusBar;
                break;
            case "ORANGE":
                styleId = R.style.OrangeTheme_TransparentStatusBar;
                break;
            case "GREEN":
                styleId = R.style.GreenTheme_TransparentStatusBar;
                break;
            case "GREY":
                styleId = R.style.GreyTheme_TransparentStatusBar;
                break;
            case "LIGHTBLUE":
                styleId = R.style.LightBlueTheme_TransparentStatusBar;
                break;
            case "BLACK":
                styleId = R.style.BlackTheme_TransparentStatusBar;
                break;
        }
        return styleId;
    }

    /**
     * Light no-action-bar style for the search screen. It returns the same ids as
     * getPlaylistDetailActivityThemeId for every key, so both screens share one look per theme.
     */
    public static int getSearchActivityThemeId(String themeColor) {
        int styleId = R.style.VioletTheme_Light_NoActionBar;
        switch (themeColor) {
            case "VIOLET":
                styleId = R.style.VioletTheme_Light_NoActionBar;
                break;
            case "ORANGE":
                styleId = R.style.OrangeTheme_Light_NoActionBar;
                break;
            case "GREEN":
                styleId = R.style.GreenTheme_Light_NoActionBar;
                break;
            case "GREY":
                styleId = R.style.GreyTheme_Light_NoActionBar;
                break;
            case "LIGHTBLUE":
                styleId = R.style.LightBlueTheme_Light_NoActionBar;
                break;
            case "BLACK":
                styleId = R.style.BlackTheme_Light_NoActionBar;
                break;
        }
        return styleId;
    }

    /**
     * As a separate method, this screen's mapping can change without affecting the search screen,
     * which currently uses the same styles.
     */
    public static int getPlaylistDetailActivityThemeId(String themeColor) {
        int styleId = R.style.VioletTheme_Light_NoActionBar;
        switch (themeColor) {
            case "VIOLET":
                styleId = R.style.VioletTheme_Light_NoActionBar;
                break;
            case "ORANGE":
                styleId = R.style.OrangeTheme_Light_NoActionBar;
                break;
            case "GREEN":
                styleId = R.style.GreenTheme_Light_NoActionBar;
                break;
            case "GREY":
                styleId = R.style.GreyTheme_Light_NoActionBar;
                break;
            case "LIGHTBLUE":
                styleId = R.style.LightBlueTheme_Light_NoActionBar;
                break;
            case "BLACK":
                styleId = R.style.BlackTheme_Light_NoActionBar;
                break;
        }
        return styleId;
    }

    /**
     * Maps each of the six known keys to its Light no-action-bar style; an unmatched key returns
     * VioletTheme_NoActionBar.
     */
    public static int getColorActivityThemeId(String themeColor) {
        int styleId = R.style.VioletTheme_NoActionBar;
        switch (themeColor) {
            case "VIOLET":
                styleId = R.style.VioletTheme_Light_NoActionBar;
                break;
            case "ORANGE":
                styleId = R.style.OrangeTheme_Light_NoActionBar;
                break;
            case "GREEN":
                styleId = R.style.GreenTheme_Light_NoActionBar;
                break;
            case "GREY":
                styleId = R.style.GreyTheme_Light_NoActionBar;
                break;
            case "LIGHTBLUE":
                styleId = R.style.LightBlueTheme_Light_NoActionBar;
                break;
            case "BLACK":
                styleId = R.style.BlackTheme_Light_NoActionBar;
                break;
        }
        return styleId;
    }

    /**
     * Drawable id for the side navigation bar background in the chosen theme.
     */
    public static int getSideNavBarDrawable(String themeColor) {
        int drawableId = R.drawable.side_nav_bar_violet;
        switch (themeColor) {
            case "VIOLET":
                drawableId = R.drawable.side_nav_bar_violet;
                break;
            case "ORANGE":
                drawableId = R.drawable.side_nav_bar_orange;
                break;
            case "GREEN":
                drawableId = R.drawable.side_nav_bar_green;
                break;
            case "GREY":
                drawableId = R.drawable.side_nav_bar_grey;
                break;
            case "LIGHTBLUE":
                drawableId = R.drawable.side_nav_bar_lightblue;
                break;
            case "BLACK":
                drawableId = R.drawable.side_nav_bar_black;
                break;
        }
        return drawableId;
    }

    /**
     * Returns a color resource id, not a resolved color value, so callers still have to resolve it
     * through the resources before drawing with it.
     */
    public static int getBottomPlayerBackground(String themeColor) {
        int colorId = R.color.playerBottomBgViolet;
        switch (themeColor) {
            case "VIOLET":
                colorId = R.color.playerBottomBgViolet;
                break;
            case "ORANGE":
                colorId = R.color.playerBottomBgOrange;
                break;
            case "GREEN":
                colorId = R.color.playerBottomBgGreen;
                break;
            case "GREY":
                colorId = R.color.playerBottomBgGrey;
                break;
            case "LIGHTBLUE":
                colorId = R.color.playerBottomBgLightBlue;
                break;
            case "BLACK":
                colorId = R.color.playerBottomBgBlack;
                break;
        }
        return colorId;
    }

    /**
     * Drawable id of the theme's shuffle-on icon.
     */
    public static int getShuffleOnDrawable(String themeColor) {
        int drawableId = R.drawable.ic_shuffle_on_violet;
        switch (themeColor) {
            case "VIOLET":
                drawableId = R.drawable.ic_shuffle_on_violet;
                break;
            case "ORANGE":
                drawableId = R.drawable.ic_shuffle_on_orange;
                break;
            case "GREEN":
                drawableId = R.drawable.ic_shuffle_on_green;
                break;
            case "GREY":
                drawableId = R.drawable.ic_shuffle_on_grey;
                break;
            case "LIGHTBLUE":
                drawableId = R.drawable.ic_shuffle_on_lightblue;
                break;
            case "BLACK":
                drawableId = R.drawable.ic_shuffle_on_black;
                break;
        }
        return drawableId;
    }


    /**
     * Drawable id of the theme's repeat-all icon.
     */
    public static int getRepeatAllDrawable(String themeColor) {
        int drawableId = R.drawable.ic_repeat_all_violet;
        switch (themeColor) {
            case "VIOLET":
                drawableId = R.drawable.ic_repeat_all_violet;
                break;
            case "ORANGE":
                drawableId = R.drawable.ic_repeat_all_orange;
                break;
            case "GREEN":
                drawableId = R.drawable.ic_repeat_all_green;
                break;
            case "GREY":
                drawableId = R.drawable.ic_repeat_all_grey;
                break;
            case "LIGHTBLUE":
                drawableId = R.drawable.ic_repeat_all_lightblue;
                break;
            case "BLACK":
                drawableId = R.drawable.ic_repeat_all_black;
                break;
        }
        return drawableId;
    }

    /**
     * Drawable id of the theme's repeat-one icon.
     */
    public static int getRepeatOneDrawable(String themeColor) {
        int drawableId = R.drawable.ic_repeat_one_violet;
        switch (themeColor) {
            case "VIOLET":
                drawableId = R.drawable.ic_repeat_one_violet;
                break;
            case "ORANGE":
                drawableId = R.drawable.ic_repeat_one_orange;
                break;
            case "GREEN":
                drawableId = R.drawable.ic_repeat_one_green;
                break;
            case "GREY":
                drawableId = R.drawable.ic_repeat_one_grey;
                break;
            case "LIGHTBLUE":
                drawableId = R.drawable.ic_repeat_one_lightblue;
                break;
            case "BLACK":
                drawableId = R.drawable.ic_repeat_one_black;
                break;
        }
        return drawableId;
    }

    /**
     * Drawable id of the theme's filled-circle icon.
     */
    public static int getFilledCircleDrawable(String themeColor) {
        int drawableId = R.drawable.ic_filled_circle_violet;
        switch (themeColor) {
            case "VIOLET":
                drawableId = R.drawable.ic_filled_circle_violet;
                break;
            case "ORANGE":
                drawableId = R.drawable.ic_filled_circle_orange;
                break;
            case "GREEN":
                drawableId = R.drawable.ic_filled_circle_green;
                break;
            case "GREY":
                drawableId = R.drawable.ic_filled_circle_grey;
                break;
            case "LIGHTBLUE":
                drawableId = R.drawable.ic_filled_circle_lightblue;
                break;
            case "BLACK":
                drawableId = R.drawable.ic_filled_circle_black;
                break;
        }
        return drawableId;
    }

    /**
     * Picks a name from the wall clock rather than a random generator: the current epoch
     * milliseconds modulo 12 give an index from 0 to 11. For example at 1005 ms, 1005 % 12 is 9,
     * which selects "bg10". Calls within the same millisecond return the same name.
     */
    public static String getRandomPlayerBackgroundName() {
        long millis = System.currentTimeMillis();
        // The remainder is below the array length, so narrowing the long to int loses nothing and
        // the index stays in range.
        return PLAYER_BGIMAGE_NAMES[(int) (millis % PLAYER_BGIMAGE_NAMES.length)];
    }

    /**
     * Loads the asset at drawable/ plus the given name and wraps the decoded bitmap in a
     * BitmapDrawable bound to the context's resources, so its density follows the display. The
     * name is used as given, and a missing asset makes AssetManager.open throw IOException to the
     * caller.
     */
    public static Drawable getBackgroundImage(Context context, String filename) throws IOException {
        AssetManager assets = context.getResources().getAssets();
        InputStream buffer = new BufferedInputStream((assets.open("drawable/" + filename)));
        // decodeStream returns null when the data cannot be decoded; the drawable is then built
        // around a null bitmap instead of failing here.
        Bitmap bitmap = BitmapFactory.decodeStream(buffer);
        // Closing the buffered wrapper also closes the asset stream beneath it; the decoded bitmap
        // no longer needs the stream.
        buffer.close();
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
