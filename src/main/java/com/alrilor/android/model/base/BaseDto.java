package com.alrilor.android.model.base;

import com.alrilor.android.persistence.base.BaseEntity;

/**
 * Base of every DTO. It carries the local id, and converts to and from entities by copying the
 * properties that both sides share (ConversionUtils).
 */
public abstract class BaseDto {
    private Long id;

    public static <T extends BaseDto> T create(BaseEntity entity, Class<? extends BaseDto> clazz) {
        return ConversionUtils.EntityToDto(entity, clazz);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public <T extends BaseEntity> T toEntity(Class<? extends BaseEntity> clazz) {
        return ConversionUtils.DtoToEntity(this, clazz);
    }
}
