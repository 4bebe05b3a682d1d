/*
 * Mutable event bean filled through setters before it is posted; until a setter runs, the flag
 * reads false and the state and duration read 0.
 */
package com.dallevex.biuu.bean;

/**
 * Game screen to report agent: activity state 1 paused, 2 resumed, 3 play duration.
 */
public class GameIPCMessageBus {
    private boolean activityEvent;
    /**
     * Nothing here checks the range; 0 means no state was set.
     */
    private int activityState;
    private long playDuration;

    public boolean isActivityEvent() {
        return activityEvent;
    }

    public void setActivityEvent(boolean activityEvent) {
        this.activityEvent = activityEvent;
    }

    public int getActivityState() {
        return activityState;
    }

    public void setActivityState(int activityState) {
        this.activityState = activityState;
    }

    public long getPlayDuration() {
        return playDuration;
    }

    public void setPlayDuration(long playDuration) {
        this.playDuration = playDuration;
    }
}
