/*
 * Data access for CountryEntity rows, giving that class to BaseApiDataDao's constructor.
 */
package com.alrilor.android.persistence;

import com.alrilor.android.persistence.base.BaseApiDataDao;

public class CountryDao extends BaseApiDataDao<CountryEntity> {

    public CountryDao() {
        super(CountryEntity.class);
    }
}
