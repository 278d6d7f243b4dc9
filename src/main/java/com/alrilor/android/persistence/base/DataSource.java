/*
 * Adapts an entity-based DAO to the DTO-facing DataStore interface. Each read delegates to the DAO
 * and turns every returned entity into a DTO through toDto and dtoClazz, and each write first
 * turns the DTO into an entity through toEntity and entityClazz. The dao and both class fields are
 * only filled in by their setters after construction, and the DAO-backed methods and conversions
 * rely on them, so all three must be set before any other call. Most column queries treat a null
 * or blank column name, or a null value, as "no match" and return an empty list without querying.
 * getDirtyObjects and setBackingStore are not supported.
 */
package com.alrilor.android.persistence.base;

import com.alrilor.android.model.base.BaseDto;
import com.alrilor.android.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class DataSource<D extends BaseDao, Dto extends BaseDto, E extends BaseEntity>
        implements DataStore<Dto> {

    /**
     * Used only by delete(Dto), to log the id being deleted.
     */
    private Logger logger = Logger.getLogger(DataSource.class);

    /**
     * Null until setDao is called; every DAO-backed method reaches it through getDao.
     */
    private D dao = null;
    /**
     * Target class for every DTO-to-entity conversion: save, update, both saveOrUpdate paths and
     * the example-based queries.
     */
    private Class<? extends com.alrilor.android.persistence.base.BaseEntity> entityClazz;
    /**
     * Class handed to BaseDto.create for every entity converted back into a DTO.
     */
    private Class<? extends BaseDto> dtoClazz;

    /**
     * Leaves dao, entityClazz and dtoClazz null; wiring happens only through the setters.
     */
    public DataSource() {
    }

    @Override
    public boolean delete(long id) {
        return getDao().delete(id);
    }

    @Override
    public boolean delete(Dto dto) {
        if (dto == null)
            return false;
        D dao = getDao();
        logger.i("dto.getId():" + dto.getId());
        return dao.delete(dto.getId());
    }

    @Override
    public boolean exists(String column, Object value) {
        return getDao().exists(column, value);
    }

    @Override
    public List<Dto> get(List<Long> ids) {
        // One DTO per entity, in the order the DAO returns them.
        List<E> entities = getDao().get(ids);
        List<Dto> dtos = new ArrayList<Dto>();
        for (E entity : entities) {
            dtos.add(toDto(entity, this.dtoClazz));
        }
        return dtos;

    }

    @Override
    public List<Dto> getAll() {
        List<E> entities = getDao().getAll();
        List<Dto> dtos = new ArrayList<Dto>();
        for (E entity : entities) {
            dtos.add(toDto(entity, this.dtoClazz));
        }
        return dtos;
    }

    @Override
    public Dto get(long id) {
        // The DAO's single result goes straight through toDto with no check of its own.
        return toDto(getDao().get(id), this.dtoClazz);
    }

    @Override
    public List<Dto> getByColumn(String column, String value) {
        List<Dto> dtos = new ArrayList<Dto>();
        // The trim means a blank name such as "  " counts as missing, just like null; either
        // returns an empty list and the DAO is never queried.
        if (column == null || column.trim().equals("")) {
            return dtos;
        }
        if (value == null) {
            return dtos;
        }
        List<E> entities = getDao().getByColumn(column, value);
        for (E entity : entities) {
            dtos.add(toDto(entity, this.dtoClazz));
        }

        return dtos;
    }


    @Override
    public List<Dto> getByColumn(String column1, String value1, String column2,
                                 boolean reverse) {
        List<Dto> dtos = new ArrayList<Dto>();
        if (column1 == null || column1.trim().equals("")) {
            return dtos;
        }
        if (value1 == null) {
            return dtos;
        }
        List<E> entities = getDao().getByColumn(column1, value1, column2, reverse);
        for (E entity : entities) {
            dtos.add(toDto(entity, this.dtoClazz));
        }

        return dtos;
    }

    @Override
    public List<Dto> getByColumn(String column1, String value1, String column2,
                                 String value2) {
        List<Dto> dtos = new ArrayList<Dto>();
        if (column1 == null || column1.trim().equals("")) {
            return dtos;
        }
        // Both column names and both values must be present; if any one is missing, the result is
        // an empty list.
        if (column2 == null || column2.trim().equals("")) {
            return dtos;
        }

        if (value1 == null) {
            return dtos;
        }
        if (value2 == null) {
            return dtos;
        }
        List<E> entities = getDao().getByColumn(column1, value1, column2, value2);
        for (E entity : entities) {
            dtos.add(toDto(entity, this.dtoClazz));
        }

        return dtos;
    }

    @Override
    public List<Dto> getByColumn(String column1, String value1, String column2,
                                 String value2, String column3, String value3) {
        List<Dto> dtos = new ArrayList<Dto>();
        if (column1 == null || column1.trim().equals("")) {
            return dtos;
        }
        if (column2 == null || column2.trim().equals("")) {
            return dtos;
        }
        // All three column names and all three values must be present, or nothing is queried.
        if (column3 == null || column3.trim().equals("")) {
            return dtos;
        }

        if (value1 == null) {
            return dtos;
        }
        if (value2 == null) {
            return dtos;
        }
        if (value3 == null) {
            return dtos;
        }
        List<E> entities = getDao().getByColumn(column1, value1, column2, value2, column3, value3);
        for (E entity : entities) {
            dtos.add(toDto(entity, this.dtoClazz));
        }

        return dtos;
    }

    @Override
    public List<Dto> getByColumnStrings(String column, List<String> values) {
        List<Dto> dtos = new ArrayList<Dto>();
        if (column == null || column.trim().equals("")) {
            return dtos;
        }
        // An empty list of values is treated like null and yields an empty result, not a query.
        if (values == null || values.size() == 0) {
            return dtos;
        }

        List<E> entities = getDao().getByColumnStrings(column, values);
        for (E entity : entities) {
            dtos.add(toDto(entity, this.dtoClazz));
        }

        return dtos;
    }

    @Override
    public List<Dto> getByExample(Dto example) {
        // A null example yields an empty list; otherwise the example is converted to an
        // entityClazz entity, and the DAO matches against that.
        if (example == null)
            return new ArrayList<Dto>();
        List<E> entities = getDao().getByExample(toEntity(example, this.entityClazz));
        List<Dto> dtos = new ArrayList<Dto>();
        for (E entity : entities) {
            dtos.add(toDto(entity, this.dtoClazz));
        }
        return dtos;
    }

    @Override
    public long getCount(String column, Object value) {
        return getDao().getCount(column, value);
    }

    @Override
    public long getCountAll() {
        return getDao().getCountAll();
    }

    @Override
    public long getCountByColumn(String column, String value) {
        // Count variants only reject a null column, returning 0. Unlike getByColumn, they do not
        // reject a blank name or a null value; those are passed on to the DAO.
        if (column == null)
            return 0;
        return getDao().getCountByColumn(column, value);
    }

    @Override
    public long getCountByColumn(String column1, String value1, String column2,
                                 String value2) {
        if (column1 == null || column2 == null)
            return 0;
        return getDao().getCountByColumn(column1, value1, column2, value2);
    }

    @Override
    public long getCountByColumn(String column1, String value1, String column2, String value2, String column3, String value3) {
        if (column1 == null || column2 == null || column3 == null)
            return 0;
        return getDao().getCountByColumn(column1, value1, column2, value2, column3, value3);
    }

    @Override
    public long getCountByExample(Dto example) {
        // A null example counts as 0 matches without a DAO call.
        if (example == null)
            return 0;
        return getDao().getCountByExample(toEntity(example, this.entityClazz));
    }

    @Override
    public List<Dto> getDateRange(String columnName, Date start, Date end) {
        List<E> entities = getDao().getDateRange(columnName, start, end);
        List<Dto> dtos = new ArrayList<Dto>();
        for (E entity : entities) {
            dtos.add(toDto(entity, this.dtoClazz));
        }
        return dtos;
    }

    @Override
    public List<Dto> getDateRange(String column1, String value1, String columnName, Date start, Date end) {
        List<E> entities = getDao().getDateRange(column1, value1, columnName, start, end);
        List<Dto> dtos = new ArrayList<Dto>();
        for (E entity : entities) {
            dtos.add(toDto(entity, this.dtoClazz));
        }
        return dtos;
    }


    @Override
    public List<Dto> getDateRangeByExample(Dto example, String columnName, Date start, Date end) {
        if (example == null)
            return new ArrayList<Dto>();

        List<E> entities = getDao().getDateRangeByExample(toEntity(example, this.entityClazz), columnName, start, end);
        List<Dto> dtos = new ArrayList<Dto>();
        for (E entity : entities) {
            dtos.add(toDto(entity, this.dtoClazz));
        }
        return dtos;
    }

    @Override
    public List<Dto> getDirtyObjects() {
        throw new UnsupportedOperationException();
    }

    public D getDao() {
        return dao;
    }

    public Class<? extends com.alrilor.android.persistence.base.BaseEntity> getEntityClazz() {
        return this.entityClazz;
    }

    public Class<? extends BaseDto> getDtoClazz() {
        return this.dtoClazz;
    }

    @Override
    public long save(Dto dto) {
        // The DTO is converted with entityClazz, and the DAO's long result is returned as is.
        E e = toEntity(dto, entityClazz);
        return getDao().save(e);
    }

    @Override
    public long saveOrUpdate(Dto dto) {
        // The single-item form does not use the DAO's saveOrUpdate; it runs a plain save.
        return save(dto);
    }

    @Override
    public void saveOrUpdate(List<Dto> dtos) {
        // A null or empty list returns without calling the DAO.
        if (dtos == null || dtos.size() == 0)
            return;

        D dao = getDao();
        List<E> list = new ArrayList<E>();
        for (Dto d : dtos) {
            E e = toEntity(d, this.entityClazz);
            // The DTO's id is set on each entity after conversion, so the DAO gets it whether or
            // not toEntity carried it over.
            e.setId(d.getId());
            list.add(e);
        }
        dao.saveOrUpdate(list);

    }

    @Override
    public void setBackingStore(DataStore store) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long update(Dto dto) {
        // Unlike delete, there is no null check: a null DTO fails inside toEntity when
        // dto.toEntity is called.
        return getDao().update(toEntity(dto, entityClazz));
    }

    public void setDao(D dao) {
        this.dao = dao;
    }

    public void setEntityClazz(
            Class<? extends com.alrilor.android.persistence.base.BaseEntity> entityClazz) {
        this.entityClazz = entityClazz;
    }

    public void setDtoClazz(Class<? extends BaseDto> dtoClazz) {
        this.dtoClazz = dtoClazz;
    }

    public E toEntity(Dto dto, Class<? extends com.alrilor.android.persistence.base.BaseEntity> entityClazz) {
        // The cast to E is unchecked because of erasure. A mismatch between entityClazz and E only
        // shows up as a ClassCastException where the result is later used as E.
        return (E) dto.toEntity(entityClazz);
    }

    public Dto toDto(com.alrilor.android.persistence.base.BaseEntity entity, Class<? extends BaseDto> dtoClazz) {
        // Conversion is entirely delegated to BaseDto.create with the given class.
        return BaseDto.create(entity, dtoClazz);
    }
}
