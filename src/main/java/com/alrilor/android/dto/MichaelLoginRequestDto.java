package com.alrilor.android.dto;

/**
 * Sign-in request. A refused sign-in is answered with error (and, for a server-worded refusal,
 * message); an accepted one with the session JSON.
 */
public class MichaelLoginRequestDto {
    private String name;
    private String pass;
    private String version;
    private String platform;
    private boolean secure;
    private String error;
    private String message;

    public MichaelLoginRequestDto(String name, String pass, String version, String platform, boolean secure) {
        this.name = name;
        this.pass = pass;
        this.version = version;
        this.platform = platform;
        this.secure = secure;
    }

    public String getVersion() {
        return version;
    }

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
