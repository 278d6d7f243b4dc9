/*
 * Bridges the home screen and a background service in both directions. Events the service sends
 * arrive through handleIPCEvent and are turned into local EventBus events, server-list resets or
 * UI-thread fragment calls. Server report batches also yield direct and proxy byte totals and
 * speeds. Subscriber methods react to settings events posted inside the app: they persist the
 * choice in PREF_UTIL and, only while the activity state is CONNECTED, wrap an IPC event in an
 * MT_EVENT websocket packet sent through bgService(). The subscribers only receive events between
 * registerEventBus and unregisterEventBus, and the traffic counters persist across report batches.
 */
package com.alrilor.android.activity.home;

import android.os.RemoteException;

import com.zenreren.android.AlriLorApplication;
import com.alrilor.android.dto.UserSessionDto;
import com.alrilor.android.fragment.home.PerAppsFragment;
import com.alrilor.android.loader.event.CloudClusterStartedEvent;
import com.alrilor.android.loader.event.CloudReloadEvent;
import com.alrilor.android.loader.event.CloudServerEvent;
import com.alrilor.android.loader.event.CloudServerSessionsEvent;
import com.alrilor.android.loader.event.CloudServerStartedEvent;
import com.alrilor.android.loader.event.CloudServerStoppedEvent;
import com.alrilor.android.loader.event.CloudSyncDomainsEvent;
import com.alrilor.android.loader.event.CloudSyncRulesEvent;
import com.alrilor.android.loader.event.DefaultRouteChangedEvent;
import com.alrilor.android.loader.event.DomainRuleChangedEvent;
import com.alrilor.android.loader.event.IpRuleChangedEvent;
import com.alrilor.android.loader.event.ModeChangedEvent;
import com.alrilor.android.loader.event.ProxiedAppsChangedEvent;
import com.alrilor.android.loader.event.StrategyChangedEvent;
import com.alrilor.android.loader.event.StrategyManualServersChangedEvent;
import com.alrilor.android.loader.event.SuspectDomainNameUpdatedEvent;
import com.alrilor.android.loader.event.UserSessionUpdateEvent;
import com.alrilor.android.loader.event.VPNRequestSyncRulesEvent;
import com.alrilor.android.loader.event.VPNServerDataTrafficEvent;
import com.alrilor.android.model.AppsProxy;
import com.alrilor.android.model.CloudServerDto;
import com.alrilor.android.model.RouterDefaultRule;
import com.alrilor.android.model.RouterDomainRule;
import com.alrilor.android.model.RouterIPRule;
import com.alrilor.android.model.RouterMode;
import com.alrilor.android.model.RouterStrategy;
import com.alrilor.android.model.ServerSessionDto;
import com.alrilor.android.packet.AlrilorEvent;
import com.alrilor.android.packet.AlrilorWebsocketMessageType;
import com.alrilor.android.packet.AlrilorWebsocketPacket;
import com.alrilor.android.packet.event.AddOutProtoResultEvent;
import com.alrilor.android.packet.event.IPCChangeRoutingDefaultRouteEvent;
import com.alrilor.android.packet.event.IPCChangeRoutingDomainRuleEvent;
import com.alrilor.android.packet.event.IPCChangeRoutingIPRuleEvent;
import com.alrilor.android.packet.event.IPCChangeRoutingModeEvent;
import com.alrilor.android.packet.event.IPCChangeRoutingStrategyEvent;
import com.alrilor.android.packet.event.IPCDomainNameBlockedEvent;
import com.alrilor.android.packet.event.IPCMichaelStartEvent;
import com.alrilor.android.packet.event.IPCPingTestResultEvent;
import com.alrilor.android.packet.event.IPCReloadServersEvent;
import com.alrilor.android.packet.event.IPCRequestSyncRulesEvent;
import com.alrilor.android.packet.event.IPCServerReportEvent;
import com.alrilor.android.packet.event.IPCServersEvent;
import com.alrilor.android.packet.event.IPCSpeedTestProgressEvent;
import com.alrilor.android.packet.event.IPCSpeedTestResultEvent;
import com.alrilor.android.packet.event.IPCSyncDomainsEvent;
import com.alrilor.android.packet.event.IPCSyncRulesEvent;
import com.alrilor.android.packet.event.IPCSyncRulesNewEvent;
import com.alrilor.android.packet.event.RemoveOutProtoResultEvent;
import com.alrilor.android.packet.event.ServerSessionsReportEvent;
import com.alrilor.android.util.GsonHelper;
import com.alrilor.android.util.PrefUtil;
import com.alrilor.android.util.State;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One instance serves one HomeActivity and keeps running traffic state between report batches, so
 * it should live as long as that activity's connection.
 */
