/*
 * Runs the device VPN: it builds a tunnel interface that captures all IPv4 and IPv6 traffic and
 * hands its descriptor to the tun2socks engine. It starts ngrouter with the system DNS server and
 * two filesystem socket paths, then relays JSON packets between bound UI clients (AIDL callbacks)
 * and the engines. Starting moves the state from STOPPED through CONNECTING to CONNECTED, sending
 * progress events to clients. An IPC server thread receives engine messages into
 * receiveIPCMessage, and sendIPCMessage writes to a pipe whose name the engine reports first.
 * Stopping reverses this: engines, IPC thread, pipe name and interface are each torn down, in that
 * order.
 */
package com.alrilor.android.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.Network;
import android.net.VpnService;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import com.zenreren.android.AlriLorApplication;
import com.zenreren.android.R;
import com.zenreren.android.activity.WebviewActivity;
import com.alrilor.android.aidl.IMaikrVPNService;
import com.alrilor.android.aidl.IMaikrVPNServiceCallback;
import com.zenreren.android.util.NotificationUtils;
import com.alrilor.android.model.ServerSessionDto;
import com.alrilor.android.packet.AlrilorEvent;
import com.alrilor.android.packet.AlrilorWebsocketMessageType;
import com.alrilor.android.packet.AlrilorWebsocketPacket;
import com.alrilor.android.packet.event.IPCClientPipeBoundedEvent;
import com.alrilor.android.packet.event.IPCNgrouterStartedEvent;
import com.alrilor.android.packet.event.IPCServerReportEvent;
import com.alrilor.android.packet.event.IPCSetupNgrouterEvent;
import com.alrilor.android.packet.event.IPCUIBecomeActiveEvent;
import com.alrilor.android.packet.event.IPCUIResignActiveEvent;
import com.alrilor.android.packet.event.QueryVPNServiceStateEvent;
import com.alrilor.android.packet.event.StartVPNEvent;
import com.alrilor.android.packet.event.StopVPNEvent;
import com.alrilor.android.packet.event.VPNConnectingProgressEvent;
import com.alrilor.android.packet.event.VPNStateConnectedEvent;
import com.alrilor.android.util.Logger;
import com.alrilor.android.util.PrefUtil;
import com.alrilor.android.util.State;
import com.alrilor.android.util.TrafficMonitor;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class MaikrVPNService extends VpnService implements BaseVPNService {

    /**
     * Path of the socket the IPC server thread listens on for engine messages; ngrouter is told
     * both paths at start.
     */
    public static final String IPC_SERVER_PIPE_NAME;
    /**
     * Given to ngrouter at start; outgoing messages go to the pipe name later reported in
     * IPCClientPipeBoundedEvent, not to this constant directly.
     */
    public static final String IPC_CLIENT_PIPE_NAME;
    /**
     * Names of the engines' processes, as HomeActivity.killVPNProcesses looks for them.
     */
    public static final String[] EXECUTABLES = {"ngrouter", "tun2socks"};

    /**
     * Shared by the static helpers and the binder, which reach it through getLogger.
     */
    private static Logger logger = Logger.getLogger(MaikrVPNService.class);

    /**
     * When true, engine traffic reports still update the notification but are not forwarded to UI
     * clients; set by the UI active/resign events and cleared once ngrouter reports it has
     * started.
     */
    private boolean uiActivityResigned;

    static {
        // Computed once at class load, so the application instance must already exist when this
        // class is first touched.
        IPC_SERVER_PIPE_NAME = AlriLorApplication.getCurrentApplication().getExecutableDirectory() + "/message";
        IPC_CLIENT_PIPE_NAME = AlriLorApplication.getCurrentApplication().getExecutableDirectory() + "/command";
    }

    /**
     * Address formats of the private network used by the VPN tunnel.
     */
    private final String PRIVATE_VLAN = "172.19.0.%s";
    private final String PRIVATE_VLAN6 = "fdfe:dcba:9876::%s";
    private final String PRIVATE_VLAN4_CLIENT = String.format(PRIVATE_VLAN, "1");
    private final String PRIVATE_VLAN4_ROUTER = String.format(PRIVATE_VLAN, "2");
    private final String PRIVATE_VLAN6_CLIENT = String.format(PRIVATE_VLAN6, "1");
    private final String PRIVATE_VLAN6_ROUTER = String.format(PRIVATE_VLAN6, "2");
    /**
     * Relative file name; ngrouter receives it alongside the executable directory path.
     */
    private final String DIRECT_IP_FILE = "gfw_ip_list.txt";
    /**
     * Tunnel MTU passed to the VpnService builder.
     */
    private final int VPN_MTU = 1492;
    /**
     * Non-null exactly while a tunnel is established; isVpnRunning and the early return in
     * startVPNService both test it.
     */
    private ParcelFileDescriptor vpnInterface;
    /**
     * Set only from an IPCClientPipeBoundedEvent; while null, sendIPCMessage drops every message.
     */
    String ipcClientPipeName = null;
    private MaikrIPCServerThread ipcThread;
    private State state = State.STOPPED;

    public MaikrVPNService() {
    }

    /**
     * Static accessor the binder uses to reach the callback list of the outer instance.
     */
    public static CopyOnWriteArrayList callbacksOf(MaikrVPNService maikrVPNService) {
        return maikrVPNService.callbacks;
    }

    /**
     * Builds the ongoing foreground notification for notification id 101; any state other than
     * CONNECTED or CONNECTING shows the disconnected text.
     */
    private Notification buildNotification(final State status) {

        final Intent intent = new Intent(this, WebviewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        String title = AlriLorApplication.getInstance().getI18nString(R.string.app_name);
        String status_text = null;

        switch (status) {
            case CONNECTED:
                status_text = AlriLorApplication.getInstance().getI18nString(R.string.notification_content_connected);
                break;
            case STOPPED:
                status_text = AlriLorApplication.getInstance().getI18nString(R.string.notification_content_disconnected);
                break;
            case CONNECTING:
                status_text = AlriLorApplication.getInstance().getI18nString(R.string.notification_content_connecting);
                break;
            default:
                status_text = AlriLorApplication.getInstance().getI18nString(R.string.notification_content_disconnected);
                break;
        }

        // Request code 0 with FLAG_IMMUTABLE; the same code and target activity are reused by the
        // other notifications here.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(this, "maikr_pro_vpn")
                .setSmallIcon(R.drawable.vpn_stat_notify)
                .setContentTitle(title)
                .setContentText(status_text)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .build();
        return notification;
    }

    /**
     * Replaces notification 101 (the foreground one) with a line of traffic text, so traffic
     * reports overwrite the connected status text until the next updateNotification.
     */
    private void buildStatusNotification(Context context, String content) {

        Intent intent = new Intent(context, WebviewActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        String title = AlriLorApplication.getInstance().getI18nString(R.string.app_name);


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "maikr_pro_vpn")
                        .setContentTitle(title)
                        .setContentText(content)
                        .setSmallIcon(R.drawable.vpn_stat_notify)
                        .setContentIntent(pendingIntent)
                        .setOngoing(true);
        Notification notification = mBuilder.build();
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(101, notification);
    }


    @Override
    public IMaikrVPNService.Stub binder() {
        return binder;
    }

    public Context getContext() {
        return this.getBaseContext();
    }

    public MaikrIPCServerThread getIpcThread() {
        return ipcThread;
    }

    public ParcelFileDescriptor getVpnFileDescriptor() {
        return vpnInterface;
    }

    /**
     * Exposes the state as its numeric index, the same value sent to callbacks.
     */
    @Override
    public int getState() {
        return state.getIndex();
    }

    /**
     * Rule file paths all live in the executable directory, next to the IPC socket paths.
     */
    public static String getIPRuleFilepath() {
        return AlriLorApplication.getCurrentApplication().getExecutableDirectory() + "/china_ip_list.txt";
    }

    public static String getBypassGFWRuleFilepath() {
        return AlriLorApplication.getCurrentApplication().getExecutableDirectory() + "/bypass_gfw_domains.txt";
    }

    public static String getChinaDomainsRuleFilepath() {
        return AlriLorApplication.getCurrentApplication().getExecutableDirectory() + "/china_domains.txt";
    }

    /**
     * Static accessor the binder uses to test whether a tunnel is up.
     */
    public static ParcelFileDescriptor vpnInterfaceOf(MaikrVPNService maikrVPNService) {
        return maikrVPNService.vpnInterface;
    }

    /**
     * Dropping the pipe name makes sendIPCMessage a no-op until the engine binds a pipe again.
     */
    private void clearData() {
        ipcClientPipeName = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers this instance with the descriptor protector before any tunnel or engine is
        // started.
        MaikrVPNServiceFDProtector.setVpnService(this);

        NotificationUtils.createNotificationChannel(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // Every branch enters the foreground with id 101, the id later reused by
                // updateNotification and buildStatusNotification so their posts replace this one.
                startForeground(101, buildNotification(State.STOPPED));
            } else {

                startForeground(101, buildNotification(State.STOPPED));
            }
        } else {

            startForeground(101, buildNotification(State.STOPPED));
        }
    }

    @Override
    public void onDestroy() {
        getLogger().d("onDestroy");
        // Passes false so teardown does not call stopSelf while the service is already being
        // destroyed.
        stopVPNService(false);
        super.onDestroy();
        // After a 300 ms pause the whole process is killed, ending any engine threads still
        // running in it.
        new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignore) {
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }).start();
    }

    public static boolean isIpV4Address(String token) {
        String[] groups = token.split("\\.");

        if (groups.length != 4)
            return false;

        for (String group1 : groups) {
            if (group1.length() > 3) return false;
            int group = Integer.valueOf(group1);
            if (group > 255) return false;
        }

        return true;
    }

    /**
     Treats every address that is not IPv4 as IPv6.
     */
    private static boolean parseIPV6(String groups) {
        if (isIpV4Address(groups)) {
            return false;
        }
        return true;
    }

    private void killProcesses() {
        NgrouterWrapper.stop();
        Tun2socksWrapper.stop();
    }
    
    /**
     * Picks the upstream DNS server for ngrouter from the first connected network that lists any
     * DNS servers, preferring its first IPv4 entry.
     */
    private String getDefaultDNS(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network net : cm.getAllNetworks()) {
            if (cm.getNetworkInfo(net).isConnected()) {
                LinkProperties prop = cm.getLinkProperties(net);
                List<InetAddress> dnses = prop.getDnsServers();
                // Once a non-empty list is reached the loop always returns, because the last entry
                // returns whether IPv6 or not; null comes back only when no connected network has
                // any DNS server.
                if (dnses != null && dnses.size() > 0) {
                    int i = 0;
                    for (InetAddress dns : dnses) {
                        i ++;
                        
                        String dnsString = dns.getHostAddress();
                        getLogger().i("dnsString:"+dnsString);
                        // IPv6 servers are only used when no later server is left
                        if(MaikrVPNService.parseIPV6(dnsString)){
                            dnsString = "["+dnsString+"]";
                            if(i == dnses.size()){
                                return dnsString;
                            }else{
                                continue;
                            }
                        }
                        return dnsString;
                    }
                }
            }
        }
        
        return null;
    }

    public static Logger getLogger() {
        return logger;
    }

    /**
     * Entry point for text from the engine via the IPC thread; only event packets are handled, and
     * anything else is dropped.
     */
    public void receiveIPCMessage(String recv) {

        if (recv == null) return;

        getLogger().e("receiveIPCMessage:" + recv);

        AlrilorWebsocketPacket wsPacket = AlrilorWebsocketPacket.fromString(recv);

        if (wsPacket == null) return;

        int pkId = wsPacket.getAckId();
        Date sentAt = new Date();

        if (wsPacket.getMessageType() == AlrilorWebsocketMessageType.MT_EVENT.getIndex()) {

            AlrilorEvent event = wsPacket.getEvent();
            if (event == null) {
                return;
            }

            if (event instanceof IPCClientPipeBoundedEvent) {
                getLogger().i("receiveIPCMessage IPCClientPipeBoundedEvent");
                // The raw pipe-bound message is not forwarded; clients get the
                // VPNStateConnectedEvent packet built by the handler instead.
                String sendString = pipeBoundedHandler(this, event);
                sendUpMessage(sendString);
                return;
            } else if (event instanceof IPCServerReportEvent) {
                getLogger().e("receiveIPCMessage IPCServerReportEvent:"+uiActivityResigned);
                serverReportHandler(this, (IPCServerReportEvent) event, pkId);
                // Reports are withheld from clients while the UI has resigned; the notification
                // was still updated above.
                if(uiActivityResigned){
                    return;
                }
            }else if(event instanceof IPCNgrouterStartedEvent){
                getLogger().e("receiveIPCMessage ipc-ngrouter-started");
                // Marks the end of the connect sequence: progress 98, connected notification,
                // CONNECTED state and UI resign flag cleared, after which the raw message is also
                // forwarded.
                sendVPNConnectingProgressEvent(98);
                updateNotification(State.CONNECTED);
                setState(State.CONNECTED);
                this.uiActivityResigned = false;
            }
            sendUpMessage(recv);
        }

    }

    /**
     * Opens a fresh filesystem-namespace local socket for each message, writes it as UTF-8 and
     * closes without reading any reply.
     */
    @Override
    public void sendIPCMessage(String msg) {
        if (msg == null)
            return;

        if(ipcClientPipeName == null){
            return;
        }

        // Local copy so a concurrent clearData cannot change the target mid-send.
        String pipeName = ipcClientPipeName + "";

        LocalSocket socket = null;
        try {
            socket = new LocalSocket();
            socket.connect(new LocalSocketAddress(pipeName, LocalSocketAddress.Namespace.FILESYSTEM));

            InputStream inputStream = socket.getInputStream();
            OutputStream outputStream = socket.getOutputStream();

            byte[] recvBuffer = msg.getBytes(Charset.forName("UTF-8"));
            outputStream.write(recvBuffer);
            outputStream.flush();

            inputStream.close();
            outputStream.close();

        } catch (IOException e) {
            getLogger().e(e);
        }finally {
            try {
                socket.close();
            } catch (IOException e) {
                getLogger().e(e);
            }
        }
    }

    @SuppressLint("NewApi")
    private FileDescriptor startVpn() {
        getLogger().d("AlriLorVpnService startVpn");

        Builder builder = new Builder();
        sendVPNConnectingProgressEvent(49);
        Intent closeIntent = new Intent(this, WebviewActivity.class).setFlags(
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        PendingIntent closePendingIntent = PendingIntent.getActivity(this, 0, closeIntent, PendingIntent.FLAG_IMMUTABLE);

        sendVPNConnectingProgressEvent(50);
        builder.setConfigureIntent(closePendingIntent)
                .setMtu(VPN_MTU)
                .addAddress(PRIVATE_VLAN4_CLIENT, 30)
                .addDnsServer(PRIVATE_VLAN4_ROUTER);

        // IPv6 uses the same layout: a /126 holding the ::1 client and ::2 router addresses.
        builder.addAddress(PRIVATE_VLAN6_CLIENT, 126);

        sendVPNConnectingProgressEvent(51);

        final String sessionName = "Maikr_Pro";
        builder.setSession(sessionName);

        sendVPNConnectingProgressEvent(52);

        // Default routes for both families send all traffic into the tunnel.
        builder.addRoute("0.0.0.0", 0);
        builder.addRoute("::", 0);

        sendVPNConnectingProgressEvent(53);

        final PrefUtil prefs = AlriLorApplication.PREF_UTIL;

        String perAppMode = prefs.getString("per_app_mode");

        sendVPNConnectingProgressEvent(55);

        getLogger().d("startVpn perAppsMode:" + perAppMode);
        // In per-app mode only listed packages are allowed through the tunnel; otherwise every app
        // except this one uses it, keeping this app's own traffic outside.
        if ("per_app".equalsIgnoreCase(perAppMode)) {

            String perAppsList = prefs.getString("maikr_per_apps");
            sendVPNConnectingProgressEvent(56);
            Set<String> activePackages = AlriLorApplication.getCurrentApplication().getPerAppsSet(perAppsList);
            sendVPNConnectingProgressEvent(57);
            List<ApplicationInfo> allPackages = AlriLorApplication.getCurrentApplication().getFilteredAppInfos(true);
            sendVPNConnectingProgressEvent(58);
            HashSet<String> allowedPackages = new HashSet<>();
            for (ApplicationInfo info : allPackages) {
                String pkg = info.packageName;

                // This app is never allow-listed, so its own connections bypass the tunnel in both
                // modes.
                if ("com.zenreren.android".equalsIgnoreCase(pkg)) continue;

                // A package must be both in the saved list and among the filtered installed apps;
                // e.g. a saved entry for an uninstalled package is dropped here.
                if (activePackages.contains(pkg)) {
                    allowedPackages.add(pkg);
                }
            }
            sendVPNConnectingProgressEvent(59);
            for (String pkg : allowedPackages) {
                // Package might not be installed on current device anymore
                try {
                    getLogger().d("startVpn configure: allowing " + pkg + " to use the VPN");
                    builder.addAllowedApplication(pkg);
                } catch (Exception e) {
                    getLogger().w("startVpn configure: Cannot allow", e);
                }
            }
        } else {
            try {
                builder.addDisallowedApplication("com.zenreren.android");
            } catch (Exception e) {
                getLogger().w("startVpn configure: Cannot disallow", e);
            }
        }

        sendVPNConnectingProgressEvent(60);

        // Create a new interface using the builder and save the parameters.
        try {

            // VpnService.Builder.establish returns null when the app is not prepared for VPN use;
            // both null and a thrown error tear everything down and stop the service.
            vpnInterface = builder.establish();
            if (vpnInterface == null) {
                stopVPNService(true);
                return null;
            }
        } catch (Exception ex) {
            getLogger().e(ex);
            stopVPNService(true);
            return null;
        }

        sendVPNConnectingProgressEvent(65);

        // tun2socks gets the raw integer descriptor, so it reads and writes the tunnel directly.
        Tun2socksWrapper.start(vpnInterface.getFd());

        sendVPNConnectingProgressEvent(70);

        String dnsAddress = getDefaultDNS();
        NgrouterWrapper.start(AlriLorApplication.getCurrentApplication().getExecutableDirectory() + "/",
                dnsAddress+":53",
                DIRECT_IP_FILE,
                IPC_CLIENT_PIPE_NAME,
                IPC_SERVER_PIPE_NAME);

        sendVPNConnectingProgressEvent(80);

        return vpnInterface.getFileDescriptor();
    }

    /**
     * CopyOnWriteArrayList iterates over a snapshot, so removing a callback whose process died
     * (RemoteException) is allowed mid-loop.
     */
    public void sendUpMessage(String msg) {
        for (IMaikrVPNServiceCallback mCallback : callbacks) {
            try {
                mCallback.info(msg);
            } catch (RemoteException e) {
                callbacks.remove(mCallback);
            }
        }
    }

    /**
     * Wraps a progress percentage in an event packet with ack id 0; connect steps use 40 to 80
     * here, 90 on pipe bind, 92 on ngrouter setup and 98 when ngrouter starts.
     */
    public void sendVPNConnectingProgressEvent(int progress) {
        VPNConnectingProgressEvent event = new VPNConnectingProgressEvent();
        event.setProgress(progress);
        event.setEventType(event.type());

        AlrilorWebsocketPacket wsPacket = new AlrilorWebsocketPacket(AlrilorWebsocketMessageType.MT_EVENT.getIndex(), 0, event.type(), event);

        sendUpMessage(wsPacket.getJsonString());
    }

    /**
     * Stores the state then tells every callback; notifyStatus alone is used where the stored
     * state must not change.
     */
    private void setState(State status) {
        state = status;
        notifyStatus(status);
    }

    /**
     * Each client gets two calls per change, stateChanged and onStatusChanged, with the same
     * index.
     */
    private void notifyStatus(State status) {
        for (IMaikrVPNServiceCallback mCallback : callbacks) {
            try {
                mCallback.stateChanged(status.getIndex(), null);
                mCallback.onStatusChanged(status.getIndex());
            } catch (RemoteException e) {
                callbacks.remove(mCallback);
            }
        }
    }

    /**
     * Static setter used from the binder for the UI active/resign events.
     */
    public static void setUiActivityResigned(MaikrVPNService maikrVPNService, boolean b) {
        maikrVPNService.uiActivityResigned = b;
    }

    /**
     * Records the engine's reply pipe so sendIPCMessage can reach it, and returns the
     * connected-event JSON for the caller to forward.
     */
    private String pipeBoundedHandler(MaikrVPNService service, AlrilorEvent event) {

        IPCClientPipeBoundedEvent boundedEvent = ((IPCClientPipeBoundedEvent) event);
        String path = boundedEvent.getName();

        service.ipcClientPipeName = path;

        service.sendVPNConnectingProgressEvent(90);

        VPNStateConnectedEvent stateConnectedEvent = new VPNStateConnectedEvent();

        AlrilorWebsocketPacket wsPacket = new AlrilorWebsocketPacket(AlrilorWebsocketMessageType.MT_EVENT.getIndex(), 0, stateConnectedEvent.type(), stateConnectedEvent);

        return wsPacket.getJsonString();
    }

    /**
     * Sums TCP and UDP counters of every session plus the counters outside sessions; e.g. sent
     * 100, sent_udp 20 and other_sent 5 give 125 bytes up, then formats both totals into the
     * notification.
     */
    private void serverReportHandler(MaikrVPNService service, IPCServerReportEvent ev, int id) {

        long upStreamTraffic = 0;
        long downStreamTraffic = 0;

        IPCServerReportEvent event = (IPCServerReportEvent) ev;

        for (ServerSessionDto sessionDto : event.getReports()) {
            upStreamTraffic += sessionDto.getSent();
            upStreamTraffic += sessionDto.getSent_udp();

            downStreamTraffic += sessionDto.getRecv();
            downStreamTraffic += sessionDto.getRecv_udp();
        }

        upStreamTraffic += event.getOther_sent();
        upStreamTraffic += event.getOther_sent_udp();

        downStreamTraffic += event.getOther_recv();
        downStreamTraffic += event.getOther_recv_udp();

        String down = TrafficMonitor.instance.formatTraffic(downStreamTraffic);
        String up = TrafficMonitor.instance.formatTraffic(upStreamTraffic);
        String text = "↓ " + down + "   | ↑ " + up;
        buildStatusNotification(service, text);

        getLogger().d("serverReportHandler:" + text);
    }

    public void setIpcThread(MaikrIPCServerThread ipcThread) {
        this.ipcThread = ipcThread;
    }

    public void setVpnFileDescriptor(ParcelFileDescriptor vpnFileDescriptor) {
        this.vpnInterface = vpnFileDescriptor;
    }

    /**
     * Starts the whole connect sequence; when a tunnel already exists it only re-announces
     * CONNECTED without touching the stored state.
     */
    @Override
    public void startVPNService() {

        getLogger().d("startVPNService");

        if (vpnInterface != null) {
            notifyStatus(State.CONNECTED);
            return;
        }

        updateNotification(State.CONNECTING);
        setState(State.CONNECTING);

        sendVPNConnectingProgressEvent(40);

        // The IPC listener is started before startVpn launches the engines that are given its
        // path.
        setIpcThread(new MaikrIPCServerThread(this, IPC_SERVER_PIPE_NAME));
        sendVPNConnectingProgressEvent(44);
        getIpcThread().start();
        sendVPNConnectingProgressEvent(45);
        sendVPNConnectingProgressEvent(48);

        startVpn();

        Thread s_thread = new Thread() {
            @Override
            public void run() {

            }
        };
        s_thread.start();
    }

    /**
     * Teardown order: engines, disconnected notice, foreground exit, IPC thread, pipe name,
     * STOPPED state, then closing the interface; the flag only decides whether the service also
     * stops itself.
     */
    @Override
    public void stopVPNService(boolean removeNotification) {
        killProcesses();
        showDisconnectedNotification(this.getApplicationContext());

        // Removes the foreground notification 101; the disconnected notice posted just before uses
        // id 102 and is not ongoing, so it stays visible.
        stopForeground(true);

        if (getIpcThread() != null) {
            getIpcThread().stopThread();
            setIpcThread(null);
        }
        clearData();

        setState(State.STOPPED);

        ParcelFileDescriptor vpnFileDescriptor = vpnInterface;
        if (vpnFileDescriptor != null) {
            try {
                vpnFileDescriptor.close();
            } catch (IOException e) {
                getLogger().e(e);
            }
            setVpnFileDescriptor(null);
        }

        vpnInterface = null;

        if (removeNotification) {
            stopSelf();
        }
    }

    /**
     * Posts a dismissible notice under id 102, separate from the foreground notification.
     */
    private void showDisconnectedNotification(Context context) {
        Intent intent = new Intent(context, WebviewActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        String mTitle = AlriLorApplication.getInstance().getI18nString(R.string.app_name);
        String mContent = AlriLorApplication.getInstance().getI18nString(R.string.notification_content_disconnected);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "maikr_pro_vpn")
                        .setSmallIcon(R.drawable.vpn_stat_notify)
                        .setContentTitle(mTitle)
                        .setContentIntent(pendingIntent)
                        .setContentText(mContent);
        Notification notification = mBuilder.build();
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(102, notification);
    }

    /**
     * Reposts id 101 with the text for the given state, replacing the foreground or traffic
     * notification.
     */
    public void updateNotification(final State status) {
        final Notification notification = buildNotification(status);
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(101, notification);
    }

    /**
     * Registered AIDL client callbacks; a copy-on-write list so broadcasts can drop dead clients
     * while iterating.
     */
    private final CopyOnWriteArrayList<IMaikrVPNServiceCallback> callbacks = new CopyOnWriteArrayList<>();

    /**
     * AIDL interface given to bound clients; its methods run on binder threads and call into the
     * outer service.
     */
    private final IMaikrVPNService.Stub binder = new IMaikrVPNService.Stub() {

        @Override
        public boolean isVpnRunning() throws RemoteException {
            // True from a successful establish until stopVPNService clears the interface.
            return vpnInterfaceOf(MaikrVPNService.this) != null;
        }

        @Override
        public void message(String msg) throws RemoteException {
            if (msg != null) {

                getLogger().e("messagee:" + msg);

                AlrilorWebsocketPacket wsPacket = AlrilorWebsocketPacket.fromString(msg);

                if (wsPacket == null) {
                    return;
                }

                if (wsPacket.getMessageType() == AlrilorWebsocketMessageType.MT_EVENT.getIndex()) {

                    AlrilorEvent event = wsPacket.getEvent();

                    if(event instanceof QueryVPNServiceStateEvent){

                        getLogger().i("event instanceof QueryVPNServiceStateEvent");
                        notifyStatus(state);
                        return;
                    }else if(event instanceof StartVPNEvent){
                        // the native screens name their per-app mode in the event; startVpn reads it from the prefs
                        if (((StartVPNEvent) event).getProxiedApps() != null) {
                            AlriLorApplication.PREF_UTIL.putString("per_app_mode", ((StartVPNEvent) event).getProxiedApps());
                        }
                        startVPNService();
                    }else if(event instanceof StopVPNEvent){
                        stopVPNService(true);
                    }else if(event instanceof IPCSetupNgrouterEvent){
                        // Only reports progress 92 here; the event itself reaches the engine
                        // through the forward below.
                        sendVPNConnectingProgressEvent(92);
                    }else if(event instanceof IPCUIBecomeActiveEvent){
                        setUiActivityResigned(MaikrVPNService.this, false);
                    }else if(event instanceof IPCUIResignActiveEvent){
                        setUiActivityResigned(MaikrVPNService.this, true);
                    }

                    // If the engine has not yet bound its pipe, sendIPCMessage drops this.
                    sendIPCMessage(msg);
                }

            }
        }

        @Override
        public void registerCallback(IMaikrVPNServiceCallback cb) {
            if (!callbacksOf(MaikrVPNService.this).contains(cb)) {
                callbacksOf(MaikrVPNService.this).add(cb);
                try {
                    cb.onStatusChanged((isVpnRunning() ? State.CONNECTED : State.STOPPED).getIndex());
                } catch (RemoteException unused) {
                }
            }
        }

        @Override
        public void startVpn() {
            startVPNService();
        }

        @Override
        public void stopVpn() {
            stopVPNService(true);
        }

        @Override
        public void unregisterCallback(IMaikrVPNServiceCallback cb) {
            // Removing an unregistered callback leaves the list unchanged.
            callbacksOf(MaikrVPNService.this).remove(cb);
        }
    };

}
