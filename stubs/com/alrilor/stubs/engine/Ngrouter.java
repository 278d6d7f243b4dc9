// Stand-in for the native VPN engine ngrouter, started through the app's NgrouterWrapper.
package com.alrilor.stubs.engine;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.StandardProtocolFamily;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for ngrouter, the native router engine that NgrouterWrapper starts on a device. It
 * speaks the app's IPC packets ({"message_type":0,"ack_id":0,"event_type":..,"event":{..}}, one
 * per line) over Unix-domain sockets: it listens on the client pipe, names it to the app on the
 * server pipe, starts clusters with the servers of servers.json, keeps the custom rules, measures
 * ping and speed tests against a loopback port of its own and reports the traffic it moved.
 */
public class Ngrouter {

    /**
     * Runs one instance at a time: start stops the previous one and binds the client pipe. Three
     * daemon threads then serve the loopback test port, announce the pipe and read packets, and
     * report traffic each second. Nothing is routed: pings and speed tests time this loopback port
     * instead of a server, and the traffic figures come from the tun's byte counter. Rules live in
     * a static map that outlasts stop and start and is guarded by its own lock, while per-run
     * state sits under the instance lock.
     */
    private static final String[] TARGETS = {"dummy", "proxy", "direct", "reject"};
    private static final List<String> MODES = Arrays.asList("optimized", "global_vpn", "off", "bypass_china", "proxy_all_but_china");
    private static final List<String> STRATEGIES = Arrays.asList("auto", "manual", "speed", "latency", "roundrobin");
    /** The modes that send the tun's traffic through a server; the stand-in takes every destination for one outside China. */
    private static final List<String> PROXIED_MODES = Arrays.asList("optimized", "global_vpn", "proxy_all_but_china");
    private static final List<String> FINAL_ROUTES = Arrays.asList("direct", "proxy");
    private static final int REPORT_INTERVAL = 1000;

    /** Custom rules by "rule_type:target", kept while the process lives, as the engine's rule files. */
    private static final Map<String, Set<String>> rules = new LinkedHashMap<>();
    private static Ngrouter running;

    private final String clientPipe;
    private final String serverPipe;
    private final ServerSocketChannel pipe;
    private final ServerSocket loopback;
    /** Started servers by id, each with {sent, recv, tcp_latency, tls_latency, speed}. */
    private final Map<String, long[]> sessions = new LinkedHashMap<>();
    /** Whether the routing mode in force proxies the tun's traffic. */
    private volatile boolean proxied;
    /** The tun's bytes booked so far, and those of them that went out directly. */
    private long booked;
    private long direct;
    private volatile boolean open = true;

    /**
     * dir, dns and ipFile are what the engine routes by; the stand-in routes no traffic and leaves
     * them unused.
     */
    public static synchronized void start(String dir, String dns, String ipFile, String clientPipe, String serverPipe) {
        stop();
        try {
            running = new Ngrouter(clientPipe, serverPipe);
        } catch (IOException e) {
            System.err.println("ngrouter: cannot bind " + clientPipe + ": " + e);
        }
    }

    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    private Ngrouter(String clientPipe, String serverPipe) throws IOException {
        this.clientPipe = clientPipe;
        this.serverPipe = serverPipe;
        new File(clientPipe).delete();
        pipe = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        pipe.bind(UnixSockets.address(clientPipe));
        loopback = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon("ngrouter-loopback", new Runnable() {
            @Override
            public void run() {
                serveLoopback();
            }
        });
        daemon("ngrouter", new Runnable() {
            @Override
            public void run() {
                JsonObject bounded = new JsonObject();
                bounded.addProperty("name", Ngrouter.this.clientPipe);
                send("ipc-client-pipe-bounded", bounded);
                send("ipc-ngrouter-started", new JsonObject());
                listen();
            }
        });
        daemon("ngrouter-report", new Runnable() {
            @Override
            public void run() {
                report();
            }
        });
    }

    private void close() {
        open = false;
        try {
            pipe.close();
            loopback.close();
        } catch (IOException e) {
            System.err.println("ngrouter: " + e);
        }
        new File(clientPipe).delete();
    }

    private static void daemon(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        thread.start();
    }

    private void listen() {
        while (open) {
            try (SocketChannel channel = pipe.accept()) {
                BufferedReader reader = new BufferedReader(Channels.newReader(channel, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        handle(JsonParser.parseString(line).getAsJsonObject());
                    }
                }
            } catch (IOException | RuntimeException e) {
                if (open) {
                    System.err.println("ngrouter: bad message: " + e);
                }
            }
        }
    }

