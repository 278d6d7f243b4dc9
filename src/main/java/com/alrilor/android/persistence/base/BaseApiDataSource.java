package com.alrilor.android.persistence.base;

import com.alrilor.android.model.base.BaseApiDto;
import com.alrilor.android.model.base.BaseDto;

/**
 * DataSource which contains generic functions for classes works with API.
 * @param <Dao>
 * @param <Dto>
 * @param <E>
 */
public abstract class BaseApiDataSource<Dao extends BaseApiDataDao, Dto extends BaseApiDto,
        E extends BaseApiEntity>
        extends DataSource<Dao, Dto, E> {

    /**
     * Retrieve one single entity based on local id.
     *
     * @param localId The local id
     * @return the DTO correspond to that local id
     */
    public Dto getByLocalId(String localId) {
        if (localId == null) {
            return null;
        }

        // The Dao type parameter is a raw BaseApiDataDao, so the result needs an unchecked cast to
        // E.
        E entity = (E) ((BaseApiDataDao) getDao()).getByLocalId(localId);

        if (entity == null) {
            return null;
        }

        return toDto(entity, getDtoClazz());
    }

    /**
     * Retrieve one single entity based on online id.
     *
     * @param onlineId The online id of an entity.
     * @return the DTO correspond to that online id
     */
    public Dto getByOnlineId(String onlineId) {
        if (onlineId == null) {
            return null;
        }

        E entity = (E) ((BaseApiDataDao) getDao()).getByOnlineId(onlineId);

        if (entity == null) {
            return null;
        }

        return toDto(entity, getDtoClazz());
    }

    @Override
    public Dto toDto(BaseEntity entity, Class<? extends BaseDto> clazz) {
        // BaseDto.create builds the DTO. syncState is copied separately because the entity keeps
        // it as a string.
        Dto dto = (Dto) BaseDto.create(entity, clazz);

        // to support syncState for sub-class
        if (
                entity instanceof BaseApiEntity
                        && dto instanceof BaseApiDto
                ) {
            BaseApiDto apiDto = ((BaseApiDto) dto);
            BaseApiEntity apiEntity = ((BaseApiEntity) entity);
            if (apiEntity.getSyncStateStr() != null) {
                // valueOf throws IllegalArgumentException for text that is not a SyncState
                // constant name.
                apiDto.setSyncState(BaseApiDto.SyncState.valueOf(apiEntity.getSyncStateStr()));
            }
        }

        return dto;
    }

    @Override
    public E toEntity(Dto dto, Class<? extends BaseEntity> clazz) {
        // dto must be non-null; it is dereferenced before any check.
        BaseApiEntity entity = (BaseApiEntity) dto.toEntity(clazz);

        // to support syncState for sub-class
        if (entity != null
                && entity instanceof BaseApiEntity
                ) {
            // The enum's string is stored so that toDto can turn it back with SyncState.valueOf.
            if (dto.getSyncState() != null) {
                ((BaseApiEntity) entity).setSyncStateStr(dto.getSyncState().toString());
            }
        }

        return (E) entity;
    }
}
