package com.alrilor.android.persistence.base;

import com.alrilor.android.util.Logger;
import com.orm.SugarRecord;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.orm.util.NamingHelper;
import com.orm.util.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A generic wrapped DAO class based on SugarORM's SugarRecord and Query classes
 *
 * @param <E>
 */
public class BaseDaoSugar<E extends BaseEntity> implements BaseDao<E> {
    /**
     * Column arguments throughout are Java field names. NamingHelper.toSQLNameDefault turns them
     * into SQL column names, for example onlineId becomes ONLINE_ID.
     */
    private static Logger logger = Logger.getLogger(BaseDaoSugar.class);
    /**
     * Every query uses this class. The no-argument constructor leaves it null, so a subclass using
     * that constructor must assign it before any query.
     */
    public Class<E> entityClazz;

    public BaseDaoSugar(Class<E> clazz) {
        super();
        this.entityClazz = clazz;
    }

    /**
     * Delete a single record by id
     *
     * @param id The id of record to be deleted
     * @return true if successfully; or else false
     */
    public boolean delete(long id) {
        // Returns false when no row has this id.
        E entity = get(id);
        if (entity != null) {
            return delete(entity);
        }
        return false;
    }

    /**
     * Delete a single record
     *
     * @param entity The record to be deleted
     * @return true if successfully; or else false
     */
    public boolean delete(E entity) {
        return SugarRecord.delete(entity) != false;
    }

    /**
     * Delete all records
     */
    public void deleteAll() {
        SugarRecord.deleteAll(entityClazz);
    }

    /**
     * Check if there are any records in the DB that satisfy specific column=value
     *
     * @param column The column to compare to
     * @param value  The value of comparison
     * @return true if have at least one record.
     */
    public boolean exists(String column, Object value) {
        return getCount(column, value) > 0;
    }

    /**
     * Retrieve one a entity from the database
     *
     * @param id The id of the record
     * @return entity, null if not exists
     */
    public E get(long id) {
        return (E) SugarRecord.findById(entityClazz, id);
    }

    /**
     * Get all entities of the target table
     *
     * @return An List of E objects. It would be Empty list if no record found. Never null.
     */
    public List<E> getAll() {
        return SugarRecord.listAll(entityClazz);
    }

    /**
     * Get a list of entities by a single column - value
     *
     * @param column The column to compare to
     * @param value  The value of comparison
     * @return a list of E, which may be empty, but not null.
     */
    public List<E> getByColumn(String column, String value) {
        String whereClause = NamingHelper.toSQLNameDefault(column) + " =? ";
        return SugarRecord.find(entityClazz, whereClause, value);
    }

    /**
     * OR operation, find a list of entities by a series of values based on one column.
     *
     * @param column The column to compare to
     * @param values A list of final comparison value
     * @return a list of E, which may be empty, but not null.
     */
    public List<E> getByColumnStrings(String column, List<String> values) {
        // Each value is bound as its own argument. For example, three values give IN (?,?,?), so
        // values need no quoting.
        String whereClause = NamingHelper.toSQLNameDefault(column)
                + " " + " IN " + "(" + QueryBuilder.generatePlaceholders(values.size()) + ")";

        String[] whereArgs = values.toArray(new String[values.size()]);

        return SugarRecord.find(entityClazz, whereClause, whereArgs);
    }

    public E getByColumnUnique(String column, String value) {
        List<E> list = getByColumn(column, value);
        if (list.size() == 0) {
            return null;
        }

        // Returns the first match when the column is not actually unique.
        return list.get(0);
    }

    /**
     * Find a set of entities with the values not null in the parameter.
     *
     * @param dto An entity with not null values
     * @return A List of entities. It would be empty list if no record found. Never null.
     */
    public List<E> getByExample(E dto) {
        if (dto == null) {
            return new ArrayList<>();
        }

        // Every non-null String field of the example becomes an equality condition, and the
        // conditions are ANDed together.
        Map<String, String> KVs = BaseEntity.getNonNullStringFieldValues(dto);
        Condition[] conditions = new Condition[KVs.size()];
        int i = 0;
        for (String key : KVs.keySet()) {
            String value = KVs.get(key);
            Condition condition = new Condition(NamingHelper.toSQLNameDefault(key));
            condition.eq(value);
            conditions[i] = condition;
            i++;
        }

        Select select = Select.from(entityClazz);
        select.where(conditions);

        return select.list();
    }

    public long getCount(String column, Object value) {
        Condition condition = new Condition(NamingHelper.toSQLNameDefault(column));
        condition.eq(value);
        Select select = Select.from(entityClazz);
        select.where(condition);

        return select.count();
    }

    /**
     * Return count of record on target table
     *
     * @return count of record
     */
    public long getCountAll() {
        return SugarRecord.count(entityClazz);
    }

