/*
 * Holds one routing rule on the client side, filled field by field through the setters or all at
 * once from a stored RuleEntity by update. Beside the rule itself it keeps the row's sync flags
 * and modification time. Each enum field starts as DUMMY, so a fresh rule holds a constant there,
 * not null.
 */
package com.alrilor.android.model;

import com.alrilor.android.model.base.BaseApiDto;
import com.alrilor.android.persistence.RuleEntity;

/**
 * A user's routing rule: a name (domain suffix or IP/CIDR) with its rule type, target and DNS
 * resolving type.
 */
public class RuleDto extends BaseApiDto {
    private String user_id;
    private String name;
    /**
     * Separate from the inherited numeric id. There is no setter for it, so only update fills it.
     */
    private String _id;
    private boolean _dirty = false;
    private boolean _deleted = false;
    private long _mtime = 0;
    /**
     * Also has no setter: it stays false until update copies the entity's flag.
     */
    private boolean _hidden = false;
    private boolean domain_rule;
    private RuleType rule_type = RuleType.DUMMY;
    private TargetType target = TargetType.DUMMY;
    private DnsResolvType dns_resolv = DnsResolvType.DUMMY;

    public RuleDto() {
    }

    public DnsResolvType getDns_resolv() {
        return dns_resolv;
    }

    public String getName() {
        return name;
    }

    public RuleType getRule_type() {
        return rule_type;
    }

    public TargetType getTarget() {
        return target;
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

    public void setDns_resolv(DnsResolvType dns_resolv) {
        this.dns_resolv = dns_resolv;
    }

    public void setDomain_rule(boolean domain_rule) {
        this.domain_rule = domain_rule;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRule_type(RuleType rule_type) {
        this.rule_type = rule_type;
    }

    public void setTarget(TargetType target) {
        this.target = target;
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

    public void set_mtime(long _mtime) {
        this._mtime = _mtime;
    }

    /**
     * Takes every value of the stored row, the indexes turned back into their enums.
     */
    public void update(RuleEntity entity) {
        // The local and online ids live in the base classes, so they go through the inherited
        // setters. update overwrites every field and keeps nothing from before.
        setId(entity.getId());
        setOnlineId(entity.getOnlineId());
        this.user_id = entity.getUser_id();
        this.name = entity.getName();
        this._id = entity.get_id();
        this._dirty = entity.is_dirty();
        this._deleted = entity.is_deleted();
        this._mtime = entity.get_mtime();
        this._hidden = entity.is_hidden();
        this.domain_rule = entity.isDomain_rule();
        // Rows keep enum indexes. An index that no constant has, say 7, comes back as DUMMY
        // instead of failing, and the same holds for the target on the next line.
        this.rule_type = RuleType.getType(entity.getRule_type());
        this.target = TargetType.getType(entity.getTarget_type());
        this.dns_resolv = DnsResolvType.getType(entity.getDns_resolv_type());
    }
}
