package com.bravimex.android.ape_teacher.Base;

/**
 * A separator line entry of WorkAndLine; it carries no data.
 */
public class LineObject {
}
