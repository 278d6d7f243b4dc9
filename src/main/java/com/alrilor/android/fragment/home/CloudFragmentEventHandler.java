/*
 * Bridges bus events and direct test callbacks from the VPN side into CloudFragment, reading and
 * writing the fragment's shared fields: its cloudServers list, serverWidgetMap, pingTestQueue,
 * speedTestQueue, pingResults and its views. The bus-annotated handlers run on the main thread and
 * only take effect between registerEventBus and unregisterEventBus. When the VPN connects, a
 * cluster session is built from the user session and stored preferences and sent as an add-cluster
 * packet. Cluster-started and server events then replace the server list, traffic events refresh
 * sessions, pins and ordering, and each ping or speed result advances the fragment's test queue
 * through startNextTest.
 */
package com.alrilor.android.fragment.home;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zenreren.android.AlriLorApplication;
import com.zenreren.android.R;
import com.alrilor.android.MarioResourceHelper;
import com.alrilor.android.activity.home.HomeActivity;
import com.alrilor.android.dto.UserSessionDto;
import com.alrilor.android.loader.event.CloudClusterStartedEvent;
import com.alrilor.android.loader.event.CloudReloadEvent;
import com.alrilor.android.loader.event.CloudServerEvent;
import com.alrilor.android.loader.event.CloudServerSessionsEvent;
import com.alrilor.android.loader.event.CloudServerStartedEvent;
import com.alrilor.android.loader.event.CloudServerStoppedEvent;
import com.alrilor.android.loader.event.DefaultRouteChangedEvent;
import com.alrilor.android.loader.event.DomainRuleChangedEvent;
import com.alrilor.android.loader.event.IpRuleChangedEvent;
import com.alrilor.android.loader.event.ModeChangedEvent;
import com.alrilor.android.loader.event.ProxiedAppsChangedEvent;
import com.alrilor.android.loader.event.StrategyChangedEvent;
import com.alrilor.android.loader.event.VPNServerDataTrafficEvent;
import com.alrilor.android.loader.event.VPNStateConnectedEvent;
import com.alrilor.android.loader.event.VPNStateConnectingEvent;
import com.alrilor.android.loader.event.VPNStateDestroyedEvent;
import com.alrilor.android.loader.event.VPNStateStoppedEvent;
import com.alrilor.android.loader.event.VPNStateStoppedReconnectEvent;
import com.alrilor.android.loader.event.VPNStateStoppingEvent;
import com.alrilor.android.model.CloudServerDto;
import com.alrilor.android.model.RouterDefaultRule;
import com.alrilor.android.model.RouterDomainRule;
import com.alrilor.android.model.RouterIPRule;
import com.alrilor.android.model.RouterMode;
import com.alrilor.android.model.RouterStrategy;
import com.alrilor.android.model.ServerClusterSessionDto;
import com.alrilor.android.model.ServerSessionDto;
import com.alrilor.android.packet.AlrilorWebsocketMessageType;
import com.alrilor.android.packet.AlrilorWebsocketPacket;
import com.alrilor.android.packet.event.IPCAddCluserEvent;
import com.alrilor.android.packet.event.IPCPingTestEvent;
import com.alrilor.android.packet.event.IPCSpeedTestEvent;
import com.alrilor.android.service.MaikrVPNService;
import com.alrilor.android.util.LocaleHelper;
import com.alrilor.android.util.Logger;
import com.alrilor.android.util.PrefUtil;
import com.alrilor.android.util.State;
import com.alrilor.android.util.StringUtility;
import com.alrilor.android.widget.server.MaikrServerExpandableWidget;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * CloudFragment 事件处理类
 */
public class CloudFragmentEventHandler {
    public static Logger logger = Logger.getLogger(CloudFragmentEventHandler.class);
    /**
     * Every handler reaches into this fragment's package-visible fields directly, so the fragment
     * must be non-null and its views created before any event arrives.
     */
    private CloudFragment cloudFragment;

