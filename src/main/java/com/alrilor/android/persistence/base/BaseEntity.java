package com.alrilor.android.persistence.base;

import com.orm.SugarRecord;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of every stored row. Sugar keeps the primary key (getId / setId) and maps each field to a
 * column named by NamingHelper.toSQLNameDefault.
 */
public abstract class BaseEntity extends SugarRecord {

    public BaseEntity() {
        super();
    }

    /**
     * Field name to value for every non-null String field of the entity and its entity
     * superclasses, for building equality conditions from an example.
     */
    public static Map<String, String> getNonNullStringFieldValues(BaseEntity entity) {
        Map<String, String> values = new HashMap<>();
        for (Class<?> clazz = entity.getClass(); clazz != SugarRecord.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (field.getType() != String.class || Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(entity);
                    if (value != null) {
                        values.put(field.getName(), (String) value);
                    }
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        return values;
    }
}
