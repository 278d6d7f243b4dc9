package com.alrilor.android.persistence.base;

/**
 * This abstract DAO class is to work like BaseDaoSugar, but provide some specific functions for
 * entities which work with API.
 *
 * @param <E>
 */

public abstract class BaseApiDataDao<E extends BaseApiEntity> extends BaseDaoSugar<E> {
    public BaseApiDataDao() {
        super();
    }

    /**
     * Get entity by the specified local id. The id may be either the local primary key or an
     * online id.
     *
     * @param localId
     * @return entity, or null
     */
    public E getByLocalId(String localId) {
        // Online ids are looked up by the onlineId column. Anything else is parsed as a numeric
        // primary key. Text that is not a valid long returns null instead of throwing.
        if (BaseApiEntity.isOnlineId(localId)) {
            return getByOnlineId(localId);
        } else {
            try {
                return get(Long.parseLong(localId));
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Get an E based on the value of onlineId
     *
     * @param onlineId
     * @return An E, or null
     */
    public E getByOnlineId(String onlineId) {
        if (onlineId == null) {
            return null;
        }

        // If several rows share an onlineId, the first row returned wins.
        return getByColumnUnique("onlineId", onlineId);
    }

    public BaseApiDataDao(Class<E> clazz) {
        super(clazz);
    }
}
