package com.bravimex.android.ape_teacher.Events;

/**
 * Posted when a step of the first-run guide was tapped.
 */
public class FirstRun {

    private int step;

    public FirstRun(int step) {
        this.step = step;
    }
}
