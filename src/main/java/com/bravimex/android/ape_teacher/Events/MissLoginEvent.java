package com.bravimex.android.ape_teacher.Events;

/**
 * Posted when the server says the login session is gone.
 */
public class MissLoginEvent {
}
