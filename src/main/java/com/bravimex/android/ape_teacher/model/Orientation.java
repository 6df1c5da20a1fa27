package com.bravimex.android.ape_teacher.model;

/**
 * Direction of the timeline list.
 */
public enum Orientation {
    VERTICAL,
    HORIZONTAL
}
