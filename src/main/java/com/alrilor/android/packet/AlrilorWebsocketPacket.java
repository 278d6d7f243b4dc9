/*
 * Wraps one IPC message and converts it to and from JSON text. A static table, filled once when
 * the class loads, maps each event_type string to its event class. fromString uses that table to
 * decode the event body into the right class, and getJsonString serializes the whole packet
 * through GsonHelper.gson. Packets are built by the constructor for sending or by fromString from
 * received text, and are then read through the getters.
 */
package com.alrilor.android.packet;

import com.alrilor.android.packet.event.*;
import com.alrilor.android.util.GsonHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * One IPC message: {"message_type":0,"ack_id":0,"event_type":"ipc-add-cluster","event":{...}}.
 * fromString rebuilds the event as the class registered for its event_type.
 */
public class AlrilorWebsocketPacket {
    /**
     * Keyed by the exact, case-sensitive type string. The block below writes to it only while the
     * class initializes, and afterwards it is only read.
     */
    private static final Map<String, Class<? extends AlrilorEvent>> EVENTS = new HashMap<>();

    static {
        // register is a plain put, so a type string registered twice keeps the later class. A new
        // event class needs its own line here, or fromString leaves its event null.
        register(AddOutProtoEvent.EVENT_TYPE, AddOutProtoEvent.class);
        register(AddOutProtoResultEvent.EVENT_TYPE, AddOutProtoResultEvent.class);
        register(GotoBatteryOptimizationEvent.EVENT_TYPE, GotoBatteryOptimizationEvent.class);
        register(IPCAddCluserEvent.EVENT_TYPE, IPCAddCluserEvent.class);
        register(IPCAddRuleEvent.EVENT_TYPE, IPCAddRuleEvent.class);
        register(IPCAddRuleResultEvent.EVENT_TYPE, IPCAddRuleResultEvent.class);
        register(IPCChangePerAppModeEvent.EVENT_TYPE, IPCChangePerAppModeEvent.class);
        register(IPCChangeRoutingDefaultRouteEvent.EVENT_TYPE, IPCChangeRoutingDefaultRouteEvent.class);
        register(IPCChangeRoutingDomainRuleEvent.EVENT_TYPE, IPCChangeRoutingDomainRuleEvent.class);
        register(IPCChangeRoutingIPRuleEvent.EVENT_TYPE, IPCChangeRoutingIPRuleEvent.class);
        register(IPCChangeRoutingModeEvent.EVENT_TYPE, IPCChangeRoutingModeEvent.class);
        register(IPCChangeRoutingStrategyEvent.EVENT_TYPE, IPCChangeRoutingStrategyEvent.class);
        register(IPCChangeServerListModeEvent.EVENT_TYPE, IPCChangeServerListModeEvent.class);
        register(IPCChangeServersModeEvent.EVENT_TYPE, IPCChangeServersModeEvent.class);
        register(IPCChangeVPNModeEvent.EVENT_TYPE, IPCChangeVPNModeEvent.class);
        register(IPCClientPipeBoundedEvent.EVENT_TYPE, IPCClientPipeBoundedEvent.class);
        register(IPCDomainNameBlockedEvent.EVENT_TYPE, IPCDomainNameBlockedEvent.class);
        register(IPCMichaelStartEvent.EVENT_TYPE, IPCMichaelStartEvent.class);
        register(IPCNgrouterStartedEvent.EVENT_TYPE, IPCNgrouterStartedEvent.class);
        register(IPCPerAppCountEvent.EVENT_TYPE, IPCPerAppCountEvent.class);
        register(IPCPingTestEvent.EVENT_TYPE, IPCPingTestEvent.class);
        register(IPCPingTestResultEvent.EVENT_TYPE, IPCPingTestResultEvent.class);
        register(IPCReloadServersEvent.EVENT_TYPE, IPCReloadServersEvent.class);
        register(IPCRemoveRuleEvent.EVENT_TYPE, IPCRemoveRuleEvent.class);
        register(IPCRemoveRuleResultEvent.EVENT_TYPE, IPCRemoveRuleResultEvent.class);
        register(IPCRequestSetupNgrouterEvent.EVENT_TYPE, IPCRequestSetupNgrouterEvent.class);
        register(IPCRequestSyncRulesEvent.EVENT_TYPE, IPCRequestSyncRulesEvent.class);
        register(IPCServerReportEvent.EVENT_TYPE, IPCServerReportEvent.class);
        register(IPCServersEvent.EVENT_TYPE, IPCServersEvent.class);
        register(IPCSetupNgrouterEvent.EVENT_TYPE, IPCSetupNgrouterEvent.class);
        register(IPCSpeedTestEvent.EVENT_TYPE, IPCSpeedTestEvent.class);
        register(IPCSpeedTestProgressEvent.EVENT_TYPE, IPCSpeedTestProgressEvent.class);
        register(IPCSpeedTestResultEvent.EVENT_TYPE, IPCSpeedTestResultEvent.class);
        register(IPCSyncDirtyDomainsEvent.EVENT_TYPE, IPCSyncDirtyDomainsEvent.class);
        register(IPCSyncDirtyIpsEvent.EVENT_TYPE, IPCSyncDirtyIpsEvent.class);
        register(IPCSyncDomainsEvent.EVENT_TYPE, IPCSyncDomainsEvent.class);
        register(IPCSyncRulesEvent.EVENT_TYPE, IPCSyncRulesEvent.class);
        register(IPCSyncRulesNewEvent.EVENT_TYPE, IPCSyncRulesNewEvent.class);
        register(IPCUIBecomeActiveEvent.EVENT_TYPE, IPCUIBecomeActiveEvent.class);
        register(IPCUIResignActiveEvent.EVENT_TYPE, IPCUIResignActiveEvent.class);
        register(IPCUpdateRulesEvent.EVENT_TYPE, IPCUpdateRulesEvent.class);
        register(IPCVersionEvent.EVENT_TYPE, IPCVersionEvent.class);
        register(OnFirstTimeUserEvent.EVENT_TYPE, OnFirstTimeUserEvent.class);
        register(PerAppsInfoEvent.EVENT_TYPE, PerAppsInfoEvent.class);
        register(PerAppsUpdateEvent.EVENT_TYPE, PerAppsUpdateEvent.class);
        register(QueryVPNServiceStateEvent.EVENT_TYPE, QueryVPNServiceStateEvent.class);
        register(RemoveOutProtoEvent.EVENT_TYPE, RemoveOutProtoEvent.class);
        register(RemoveOutProtoResultEvent.EVENT_TYPE, RemoveOutProtoResultEvent.class);
        register(RequestIgnoreBatteryOptimizationEvent.EVENT_TYPE, RequestIgnoreBatteryOptimizationEvent.class);
        register(ServerSessionsReportEvent.EVENT_TYPE, ServerSessionsReportEvent.class);
        register(StartVPNEvent.EVENT_TYPE, StartVPNEvent.class);
        register(StopVPNEvent.EVENT_TYPE, StopVPNEvent.class);
        register(UserStatusUpdateEvent.EVENT_TYPE, UserStatusUpdateEvent.class);
        register(VPNConnectingProgressEvent.EVENT_TYPE, VPNConnectingProgressEvent.class);
        register(VPNStartEvent.EVENT_TYPE, VPNStartEvent.class);
        register(VPNStateConnectedEvent.EVENT_TYPE, VPNStateConnectedEvent.class);
        register(VPNStatusEvent.EVENT_TYPE, VPNStatusEvent.class);
    }

