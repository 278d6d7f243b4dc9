package com.alrilor.android;

/**
 * How this start of the app relates to the last one: the very first start, the first start of a
 * new version, or a start like the one before.
 */
public enum AppStart {
    FIRST_TIME, FIRST_TIME_VERSION, NORMAL
}
