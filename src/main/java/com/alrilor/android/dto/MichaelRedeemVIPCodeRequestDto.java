/*
 * The setters fill the session, code, pass, language, version and platform that are sent out. The
 * getters read the language and status that come back.
 */
package com.alrilor.android.dto;

/**
 * Redeems a VIP code with its pass (sent as MD5); the reply carries a VIPCodeShowStatus status.
 */
public class MichaelRedeemVIPCodeRequestDto {
    private String sid;
    private String code;
    private String pass;
    private String lang;
    private String version;
    private String platform;
    /**
     * Holds one of the VIPCodeShowStatus constant names, so it can be compared with their
     * getStatus().
     */
    private String status;

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getLang() {
        return lang;
    }

    public String getStatus() {
        return status;
    }
}
