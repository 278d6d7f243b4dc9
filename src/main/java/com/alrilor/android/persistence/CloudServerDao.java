/*
 * Data access for CloudServerEntity rows, giving that class to BaseApiDataDao's constructor.
 */
package com.alrilor.android.persistence;

import com.alrilor.android.persistence.base.BaseApiDataDao;

public class CloudServerDao extends BaseApiDataDao<CloudServerEntity> {

    public CloudServerDao() {
        super(CloudServerEntity.class);
    }
}