    private void handle(JsonObject packet) {
        String type = packet.get("event_type").getAsString();
        JsonObject event = packet.has("event") && packet.get("event").isJsonObject() ? packet.getAsJsonObject("event") : new JsonObject();
        switch (type) {
            case "ipc-add-cluster":
                send("ipc-michael-start", startCluster(event.has("cluster") ? event.getAsJsonObject("cluster") : new JsonObject()));
                break;
            case "ipc-reload-servers":
                JsonObject list = new JsonObject();
                list.add("servers", listServers(string(event, "destination")));
                send("ipc-servers", list);
                break;
            case "ipc-change-routing-mode":
                proxied = PROXIED_MODES.contains(string(event, "routing_mode"));
                break;
            case "ipc-setup-ngrouter":
                send("ipc-ngrouter-started", new JsonObject());
                break;
            case "add-out-proto":
                startServer(string(event, "outId"));
                send("add-out-proto-result", outProtoResult(event, 1));
                break;
            case "remove-out-proto":
                boolean removed;
                synchronized (this) {
                    removed = sessions.remove(string(event, "outId")) != null;
                }
                send("remove-out-proto-result", outProtoResult(event, removed ? 1 : 0));
                break;
            case "ipc-add-rule":
                send("ipc-add-rule-result", addRule(event.getAsJsonObject("rule"), event.has("force") && event.get("force").getAsBoolean()));
                break;
            case "ipc-remove-rule":
                send("ipc-remove-rule-result", removeRule(event));
                break;
            case "ipc-request-sync-rules":
                send("ipc-sync-rules-new", syncRules());
                break;
            case "ipc-ping-test":
                send("ipc-ping-test-result", ping(event));
                break;
            case "ipc-speed-test":
                daemon("ngrouter-speed-test", new Runnable() {
                    @Override
                    public void run() {
                        speedTest(event);
                    }
                });
                break;
            default:
                // routing changes and UI state: nothing to answer
                break;
        }
    }

    /** Writes one packet to the app's socket; an app that is gone loses it. */
    private synchronized void send(String type, JsonObject event) {
        JsonObject packet = new JsonObject();
        packet.addProperty("message_type", 0);
        packet.addProperty("ack_id", 0);
        packet.addProperty("event_type", type);
        packet.add("event", event);
        try (SocketChannel channel = SocketChannel.open(UnixSockets.address(serverPipe))) {
            ByteBuffer bytes = ByteBuffer.wrap((packet + "\n").getBytes(StandardCharsets.UTF_8));
            while (bytes.hasRemaining()) {
                channel.write(bytes);
            }
        } catch (IOException e) {
            System.err.println("ngrouter: app unreachable, " + type + " lost: " + e);
        }
    }

    private JsonObject startCluster(JsonObject cluster) {
        JsonArray list = listServers(string(cluster, "destination"));
        JsonArray destinations = new JsonArray();
        for (JsonElement server : listServers(null)) {
            JsonElement country = server.getAsJsonObject().get("country");
            if (!destinations.contains(country)) {
                destinations.add(country);
            }
        }
        synchronized (this) {
            sessions.clear();
        }
        proxied = PROXIED_MODES.contains(string(cluster, "routing_mode"));
        for (JsonElement server : list) {
            server.getAsJsonObject().addProperty("started", true);
            startServer(string(server.getAsJsonObject(), "onlineId"));
        }
        JsonObject started = new JsonObject();
        started.addProperty("level", 0);
        started.add("destinations", destinations);
        started.addProperty("cluster_sid", string(cluster, "sid"));
        started.add("servers", list);
        started.addProperty("start_time", cluster.has("start_time") ? cluster.get("start_time").getAsLong() : System.currentTimeMillis());
        started.addProperty("routerMode", MODES.indexOf(string(cluster, "routing_mode")));
        started.addProperty("strategy", STRATEGIES.indexOf(string(cluster, "routing_strategy")) + 1);
        started.addProperty("final_route", FINAL_ROUTES.indexOf(string(cluster, "routing_final_route")));
        started.addProperty("domain_rule", cluster.has("routing_domain_rule") ? cluster.get("routing_domain_rule").getAsInt() : 0);
        started.addProperty("ip_rule", cluster.has("routing_ip_rule") ? cluster.get("routing_ip_rule").getAsInt() : 0);
        return started;
    }

