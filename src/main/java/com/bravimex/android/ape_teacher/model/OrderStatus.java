package com.bravimex.android.ape_teacher.model;

/**
 * Marker state of a timeline row.
 */
public enum OrderStatus {
    ACTIVE,
    INACTIVE,
    COMPLETED
}
