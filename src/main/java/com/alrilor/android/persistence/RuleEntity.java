/*
 * Holds one rule as a stored row, keeping the rule, target and DNS types as int indexes rather
 * than enums. update(RuleDto) fills every field from a DTO, and RuleDataSource.toEntity calls it
 * right after creating the entity reflectively. New instances start with all flags false and
 * _mtime at 0.
 */
package com.alrilor.android.persistence;

import com.alrilor.android.model.RuleDto;
import com.alrilor.android.persistence.base.BaseApiEntity;

public class RuleEntity extends BaseApiEntity {
    private String user_id;
    private String name;
    private String _id;
    /**
     * RuleDataSource filters on the _dirty and _deleted columns by comparing them with "1" or "0",
     * so these booleans are matched as 1/0 in queries.
     */
    private boolean _dirty = false;
    private boolean _deleted = false;
    private long _mtime = 0;
    private boolean _hidden = false;
    /**
     * Rule queries use this column to split rules: domain rules match "1" and IP rules match "0".
     * The value comes from ruleType.isDomainRule().
     */
    private boolean domain_rule;
    /**
     * The three type fields hold the getIndex() values of the DTO's TargetType, RuleType and
     * DnsResolvType.
     */
    private int target_type;
    private int rule_type;
    private int dns_resolv_type;

    public int getDns_resolv_type() {
        return dns_resolv_type;
    }

    public String getName() {
        return name;
    }

    public int getRule_type() {
        return rule_type;
    }

    public int getTarget_type() {
        return target_type;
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

    public boolean isDomain_rule() {
        return domain_rule;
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

    public void setDns_resolv_type(int dns_resolv_type) {
        this.dns_resolv_type = dns_resolv_type;
    }

    public void setDomain_rule(boolean domain_rule) {
        this.domain_rule = domain_rule;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRule_type(int rule_type) {
        this.rule_type = rule_type;
    }

    public void setTarget_type(int target_type) {
        this.target_type = target_type;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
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

    public void update(RuleDto dto) {
        // The base class copies its own fields first, and then the rule-specific fields are
        // copied.
        super.update(dto);

        this.user_id = dto.getUser_id();
        this.name = dto.getName();
        this._id = dto.get_id();
        this._dirty = dto.is_dirty();
        this._deleted = dto.is_deleted();
        this._mtime = dto.get_mtime();
        this._hidden = dto.is_hidden();
        this.domain_rule = dto.isDomain_rule();
        // The DTO's rule type, target and DNS type must be non-null, or these calls throw a
        // NullPointerException.
        this.rule_type = dto.getRule_type().getIndex();
        this.target_type = dto.getTarget().getIndex();
        this.dns_resolv_type = dto.getDns_resolv().getIndex();
    }
}
