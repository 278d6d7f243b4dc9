/*
 * Queries rule rows by their user_id column, optionally narrowed by the domain_rule flag, and
 * provides count methods for each flag value.
 */
package com.alrilor.android.persistence;

import com.alrilor.android.persistence.base.BaseApiDataDao;

import java.util.List;

public class RuleDao extends BaseApiDataDao<RuleEntity> {

    public RuleDao() {
        super(RuleEntity.class);
    }

    public List<RuleEntity> getAllUserRules(String uid) {
        return getByColumn("user_id", uid);
    }


    public List<RuleEntity> getAllUserDomainRules(String uid) {
        return getByColumn("user_id", uid, "domain_rule", true);
    }

    public long getAllUserDomainRulesCount(String uid) {
        // The count variants pass the flag as the text 1 or 0 rather than the boolean that the
        // list variants pass.
        return getCountByColumn("user_id", uid, "domain_rule", String.valueOf(1));
    }

    public List<RuleEntity> getAllUserIpRules(String uid) {
        return getByColumn("user_id", uid, "domain_rule", false);
    }

    public long getAllUserIpRulesCount(String uid) {
        return getCountByColumn("user_id", uid, "domain_rule", String.valueOf(0));
    }

}
