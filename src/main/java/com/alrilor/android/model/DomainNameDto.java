/*
 * Holds one domain name with its category, a string id, the owner's user id and sync flags for
 * dirty, deleted and hidden, plus a modification time. update copies every field except user_id
 * from another instance, so one object can be refreshed in place from a newer copy.
 */
package com.alrilor.android.model;

import com.alrilor.android.model.base.BaseApiDto;

/**
 * A domain name of a user, as DomainNameEntity stores it and the domain sync events carry it.
 */
public class DomainNameDto extends BaseApiDto {
    private String name;
    private String category;
    private String _id;
    /**
     * The three flags start false and _mtime starts at 0, so a new instance reads as unchanged,
     * present and visible, with no modification time set.
     */
    private boolean _dirty = false;
    private boolean _deleted = false;
    private String user_id;
    private long _mtime = 0;
    private boolean _hidden = false;

    public DomainNameDto() {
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

    /**
     * Takes the values of dto; the local id and the owner stay this row's.
     */
    public void update(DomainNameDto dto) {
        this.name = dto.name;
        this.category = dto.category;
        // _id is copied as well, so after update this object carries dto's string id.
        this._id = dto._id;
        this._dirty = dto._dirty;
        this._deleted = dto._deleted;
        this._mtime = dto._mtime;
        this._hidden = dto._hidden;
    }
}