public class HomeActivityEventHandler {

    /**
     * Supplies connection state, the user session, the known server list, the service binding and
     * the UI thread used by the speed and ping test callbacks.
     */
    private HomeActivity homeActivity;
    /**
     * Cumulative proxy byte counts from the previous report batch, subtracted from the next
     * batch's totals to get speeds; both start at 0, so the first batch's speed is its full total
     * divided by the duration.
     */
    private long proxy_download;
    private long proxy_upload;

    /**
     * Holds the traffic of reports that match no non-DIRECT server; null until the first such
     * report, then kept and updated across batches, including its last update time.
     */
    private ServerSessionDto directServerSession;

    /**
     * Time of the last traffic report batch that produced a traffic event, 0 before the first.
     */
    private long lastReportTime;

    /**
     * Holds the activity reference only; registerEventBus must still be called before any
     * subscriber method receives events.
     */
    public HomeActivityEventHandler(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    // send message packet
    public void sendMessagePacket(AlrilorWebsocketPacket packet) {
        // A null packet is ignored; otherwise the packet is serialised to JSON and handed to the
        // bound service.
        if (packet == null)
            return;
        String message = packet.getJsonString();
        try {
            // When the service is not bound the message is dropped without notice; a
            // RemoteException from the call is logged and not rethrown, so callers never learn
            // whether delivery failed.
            if (homeActivity.bgService() != null) {
                homeActivity.bgService().message(message);
            }
        } catch (RemoteException e) {
            HomeActivity.logger.e(e);
        }
    }

    // handle EventBus
    public void registerEventBus() {
        // Pair each call with unregisterEventBus so that the @Subscribe methods below stop
        // receiving events once the activity no longer needs them.
        EventBus.getDefault().register(this);
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    // handle message
    public void handleIPCEvent(AlrilorEvent event) {
        // Dispatches by runtime type; each branch that handles an event returns, so at most one
        // translation is posted per call.
        if (event == null) {
            return;
        }

        // Add and remove results map one to one onto started and stopped events for the same out
        // id; a succ of 0 means failure and any other value, for example 1 or -1, means success.
        if (event instanceof AddOutProtoResultEvent) {
            AddOutProtoResultEvent addOutProtoResultEvent = (AddOutProtoResultEvent) event;
            CloudServerStartedEvent serverStartedEvent = new CloudServerStartedEvent();
            serverStartedEvent.setServerId(addOutProtoResultEvent.getOutId());
            if (addOutProtoResultEvent.getSucc() == 0) {
                serverStartedEvent.setSucc(false);
            } else {
                serverStartedEvent.setSucc(true);
            }
            EventBus.getDefault().post(serverStartedEvent);
            return;
        } else if (event instanceof RemoveOutProtoResultEvent) {
            RemoveOutProtoResultEvent removeOutProtoResultEvent = (RemoveOutProtoResultEvent) event;
            CloudServerStoppedEvent serverStoppedEvent = new CloudServerStoppedEvent();
            serverStoppedEvent.setServerId(removeOutProtoResultEvent.getOutId());
            if (removeOutProtoResultEvent.getSucc() == 0) {
                serverStoppedEvent.setSucc(false);
            } else {
                serverStoppedEvent.setSucc(true);
            }
            EventBus.getDefault().post(serverStoppedEvent);
            return;
        } else if (event instanceof ServerSessionsReportEvent) {
            ServerSessionsReportEvent serversessionReportEvent = (ServerSessionsReportEvent) event;
            // The session report is wrapped whole rather than copied field by field, so its
            // subscribers read the service's own data.
            CloudServerSessionsEvent serverSessionsEvent = new CloudServerSessionsEvent(serversessionReportEvent);
            EventBus.getDefault().post(serverSessionsEvent);
            return;
        }

        // Cluster start: copies the level into the current user session when one exists, saves the
        // destinations as JSON under maikr_destinations and resets the activity's servers before
        // posting the started event.
        if (event instanceof IPCMichaelStartEvent) {
            IPCMichaelStartEvent clusterReadyEvent = (IPCMichaelStartEvent) event;
            HomeActivity.logger.i("IPCMichaelStartEvent:" + GsonHelper.gson.toJson(clusterReadyEvent));

            if (homeActivity.getUserSession() != null) {
                homeActivity.getUserSession().setLevel(clusterReadyEvent.getLevel());
            }

            // maikr_destinations
            if (clusterReadyEvent.getDestinations() != null) {
                // Stored only when non-null, so a start event without destinations keeps the
                // previously saved list.
                AlriLorApplication.getCurrentApplication().PREF_UTIL.putString("maikr_destinations", GsonHelper.gson.toJson(clusterReadyEvent.getDestinations()));
            }

            // CloudClusterStartedEvent
            CloudClusterStartedEvent cloudClusterStartedEvent = new CloudClusterStartedEvent();
            // Mode, strategy and final route are converted through the enum lookups, while the
            // domain and IP rules pass through as raw values; the strategy number is lowered by
            // one before lookup, so a service value of 2 is looked up as 1.
            cloudClusterStartedEvent.setCluster_id(clusterReadyEvent.getCluster_sid());
            cloudClusterStartedEvent.setServers(clusterReadyEvent.getServers());
            cloudClusterStartedEvent.setStartTime(clusterReadyEvent.getStart_time());
            // Router mode
            cloudClusterStartedEvent.setMode(RouterMode.getMode(clusterReadyEvent.getRouterMode()));
            // Router strategy
            cloudClusterStartedEvent.setStrategy(RouterStrategy.getStrategy(clusterReadyEvent.getStrategy() - 1));
            // Router default route
            cloudClusterStartedEvent.setFinal_route(RouterDefaultRule.getDefaultRule(clusterReadyEvent.getFinal_route()));
            // Router domain rule
            cloudClusterStartedEvent.setDomain_rule(clusterReadyEvent.getDomain_rule());
            // Router ip rule
            cloudClusterStartedEvent.setIp_rule(clusterReadyEvent.getIp_rule());

            // Servers:
            this.homeActivity.resetServers(clusterReadyEvent.getServers());

            // post the event
            EventBus.getDefault().post(cloudClusterStartedEvent);
            return;
        }

        // Same pattern as the cluster start: the activity's server list is replaced first, then a
        // CloudServerEvent carrying the same servers is posted.
        if (event instanceof IPCServersEvent) {
            IPCServersEvent serversEvent = (IPCServersEvent) event;
            HomeActivity.logger.i("handleIPCEvent IPCServersEvent:" + GsonHelper.gson.toJson(serversEvent));

            CloudServerEvent cloudServerEvent = new CloudServerEvent();
            cloudServerEvent.setServers(serversEvent.getServers());

            // Servers:
            this.homeActivity.resetServers(serversEvent.getServers());

            // post the event
            EventBus.getDefault().post(cloudServerEvent);


            return;
        }

        if (event instanceof IPCDomainNameBlockedEvent) {
            IPCDomainNameBlockedEvent domainNameBlockedEvent = (IPCDomainNameBlockedEvent) event;
            SuspectDomainNameUpdatedEvent suspectDomainNameUpdatedEvent = new SuspectDomainNameUpdatedEvent();

            return;
        }

        // Copies the modification time and the domain list into a CloudSyncDomainsEvent.
        if (event instanceof IPCSyncDomainsEvent) {
            HomeActivity.logger.i("event instanceof IPCSyncDomainsEvent");
            IPCSyncDomainsEvent streamEvent = (IPCSyncDomainsEvent) event;
            CloudSyncDomainsEvent syncDomainsEvent = new CloudSyncDomainsEvent();
            syncDomainsEvent.setMtime(streamEvent.getMtime());
            syncDomainsEvent.setDomains(streamEvent.getDomains());
            EventBus.getDefault().post(syncDomainsEvent);
            return;
        }

        // The older rules event carries a single domain count, and that is the only field copied.
        if (event instanceof IPCSyncRulesEvent) {
            HomeActivity.logger.i("event instanceof IPCSyncRulesEvent");
            IPCSyncRulesEvent streamEvent = (IPCSyncRulesEvent) event;
            CloudSyncRulesEvent syncRulesEvent = new CloudSyncRulesEvent();

            syncRulesEvent.setDomain_suffix_num(streamEvent.getDomain_suffix_num());

            EventBus.getDefault().post(syncRulesEvent);
            return;
        }

        // The newer rules event reports six separate proxy, direct and reject counts for suffix
        // and keyword domains.
        if (event instanceof IPCSyncRulesNewEvent) {
            HomeActivity.logger.i("event instanceof IPCSyncRulesEvent");
            IPCSyncRulesNewEvent streamEvent = (IPCSyncRulesNewEvent) event;
            CloudSyncRulesEvent syncRulesEvent = new CloudSyncRulesEvent();

            syncRulesEvent.setMtime(streamEvent.getMtime());

            // Summed into one figure for subscribers; for example 100 + 50 + 10 + 5 + 3 + 2 gives
            // 170.
            int domainNum = streamEvent.getProxy_suffix_domains_num() +
                    streamEvent.getDirect_suffix_domains_num() +
                    streamEvent.getReject_suffix_domains_num() +
                    streamEvent.getProxy_keyword_domains_num() +
                    streamEvent.getDirect_keyword_domains_num() +
                    streamEvent.getReject_keyword_domains_num();

            syncRulesEvent.update(streamEvent);
            // Set after update(streamEvent), so the summed count is what the posted event carries
            // whatever update wrote into that field.
            syncRulesEvent.setDomain_suffix_num(domainNum);

            EventBus.getDefault().post(syncRulesEvent);
            return;
        }

        /** Do nothing with the following event */
        if (event instanceof IPCChangeRoutingModeEvent || event instanceof IPCChangeRoutingStrategyEvent
                || event instanceof IPCChangeRoutingDefaultRouteEvent) {
            // Routing change events of these types are the ones this class sends to the service
            // from its subscriber methods; when they come back from the service nothing more is
            // done.
            return;
        }
        
        // Speed test progress and result and ping results are passed to cloudFrag inside
        // runOnUiThread; each event is held in a final local so the anonymous Runnable can read
        // it.
        if (event instanceof IPCSpeedTestProgressEvent) {
            final IPCSpeedTestProgressEvent speedTestProgressEvent = (IPCSpeedTestProgressEvent) event;
            homeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    homeActivity.cloudFrag.onSpeedTestProgress(
                            speedTestProgressEvent.getTest_id(),
                            speedTestProgressEvent.getServer_id(),
                            speedTestProgressEvent.getLen(),
                            speedTestProgressEvent.getSize(),
                            speedTestProgressEvent.getSpeed()
                    );
                }
            });

            return;
        }

