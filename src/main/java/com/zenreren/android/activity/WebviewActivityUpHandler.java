/*
 * Turns events from the IPC side, and status changes the activity asks for, into JSON strings for
 * the page in the WebView. handleIPCEvent picks a sender through instanceof checks in a fixed
 * order, with WebviewEvent last as the catch-all. Each sender sets the event's type field from
 * type() and passes gson.toJson of the event to webviewActivity.sendWebviewJavascriptMessage.
 * Status events carry a State index rather than a name.
 */
package com.zenreren.android.activity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alrilor.android.packet.AlrilorEvent;
import com.alrilor.android.packet.event.IPCChangeServerListModeEvent;
import com.alrilor.android.packet.event.IPCChangeServersModeEvent;
import com.alrilor.android.packet.event.IPCChangeVPNModeEvent;
import com.alrilor.android.packet.event.IPCNgrouterStartedEvent;
import com.alrilor.android.packet.event.IPCPerAppCountEvent;
import com.alrilor.android.packet.event.IPCRequestSetupNgrouterEvent;
import com.alrilor.android.packet.event.IPCServerReportEvent;
import com.alrilor.android.packet.event.IPCUpdateRulesEvent;
import com.alrilor.android.packet.event.VPNConnectingProgressEvent;
import com.alrilor.android.packet.event.VPNStateConnectedEvent;
import com.alrilor.android.packet.event.VPNStatusEvent;
import com.alrilor.android.packet.event.WebviewEvent;
import com.alrilor.android.packet.event.WebviewEventDeserializer;
import com.alrilor.android.util.Logger;
import com.alrilor.android.util.State;

/**
 * Webview ActivityUpHandler.
 *
 */
public class WebviewActivityUpHandler {
	
	/**
	 * Step codes come in groups of ten, and each suffixed name shares its group's tens value; for
	 * example, VPN_SERVICE_START_SERVICE_41 to _49 follow 40.
	 */
	public static final int START_SERVICE                        = 10;
	public static final int SERVICE_BIND_START                   = 15;
	public static final int SERVICE_STARTED                      = 20;
	public static final int VPN_START_SERVICE_EVENT              = 30;
	
	public static final int VPN_START_SERVICE_EVENT_31           = 31;
	public static final int VPN_START_SERVICE_EVENT_32           = 32;
	public static final int VPN_START_SERVICE_EVENT_33           = 33;
    
	public static final int VPN_SERVICE_START_SERVICE            = 40;
	public static final int VPN_SERVICE_START_SERVICE_41         = 41;
	public static final int VPN_SERVICE_START_SERVICE_42         = 42;
	public static final int VPN_SERVICE_START_SERVICE_43         = 43;
	public static final int VPN_SERVICE_START_SERVICE_44         = 44;
	public static final int VPN_SERVICE_START_SERVICE_45         = 45;
	public static final int VPN_SERVICE_START_SERVICE_46         = 46;
	public static final int VPN_SERVICE_START_SERVICE_47         = 47;
	public static final int VPN_SERVICE_START_SERVICE_48         = 48;
	public static final int VPN_SERVICE_START_SERVICE_49         = 49;
    
	public static final int VPN_SERVICE_VPN_SERVICE_BUILDER      = 50;
	public static final int VPN_SERVICE_VPN_SERVICE_BUILDER_51   = 51;
	public static final int VPN_SERVICE_VPN_SERVICE_BUILDER_52   = 52;
	public static final int VPN_SERVICE_VPN_SERVICE_BUILDER_53   = 53;
	public static final int VPN_SERVICE_VPN_SERVICE_BUILDER_56   = 56;
	public static final int VPN_SERVICE_VPN_SERVICE_BUILDER_57   = 57;
	public static final int VPN_SERVICE_VPN_SERVICE_BUILDER_58   = 58;
	public static final int VPN_SERVICE_VPN_SERVICE_BUILDER_59   = 59;
	/**
	 * 55 sits inside the builder group between _53 and _56, so every code stays distinct.
	 */
	public static final int VPN_SERVICE_VPN_SERVICE_PER_APPS     = 55;
	
	
	public static final int VPN_SERVICE_EST_CONNECTION           = 60;
	public static final int VPN_SERVICE_EST_CONNECTION_SUCC      = 65;
	
	public static final int VPN_SERVICE_TUN2SOCKS_STARTED        = 70;
	public static final int VPN_SERVICE_NGROUTER_STARTED         = 80;
	public static final int VPN_SERVICE_NGROUTER_BIND_PIPE       = 90;
	public static final int VPN_SERVICE_NGROUTER_SETUP_EVENT     = 92;
	public static final int VPN_SERVICE_NGROUTER_STARTED_EVENT   = 98;
	
	 
	
	/**
	 * Logger.
     */
    static Logger logger = Logger.getLogger(WebviewActivityUpHandler.class);
    
    private WebviewActivity webviewActivity;
	private Gson gson;  
	
    public WebviewActivityUpHandler(WebviewActivity webviewActivity) {
    	this.webviewActivity = webviewActivity;
    	// toJson uses each event's runtime class, so fields declared in subclasses are included in
    	// the output.
    	gson = new GsonBuilder().registerTypeAdapter(WebviewEvent.class, new WebviewEventDeserializer()).create();
    }
 
