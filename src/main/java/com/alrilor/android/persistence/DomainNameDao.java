/*
 * Data access for DomainNameEntity rows, passing that class to BaseApiDataDao's constructor.
 */
package com.alrilor.android.persistence;

import com.alrilor.android.persistence.base.BaseApiDataDao;

public class DomainNameDao extends BaseApiDataDao<DomainNameEntity> {

    public DomainNameDao() {
        super(DomainNameEntity.class);
    }
}
