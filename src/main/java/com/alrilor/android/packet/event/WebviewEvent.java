package com.alrilor.android.packet.event;

import com.alrilor.android.packet.AlrilorEvent;

/**
 * An event exchanged with the web page. A plain WebviewEvent stands for any type that has no
 * subclass of its own (for example "ipc-ping"): its type is the event_type it was read with.
 */
public class WebviewEvent extends AlrilorEvent {

    @Override
    public WebviewEvent newInstance() {
        return new WebviewEvent();
    }

    @Override
    public String type() {
        return event_type;
    }
}
