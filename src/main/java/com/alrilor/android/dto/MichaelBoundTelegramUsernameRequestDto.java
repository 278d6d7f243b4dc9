package com.alrilor.android.dto;

/**
 * Binds a Telegram username to the session's account; the reply carries the bound username or
 * error.
 */
public class MichaelBoundTelegramUsernameRequestDto {
    private String sid;
    private String username;
    private String version;
    private String platform;
    private String error;

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getUsername() {
        return username;
    }

    public String getError() {
        return error;
    }
}