    /**
     * Null events are dropped. The checks run top to bottom and the first match wins, so a class
     * that is also a WebviewEvent reaches its own branch before the catch-all. Events that match
     * none of the checks are dropped without notice.
     */
    public void handleIPCEvent(final AlrilorEvent ipc_event) {
    	if(ipc_event==null) {
    		return;
    	}
    	if  (ipc_event instanceof VPNConnectingProgressEvent) {
    		sendGenericsEvent((WebviewEvent) ipc_event); 
		} else if (ipc_event instanceof VPNStateConnectedEvent) {
			// A connected state goes to the page as a status event and is followed by a request to
			// set up ngrouter, in that order.
			sendVPNConnectedEvent();  
			sendIPCRequestSetupNgrouterEvent(); 
		} else if (ipc_event instanceof IPCNgrouterStartedEvent) {
			sendNgrouterStartedEvent((IPCNgrouterStartedEvent) ipc_event);
		} else if (ipc_event instanceof IPCServerReportEvent) {
			sendServerReportEvent((IPCServerReportEvent) ipc_event);
		} else if (ipc_event instanceof IPCChangeVPNModeEvent) {
			sendChangeVPNModeEvent((IPCChangeVPNModeEvent) ipc_event);
		} else if (ipc_event instanceof IPCChangeServerListModeEvent) { 
			sendChangeServerListModeEvent((IPCChangeServerListModeEvent) ipc_event);
		}  else if (ipc_event instanceof IPCChangeServersModeEvent) {	
			sendChangeServersModeEvent((IPCChangeServersModeEvent) ipc_event);
		} else if (ipc_event instanceof IPCUpdateRulesEvent) {
			sendUpdateRulesEvent((IPCUpdateRulesEvent) ipc_event); 
		} else if  (ipc_event instanceof WebviewEvent) {
			sendGenericsEvent((WebviewEvent) ipc_event); 
		}
	}
 
    /**
     * Sending server List mode.
     */
	public void sendChangeServerListModeEvent(final IPCChangeServerListModeEvent event) { 
		event.setEventType(event.type());
		webviewActivity.sendWebviewJavascriptMessage(gson.toJson(event));
	}
    
	public void sendChangeServersModeEvent(final IPCChangeServersModeEvent event) { 
		event.setEventType(event.type());
		webviewActivity.sendWebviewJavascriptMessage(gson.toJson(event));
    }
    
	public void sendChangeVPNModeEvent(final IPCChangeVPNModeEvent event) { 
		event.setEventType(event.type());
		webviewActivity.sendWebviewJavascriptMessage(gson.toJson(event));
    }
    
	public void sendGenericsEvent(final WebviewEvent event) { 
		// The type field must be set before serializing so that the JSON carries the event's type
		// string for the page.
		event.setEventType(event.type());
		webviewActivity.sendWebviewJavascriptMessage(gson.toJson(event));
	}
	
	public void sendIPCRequestSetupNgrouterEvent() {
		IPCRequestSetupNgrouterEvent event = new IPCRequestSetupNgrouterEvent();
		event.setEventType(event.type());
		webviewActivity.sendWebviewJavascriptMessage(gson.toJson(event));
	}
	public void sendNgrouterStartedEvent(final IPCNgrouterStartedEvent ipc_event) {
		logger.d("ipc-ngrouter-started");
		IPCNgrouterStartedEvent event = ipc_event;
		event.setEventType(event.type());
		webviewActivity.sendWebviewJavascriptMessage(gson.toJson(event));
	}
	
	/**
	 * count is the text built by handleChangePerAppModeEvent, such as "7 / 10", or an empty string
	 * in all_apps mode.
	 */
	public void sendPerAppCountEvent(String mode, String count) {
		IPCPerAppCountEvent event = new IPCPerAppCountEvent();
		event.setCount(count);
		event.setMode(mode);
		event.setEventType(event.type());
		webviewActivity.sendWebviewJavascriptMessage(gson.toJson(event));
	}

	public void sendServerReportEvent(final IPCServerReportEvent ipc_event) {
		IPCServerReportEvent event = ipc_event;
		event.setEventType(event.type());
		webviewActivity.sendWebviewJavascriptMessage(gson.toJson(event));
    }
    
	public void sendUpdateRulesEvent(final IPCUpdateRulesEvent ipc_event) {
		IPCUpdateRulesEvent event = ipc_event;
		event.setEventType(event.type());
		webviewActivity.sendWebviewJavascriptMessage(gson.toJson(event));
    }
    
    
	/**
	 * The CONNECTED, CONNECTING and STOPPED senders all go through sendVPNStausEvent.
	 */
	public void sendVPNConnectedEvent() {
		sendVPNStausEvent(State.CONNECTED);
	}
	public void sendVPNConnectingEvent() {
		sendVPNStausEvent(State.CONNECTING); 
	}
	/**
	 * A fresh progress event is built here, whereas progress events arriving over IPC go through
	 * sendGenericsEvent.
	 */
	public void sendVPNConnectingProgressEvent(final int progress) {
		VPNConnectingProgressEvent event = new VPNConnectingProgressEvent();
		event.setProgress(progress);
		event.setEventType(event.type());
		webviewActivity.sendWebviewJavascriptMessage(gson.toJson(event));
	}
	public void sendVPNStausEvent(final State vpn_state) {
		VPNStatusEvent event = new VPNStatusEvent();
		// The page receives the State's index, not its name, as status.
		event.setStatus(vpn_state.getIndex());
		event.setEventType(event.type());
		webviewActivity.sendWebviewJavascriptMessage(gson.toJson(event)); 
	}
	public void sendVPNStoppedEvent() {
    	sendVPNStausEvent(State.STOPPED);
    }
}
