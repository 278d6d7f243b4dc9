/*
 * Mutable row for one ping test host: name, city, country, provider and the host address. Each
 * field has a getter and a setter. The row also inherits BaseApiEntity's local id, online id and
 * sync state.
 */
package com.alrilor.android.persistence;

import com.alrilor.android.persistence.base.BaseApiEntity;

/**
 * Stored row of a ping test host, seeded from server/ping_test_servers.conf.
 */
public class PingHostEntity extends BaseApiEntity {
    private String name;
    private String city;
    private String country;
    private String provider;
    /**
     * The address a test reaches; name, city, country and provider only describe it.
     */
    private String host;

    /**
     * Runs only BaseApiEntity's constructor, so every field here stays null until its setter is
     * called.
     */
    public PingHostEntity() {
        super();
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getHost() {
        return host;
    }

    public String getName() {
        return name;
    }

    public String getProvider() {
        return provider;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }
}
