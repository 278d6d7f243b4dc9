/*
 * Plain persistence row for one domain name, holding its owner, category, identifiers and the sync
 * flags and timestamp that DomainNameDataSource queries and sets; it has no behaviour beyond
 * getters and setters.
 */
package com.alrilor.android.persistence;

import com.alrilor.android.persistence.base.BaseApiEntity;

public class DomainNameEntity extends BaseApiEntity {

    /**
     * Matched by the name-column lookups in DomainNameDataSource; together with user_id it picks
     * the single row kept during reconciliation.
     */
    private String name;

    private String category;

    private String _id;

    // _dirty field represents whether the record has been modified.
    private boolean _dirty = false;

    // _deleted field represents whether the record has been deleted.
    private boolean _deleted = false;

    /**
     * Owner of the row; reconciliation and dirty-row queries filter on this column, and it is null
     * for rows inserted with a null uid.
     */
    private String user_id;

    // row entry modification time stamp
    private long _mtime = 0;

    // hidden flag
    private boolean _hidden = false;

    public DomainNameEntity() {
        super();
    }


    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public String getUser_id() {
        return user_id;
    }

    public String get_id() {
        return _id;
    }

    public long get_mtime() {
        return _mtime;
    }

    public boolean is_deleted() {
        return _deleted;
    }


    public boolean is_dirty() {
        return _dirty;
    }

    public boolean is_hidden() {
        return _hidden;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void set_deleted(boolean _deleted) {
        this._deleted = _deleted;
    }

    public void set_dirty(boolean _dirty) {
        this._dirty = _dirty;
    }

    public void set_hidden(boolean _hidden) {
        this._hidden = _hidden;
    }

    public void set_mtime(long _mtime) {
        this._mtime = _mtime;
    }

}
