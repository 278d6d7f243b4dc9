/*
 * Flat copy of a RuleDto for display. Rule type, target and DNS resolution mode are stored as the
 * int indexes of the values RuleDto returns. The no-argument constructor gives zero indexes and an
 * mtime of 0, and leaves the record not dirty, not deleted and not hidden. Name, id and dns_resolv
 * keep their Java defaults.
 */
package com.alrilor.android.dto;

import com.alrilor.android.model.RuleDto;

public class RuleDisplayDto {
    public String _id;
    public boolean _dirty;
    public boolean _deleted;
    public boolean _hidden;
    public long _mtime;
    public String name;
    /**
     * rule_type and target are set to 0 both here and in the constructor.
     */
    public int rule_type = 0;
    public int target = 0;
    public int dns_resolv;

    public RuleDisplayDto() {
        _dirty = false;
        _deleted = false;
        this._mtime = 0;
        _hidden = false;
        rule_type = 0;
        target = 0;
    }

    /**
     * Builds a new instance on each call and only reads the source. getRule_type, getTarget and
     * getDns_resolv must return non-null values, since getIndex is called on each. A null makes
     * create throw NullPointerException.
     */
    public static RuleDisplayDto create(RuleDto ruleDto) {
        RuleDisplayDto dto = new RuleDisplayDto();
        dto.set_id(ruleDto.get_id());
        dto.setName(ruleDto.getName());
        dto.setRule_type(ruleDto.getRule_type().getIndex());
        dto.setTarget(ruleDto.getTarget().getIndex());
        dto.setDns_resolv(ruleDto.getDns_resolv().getIndex());
        dto.set_dirty(ruleDto.is_dirty());
        dto.set_deleted(ruleDto.is_deleted());
        dto.set_mtime(ruleDto.get_mtime());
        dto.set_hidden(ruleDto.is_hidden());
        return dto;
    }

    public int getDns_resolv() {
        return dns_resolv;
    }

    public String getName() {
        return name;
    }

    public int getRule_type() {
        return rule_type;
    }

    public int getTarget() {
        return target;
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

    public void setDns_resolv(int dns_resolv) {
        this.dns_resolv = dns_resolv;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRule_type(int rule_type) {
        this.rule_type = rule_type;
    }

    public void setTarget(int target) {
        this.target = target;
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

    public void set_id(String _id) {
        this._id = _id;
    }

    public void set_mtime(long _mtime) {
        this._mtime = _mtime;
    }


}
