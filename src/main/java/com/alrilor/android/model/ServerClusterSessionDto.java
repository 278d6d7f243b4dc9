/*
 * Collects what the engine needs to start a cluster: the event-server session (address parts,
 * credentials, cipher, client details) and the routing settings and rule files. It is built
 * through setters alone and has no getters, so its values leave it only by being serialized as the
 * cluster field of IPCAddCluserEvent. Strings that are never set stay null, and numbers stay 0.
 */
package com.alrilor.android.model;

/**
 * What the engine needs to start a server cluster: the user's session on the event server and the
 * routing settings. Sent as JSON inside IPCAddCluserEvent.
 */
public class ServerClusterSessionDto {
    private String sid;
    private String scheme;
    private String host;
    /**
     * Kept apart from scheme, host and path. Nothing here joins them into an address or checks the
     * port's range, so a value of 0 goes out unchanged.
     */
    private int port;
    private String path;
    private String username;
    private String pass;
    private String encrypt_method;
    private String platform;
    private String version;
    private String client_ip;
    private String lang;
    private long domain_name_mtime;
    private long start_time;
    /**
     * routing_mode, routing_final_route and routing_strategy are sent as name strings, while the
     * two rule settings below are ints. IPCChangeRoutingModeEvent and its sibling events use these
     * same field names to change the settings later.
     */
    private String routing_mode;
    private int routing_domain_rule;
    private int routing_ip_rule;
    private String routing_final_route;
    private String routing_strategy;
    private String isp;
    private String destination;
    /**
     * The three rule-file strings pass through as given. This class never reads or checks what
     * they point to.
     */
    private String routing_ip_rule_file;
    private String bypass_gfw_domains_rule_file;
    private String china_domains_rule_file;

    /**
     * Each setter only assigns, so a null argument is stored as null and a later call replaces the
     * earlier value.
     */
    public void setBypass_gfw_domains_rule_file(String bypass_gfw_domains_rule_file) {
        this.bypass_gfw_domains_rule_file = bypass_gfw_domains_rule_file;
    }

    public void setChina_domains_rule_file(String china_domains_rule_file) {
        this.china_domains_rule_file = china_domains_rule_file;
    }

    public void setClient_ip(String client_ip) {
        this.client_ip = client_ip;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setDomain_name_mtime(long domain_name_mtime) {
        this.domain_name_mtime = domain_name_mtime;
    }

    public void setEncrypt_method(String encrypt_method) {
        this.encrypt_method = encrypt_method;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setRouting_domain_rule(int routing_domain_rule) {
        this.routing_domain_rule = routing_domain_rule;
    }

    public void setRouting_final_route(String routing_final_route) {
        this.routing_final_route = routing_final_route;
    }

    public void setRouting_ip_rule(int routing_ip_rule) {
        this.routing_ip_rule = routing_ip_rule;
    }

    public void setRouting_ip_rule_file(String routing_ip_rule_file) {
        this.routing_ip_rule_file = routing_ip_rule_file;
    }

    public void setRouting_mode(String routing_mode) {
        this.routing_mode = routing_mode;
    }

    public void setRouting_strategy(String routing_strategy) {
        this.routing_strategy = routing_strategy;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
