package com.alrilor.android.model;

/**
 * Older name of a cloud server, kept for the adapter that still lists it; it is a CloudServerDto.
 */
public class CloudServer extends CloudServerDto {
}