    /**
     * Building the handler does not subscribe it; registerEventBus has to be called separately.
     */
    public CloudFragmentEventHandler(CloudFragment cloudFragment) {
        this.cloudFragment = cloudFragment;
    }

    /**
     * The loading icon is shown only while the service state is CONNECTED, but the ISP and
     * destination values are passed to the fragment in every state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloudReloadEvent(CloudReloadEvent cloudReloadEvent) {
        if (cloudFragment.vpnServiceContext.getState() == State.CONNECTED){
            cloudFragment.serversLoadingIcon.setVisibility(View.VISIBLE);
        }
        cloudFragment.setIsp(cloudReloadEvent.getIsp());
        cloudFragment.setDestination(cloudReloadEvent.getDestination());
    }

    /**
     * Routing settings are applied before the server list is checked, so they still change when
     * the event carries no servers. The mode icon changes here only for GLOBAL_VPN or OFF; other
     * modes keep the icon set by the rule-changed handlers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClusterStarted(CloudClusterStartedEvent clusterStartedEvent) {

        cloudFragment.setDefaultMode(clusterStartedEvent.getFinal_route().getName());
        cloudFragment.setStrategyIcon(clusterStartedEvent.getStrategy().getName());
        cloudFragment.setStrategy(clusterStartedEvent.getStrategy().getName());
        if (clusterStartedEvent.getMode()  == RouterMode.GLOBAL_VPN || clusterStartedEvent.getMode() == RouterMode.OFF){
            cloudFragment.setModeIcon(clusterStartedEvent.getMode().getName());
        }
        cloudFragment.serversLoadingIcon.setVisibility(View.GONE);
        cloudFragment.mapViewWrapper.setAlpha(1.0f);
        //servers
        List<CloudServerDto> newServerList = clusterStartedEvent.getServers();
        // An empty or null list returns before the strategy tint, the list swap and the timers, so
        // in that case the session timer is not started and the connect timer keeps running.
        if (newServerList == null || newServerList.size() == 0) {
            return;
        }

        List<CloudServerDto> removeOldServerList = new ArrayList<CloudServerDto>();
        //将之前没有的server添加进去
        for (CloudServerDto server : newServerList) {
            String serverId = server.getServerId();
            boolean found = false;
            for (CloudServerDto oldServer : cloudFragment.cloudServers) {
                if (oldServer.getServerId().equalsIgnoreCase(serverId)) {
                    found = true;
                    oldServer.update(server);
                    break;
                }
            }

            if (!found){
                removeOldServerList.add(server);
            }
        }

        MarioResourceHelper marioResourceHelper = MarioResourceHelper.getInstance(cloudFragment.getContext());
        // getStrategy() reads the name stored by setStrategy a few lines above, so it reflects
        // this event. MANUAL (compared case-insensitively) makes the list draggable and shows the
        // close icon on the sub-button; any other strategy disables dragging and shows the manual
        // icon.
        if (cloudFragment.getStrategy().equalsIgnoreCase(RouterStrategy.MANUAL.getName())) {
            cloudFragment.listViewDraggable=true;
            marioResourceHelper.setTintImageDrawableByAttr(cloudFragment.manualSubButton,cloudFragment.getResources().getDrawable(R.drawable.ic_close_vector),R.attr.custom_attr_app_text_highlight_color);
        } else {
            cloudFragment.listViewDraggable=false;
            marioResourceHelper.setTintImageDrawableByAttr(cloudFragment.manualSubButton,cloudFragment.getResources().getDrawable(R.drawable.ic_strategy_manual),R.attr.custom_attr_app_text_highlight_color);
        }

        // clear plus addAll keeps the same list instance, so anything else holding cloudServers
        // sees the new contents. updateCloudServerList is called only after the refill so it works
        // on the new entries.
        cloudFragment.cloudServers.clear();
        cloudFragment.cloudServers.addAll(newServerList);
        cloudFragment.updateCloudServerList();
        // The session timer counts from the start time carried by the event, not from the moment
        // this handler runs.
        cloudFragment.startServerSessionTimer(clusterStartedEvent.getStartTime());
        cloudFragment.stopConnectTimer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDefaultModeChangedEvent(DefaultRouteChangedEvent defaultRouteChangedEvent) {
        cloudFragment.setDefaultMode(defaultRouteChangedEvent.getDefaultMode());
    }

    /**
     * Only the two China-related modes switch the icon to OPTIMIZED; for any other mode the icon
     * is left as it is. The IP-rule handler below follows the same rule.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDomainRuleChangedEvent(DomainRuleChangedEvent domainRuleChangedEvent) {
        RouterMode mode = domainRuleChangedEvent.getMode();
        if (mode == RouterMode.BYPASS_CHINA || mode == RouterMode.PROXY_ALL_BUT_CHINA) {
            cloudFragment.setModeIcon(RouterMode.OPTIMIZED.getName());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIpRuleChangedEvent(IpRuleChangedEvent ipRuleChangedEvent) {
        RouterMode mode = ipRuleChangedEvent.getMode();
        if (mode == RouterMode.BYPASS_CHINA || mode == RouterMode.PROXY_ALL_BUT_CHINA) {
            cloudFragment.setModeIcon(RouterMode.OPTIMIZED.getName());
        }
    }

    /**
     * The mode name is passed through unchanged, unlike the rule handlers, which map to OPTIMIZED.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModeChangedEvent(ModeChangedEvent modeChangedEvent) {
        cloudFragment.setModeIcon(modeChangedEvent.getMode());
    }

    /**
     * Not a bus subscriber; it is called directly with one ping sample. The matching queued test
     * is removed, the sample is appended to the server's history in pingResults, the widget gets
     * either the running sample or the final average, and startNextTest runs at the end whether or
     * not a widget exists.
     */
    public void onPingTestResult(String test_id, String serverId, int ping, int ok, int total) {
        IPCPingTestEvent currentTest = null;
        // The loop has no break, so if several queued tests share the id, the last one is taken.
        // Tests with a null id are never matched.
        for (IPCPingTestEvent testEvent : cloudFragment.pingTestQueue) {
            if (testEvent.getTest_id() != null && testEvent.getTest_id().equals(test_id)) {
                currentTest = testEvent;
            }
        }
        cloudFragment.pingTestQueue.remove(currentTest);
        List<Integer> pingTimes = cloudFragment.pingResults.get(serverId);
        // The history list is created lazily on the first sample for a server and keeps growing
        // across calls for that server id.
        if (pingTimes == null) {
            pingTimes = new LinkedList<Integer>();
            cloudFragment.pingResults.put(serverId, pingTimes);
        }

        pingTimes.add(ping);

        // Progress is the sample count out of five. For example, a third sample gives 3 / 5 = 0.6,
        // which the else branch reports as 60 percent.
        float progress = pingTimes.size() * 1.0f;
        progress = progress / 5;
        MaikrServerExpandableWidget widget = cloudFragment.serverWidgetMap.get(serverId);
        // On the fifth sample the widget gets the average and 100 percent. Only pings in (0, 5000]
        // are averaged. For example, 100, 0, 120, 130 and 150 ms give 500 / 4 = 125.
        if (pingTimes.size() == 5) {
            int totalPing = 0;
            int validPings = 0;
            for (Integer time : pingTimes) {
                if (validPing(time)) {
                    totalPing += time;
                    validPings++;
                }
            }

            // A server without a widget still gets its sample recorded and the queue still
            // advances.
            if (widget != null) {
                widget.onStopPingTest(Math.round(totalPing * 1.0f / validPings), 100, ok, total);
            }
        } else {
            // Intermediate samples show the raw ping just received rather than a running average.
            if (widget != null) {
                widget.onStopPingTest(ping, Math.round(progress * 100), ok, total);
            }
        }

        cloudFragment.startNextTest();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProxiedAppsChangedEvent(ProxiedAppsChangedEvent authorizedApps) {
        cloudFragment.setProxiedAppsIcon(authorizedApps.getApp());
    }

    /**
     * The upload and download totals are written before the reports are checked, so they update
     * even when an event has no session reports.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerDataTrafficEvent(VPNServerDataTrafficEvent serverDataTrafficEvent) {
        StringBuffer upload = new StringBuffer()
                .append(StringUtility.getBytesText(serverDataTrafficEvent.getProxy_upload()));
        StringBuffer download = new StringBuffer()
                .append(StringUtility.getBytesText(serverDataTrafficEvent.getProxy_download()));
        cloudFragment.uploadTxt.setText(String.valueOf(upload.toString()));
        cloudFragment.downloadTxt.setText(String.valueOf(download.toString()));

        //update server session
        List<ServerSessionDto> serverSessionDtos = serverDataTrafficEvent.getReports();
        if (serverSessionDtos == null || serverSessionDtos.size() == 0) {
            return;
        }

        // A re-sort is needed when the report count differs from the server count, or when a
        // report with a nonzero score names a different server than the one at the same index. For
        // example, reports [B, A] against servers [A, B] differ at index 0. Reports with a zero
        // score never trigger a re-sort by position.
        boolean needResort = false;
        if (serverSessionDtos.size() != cloudFragment.cloudServers.size()) {
            needResort = true;
        }

        if (!needResort) {
            for (int i = 0; i < serverSessionDtos.size(); i++) {
                ServerSessionDto serverSession = serverSessionDtos.get(i);
                if (serverSession.getScore() != 0 && !cloudFragment.cloudServers.get(i).getServerId().equals(serverSession.getServer_id())) {
                    needResort = true;
                    break;
                }
            }
        }

        // Sessions are matched to servers by exact, case-sensitive id, unlike the case-insensitive
        // match used when the list is replaced. The session object and the started flag are both
        // updated on each matching server.
        for (ServerSessionDto serverSessionDto : serverSessionDtos) {
            for (int i = 0; i < cloudFragment.cloudServers.size(); i++) {
                CloudServerDto server = cloudFragment.cloudServers.get(i);
                if (server.getServerId().equals(serverSessionDto.getServer_id())) {
                    server.getServerSession().update(serverSessionDto);
                    server.setStarted(serverSessionDto.isStarted());
                }
            }
        }

        // Widgets are found by scanning every value in serverWidgetMap, because the map is not
        // looked up by the report's id here.
        for (ServerSessionDto serverSessionDto : serverSessionDtos) {
            //update server widget
            for (MaikrServerExpandableWidget widget : cloudFragment.serverWidgetMap.values()) {
                if (widget.getServerId().equals(serverSessionDto.getServer_id())) {
                    widget.updateByServerSession(serverSessionDto);
                }
            }
        }

        // While a ping or speed test runs, pin colors and ordering are left alone, but session
        // data and widgets above have already been updated.
        if (cloudFragment.isTesting()) {
            return;
        }


        // Activated widgets keep their pin color. For the others, the pin at the server's location
        // (looked up with 2.0f) takes the widget's status color, the map is redrawn, and the
        // widget's light-changed flag is cleared.
        for (MaikrServerExpandableWidget widget : cloudFragment.serverWidgetMap.values()) {
            if (widget.isActivated()) {
                continue;
            }
            int statusLightColor = widget.getStatusLightColor();
            cloudFragment.mapView.changePinColor(widget.getServer().getLocation(2.0f),statusLightColor);
            cloudFragment.mapView.invalidate();
            widget.setStatusIconLightChanged(false);
        }
        //re-sort server cloudServers
        if (needResort && cloudFragment.isShowServerScore()) {
            if (cloudFragment.serversSortable) {
                cloudFragment.refreshServerList();
            } else {
                cloudFragment.serversSortRequested = true;
            }
        }
    }

    /**
     * connectedTime is set before the empty check, so it updates even when the event carries no
     * sessions.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerSessionsEvent(CloudServerSessionsEvent cloudServerSessionsEvent) {
        cloudFragment.connectedTime = cloudServerSessionsEvent.getStartTime();

        List<ServerSessionDto> sessions = cloudServerSessionsEvent.getServerSessions();
        if (sessions == null || sessions.size() == 0) {
            return;
        }
        cloudServerSessionsEvent.getTotalUploaded();
        cloudServerSessionsEvent.getTotalDownloaded();
    }

    /**
     * Every widget whose id matches gets the success or failure callback. An id with no widget
     * does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerStarted(CloudServerStartedEvent cloudServerStartedEvent) {
        for (MaikrServerExpandableWidget widget : cloudFragment.serverWidgetMap.values()) {
            if (!widget.getServerId().equals(cloudServerStartedEvent.getServerId())) {
                continue;
            }

            if (cloudServerStartedEvent.isSucc()) {
                widget.onServerStarted();
            } else {
                widget.onServerStartFailed();
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerStopped(CloudServerStoppedEvent cloudServerStoppedEvent) {
        for (MaikrServerExpandableWidget widget : cloudFragment.serverWidgetMap.values()) {
            if (!widget.getServerId().equals(cloudServerStoppedEvent.getServerId())) {
                continue;
            }

            if (cloudServerStoppedEvent.isSucc()) {
                widget.onServerStopped();
            } else {
                widget.onServerStopFailed();
            }
        }
    }

    /**
     * Same merge and replace as the cluster-started handler, but without routing settings,
     * strategy tint or timers. The loading icon is hidden and the map restored even when the list
     * is empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServersEvent(CloudServerEvent cloudServerEvent) {
        cloudFragment.serversLoadingIcon.setVisibility(View.GONE);
        cloudFragment.mapViewWrapper.setAlpha(1.0f);
        //servers
        List<CloudServerDto> newServerList = cloudServerEvent.getServers();
        if (newServerList == null || newServerList.size() == 0) {
            return;
        }

        List<CloudServerDto> removeOldServerList = new ArrayList<CloudServerDto>();
        //将之前没有的server添加进去
        for (CloudServerDto server : newServerList) {
            String serverId = server.getServerId();
            boolean found = false;
            for (CloudServerDto oldServer : cloudFragment.cloudServers) {
                if (oldServer.getServerId().equalsIgnoreCase(serverId)) {
                    found = true;
                    oldServer.update(server);
                    break;
                }
            }

            if (!found){
                removeOldServerList.add(server);
            }
        }

        cloudFragment.cloudServers.clear();
        cloudFragment.cloudServers.addAll(newServerList);
        cloudFragment.updateCloudServerList();
    }

    /**
     * Called directly during a speed test and ignored when no test is queued. Progress is rounded
     * up: done 3 of total 8 gives 37.5, shown as 38. With total 0 the float division yields
     * Infinity (cast to Integer.MAX_VALUE) or, for 0 / 0, NaN (cast to 0).
     */
    public void onSpeedTestProgress(String test_id, String serverId, int done, int total, int bps) {
        if (cloudFragment.speedTestQueue.size() == 0) {
            return;
        }

        MaikrServerExpandableWidget widget = cloudFragment.serverWidgetMap.get(serverId);

        if (widget != null) {
            float progress = done * 100.0f / total;
            widget.updateProgressBar((int) Math.ceil(progress));
            widget.updateSpeed(bps);
        }
    }

    /**
     * The head of the speed queue is removed without checking test_id, so results are taken to
     * arrive in queue order. The widget gets the totals and rate, then the next queued test
     * starts.
     */
    public void onSpeedTestResult(String test_id, String serverId, int totalDown, int totalUp, int bps) {
        if (cloudFragment.speedTestQueue.size() == 0) {
            return;
        }

        IPCSpeedTestEvent currentTest = cloudFragment.speedTestQueue.remove(0);
        MaikrServerExpandableWidget widget = cloudFragment.serverWidgetMap.get(serverId);
        if (widget != null) {
            widget.onStopSpeedTest(totalDown, bps, totalUp);
        }

        cloudFragment.startNextTest();
    }

    /**
     * The strategy is stored and its icon set first. For MANUAL with no server ids, the ids of the
     * current servers are filled in order and the same event object is posted again, so this
     * handler runs a second time with ids set and takes the delayed-refresh branch. Every path
     * also refreshes the list immediately at the end, so the list is refreshed now and again about
     * a second later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStrategyChangedEvent(StrategyChangedEvent strategyChangedEvent) {
        cloudFragment.strategy = strategyChangedEvent.getStrategy();
        cloudFragment.setStrategyIcon(strategyChangedEvent.getStrategy());

        MarioResourceHelper marioResourceHelper = MarioResourceHelper.getInstance(cloudFragment.getContext());
        if (RouterStrategy.getStrategy(strategyChangedEvent.getStrategy())
                == RouterStrategy.MANUAL) {
            cloudFragment.listViewDraggable=true;
            marioResourceHelper.setTintImageDrawableByAttr(cloudFragment.manualSubButton,cloudFragment.getResources().getDrawable(R.drawable.ic_close_vector),R.attr.custom_attr_app_text_highlight_color);
            if (null == strategyChangedEvent.getServer_ids()) {
                List<String> serverIds = new LinkedList<String>();
                for (CloudServerDto cloudServerDto : cloudFragment.getServers()) {
                    serverIds.add(cloudServerDto.getServerId());
                }

                strategyChangedEvent.setServer_ids(serverIds);
                EventBus.getDefault().post(strategyChangedEvent);
            } else {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cloudFragment.refreshServerList();
                    }
                }, 1000);
            }
        } else {
            cloudFragment.listViewDraggable=false;
            marioResourceHelper.setTintImageDrawableByAttr(cloudFragment.manualSubButton,cloudFragment.getResources().getDrawable(R.drawable.ic_strategy_manual),R.attr.custom_attr_app_text_highlight_color);
            // Leaving manual strategy closes the strategy menu with animation before the delayed
            // refresh.
            cloudFragment.strategyActionMenu.close(true);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    cloudFragment.refreshServerList();
                }
            }, 1000);
        }
        cloudFragment.refreshServerList();
    }

    /**
     * Runs only when the application flag says the VPN service has started; otherwise the event is
     * ignored with no view change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVPNStateConnected(VPNStateConnectedEvent vpnStateConnectedEvent) {

        if (!AlriLorApplication.vpnServiceStarted) {
            return;
        }

        if(!cloudFragment.isGoButtonClicked()){
            cloudFragment.setGoButtonClicked(true);
        }


        PrefUtil prefUtil = AlriLorApplication.getCurrentApplication().PREF_UTIL;
        // Clearing this flag on each connect means later reads of it see false once any connection
        // has succeeded.
        prefUtil.putBoolean("maikr_just_login", false);
        cloudFragment.resetVpnServiceStatusChanging();
        cloudFragment.widgetHelper.startConnectedAmination();

        UserSessionDto userSession = cloudFragment.getUserSession();

        // The language comes from the parent activity's locale, so parentActivity must be set
        // before this runs.
        String lang = LocaleHelper.getLanguage(cloudFragment.parentActivity);
        ServerClusterSessionDto serverClusterSessionDto = new ServerClusterSessionDto();
        serverClusterSessionDto.setSid(userSession.getSid());
        serverClusterSessionDto.setScheme(userSession.getWs_server_scheme());
        serverClusterSessionDto.setHost(userSession.getWs_server_host());
        serverClusterSessionDto.setPort(userSession.getWs_server_port());
        serverClusterSessionDto.setPath("/scofield/michael/event_vplain");

        serverClusterSessionDto.setUsername(userSession.getName());
        serverClusterSessionDto.setPass(userSession.getWs_session_encryption_pass());

        serverClusterSessionDto.setEncrypt_method(userSession.getWs_session_encryption_method());

        serverClusterSessionDto.setPlatform(userSession.getPlatform());
        serverClusterSessionDto.setVersion(userSession.getVersion());
        serverClusterSessionDto.setClient_ip(userSession.getIp());
        serverClusterSessionDto.setLang(lang);

        serverClusterSessionDto.setDomain_name_mtime(userSession.getDomain_name_mtime());


        // Each routing value is read from preferences with the HomeActivity default passed as the
        // fallback value.
        String modeName = prefUtil.getString("maikr_mode", HomeActivity.getDefaultMode());
        String strategyName = prefUtil.getString("maikr_strategy", HomeActivity.getDefaultStrategy());
        String finalRouteName = prefUtil.getString("maikr_default_route", HomeActivity.getDefaultRouteDefault());
        RouterMode mode = RouterMode.getMode(modeName);
        RouterStrategy strategy = RouterStrategy.getStrategy(strategyName);
        RouterDefaultRule routeDeafult = RouterDefaultRule.getDefaultRule(finalRouteName);
        int domainRule = prefUtil.getInt("maikr_domain_rule", HomeActivity.getDefaultDomainRule());
        int ipRuleByName = prefUtil.getInt("maikr_ip_rule", HomeActivity.getDefaultIPRule());

        // BYPASS_CHINA and PROXY_ALL_BUT_CHINA force fixed domain rules, IP rules and final
        // routes, ignoring the stored ones. Any other mode sends the stored domain rule, IP rule
        // and final route. The strategy always comes from preferences.
        serverClusterSessionDto.setRouting_mode(mode.getIpcName());
        if (mode == RouterMode.BYPASS_CHINA) {
            serverClusterSessionDto.setRouting_domain_rule(RouterDomainRule.BYPASS_GFW_RULE.getIndex());
            serverClusterSessionDto.setRouting_ip_rule(RouterIPRule.BYPASS_CHINA.getIndex());
            serverClusterSessionDto.setRouting_final_route(RouterDefaultRule.Direct.getIpcName());
        } else if (mode == RouterMode.PROXY_ALL_BUT_CHINA) {
            serverClusterSessionDto.setRouting_domain_rule(RouterDomainRule.CHINA_DIRECT_RULE.getIndex());
            serverClusterSessionDto.setRouting_ip_rule(RouterIPRule.BYPASS_CHINA.getIndex());
            serverClusterSessionDto.setRouting_final_route(RouterDefaultRule.Proxy.getIpcName());
        } else {
            serverClusterSessionDto.setRouting_domain_rule(domainRule);
            serverClusterSessionDto.setRouting_ip_rule(ipRuleByName);
            serverClusterSessionDto.setRouting_final_route(routeDeafult.getIpcName());
        }
        serverClusterSessionDto.setRouting_strategy(strategy.getIpcName());
        // The start time is the device's wall-clock time in milliseconds at connect.
        serverClusterSessionDto.setStart_time(new Date().getTime());

        serverClusterSessionDto.setRouting_ip_rule_file(MaikrVPNService.getIPRuleFilepath());
        serverClusterSessionDto.setBypass_gfw_domains_rule_file(MaikrVPNService.getBypassGFWRuleFilepath());
        serverClusterSessionDto.setChina_domains_rule_file(MaikrVPNService.getChinaDomainsRuleFilepath());
        // Both optimizations are null when they were never stored, and are then sent as null.
        String isp_optimization = prefUtil.getString("maikr_isp_optimization",null);
        String destination_optimization = prefUtil.getString("maikr_destination_optimization",null);
        serverClusterSessionDto.setIsp(isp_optimization);
        serverClusterSessionDto.setDestination(destination_optimization);


        IPCAddCluserEvent ipcAddCluserEvent = new IPCAddCluserEvent();
        ipcAddCluserEvent.setCluster(serverClusterSessionDto);
        // The packet goes through sendMessagePacket, which defers the actual send to a later pass
        // of the looper, after this method's view updates.
        sendMessagePacket(new AlrilorWebsocketPacket(AlrilorWebsocketMessageType.MT_EVENT.getIndex(), 0, ipcAddCluserEvent.type(), ipcAddCluserEvent));

        cloudFragment.switchConnnectButton.setEnabled(true);
        cloudFragment.serverListHeadWrapper.setVisibility(View.VISIBLE);
        cloudFragment.strategyActionButton.setVisibility(View.GONE);
        cloudFragment.startShowLoadingServers();

        // The view is set up from the service context's current state rather than from the event
        // itself. The connecting and stopping handlers below do the same.
        cloudFragment.setupViewByState(cloudFragment.vpnServiceContext.getState());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVPNStateConnecting(VPNStateConnectingEvent vpnStateConnectingEvent) {
        cloudFragment.setupViewByState(cloudFragment.vpnServiceContext.getState());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVPNStateDestroyedEvent(VPNStateDestroyedEvent value) {

    }

    /**
     * Copying every server into a temporary list and removing them empties cloudServers. The list
     * is refreshed only if it held servers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVPNStateStopped(VPNStateStoppedEvent vpnStateStoppedEvent) {
        cloudFragment.resetVpnServiceStatusChanging();
        List<CloudServerDto> removeOldServerList = new ArrayList<CloudServerDto>();

        for (CloudServerDto oldServer : cloudFragment.cloudServers) {
            removeOldServerList.add(oldServer);
        }

        if (removeOldServerList.size()>0){
            cloudFragment.cloudServers.removeAll(removeOldServerList);
            cloudFragment.refreshServerList();
        }

        cloudFragment.mapViewWrapper.setVisibility(View.GONE);
        // INVISIBLE keeps the traffic area's layout space while hiding it, unlike the map, which
        // is GONE.
        cloudFragment.downloadUploadWrapper.setVisibility(View.INVISIBLE);
        cloudFragment.stopServerSessionTimer();
        cloudFragment.uploadTxt.setText("");
        cloudFragment.downloadTxt.setText("");
        cloudFragment.setupViewByState(cloudFragment.vpnServiceContext.getState());
        cloudFragment.stopConnectTimer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVPNStateStoppedReconnectEvent(VPNStateStoppedReconnectEvent vpnStateStoppedReconnectEvent) {
        cloudFragment.stoppedReconnect();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVPNStateStopping(VPNStateStoppingEvent vpnStateStoppingEvent) {
        cloudFragment.setupViewByState(cloudFragment.vpnServiceContext.getState());
    }

    /**
     * Must be called before any handler can receive events. Registering the same instance twice
     * makes EventBus throw.
     */
    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * new Handler() binds to the calling thread's looper and throws if that thread has none. A
     * delay of 0 still runs the send on a later looper pass, not synchronously.
     */
    public void sendMessagePacket(final AlrilorWebsocketPacket packet) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cloudFragment.vpnServiceContext.sendMessagePacket(packet);
            }
        }, 0);
    }

    /**
     * Pairs with registerEventBus; after this no bus events reach the handler, but the direct test
     * callbacks can still be called.
     */
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Accepts 1 to 5000 inclusive. Zero, negatives and anything above 5000 are left out of the
     * average: 5000 counts, 5001 does not.
     */
    private boolean validPing(int time) {
        return time <= 5000 && time > 0;
    }

}
