/*
 * Data access for PingHostEntity rows, giving that class to BaseApiDataDao's constructor.
 */
package com.alrilor.android.persistence;

import com.alrilor.android.persistence.base.BaseApiDataDao;

public class PingHostDao extends BaseApiDataDao<PingHostEntity> {

    public PingHostDao() {
        super(PingHostEntity.class);
    }
}
