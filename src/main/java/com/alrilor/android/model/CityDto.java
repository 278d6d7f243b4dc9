package com.alrilor.android.model;

import android.graphics.PointF;

import com.alrilor.android.model.base.BaseApiDto;
import com.alrilor.android.persistence.CityDataSource;

/**
 * A city that servers stand in, with its names and its place on the world map. longitude and
 * latitude are world map units (the map drawn at zoom 1), not degrees.
 */
public class CityDto extends BaseApiDto {
    private String _id;
    private String title_cn;
    private String title_en;
    private float longitude;
    private float latitude;

    public static CityDto getCity(String _id) {
        return CityDataSource.getInstance().getCity(_id);
    }

    public static void loadCache() {
        CityDataSource.getInstance().loadCache();
    }

    /**
     * The city's place on the map drawn at the given zoom.
     */
    public PointF getCityPoint(float zoom) {
        return new PointF(longitude * zoom, latitude * zoom);
    }

    public String getTitle_cn() {
        return title_cn;
    }

    public String getTitle_en() {
        return title_en;
    }

    public String get_id() {
        return _id;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setTitle_cn(String title_cn) {
        this.title_cn = title_cn;
    }

    public void setTitle_en(String title_en) {
        this.title_en = title_en;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
