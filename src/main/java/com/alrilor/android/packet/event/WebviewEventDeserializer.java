package com.alrilor.android.packet.event;

import com.alrilor.android.packet.AlrilorEvent;
import com.alrilor.android.packet.AlrilorWebsocketPacket;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads a web page message by its event_type: a registered WebviewEvent subclass is filled from
 * the JSON, any other type becomes a plain WebviewEvent holding just that type.
 */
public class WebviewEventDeserializer implements JsonDeserializer<WebviewEvent> {

    @Override
    public WebviewEvent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String type = json.getAsJsonObject().get("event_type").getAsString();
        Class<? extends AlrilorEvent> clazz = AlrilorWebsocketPacket.getEventClass(type);
        if (clazz != null && WebviewEvent.class.isAssignableFrom(clazz)) {
            return context.deserialize(json, clazz);
        }
        WebviewEvent event = new WebviewEvent();
        event.setEventType(type);
        return event;
    }
}
