/*
 * Copies bean properties between DTOs and persistence entities in both directions. Each method
 * creates an empty instance of the requested class and lets the beanutils library fill it from the
 * source object. Null input gives null, and reflection failures are logged rather than rethrown.
 */
package com.alrilor.android.model.base;

import com.alrilor.android.persistence.base.BaseEntity;
import com.alrilor.android.util.Logger;

import java.lang.reflect.InvocationTargetException;

/**
 * 模型转换工具.
 *
 */
public class ConversionUtils {

	private static Logger logger = Logger.getLogger(ConversionUtils.class);

	/**
	 * 将Dto转换成持久化对象.
	 *
	 * @param dto
	 * @param entityClass
	 * @return 转换后的持久化对象
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <E extends BaseEntity> E DtoToEntity(BaseDto dto, Class<? extends BaseEntity> entityClass)
	{
		if(dto == null) return null;
		if(entityClass == null) return null;
		BaseEntity entity = null;

		try {
			// The target class needs an accessible no-argument constructor; if creation fails,
			// entity stays null and null is returned.
			entity = entityClass.newInstance();

			org.mini2Dx.beanutils.BeanUtils.copyProperties(entity, dto);

		} catch (InstantiationException e) {
			logger.e(e);
		} catch (IllegalAccessException e) {
			logger.e(e);
		} catch (InvocationTargetException e) {
            logger.e(e);
        }
        // If the property copy throws, the instance already created is still returned, possibly
        // with only some fields set.
        return (E) entity;
	}

	/**
	 * 将entity转换成Dto返回.
	 *
	 * @param entity
	 * @return 转换后的Dto
	 */
	@SuppressWarnings({ "unchecked" })
	public static <D extends BaseDto> D EntityToDto(BaseEntity entity, Class<? extends BaseDto> dtoClass)
	{
		if (entity == null) return  null;
		if (dtoClass == null) return  null;

		BaseDto dto = null;

		try {
			dto = dtoClass.newInstance();
			org.mini2Dx.beanutils.BeanUtils.copyProperties(dto, entity);
		} catch (InstantiationException e) {
			logger.e(e);
		} catch (IllegalAccessException e) {
			logger.e(e);
		} catch (InvocationTargetException e) {
			logger.e(e);
		}
		return (D) dto;
	}

}
