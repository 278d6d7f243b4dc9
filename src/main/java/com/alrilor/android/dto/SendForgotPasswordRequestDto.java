/*
 * The setters fill the email, version, platform, language and secure flag that are sent out.
 * getError reads the refusal that comes back.
 */
package com.alrilor.android.dto;

/**
 * Forgot-password request; the reply comes back in the same form, carrying error when refused.
 */
public class SendForgotPasswordRequestDto {
    private String email;
    private String version;
    private String platform;
    private String lang;
    private boolean secure;
    /**
     * No setter writes this field; it is filled from the reply.
     */
    private String error;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public String getError() {
        return error;
    }
}