    /** The servers of servers.json, of one country when a destination other than ALL is given. */
    private static JsonArray listServers(String destination) {
        JsonArray list = new JsonArray();
        try (InputStream in = Ngrouter.class.getResourceAsStream("servers.json")) {
            for (JsonElement server : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray()) {
                if (destination == null || destination.isEmpty() || destination.equalsIgnoreCase("ALL") || destination.equalsIgnoreCase(string(server.getAsJsonObject(), "country"))) {
                    list.add(server);
                }
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("ngrouter: no servers.json on the class path: " + e);
        }
        return list;
    }

    private synchronized void startServer(String id) {
        if (!sessions.containsKey(id)) {
            sessions.put(id, new long[5]);
        }
    }

    private static JsonObject outProtoResult(JsonObject event, int succ) {
        JsonObject result = new JsonObject();
        result.addProperty("outId", string(event, "outId"));
        result.addProperty("succ", succ);
        return result;
    }

    private static JsonObject addRule(JsonObject rule, boolean force) {
        String name = string(rule, "name");
        int type = rule.get("rule_type").getAsInt();
        int target = rule.get("target").getAsInt();
        int error = 0;
        String message = null;
        synchronized (rules) {
            // A name already listed under any target from proxy to reject for the same type is
            // refused, even with force and even for the requested target; unless forced, a domain
            // under a listed suffix is refused too, e.g. a.example.com after example.com.
            for (int other = 1; other < TARGETS.length && error == 0; other++) {
                for (String existing : ruleSet(type, other)) {
                    if (existing.equalsIgnoreCase(name)) {
                        error = 1;
                        message = name + " is already a " + TARGETS[other] + " rule";
                        break;
                    } else if (!force && type == 2 && name.toLowerCase().endsWith("." + existing.toLowerCase())) {
                        error = 2;
                        message = existing + " already covers " + name;
                        break;
                    }
                }
            }
            if (error == 0) {
                ruleSet(type, target).add(name);
            }
        }
        return ruleResult(target, error, message);
    }

    private static JsonObject removeRule(JsonObject event) {
        String name = string(event, "name");
        int target = event.get("target").getAsInt();
        boolean removed;
        synchronized (rules) {
            removed = ruleSet(event.get("rule_type").getAsInt(), target).remove(name);
        }
        return ruleResult(target, removed ? 0 : 3, removed ? null : name + " is no " + TARGETS[target] + " rule");
    }

    private static JsonObject ruleResult(int target, int error, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("target", target);
        result.addProperty("error", error);
        result.addProperty("message", message);
        return result;
    }

    private static Set<String> ruleSet(int type, int target) {
        String key = type + ":" + target;
        if (!rules.containsKey(key)) {
            rules.put(key, new LinkedHashSet<String>());
        }
        return rules.get(key);
    }

    private static JsonObject syncRules() {
        JsonObject sync = new JsonObject();
        synchronized (rules) {
            for (int target = 1; target < TARGETS.length; target++) {
                addList(sync, TARGETS[target] + "_ips", ruleSet(1, target));
                addList(sync, TARGETS[target] + "_suffix_domains", ruleSet(2, target));
                // Keyword lists are always sent empty, and rules of a type other than 1 or 2 are
                // stored but never synced.
                addList(sync, TARGETS[target] + "_keyword_domains", new LinkedHashSet<String>());
            }
        }
        sync.addProperty("mtime", System.currentTimeMillis());
        return sync;
    }

    private static void addList(JsonObject sync, String name, Set<String> values) {
        JsonArray list = new JsonArray();
        for (String value : values) {
            list.add(value);
        }
        sync.add(name, list);
        sync.addProperty(name + "_num", values.size());
    }

    /** Times a TCP connect to the loopback port (tcp_latency) and one byte back (ping). */
    private JsonObject ping(JsonObject event) {
        JsonObject result = testResult(event);
        try (Socket socket = new Socket()) {
            long begin = System.nanoTime();
            socket.connect(loopback.getLocalSocketAddress(), 3000);
            long connected = System.nanoTime();
            new DataOutputStream(socket.getOutputStream()).writeInt(1);
            int answer = socket.getInputStream().read();
            long end = System.nanoTime();
            // A ping counts 4 bytes sent, the int written, and 1 byte received when the answer
            // came back.
            count(string(event, "server_id"), 4, answer < 0 ? 0 : 1, millis(connected - begin), millis(end - begin), 0);
            result.addProperty("ping", millis(end - connected));
            result.addProperty("tcp_latency", millis(connected - begin));
            result.addProperty("tls_latency", millis(end - begin));
            result.addProperty("error", answer < 0 ? 1 : 0);
        } catch (IOException e) {
            result.addProperty("error", 1);
        }
        return result;
    }

    /** Moves size bytes from the loopback port and times them, with progress on the way. */
    private void speedTest(JsonObject event) {
        JsonObject result = testResult(event);
        int size = event.has("size") && event.get("size").getAsInt() > 0 ? event.get("size").getAsInt() : 1 << 20;
        try (Socket socket = new Socket()) {
            long begin = System.nanoTime();
            socket.connect(loopback.getLocalSocketAddress(), 3000);
            long connected = System.nanoTime();
            new DataOutputStream(socket.getOutputStream()).writeInt(size);
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[64 * 1024];
            int len = 0;
            int firstByte = 0;
            int n;
            while ((n = in.read(buffer)) > 0) {
                if (len == 0) {
                    firstByte = millis(System.nanoTime() - begin);
                }
                len += n;
                // Progress goes out each time the total crosses a 256 KiB mark before the end;
                // with the 1 MiB default and full 64 KiB reads, that is at 256, 512 and 768 KiB.
                if (len / (256 * 1024) != (len - n) / (256 * 1024) && len < size) {
                    JsonObject progress = testResult(event);
                    int interval = millis(System.nanoTime() - connected);
                    progress.addProperty("len", len);
                    progress.addProperty("size", size);
                    progress.addProperty("speed", (int) (len * 1000L / interval));
                    progress.addProperty("interval", interval);
                    send("ipc-speed-test-progress", progress);
                }
            }
            int interval = millis(System.nanoTime() - connected);
            // millis never returns less than 1, so the interval here is never zero.
            int speed = (int) (len * 1000L / interval);
            count(string(event, "server_id"), 4, len, millis(connected - begin), firstByte, speed);
            result.addProperty("speed", speed);
            result.addProperty("tcp_latency", millis(connected - begin));
            result.addProperty("tls_latency", firstByte);
            result.addProperty("interval", interval);
            result.addProperty("len", len);
            result.addProperty("error", len == size ? 0 : 1);
        } catch (IOException e) {
            result.addProperty("error", 1);
        }
        send("ipc-speed-test-result", result);
    }

    private void serveLoopback() {
        while (open) {
            try {
                final Socket socket = loopback.accept();
                daemon("ngrouter-loopback-peer", new Runnable() {
                    @Override
                    public void run() {
                        try (Socket peer = socket) {
                            int size = new DataInputStream(peer.getInputStream()).readInt();
                            OutputStream out = peer.getOutputStream();
                            byte[] buffer = new byte[64 * 1024];
                            for (int sent = 0; sent < size; sent += buffer.length) {
                                out.write(buffer, 0, Math.min(buffer.length, size - sent));
                            }
                        } catch (IOException e) {
                            // the tester went away
                        }
                    }
                });
            } catch (IOException e) {
                // closed
            }
        }
    }

    private static JsonObject testResult(JsonObject event) {
        JsonObject result = new JsonObject();
        result.addProperty("test_id", string(event, "test_id"));
        result.addProperty("server_id", string(event, "server_id"));
        return result;
    }

    /** Adds what a test moved to its server's session, when that server is started. */
    private synchronized void count(String serverId, long sent, long recv, int tcpLatency, int tlsLatency, int speed) {
        long[] session = sessions.get(serverId);
        if (session != null) {
            session[0] += sent;
            session[1] += recv;
            session[2] = tcpLatency;
            session[3] = tlsLatency;
            if (speed > 0) {
                session[4] = speed;
            }
        }
    }

    private void report() {
        while (open) {
            try {
                Thread.sleep(REPORT_INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
            JsonObject report = new JsonObject();
            JsonArray reports = new JsonArray();
            long upload = 0;
            long download = 0;
            synchronized (this) {
                // What the tun carried since the last report goes through the first started server
                // in a proxied mode, else out directly: the DIRECT session, reported every time.
                long read = Tun2socks.getBytesRead();
                if (proxied && !sessions.isEmpty()) {
                    // Every tun byte since the last report counts as sent by the first server
                    // started, in the map's insertion order; the received figures never grow from
                    // tun traffic.
                    sessions.values().iterator().next()[0] += read - booked;
                } else {
                    direct += read - booked;
                }
                booked = read;
                JsonObject directSession = new JsonObject();
                directSession.addProperty("server_id", "DIRECT");
                directSession.addProperty("started", true);
                directSession.addProperty("sent", direct);
                directSession.addProperty("recv", 0);
                directSession.addProperty("last_update_time", System.currentTimeMillis());
                reports.add(directSession);
                for (String id : sessions.keySet()) {
                    long[] session = sessions.get(id);
                    JsonObject dto = new JsonObject();
                    dto.addProperty("server_id", id);
                    dto.addProperty("started", true);
                    dto.addProperty("sent", session[0]);
                    dto.addProperty("recv", session[1]);
                    dto.addProperty("tcp_latency", session[2]);
                    dto.addProperty("tls_latency", session[3]);
                    dto.addProperty("speed", session[4]);
                    dto.addProperty("last_update_time", System.currentTimeMillis());
                    reports.add(dto);
                    upload += session[0];
                    download += session[1];
                }
            }
            report.add("reports", reports);
            report.addProperty("upload", upload);
            report.addProperty("download", download);
            if (open) {
                send("ipc-server-report", report);
            }
        }
    }

    private static int millis(long nanos) {
        return (int) Math.max(1, (nanos + 999999) / 1000000);
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