        if (event instanceof IPCSpeedTestResultEvent) {
            final IPCSpeedTestResultEvent speedTestResultEvent = (IPCSpeedTestResultEvent) event;

            homeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    homeActivity.cloudFrag.onSpeedTestResult(
                            speedTestResultEvent.getTest_id(),
                            speedTestResultEvent.getServer_id(),
                            speedTestResultEvent.getSpeed(),
                            speedTestResultEvent.getTcp_latency(),
                            speedTestResultEvent.getTls_latency()
                    );
                }
            });

            return;
        }

        if (event instanceof IPCPingTestResultEvent) {
            final IPCPingTestResultEvent pingTestResultEvent = (IPCPingTestResultEvent) event;

            homeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    homeActivity.cloudFrag.onPingTestResult(
                            pingTestResultEvent.getTest_id(),
                            pingTestResultEvent.getServer_id(),
                            pingTestResultEvent.getPing(),
                            pingTestResultEvent.getTcp_latency(),
                            pingTestResultEvent.getTls_latency()
                    );
                }
            });


        }
        
        /** Handle ServerReportsEvent */
        if (event instanceof IPCServerReportEvent) {
            // Traffic reports go through handleServerReportEvent, which does the matching and the
            // speed calculation.
            handleServerReportEvent((IPCServerReportEvent) event);
            return;
        }

    }

    /**
     * Applies each report either to the matching server or to the direct bucket, then posts one
     * traffic event with direct and proxy totals and speeds in bytes per second.
     */
    private void handleServerReportEvent(IPCServerReportEvent event) {
        List<ServerSessionDto> reports = event.getReports();
        // A null or empty batch returns at once, leaving lastReportTime and the proxy counters as
        // they were.
        if (reports == null || reports.size() == 0)
            return;

        // Nothing is computed until the activity knows at least one server, so reports that arrive
        // before the server list returns here unused.
        if (homeActivity.servers.size() == 0)
            return;


        // The speed figures below are deltas of cumulative byte counts divided by a duration in
        // seconds. If no report reaches the direct bucket, duration comes from the time since the
        // last batch.
        long now = new Date().getTime();

        long direct_download = 0;
        long pre_direct_upload = 0;
        long pre_direct_download = 0;
        long direct_upload = 0;
        float duration = 0.0f;

        // A report counts as matched only when its server id equals a known server's online id;
        // the id "DIRECT", a null id or an unknown id all fall through to the direct bucket.
        for (ServerSessionDto report : reports) {
            boolean matched = false;
            if (report.getServer_id() != null) {
                // Stops at the first match; servers with a null online id are skipped and never
                // match.
                for (CloudServerDto server : homeActivity.servers) {

                    if (server.getOnlineId() != null) {
                        if (server.getOnlineId().equals(report.getServer_id())) {
                            if (!server.getOnlineId().equals("DIRECT")) {
                                matched = true;

                                server.updateSession(report);
                                break;
                            }
                        }
                    }
                }
            }

            if (!matched) {
                // The first unmatched report ever becomes directServerSession itself. Its sent and
                // received counts are the totals, the previous values stay 0 and the duration is
                // fixed at 2 s, so a recv of 4000 gives a download speed of 2000 bytes per second.
                if (directServerSession == null) {
                    directServerSession = report;
                    direct_upload = direct_upload + report.getSent();
                    direct_download = direct_download + directServerSession.getRecv();

                    directServerSession.setLast_update_time(now);
                    duration = 2;
                } else {
                    // For later batches the previous cumulative totals are read before
                    // update(report) merges in the new report, so the speed is the difference
                    // divided by the elapsed time.
                    pre_direct_upload = pre_direct_upload + directServerSession.getSent();
                    pre_direct_download = pre_direct_download + directServerSession.getRecv();

                    // Elapsed time since the session's last update, floored at 500 ms; 1200 ms
                    // gives a duration of 1.2 s and 300 ms gives 0.5 s, which keeps the divisor
                    // away from zero.
                    long millis = now - directServerSession.getLast_update_time();
                    if (millis <= 500) {
                        millis = 500;
                    }
                    duration = millis / 1000.0f;

                    directServerSession.update(report);
                    direct_upload = direct_upload + directServerSession.getSent();
                    direct_download = direct_download + directServerSession.getRecv();
                }
            }
        }

        // Fallback when no report reached the direct bucket: 2 s for the very first batch,
        // otherwise the time since the previous batch floored at 500 ms; batches 3000 ms apart
        // give 3.0 s.
        if (duration == 0.0f) {
            long millis = lastReportTime == 0 ? 2000 : Math.max(now - lastReportTime, 500);
            duration = millis / 1000.0f;
        }
        // Updated on every batch that gets this far, so the next fallback duration is measured
        // from this batch.
        lastReportTime = now;

        // When no report in the batch was unmatched, the direct totals and both direct speeds stay
        // 0.
        VPNServerDataTrafficEvent serverTrafficEvent = new VPNServerDataTrafficEvent();
        serverTrafficEvent.direct_download = direct_download;
        serverTrafficEvent.direct_upload = direct_upload;
        serverTrafficEvent.direct_download_speed = (direct_download - pre_direct_download) / duration;
        serverTrafficEvent.direct_upload_speed = (direct_upload - pre_direct_upload) / duration;

        serverTrafficEvent.proxy_download = event.getDownload();
        serverTrafficEvent.proxy_upload = event.getUpload();
        // The event's download and upload are cumulative totals; with 10000 now, 4000 last time
        // and a duration of 3 s, the download speed is 2000 bytes per second.
        serverTrafficEvent.proxy_download_speed = (event.getDownload() - this.proxy_download) / duration;
        serverTrafficEvent.proxy_upload_speed = (event.getUpload() - this.proxy_upload) / duration;

        // Saved only after the speeds are computed, because they serve as the baseline for the
        // next batch.
        this.proxy_download = event.getDownload();
        this.proxy_upload = event.getUpload();

        serverTrafficEvent.setReports(reports);

        // The full report list travels with the event so that subscribers can see the per-server
        // details.
        EventBus.getDefault().post(serverTrafficEvent);


    }

    // handle cloud reload event
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloudReloadEvent(CloudReloadEvent event) {
        // An ISP or destination value is saved only when present; while connected the reload
        // request is sent with the event's values as given, even if one of them is null.
        PrefUtil pref = AlriLorApplication.getCurrentApplication().PREF_UTIL;
        if (event.getIsp() != null) {
            pref.putString("maikr_isp_optimization", event.getIsp());
        }
        if (event.getDestination() != null) {
            pref.putString("maikr_destination_optimization", event.getDestination());
        }
        if (homeActivity.getState() == State.CONNECTED) {
            IPCReloadServersEvent ipcReloadServersEvent = new IPCReloadServersEvent();
            ipcReloadServersEvent.setIsp(event.getIsp());
            ipcReloadServersEvent.setDestination(event.getDestination());

            AlrilorWebsocketPacket packet = new AlrilorWebsocketPacket(
                    AlrilorWebsocketMessageType.MT_EVENT.getIndex(),
                    0, ipcReloadServersEvent.type(), ipcReloadServersEvent);
            // send message packet.
            sendMessagePacket(packet);
        }
    }

    // Router default route
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDefaultRouteChangedEvent(DefaultRouteChangedEvent event) {
        // Unknown route names are ignored. The stored value is compared after conversion to the
        // enum, and the preference and the service are changed only when the route really differs.
        RouterDefaultRule routerDefaultRule = RouterDefaultRule.getDefaultRule(event.getDefaultMode());
        if (routerDefaultRule == RouterDefaultRule.UNDEFINED) {
            return;
        }
        PrefUtil pref = AlriLorApplication.getCurrentApplication().PREF_UTIL;
        if (RouterDefaultRule.getDefaultRule(pref.getString("maikr_default_route")) != routerDefaultRule) {
            // The event's raw string is stored, not the enum's name, and the later comparisons run
            // it through getDefaultRule again.
            pref.putString("maikr_default_route", event.getDefaultMode());
            if (homeActivity.getState() == State.CONNECTED) {
                IPCChangeRoutingDefaultRouteEvent iPCChangeRoutingDefaultRouteEvent = new IPCChangeRoutingDefaultRouteEvent(routerDefaultRule.getIpcName());
                // generate and send message packet
                AlrilorWebsocketPacket packet = new AlrilorWebsocketPacket(
                        AlrilorWebsocketMessageType.MT_EVENT.getIndex(),
                        0, iPCChangeRoutingDefaultRouteEvent.type(), iPCChangeRoutingDefaultRouteEvent);
                // send message packet.
                sendMessagePacket(packet);
            }
        }
    }

    /** Router domain rule */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDomainRuleChangedEvent(DomainRuleChangedEvent event) {
        // If the event's mode is BYPASS_CHINA or PROXY_ALL_BUT_CHINA, the stored mode is reset to
        // OPTIMIZED before the rule check. This happens even when the rule itself is unchanged,
        // and any other mode leaves maikr_mode as it is.
        PrefUtil pref = AlriLorApplication.getCurrentApplication().PREF_UTIL;
        RouterMode mode = event.getMode();
        if (mode == RouterMode.BYPASS_CHINA) {
            pref.putString("maikr_mode", RouterMode.OPTIMIZED.getName());
        } else if (mode == RouterMode.PROXY_ALL_BUT_CHINA) {
            pref.putString("maikr_mode", RouterMode.OPTIMIZED.getName());
        }
        // An absent stored rule falls back to HomeActivity's default, so a first change to that
        // default value is treated as no change and is not sent.
        int last_domain_rule = pref.getInt("maikr_domain_rule", HomeActivity.getDefaultDomainRule());
        if (last_domain_rule != event.getRule()) {
            pref.putInt("maikr_domain_rule", event.getRule());
            if (homeActivity.getState() == State.CONNECTED) {
                IPCChangeRoutingDomainRuleEvent iPCChangeRoutingDomainRuleEvent = new IPCChangeRoutingDomainRuleEvent(event.getRule());
                // generate and send message packet
                AlrilorWebsocketPacket packet = new AlrilorWebsocketPacket(
                        AlrilorWebsocketMessageType.MT_EVENT.getIndex(),
                        0, iPCChangeRoutingDomainRuleEvent.type(), iPCChangeRoutingDomainRuleEvent);
                // send message packet.
                sendMessagePacket(packet);
            }
        }
    }

    // Router ip rule
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIpRuleChangedEvent(IpRuleChangedEvent event) {
        // Mirrors the domain rule handler: it applies the same mode reset, compares against the
        // default IP rule and sends only on a real change while connected.
        PrefUtil pref = AlriLorApplication.getCurrentApplication().PREF_UTIL;
        RouterMode mode = event.getMode();
        if (mode == RouterMode.BYPASS_CHINA) {
            pref.putString("maikr_mode", RouterMode.OPTIMIZED.getName());
        } else if (mode == RouterMode.PROXY_ALL_BUT_CHINA) {
            pref.putString("maikr_mode", RouterMode.OPTIMIZED.getName());
        }

        int last_ip_rule = pref.getInt("maikr_ip_rule", HomeActivity.getDefaultIPRule());
        if (last_ip_rule != event.getRule()) {
            pref.putInt("maikr_ip_rule", event.getRule());
            if (homeActivity.getState() == State.CONNECTED) {
                IPCChangeRoutingIPRuleEvent iPCChangeRoutingIPRuleEvent = new IPCChangeRoutingIPRuleEvent(event.getRule());
                // generate and send message packet
                AlrilorWebsocketPacket packet = new AlrilorWebsocketPacket(
                        AlrilorWebsocketMessageType.MT_EVENT.getIndex(),
                        0, iPCChangeRoutingIPRuleEvent.type(), iPCChangeRoutingIPRuleEvent);
                // send message packet.
                sendMessagePacket(packet);
            }
        }
    }

    // Router mode
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModeChangedEvent(ModeChangedEvent event) {
        // Unknown modes are ignored before any preference is touched.
        RouterMode routerMode = RouterMode.getMode(event.getMode());
        if (routerMode == RouterMode.UNDEFINED) {
            return;
        }

        PrefUtil pref = AlriLorApplication.getCurrentApplication().PREF_UTIL;
        // The old value is read before the new one is written, because the comparison below needs
        // it; the new string is stored even when it maps to the same mode.
        String mode = pref.getString("maikr_mode");
        pref.putString("maikr_mode", event.getMode());

        // The same mode under another spelling or a repeat of the current mode ends here, so the
        // service is not sent a redundant change.
        if (RouterMode.getMode(mode) == routerMode) {
            return;
        }

        // sync state
        if (homeActivity.getState() == State.CONNECTED) {
            IPCChangeRoutingModeEvent iPCChangeRoutingModeEvent = new IPCChangeRoutingModeEvent(routerMode.getIpcName());
            int domain_rule = pref.getInt("maikr_domain_rule", HomeActivity.getDefaultDomainRule());
            String final_route = pref.getString("maikr_default_route");
            int ip_rule = pref.getInt("maikr_ip_rule", HomeActivity.getDefaultIPRule());

            // The two fixed modes send preset domain, IP and final route values and ignore the
            // stored ones; every other mode sends the stored rules, with the stored route string
            // converted to its IPC name.
            if (routerMode == RouterMode.BYPASS_CHINA) {
                iPCChangeRoutingModeEvent.setRouting_domain_rule(RouterDomainRule.BYPASS_GFW_RULE.getIndex());
                iPCChangeRoutingModeEvent.setRouting_ip_rule(RouterIPRule.BYPASS_CHINA.getIndex());
                iPCChangeRoutingModeEvent.setRouting_final_route(RouterDefaultRule.Direct.getIpcName());
            } else if (routerMode == RouterMode.PROXY_ALL_BUT_CHINA) {
                iPCChangeRoutingModeEvent.setRouting_domain_rule(RouterDomainRule.CHINA_DIRECT_RULE.getIndex());
                iPCChangeRoutingModeEvent.setRouting_ip_rule(RouterIPRule.BYPASS_CHINA.getIndex());
                iPCChangeRoutingModeEvent.setRouting_final_route(RouterDefaultRule.Proxy.getIpcName());
            } else {
                iPCChangeRoutingModeEvent.setRouting_domain_rule(domain_rule);
                iPCChangeRoutingModeEvent.setRouting_ip_rule(ip_rule);
                iPCChangeRoutingModeEvent.setRouting_final_route(RouterDefaultRule.getDefaultRule(final_route).getIpcName());
            }

            // generate and send message packet
            AlrilorWebsocketPacket packet = new AlrilorWebsocketPacket(
                    AlrilorWebsocketMessageType.MT_EVENT.getIndex(),
                    0, iPCChangeRoutingModeEvent.type(), iPCChangeRoutingModeEvent);
            // send message packet.
            sendMessagePacket(packet);
        }
    }

    // Proxied Apps
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProxiedAppsChangedEvent(ProxiedAppsChangedEvent event) {
        // Only preferences change here and no IPC event is sent. Choosing ALL_APPS also rewrites
        // the stored per-app list with the full list from PerAppsFragment.
        AppsProxy routerApps = AppsProxy.getAppsProxy(event.getApp());
        if (routerApps == AppsProxy.UNDEFINED) {
            return;
        }

        PrefUtil pref = AlriLorApplication.getCurrentApplication().PREF_UTIL;
        if (AppsProxy.getAppsProxy(pref.getString("maikr_proxied_apps")) != routerApps) {
            pref.putString("maikr_proxied_apps", event.getApp());

            if (routerApps == AppsProxy.ALL_APPS) {
                pref.putString("maikr_per_apps", PerAppsFragment.getAllAppsString());
            }
        }
    }

    // Router strategy
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStrategyChangedEvent(StrategyChangedEvent event) {
        // Unknown strategies are ignored, and MANUAL without a server id list is ignored too,
        // because the service needs the ids for that strategy.
        RouterStrategy routerStrategy = RouterStrategy.getStrategy(event.getStrategy());
        if (routerStrategy == RouterStrategy.UNDEFINED) {
            return;
        }

        if (routerStrategy == RouterStrategy.MANUAL) {
            if (event.getServer_ids() == null) {
                return;
            }
        }

        // sync state
        PrefUtil pref = AlriLorApplication.getCurrentApplication().PREF_UTIL;
        // MANUAL is always re-stored and re-sent, even when it is already the saved strategy, so
        // that a new server list still reaches the service.
        if (RouterStrategy.getStrategy(pref.getString("maikr_strategy")) != routerStrategy || routerStrategy == RouterStrategy.MANUAL) {
            pref.putString("maikr_strategy", event.getStrategy());
            if (homeActivity.getState() == State.CONNECTED) {
                IPCChangeRoutingStrategyEvent iPCChangeRoutingStrategyEvent = new IPCChangeRoutingStrategyEvent(routerStrategy.getIpcName());
                iPCChangeRoutingStrategyEvent.setServer_ids(event.getServer_ids());

                // generate and send message packet
                AlrilorWebsocketPacket packet = new AlrilorWebsocketPacket(
                        AlrilorWebsocketMessageType.MT_EVENT.getIndex(),
                        0, iPCChangeRoutingStrategyEvent.type(), iPCChangeRoutingStrategyEvent);
                // send message packet.
                sendMessagePacket(packet);
            }
        }
    }

    // Router strategy manual servers
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStrategyManualServersChangedEvent(StrategyManualServersChangedEvent event) {
        // Nothing is saved here. The ids are sent only if the saved strategy is already MANUAL and
        // the state is CONNECTED, otherwise the change is dropped.
        if (event.getServer_ids() == null) {
            return;
        }

        // sync state
        PrefUtil pref = AlriLorApplication.getCurrentApplication().PREF_UTIL;
        RouterStrategy routerStrategy = RouterStrategy.getStrategy(pref.getString("maikr_strategy"));
        if (routerStrategy == RouterStrategy.MANUAL) {
            if (homeActivity.getState() == State.CONNECTED) {
                IPCChangeRoutingStrategyEvent iPCChangeRoutingStrategyEvent = new IPCChangeRoutingStrategyEvent(RouterStrategy.MANUAL.getIpcName());
                iPCChangeRoutingStrategyEvent.setServer_ids(event.getServer_ids());

                // generate and send message packet
                AlrilorWebsocketPacket packet = new AlrilorWebsocketPacket(
                        AlrilorWebsocketMessageType.MT_EVENT.getIndex(),
                        0, iPCChangeRoutingStrategyEvent.type(), iPCChangeRoutingStrategyEvent);
                // send message packet.
                sendMessagePacket(packet);
            }
        }
    }

    // user session update
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserSessionUpdateEvent(UserSessionUpdateEvent event) {
        // Reloads the session from the JSON under maikr_session; when no JSON is stored, the
        // activity keeps its current session.
        PrefUtil pref = AlriLorApplication.getCurrentApplication().PREF_UTIL;
        String userSessionJSON = pref.getString("maikr_session");
        if (userSessionJSON != null) {
            this.homeActivity.setUserSession(GsonHelper.gson.fromJson(
                    userSessionJSON, UserSessionDto.class
            ));
        }
    }

    // VPN request sync rules event
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVPNRequestSyncRulesEvent(VPNRequestSyncRulesEvent event) {
        // Forwards the rules modification time so the service can sync rules; while not connected
        // the request is dropped and not queued.
        if (homeActivity.getState() == State.CONNECTED) {
            IPCRequestSyncRulesEvent iPCRequestSyncRulesEvent = new IPCRequestSyncRulesEvent(event.getMtime());

            // generate and send message packet
            AlrilorWebsocketPacket packet = new AlrilorWebsocketPacket(
                    AlrilorWebsocketMessageType.MT_EVENT.getIndex(),
                    0, iPCRequestSyncRulesEvent.type(), iPCRequestSyncRulesEvent);

            // send message packet.
            sendMessagePacket(packet);
        }
    }


}
