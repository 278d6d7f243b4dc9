/*
 * The setters fill each outgoing field of the sign-up form. getError is the only getter and reads
 * the refusal from the reply.
 */
package com.alrilor.android.dto;

/**
 * Sign-up request, used both to check the form and to register with the verification code; the
 * reply carries error when refused.
 */
public class UserRegisterRequestDto {
    private String email;
    private String pass;
    /**
     * invitationCode and verificationCode, like every field here, stay null until their setter is
     * called, and a null field is simply left unfilled.
     */
    private String invitationCode;
    private String verificationCode;
    private String version;
    private String platform;
    private String lang;
    private String url;
    private String error;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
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

    public void setUrl(String url) {
        this.url = url;
    }

    public String getError() {
        return error;
    }
}
