/*
 * Holds the session sent by the sign-in service. Its getters expose the account, links, REST and
 * websocket endpoints and VIP state. Only telegram and level can be changed after the session is
 * read. isVIP works out the VIP state from level and until, compared against the device clock.
 */
package com.alrilor.android.dto;

/**
 * The signed-in user's session as the sign-in service sends it (stored as JSON in pref
 * maikr_session). VIP is the purchase state: level above 0 with until (epoch ms) still ahead.
 */
public class UserSessionDto {
    private String user_id;
    private String sid;
    private String name;
    private String nickname;
    private String avatar;
    private String invite_url;
    private String invite_qrcode_url;
    private String extendVipUrl;
    private String officialWebsiteUrl;
    private String telegram;
    private String rest_url;
    private String ws_server_scheme;
    private String ws_server_host;
    private int ws_server_port;
    private String ws_session_encryption_method;
    private String ws_session_encryption_pass;
    private String platform;
    private String version;
    private String ip;
    private long domain_name_mtime;
    private long until;
    private int level;
    private boolean anonymous;
    private boolean versionUpgrade;

    public String getUser_id() {
        return user_id;
    }

    public String getSid() {
        return sid;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getInvite_url() {
        return invite_url;
    }

    public String getInvite_qrcode_url() {
        return invite_qrcode_url;
    }

    public String getExtendVipUrl() {
        return extendVipUrl;
    }

    public String getOfficialWebsiteUrl() {
        return officialWebsiteUrl;
    }

    public String getTelegram() {
        return telegram;
    }

    /**
     * Writes a new telegram value into this session object without a new sign-in.
     */
    public void setTelegram(String telegram) {
        this.telegram = telegram;
    }

    public String getRest_url() {
        return rest_url;
    }

    public String getWs_server_scheme() {
        return ws_server_scheme;
    }

    public String getWs_server_host() {
        return ws_server_host;
    }

    public int getWs_server_port() {
        return ws_server_port;
    }

    public String getWs_session_encryption_method() {
        return ws_session_encryption_method;
    }

    public String getWs_session_encryption_pass() {
        return ws_session_encryption_pass;
    }

    public String getPlatform() {
        return platform;
    }

    public String getVersion() {
        return version;
    }

    public String getIp() {
        return ip;
    }

    public long getDomain_name_mtime() {
        return domain_name_mtime;
    }

    public long getUntil() {
        return until;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Changing level alone can flip isVIP's answer, because until stays as it was received.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Both conditions must hold. Level 2 with until one minute ahead gives true. Level 0 gives
     * false whatever until is. until 0 gives false. A wrong device clock moves the expiry point.
     */
    public boolean isVIP() {
        return level > 0 && until > System.currentTimeMillis();
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public boolean isVersionUpgrade() {
        return versionUpgrade;
    }
}
