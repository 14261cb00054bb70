/*
 * Collects stateless static helpers for formatting durations, counts and dates, filtering and
 * searching track lists, checking network state, setting status-bar flags by reflection, and
 * building a spinning animation. The only shared state is one date formatter used by every
 * dateAsString call, so the methods can be called in any order.
 */
package com.prinolor.nocopyrightsounds.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.prinolor.nocopyrightsounds.entity.Track;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class LuzUtil {

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

    /**
     * Gives whole hours, without padding and without wrapping: 7384 seconds gives 2.
     */
    public static String getHour(int durationSec) {
        int rs = durationSec / 60 / 60;
        return String.valueOf(rs);
    }

    /**
     * Gives minutes within the hour, padded to two digits: 3725 seconds gives 125 % 60 → 2,
     * returned as 02; getSecond pads the remainder the same way.
     */
    public static String getMin(int durationSec) {
        int rs = (durationSec % 3600) / 60;

        return rs > 9 ? String.valueOf(rs) : "0" + rs;
    }

    public static String getSecond(int durationSec) {
        int rs = durationSec % 60;
        return rs > 9 ? String.valueOf(rs) : "0" + rs;
    }

    /**
     * Builds H:MM:SS, M:SS or SS. For example, 3725 gives 1:02:05, 65 gives 1:05 and 5 gives 05.
     * Minutes are padded only when hours are shown, and seconds are always padded to two digits.
     */
    public static String secondAsString(int durationSec) {
        String rs = "";
        int h = durationSec / 60 / 60;
        int m = (durationSec % 3600) / 60;
        int s = durationSec % 60;

        if (h > 0)
            rs += (h + ":");

        if (m > 0 || h > 0) {
            if (h > 0 && m <= 9)
                rs += ("0" + m + ":");
            else
                rs += m + ":";
        }

        if (s > 9)
            rs += s;
        else
            rs += ("0" + s);

        return rs;
    }

    /**
     * Whitespace-only strings count as empty because of the trim.
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNullOrEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }

    /**
     * Truncates to one decimal instead of rounding: 1999 gives 1.9K and 1250000 gives 1.2M. Values
     * under 1000, negatives included, come back as plain digits.
     */
    public static String shortStringOf(int num) {
        String rs;

        if (num >= 1000000) {
            int r = num / 100000;
            float f = (float) r / 10;
            rs = f + "M";
        } else if (num >= 1000) {
            int r = num / 100;
            float f = (float) r / 10;
            rs = f + "K";
        } else
            rs = String.valueOf(num);

        return rs;
    }

    /**
     * Uses a single static MM/dd/yyyy formatter, in the default locale, shared by every call.
     */
    public static String dateAsString(Date date) {
        return dateFormat.format(date);
    }

    /**
     * Keeps the first 16 characters; a shorter string throws StringIndexOutOfBoundsException, and
     * null throws NullPointerException.
     */
    public static String scDateAsString(String scDate) {
        return scDate.substring(0, 16);
    }

    /**
     * Removes in place every track whose id is null or blank. After each removal, i steps back so
     * the element that shifted into that slot is checked too; ids [a, null, null, b] end as [a,
     * b]. A null element in the list throws NullPointerException.
     */
    public static void eliminateTracks(List<Track> tracks) {
        for (int i=0; i<tracks.size(); i++) {
            if (isNullOrEmpty(tracks.get(i).getId())) {
                tracks.remove(i);
                i--;
            }
        }
    }

    /**
     * Matches ids with equals. Returns false without scanning when the list is null or empty, the
     * track is null, or its id is blank; entries with a null id are skipped.
     */
    public static boolean isOnlineTrackExisted(List<Track> allTracks, Track track) {
        // Check if the track already existed in a list
        boolean isExisted = false;
        if (!isNullOrEmpty(allTracks) && track != null && !isNullOrEmpty(track.getId())) {
            for (Track t : allTracks) {
                if (t.getId() != null && t.getId().equals(track.getId())) {
                    isExisted = true;
                    break;
                }
            }
        }

        return isExisted;
    }

    /**
     * Runs the same test as isOnlineTrackExisted, keyed on getLocalId instead of getId.
     */
    public static boolean isOfflineTrackExisted(List<Track> allTracks, Track track) {
        // Check if the track already existed in a list
        boolean isExisted = false;
        if (!isNullOrEmpty(allTracks) && track != null && !isNullOrEmpty(track.getLocalId())) {
            for (Track t : allTracks) {
                if (t.getLocalId() != null && t.getLocalId().equals(track.getLocalId())) {
                    isExisted = true;
                    break;
                }
            }
        }

        return isExisted;
    }

    /**
     * Returns true only when an active network exists and reports connected. No active network
     * yields null and so false, and any exception during the lookup is also reported as false.
     */
    public static boolean hasInternetConnection(Context context) {
        boolean isConnected = false;

        try {
            ConnectivityManager connecMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connecMan.getActiveNetworkInfo();
            if  (networkInfo != null && networkInfo.isConnected()) {
                isConnected = true;
            }
        } catch (Exception e) {
            isConnected = false;
        }

        return isConnected;
    }
    /**
     * Copies any collection into a new ArrayList presized to it, in the collection's iteration
     * order; a null argument throws on size().
     */
    public static <T> List<T> set2List(Collection<T> setItems) {
        List<T> rs = new ArrayList<>(setItems.size());

        for (T t : setItems) {
            rs.add(t);
        }

        return rs;
    }

    public enum StatusBarMode {
        TRANSPARENT,                // status bar will be turned into a Light status bar and always be transparent
        TRANSPARENT_DARK_TEXT,      // status bar will be turned into a Dark status bar (text is dark) and always be transparent
        DARK_TEXT_CLEAN             // status bar will be turned into a dark status bar (text is dark)
    }

    /**
     * Looks up the status-bar flag values and Window.setExtraFlags by reflection. If the class, a
     * field or the method is absent, the exception is printed and nothing is invoked. TRANSPARENT
     * passes the transparent flag as both arguments, TRANSPARENT_DARK_TEXT passes both flags OR-ed
     * together as both arguments, and DARK_TEXT_CLEAN passes 0 with the dark-text flag as the
     * second argument.
     */
    public static void setStatusBar(Window window, StatusBarMode mode) {
        try {
            // MIUI-specific status bar flags, accessed via reflection
            Class <?> layoutParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");

            // getInt(null) reads a static field, so no instance of the layout-params class is
            // needed.
            int transparence = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT").getInt(null);
            int darkText = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(null);

            Method setExtraFlags = Window.class
                    .getMethod("setExtraFlags", int.class, int.class);

            switch (mode) {
                case TRANSPARENT:
                    setExtraFlags.invoke(window, transparence, transparence);
                    break;
                case TRANSPARENT_DARK_TEXT:
                    setExtraFlags.invoke(window, transparence | darkText, transparence | darkText);
                    break;
                case DARK_TEXT_CLEAN:
                    setExtraFlags.invoke(window, 0, darkText);
                    break;
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Each call returns a new animation that turns 0 to 360 degrees about the view's centre (0.5
     * of its own width and height). It runs at constant speed, repeats forever, and takes
     * AppConst.ROTATE_TIME_MILISECONDS per turn.
     */
    public static RotateAnimation createRotateAnim() {
        // Implement an animation
        RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f
                , Animation.RELATIVE_TO_SELF, 0.5f);

        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(AppConst.ROTATE_TIME_MILISECONDS);

        return anim;
    }
}
