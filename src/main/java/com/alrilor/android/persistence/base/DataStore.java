/*
 * Mirrors BaseDao's queries, counts, date ranges and writes in DTO terms, so callers of this
 * interface never see entities. It adds four things: deleting by a whole DTO, a single-item
 * saveOrUpdate that returns a long, a dirty-object listing and a settable backing store.
 */
package com.alrilor.android.persistence.base;

import java.util.Date;
import java.util.List;

/**
 * Store of DTOs; DataSource implements it over a BaseDao.
 */
public interface DataStore<Dto> {

    boolean delete(long id);

    boolean delete(Dto dto);

    boolean exists(String column, Object value);

    Dto get(long id);

    List<Dto> get(List<Long> ids);

    List<Dto> getAll();

    List<Dto> getByColumn(String column, String value);

    List<Dto> getByColumn(String column1, String value1, String column2, boolean reverse);

    List<Dto> getByColumn(String column1, String value1, String column2, String value2);

    List<Dto> getByColumn(String column1, String value1, String column2, String value2,
                          String column3, String value3);

    List<Dto> getByColumnStrings(String column, List<String> values);

    List<Dto> getByExample(Dto example);

    long getCount(String column, Object value);

    long getCountAll();

    long getCountByColumn(String column, String value);

    long getCountByColumn(String column1, String value1, String column2, String value2);

    long getCountByColumn(String column1, String value1, String column2, String value2,
                          String column3, String value3);

    long getCountByExample(Dto example);

    List<Dto> getDateRange(String columnName, Date start, Date end);

    List<Dto> getDateRange(String column1, String value1, String columnName, Date start, Date end);

    List<Dto> getDateRangeByExample(Dto example, String columnName, Date start, Date end);

    List<Dto> getDirtyObjects();

    long save(Dto dto);

    /**
     * The single-item form returns a long, while the list form below returns nothing.
     */
    long saveOrUpdate(Dto dto);

    void saveOrUpdate(List<Dto> dtos);

    /**
     * The parameter is the raw DataStore type, so the compiler accepts a store of any DTO type
     * here.
     */
    void setBackingStore(DataStore store);

    long update(Dto dto);
}
