package com.alrilor.android.persistence;

import com.alrilor.android.persistence.base.BaseApiEntity;

/**
 * Stored row of a country; CountryDataSource.loadCache reads these over the seed file's countries.
 */
public class CountryEntity extends BaseApiEntity {
    private String _id;
    private String title_cn;
    private String title_en;

    public CountryEntity() {
        super();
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
