/*
 * Mutable row for one cloud server: display fields, location, creation time, server type, and that
 * type's settings kept as a single string. Every field has both a getter and a setter, and the
 * onlineId and sync state come from BaseApiEntity. CloudServerDataSource turns settingString into
 * the DTO class that server_type names, so the two fields must describe the same type.
 */
package com.alrilor.android.persistence;

import com.alrilor.android.persistence.base.BaseApiEntity;

import java.util.Date;

/**
 * Stored row of a cloud server. The settings of its server type are kept as one string, which
 * CloudServerDataSource hands to the DTO class that the server type names.
 */
public class CloudServerEntity extends BaseApiEntity {
    private String name;
    private String description;
    private String icon;
    private String country;
    private String city;
    /**
     * Two getters read this one field: getServerType and getServer_type return the same value.
     * Only setServer_type writes it.
     */
    private String server_type;
    /**
     * Both coordinates are floats, so digits beyond about seven significant places are lost. For
     * example, 139.691706 is stored as roughly 139.6917.
     */
    private float longitude;
    private float latitude;
    /**
     * The getter and the setter pass the same Date object through, so changing that object outside
     * also changes this row.
     */
    private Date createdAt;
    /**
     * Holds the type's settings as one unparsed string. If server_type changes and this string
     * does not, the two disagree when the DTO is built.
     */
    private String settingString;

    public CloudServerEntity() {
        super();
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getServerType() {
        return server_type;
    }

    public String getServer_type() {
        return server_type;
    }

    public String getSettingString() {
        return settingString;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServer_type(String server_type) {
        this.server_type = server_type;
    }

    public void setSettingString(String settingString) {
        this.settingString = settingString;
    }
}
