/*
 * Carries one playback command over the event bus to the player service. It holds an action code
 * from the constants below, plus extras that the service reads only for some actions: the track id
 * for ACTION_CHANGE, the notification flag for ACTION_CLOSE, and the minutes for ACTION_TIMER.
 */
package com.prinolor.nocopyrightsounds.media;

public class MediaControlEvent {

    /**
     * Action codes switched on by the service's control handler; the notification receiver posts
     * codes 0, 1 and 2 as play/pause, next and back.
     */
    public static final int ACTION_PLAYPAUSE = 0;
    public static final int ACTION_NEXT = 1;
    public static final int ACTION_BACK = 2;
    public static final int ACTION_CHANGE = 3;
    public static final int ACTION_SHUFFLE = 4;
    public static final int ACTION_REPEAT = 5;
    public static final int ACTION_CLOSE = 6;
    public static final int ACTION_TIMER = 7;
    public static final int ACTION_PAUSE = 8;

    private int action;
    private String trackId = "";
    private boolean isCloseFromNotification = false;
    /**
     * Minutes until the service pauses playback, turned into 60000 ms per minute; at 0 the pause
     * is posted with no delay.
     */
    private int timerMinute = 0;

    public MediaControlEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public boolean isCloseFromNotification() {
        return isCloseFromNotification;
    }

    public void setCloseFromNotification(boolean closeFromNotification) {
        isCloseFromNotification = closeFromNotification;
    }

    public void setTimerMinute(int timerMinute) {
        this.timerMinute = timerMinute;
    }

    public int getTimerMinute() {
        return timerMinute;
    }
}
