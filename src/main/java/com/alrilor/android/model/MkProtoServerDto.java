/*
 * All connection settings live in one nested Settings object, so genSettingString and
 * fromSettingString can turn the whole set into JSON and back with Gson in one step. The getters
 * and setters read and write that object's fields. canRemoveManually returns true here, where the
 * base class returns false.
 */
package com.alrilor.android.model;

import com.google.gson.Gson;

/**
 * A server the user added by hand, spoken to over the mkproto protocol. Its connection settings
 * are stored as one JSON setting string.
 */
public class MkProtoServerDto extends CloudServerDto {

    private static class Settings {
        private String host;
        private int port;
        private String encrypt_method;
        private String encrypt_pass;
        private int padding_length;
        private int timeout;
    }

    /**
     * Starts empty, so the setters work before any setting string is parsed.
     */
    private Settings settings = new Settings();

    @Override
    public boolean canRemoveManually() {
        return true;
    }

    @Override
    public void fromSettingString(String settingString) {
        // Replaces the whole Settings object, which discards values from earlier setter calls;
        // keys absent from the JSON leave their fields at null or 0.
        settings = new Gson().fromJson(settingString, Settings.class);
    }

    @Override
    public String genSettingString() {
        return new Gson().toJson(settings);
    }

    public String getEncrypt_method() {
        return settings.encrypt_method;
    }

    public String getEncrypt_pass() {
        return settings.encrypt_pass;
    }

    public String getHost() {
        return settings.host;
    }

    public int getPadding_length() {
        return settings.padding_length;
    }

    public int getPort() {
        return settings.port;
    }

    public int getTimeout() {
        return settings.timeout;
    }

    public void setEncrypt_method(String encrypt_method) {
        settings.encrypt_method = encrypt_method;
    }

    public void setEncrypt_pass(String encrypt_pass) {
        settings.encrypt_pass = encrypt_pass;
    }

    public void setHost(String host) {
        settings.host = host;
    }

    public void setPort(int port) {
        settings.port = port;
    }
}
