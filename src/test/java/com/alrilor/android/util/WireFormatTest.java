package com.alrilor.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrilor.android.model.PingHostDto;
import com.alrilor.android.packet.AlrilorWebsocketMessageType;
import com.alrilor.android.packet.AlrilorWebsocketPacket;
import com.alrilor.android.packet.event.IPCPingTestEvent;

import org.junit.Test;

/** Packets and request bodies go to their wire form and back. */
public class WireFormatTest {

    @Test
    public void packetRoundTripKeepsEventTypeAndFields() {
        PingHostDto host = new PingHostDto();
        IPCPingTestEvent event = IPCPingTestEvent.create(host, "out-1");
        AlrilorWebsocketPacket packet = new AlrilorWebsocketPacket(AlrilorWebsocketMessageType.MT_EVENT.getIndex(), 7,
                IPCPingTestEvent.EVENT_TYPE, event);

        AlrilorWebsocketPacket back = AlrilorWebsocketPacket.fromString(packet.getJsonString());
        assertEquals(7, back.getAckId());
        assertTrue(back.getEvent() instanceof IPCPingTestEvent);
        assertEquals("out-1", ((IPCPingTestEvent) back.getEvent()).getServer_id());
        assertEquals(event.getTest_id(), ((IPCPingTestEvent) back.getEvent()).getTest_id());
        assertNull(AlrilorWebsocketPacket.fromString("not a packet"));
    }

    @Test
    public void requestBodyEncodingGoesThereAndBack() {
        String json = "{\"name\":\"测试 user\"}";
        assertEquals(json, ProxyUtility.hexStringToString(ProxyUtility.stringToHex(json)));
        assertEquals("7b7d", ProxyUtility.stringToHex("{}"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptoUtility.MD5("abc"));
    }
}
