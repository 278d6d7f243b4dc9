/*
 * Read-only city row holding an id, titles in two languages and float coordinates. The fields have
 * getters only. The constructor just runs BaseApiEntity's.
 */
package com.alrilor.android.persistence;

import com.alrilor.android.persistence.base.BaseApiEntity;

/**
 * Stored row of a city; CityDataSource.loadCache reads these over the seed file's cities.
 */
public class CityEntity extends BaseApiEntity {
    /**
     * This id is separate from BaseApiEntity's onlineId and the inherited local id.
     */
    private String _id;
    private String title_cn;
    private String title_en;
    /**
     * A float keeps about seven significant digits, so 121.4737 survives but finer digits may be
     * rounded away.
     */
    private float longitude;
    private float latitude;

    public CityEntity() {
        super();
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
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
}