    /**
     * Count entities by a single column - value
     *
     * @param column The column to compare to
     * @param value  The value of comparison
     * @return count of matching records
     */
    public long getCountByColumn(String column, String value) {
        Condition condition = new Condition(NamingHelper.toSQLNameDefault(column));
        condition.eq(value);
        Select select = Select.from(entityClazz);
        select.where(condition);

        return select.count();
    }

    /**
     * Count all entities that match the values not null in the parameter.
     *
     * @param example An entity with not null values
     * @return count of matching records, 0 if example is null.
     */
    public long getCountByExample(E example) {
        if (example == null) {
            return 0;
        }

        Map<String, String> KVs = BaseEntity.getNonNullStringFieldValues(example);
        Condition[] conditions = new Condition[KVs.size()];
        int i = 0;
        for (String key : KVs.keySet()) {
            String value = KVs.get(key);
            Condition condition = new Condition(NamingHelper.toSQLNameDefault(key));
            condition.eq(value);
            conditions[i] = condition;
            i++;
        }

        Select select = Select.from(entityClazz);
        select.where(conditions);

        return select.count();
    }

    /**
     * Get a list of entities created between from and to
     *
     * @param field The field to compare to
     * @param from  From date
     * @param to    To date
     * @return a list of E, which may be empty, but not null.
     */
    public List<E> getDateRange(String field, Date from, Date to) {
        return getDateRange(null, null, field, from, to);
    }

    /**
     * Find all entities that created between from and to parameter. The to parameter would be set
     * as current date while null, and from date would be 1970-1-1 date.
     *
     * @param example An entity with not null values
     * @param field   The date field to compare to
     * @param from    The from date.
     * @param to      To date It would use current date as the value. Allow null value.
     * @return List of entities. It's would be empty if no record found. Never null.
     */
    public List<E> getDateRangeByExample(E example, String field, Date from, Date to) {
        if (example == null) {
            return new ArrayList<>();
        }

        if (field == null) {
            return new ArrayList<>();
        }

        // A null from means the epoch, Date(0), and a null to means now. Both bounds are exclusive
        // (gt and lt), so a row stamped exactly at from or to is left out.
        if (from == null) {
            from = new Date(0);
        }

        if (to == null) {
            to = new Date(System.currentTimeMillis());
        }

        Map<String, String> KVs = BaseEntity.getNonNullStringFieldValues(example);

        // Two extra slots are reserved for the range bounds, which go after the example's equality
        // conditions.
        Condition[] conditions = new Condition[KVs.size() + 2];
        int i = 0;
        for (String key : KVs.keySet()) {
            String value = KVs.get(key);
            Condition condition = new Condition(NamingHelper.toSQLNameDefault(key));
            condition.eq(value);
            conditions[i] = condition;
            i++;
        }

        Condition fromCondition = new Condition(NamingHelper.toSQLNameDefault(field));
        fromCondition.gt(from);

        Condition toCondition = new Condition(NamingHelper.toSQLNameDefault(field));
        toCondition.lt(to);

        conditions[KVs.size()] = fromCondition;
        conditions[KVs.size() + 1] = toCondition;

        Select select = Select.from(entityClazz);
        select.where(conditions);

        List<E> list = select.list();

        return list;
    }

    /**
     * Get a list of entities in (from, to) date range
     *
     * @param column The column to compare to
     * @param value  The value of comparison
     * @param field  The field used for create time
     * @param from   From date
     * @param to     To date
     * @return a list of E, which may be empty, but not null.
     */
    public List<E> getDateRange(String column, String value, String field, Date from, Date to) {
        if (field == null) {
            return new ArrayList<>();
        }

        if (from == null) {
            from = new Date(0);
        }

        if (to == null) {
            to = new Date(System.currentTimeMillis());
        }

        // The conditions are ANDed: the column equality (only when a column is given), then the
        // lower and upper date bounds.
        Condition[] conditions = new Condition[column == null ? 2 : 3];
        int i = 0;

        if (column != null) {
            Condition valueCondition = new Condition(NamingHelper.toSQLNameDefault(column));
            valueCondition.eq(value);
            conditions[i] = valueCondition;
            i++;
        }

        Condition fromCondition = new Condition(NamingHelper.toSQLNameDefault(field));
        fromCondition.gt(from);

        Condition toCondition = new Condition(NamingHelper.toSQLNameDefault(field));
        toCondition.lt(to);

        conditions[i] = fromCondition;
        conditions[i + 1] = toCondition;

        Select select = Select.from(entityClazz);
        select.where(conditions);

        return select.list();
    }

    /**
     * Insert a single record into database and return the id of it
     *
     * @param obj The object to be inserted.
     * @return id of inserted element
     */

