/*
 * Data access for CityEntity rows, passing that class to BaseApiDataDao's constructor.
 */
package com.alrilor.android.persistence;

import com.alrilor.android.persistence.base.BaseApiDataDao;

public class CityDao extends BaseApiDataDao<CityEntity> {

    public CityDao() {
        super(CityEntity.class);
    }
}
