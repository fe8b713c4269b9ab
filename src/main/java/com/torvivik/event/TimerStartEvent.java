/*
 * Event wrapping one flag that tells whether a timer should start; the flag is given in the
 * constructor and can be changed later through its setter.
 */
package com.torvivik.event;

public class TimerStartEvent {

    private boolean isStartTimer;

    public TimerStartEvent(boolean isStartTimer) {
        this.isStartTimer = isStartTimer;
    }

    public boolean isStartTimer() {
        return isStartTimer;
    }

    public void setStartTimer(boolean startTimer) {
        isStartTimer = startTimer;
    }
}
