/*
 * Declares the entity-side store for one BaseEntity subtype. It offers lookup by id or id list,
 * equality filters on one to three columns, by-example matches, counts, date ranges and writes.
 * Filters and counts name a column and give its value as text. One overload takes a boolean
 * instead, and exists and getCount take any Object.
 */
package com.alrilor.android.persistence.base;

import java.util.Date;
import java.util.List;

/**
 * Entity store that DataSource works through; BaseDaoSugar implements it on Sugar ORM.
 */
public interface BaseDao<E extends BaseEntity> {

    boolean delete(long id);

    boolean exists(String column, Object value);

    E get(long id);

    List<E> get(List<Long> ids);

    List<E> getAll();

    List<E> getByColumn(String column, String value);

    /**
     * Unlike its neighbours, the second condition here carries a boolean value rather than text.
     */
    List<E> getByColumn(String column1, String value1, String column2, boolean value2);

    List<E> getByColumn(String column1, String value1, String column2, String value2);

    List<E> getByColumn(String column1, String value1, String column2, String value2,
                        String column3, String value3);

    List<E> getByColumnStrings(String column, List<String> values);

    List<E> getByExample(E example);

    long getCount(String column, Object value);

    long getCountAll();

    long getCountByColumn(String column, String value);

    long getCountByColumn(String column1, String value1, String column2, String value2);

    long getCountByColumn(String column1, String value1, String column2, String value2,
                          String column3, String value3);

    long getCountByExample(E example);

    List<E> getDateRange(String field, Date from, Date to);

    List<E> getDateRange(String column, String value, String field, Date from, Date to);

    List<E> getDateRangeByExample(E example, String field, Date from, Date to);

    /**
     * save and update return a long, but the list form of saveOrUpdate returns nothing, so a bulk
     * write hands back no per-row results.
     */
    long save(E obj);

    void saveOrUpdate(List<E> objects);

    long update(E object);
}
