package com.bravimex.android.ape_teacher.Events;

/**
 * Posted when the close button of an attachment is clicked. position stays a primitive int so that
 * List.remove(int) removes by index.
 */
public class ClassWorkImgCloseEvent {

    private int position;

    public ClassWorkImgCloseEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
