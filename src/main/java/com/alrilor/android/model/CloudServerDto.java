package com.alrilor.android.model;

import android.app.Activity;
import android.graphics.PointF;
import android.widget.ImageView;

import com.alrilor.android.model.base.BaseApiDto;

import java.util.Comparator;
import java.util.Date;

/**
 * A server of the cloud: either one the engine lists (it has an online id) or one the user added
 * (a subclass such as MkProtoServerDto, stored with only its local id). The settings of a server
 * type travel as one string, genSettingString / fromSettingString.
 */
public class CloudServerDto extends BaseApiDto {
    private String name;
    private String description;
    private String icon;
    private String country;
    private String city;
    private String server_type;
    /**
     * Place on the world map in map units (the map drawn at zoom 1); 0, 0 means none.
     */
    private float longitude;
    private float latitude;
    private Date createdAt;

    private boolean started;
    private boolean score_up;
    private ServerSessionDto serverSession;

    /**
     * Highest session score first.
     */
    public static Comparator<CloudServerDto> getScoreComparator() {
        return new Comparator<CloudServerDto>() {
            @Override
            public int compare(CloudServerDto a, CloudServerDto b) {
                return Float.compare(b.getServerSession().getScore(), a.getServerSession().getScore());
            }
        };
    }

    public boolean canRemoveManually() {
        return false;
    }

    public boolean canStopManually() {
        return true;
    }

    /**
     * Settings of the server type, from genSettingString. A plain cloud server has none.
     */
    public void fromSettingString(String settingString) {
    }

    public String genSettingString() {
        return null;
    }

    public String getCaption() {
        return name;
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

    /**
     * The server's own place, else its city's, on the map drawn at the given zoom; null when it
     * has neither.
     */
    public PointF getLocation(float zoom) {
        if (longitude != 0 || latitude != 0) {
            return new PointF(longitude * zoom, latitude * zoom);
        }
        CityDto cityDto = CityDto.getCity(city);
        return cityDto == null ? null : cityDto.getCityPoint(zoom);
    }

    public float getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    /**
     * The engine's id for listed servers, the local id for the user's own.
     */
    public String getServerId() {
        return getOnlineId() != null ? getOnlineId() : String.valueOf(getId());
    }

    public ServerSessionDto getServerSession() {
        if (serverSession == null) {
            serverSession = new ServerSessionDto();
        }
        return serverSession;
    }

    public String getServer_type() {
        return server_type;
    }

    public String getViewTag() {
        return getServerId();
    }

    public boolean isScore_up() {
        return score_up;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Shows the flag of the server's country; an unknown country shows the ALL flag.
     */
    public void loadIcon(Activity activity, ImageView imageView) {
        imageView.setImageResource(Country.getCountry(country).getFlagRes());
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

    public void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * Takes what a newer listing of the same server says about it.
     */
    public void update(CloudServerDto server) {
        this.name = server.name;
        this.description = server.description;
        this.icon = server.icon;
        this.country = server.country;
        this.city = server.city;
        this.longitude = server.longitude;
        this.latitude = server.latitude;
        this.started = server.started;
    }

    /**
     * Takes a new report of the server's session; score_up tells whether its score rose.
     */
    public void updateSession(ServerSessionDto session) {
        this.score_up = session.getScore() >= getServerSession().getScore();
        getServerSession().update(session);
    }
}
