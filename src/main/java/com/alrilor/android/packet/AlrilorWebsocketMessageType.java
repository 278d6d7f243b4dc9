/*
 * Message types of an IPC packet. MT_EVENT's index, 0, is what message_type carries.
 */
package com.alrilor.android.packet;

public enum AlrilorWebsocketMessageType {
    MT_EVENT(0);

    private final int index;

    AlrilorWebsocketMessageType(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
