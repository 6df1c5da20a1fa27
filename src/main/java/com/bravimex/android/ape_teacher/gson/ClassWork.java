package com.bravimex.android.ape_teacher.gson;

/**
 * A class work entry of WorkAndLine; no member of it is read yet.
 */
public class ClassWork {
}
