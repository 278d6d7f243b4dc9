package com.alrilor.android.service;

import com.alrilor.android.dto.UserSessionDto;
import com.alrilor.android.packet.AlrilorWebsocketPacket;
import com.alrilor.android.util.State;

/**
 * What a screen bound to the VPN service offers its fragments: the state it last heard, the
 * signed-in user and a way to send a packet to the service.
 */
public interface VPNBaseServiceContext {

    State getState();

    boolean isServiceStarted();

    String getSessionUserId();

    UserSessionDto getUserSession();

    void setUserSession(UserSessionDto userSession);

    void sendMessagePacket(AlrilorWebsocketPacket packet);
}
