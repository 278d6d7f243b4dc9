/*
 * A marker with no fields; the type itself is the signal.
 */
package com.alrilor.android.loader.event;

public class VPNStateStoppedReconnectEvent {
}