    /**
     * Holds an AlrilorWebsocketMessageType index, with MT_EVENT being 0, but the constructor
     * accepts any int.
     */
    private int message_type;
    private int ack_id;
    /**
     * The type travels beside the event, not inside it. fromString reads this copy and never calls
     * setEventType on the decoded event.
     */
    private String event_type;
    private AlrilorEvent event;

    public AlrilorWebsocketPacket(int msgType, int ackId, String eventType, AlrilorEvent event) {
        this.message_type = msgType;
        this.ack_id = ackId;
        this.event_type = eventType;
        this.event = event;
    }

    private static void register(String type, Class<? extends AlrilorEvent> clazz) {
        EVENTS.put(type, clazz);
    }

    /**
     * The event class registered for a type string, or null.
     */
    public static Class<? extends AlrilorEvent> getEventClass(String type) {
        // Gives null for an unregistered type and for null, since no null key is ever put.
        return EVENTS.get(type);
    }

    /**
     * Returns null for text that is not a packet. An event of a type that is not registered, or a
     * packet without one, is left null.
     */
    public static AlrilorWebsocketPacket fromString(String json) {
        try {
            // Malformed text makes parseString throw, and valid JSON that is not an object makes
            // getAsJsonObject throw. Both cases end in the catch below.
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            JsonElement type = obj.get("event_type");
            // A missing key and an explicit JSON null both leave eventType null. A non-primitive
            // value, such as an object, throws and so fails the whole packet.
            String eventType = type == null || type.isJsonNull() ? null : type.getAsString();
            JsonElement body = obj.get("event");
            Class<? extends AlrilorEvent> clazz = eventType == null ? null : EVENTS.get(eventType);
            // Example: {"message_type":0,"ack_id":5,"event_type":"no-such","event":{}} finds no
            // class and keeps a packet with a null event. A registered type whose body does not
            // fit its class makes fromJson throw, and then the whole packet is null, not just the
            // event.
            AlrilorEvent event = clazz == null || body == null ? null : GsonHelper.gson.fromJson(body, clazz);
            // message_type and ack_id are required: if either key is missing, obj.get returns
            // null, the call throws, and the packet is null. A numeric string such as "3" is still
            // read as 3.
            return new AlrilorWebsocketPacket(obj.get("message_type").getAsInt(), obj.get("ack_id").getAsInt(), eventType, event);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public int getMessageType() {
        return message_type;
    }

    public int getAckId() {
        return ack_id;
    }

    public AlrilorEvent getEvent() {
        return event;
    }

    public String getJsonString() {
        // fromString reads the keys message_type, ack_id, event_type and event, so renaming these
        // fields breaks decoding of what this writes.
        return GsonHelper.gson.toJson(this);
    }
}
