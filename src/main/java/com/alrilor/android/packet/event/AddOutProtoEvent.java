package com.alrilor.android.packet.event;

import com.alrilor.android.model.CloudServerDto;
import com.alrilor.android.packet.AlrilorEvent;

/**
 * Asks the router to open an outbound proxy for one server, described by its type and setting
 * string. A null outId takes the server's id.
 */
public class AddOutProtoEvent extends AlrilorEvent {
    public static final String EVENT_TYPE = "add-out-proto";

    private String outId;
    private String server_type;
    private String setting;

    public static AddOutProtoEvent create(String outId, CloudServerDto server) {
        AddOutProtoEvent event = new AddOutProtoEvent();
        event.outId = outId != null ? outId : server.getServerId();
        event.server_type = server.getServer_type();
        event.setting = server.genSettingString();
        return event;
    }

    @Override
    public AddOutProtoEvent newInstance() {
        return new AddOutProtoEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
