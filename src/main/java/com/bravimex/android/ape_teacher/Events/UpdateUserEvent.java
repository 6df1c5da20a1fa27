package com.bravimex.android.ape_teacher.Events;

/**
 * Posted when the stored user info changed and the views should reload it.
 */
public class UpdateUserEvent {
}