    public long save(E obj) {
        // The value returned by SugarRecord.save is written back as the object's id, so a later
        // update targets the same row.
        long rowsInserted = SugarRecord.save(obj);
        obj.setId(rowsInserted);
        return rowsInserted;
    }

    /**
     * Save or update multiple objects in database
     *
     * @param objects The objects to be saved
     */
    public void saveOrUpdate(List<E> objects) {
        if (objects == null) {
            return;
        }

        for (E obj : objects) {
            saveOrUpdate(obj);
        }
    }

    /**
     * Update or insert a record into database based on id.
     *
     * @param object The object to be inserted
     * @return id of inserted element
     */
    public long saveOrUpdate(E object) {
        // Unlike save, this does not copy the returned id onto the object.
        return SugarRecord.save(object);
    }

    /**
     * Update a single record
     *
     * @param object The object to be updated
     * @return id of the updated row
     */
    public long update(E object) {
        // Saved by its id: SugarRecord.update matches rows on @Unique columns only, and these
        // entities have none, so it would overwrite every row.
        return SugarRecord.save(object);
    }

    public List<E> get(List<Long> ids){
        // Each id is converted with String.valueOf and bound to its own placeholder. For example,
        // [4, 9] gives "id IN (?,?)" with args "4" and "9".
        String whereClause = "id IN" + " (" + QueryBuilder.generatePlaceholders((int)ids.size()) + ")";

        String[] whereArgs = new String[ids.size()];
        for (int i = 0; i < whereArgs.length; i++) {
            whereArgs[i] = String.valueOf(ids.get(i));
        }

        return SugarRecord.find(entityClazz, whereClause, whereArgs);
    }

    public BaseDaoSugar() {
        super();
    }

    public List<E> getByColumn(String column1, String value1, String column2, String value2) {
        // A null column name returns an empty list instead of building a clause.
        if ((column1 == null) || (column2 == null))
            return new ArrayList();

        String whereClause = NamingHelper.toSQLNameDefault(column1) + " =? ";
        whereClause = whereClause + "AND " + NamingHelper.toSQLNameDefault(column2) + " =? ";

        return SugarRecord.find(entityClazz, whereClause, new String[]{ value1, value2 });
    }

    public long getCountByColumn(String column1, String value1, String column2, String value2) {
        Condition[] conditions = new Condition[2];

        Condition condition1 = new Condition(NamingHelper.toSQLNameDefault(column1));
        condition1.eq(value1);
        conditions[0] = condition1;

        Condition condition2 = new Condition(NamingHelper.toSQLNameDefault(column2));
        condition2.eq(value2);
        conditions[1] = condition2;

        Select select = Select.from(entityClazz);
        select.where(conditions);

        return select.count();
    }

    public List<E> getByColumn(String column1, String value1,
                               String column2, String value2,
                               String column3, String value3) {
        if ((column1 == null) || (column2 == null) || (column3 == null)) {
            return new ArrayList<>();
        }

        // All three equalities are joined with AND, and the values are bound in the same order as
        // the columns.
        String whereClause = NamingHelper.toSQLNameDefault(column1) + " =? ";
        whereClause = whereClause + "AND " + NamingHelper.toSQLNameDefault(column2) + " =? ";
        whereClause = whereClause + "AND " + NamingHelper.toSQLNameDefault(column3) + " =? ";

        return SugarRecord.find(entityClazz, whereClause, new String[]{ value1 , value2, value3 });
    }

    public List<E> getByColumn(String column1, String value1, String column2, boolean value2) {
        String whereClause = NamingHelper.toSQLNameDefault(column1) + " =? ";
        if(column2 == null) return new ArrayList();
        whereClause = whereClause + "AND " + NamingHelper.toSQLNameDefault(column2) + " =? ";
        // The boolean is bound as "1" or "0", the same strings the rule flag queries pass.
        if(value2) return SugarRecord.find(entityClazz, whereClause, new String[]{ value1, "1"});
        return SugarRecord.find(entityClazz, whereClause, new String[]{ value1, "0"});
    }

    public long getCountByColumn(String column1, String value1,
                                 String column2, String value2,
                                 String column3, String value3) {
        // The three conditions are ANDed, so a row counts only if it matches all three.
        Condition[] conditions = new Condition[3];
        Condition condition1 = new Condition(NamingHelper.toSQLNameDefault(column1));
        condition1.eq(value1);
        conditions[0] = condition1;

        Condition condition2 = new Condition(NamingHelper.toSQLNameDefault(column2));
        condition2.eq(value2);
        conditions[1] = condition2;

        Condition condition3 = new Condition(NamingHelper.toSQLNameDefault(column3));
        condition3.eq(value3);
        conditions[2] = condition3;

        Select select = Select.from(entityClazz);
        select.where(conditions);

        return select.count();
    }
}
