package com.alrilor.android.dto;

/**
 * Asks about a VIP code; the reply carries the code's details and the language to show them in.
 */
public class MichaelQueryVIPCodeRequestDto {
    private String sid;
    private String vipcode;
    private String lang;
    private String version;
    private String platform;
    private VIPCodeShowDto details;

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setVipcode(String vipcode) {
        this.vipcode = vipcode;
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

    public VIPCodeShowDto getDetails() {
        return details;
    }
}
