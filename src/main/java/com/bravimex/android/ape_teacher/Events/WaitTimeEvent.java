package com.bravimex.android.ape_teacher.Events;

/**
 * Seconds left before another SMS code can be asked for; 0 when the wait is over.
 */
public class WaitTimeEvent {

    private int waitTime;

    public WaitTimeEvent(int waitTime) {
        this.waitTime = waitTime;
    }

    public int getWaitTime() {
        return waitTime;
    }
}
