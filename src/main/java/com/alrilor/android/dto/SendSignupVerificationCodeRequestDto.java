package com.alrilor.android.dto;

/**
 * Asks for a sign-up verification code to be mailed; the reply carries error when refused.
 */
public class SendSignupVerificationCodeRequestDto {
    private String email;
    private String version;
    private String platform;
    private String lang;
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

    public String getError() {
        return error;
    }
}
