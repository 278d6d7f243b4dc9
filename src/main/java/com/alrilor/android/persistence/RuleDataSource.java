package com.alrilor.android.persistence;

import com.alrilor.android.dto.RuleDisplayDto;
import com.alrilor.android.model.DnsResolvType;
import com.alrilor.android.model.RuleDto;
import com.alrilor.android.model.RuleType;
import com.alrilor.android.model.TargetType;
import com.alrilor.android.model.base.BaseApiDto;
import com.alrilor.android.model.base.BaseDto;
import com.alrilor.android.persistence.base.BaseApiDataSource;
import com.alrilor.android.persistence.base.BaseApiEntity;
import com.alrilor.android.persistence.base.BaseEntity;
import com.alrilor.android.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Singleton data source for rules. Static fields initialize in textual order, so the DAO and the
 * class fields are set before the instance below is built.
 */
public class RuleDataSource extends BaseApiDataSource<RuleDao, RuleDto, RuleEntity> {
    private static Logger logger = Logger.getLogger(RuleDataSource.class);
    private static RuleDao dao  = new RuleDao();
    private static Class<? extends BaseApiDto> dtoClazz = RuleDto.class;
    private static Class<? extends BaseEntity> entityClazz = RuleEntity.class;
    /**
     * Must stay after dao, dtoClazz and entityClazz, because the constructor reads them. Placed
     * earlier, it would pass nulls to the setters.
     */
    private static RuleDataSource _ruleDataSource = new RuleDataSource();
    
    /**
     * Private, so getInstance is the only way to get this data source.
     */
    private RuleDataSource() {   
        super();
        this.setDao(dao);
        this.setEntityClazz(entityClazz);
        this.setDtoClazz(dtoClazz);
    }
    
    public static RuleDataSource getInstance() {
        return _ruleDataSource;
    }
    
    /**
     * Boolean columns are matched as the strings "1" and "0". Here that means dirty rules with
     * domain_rule set.
     */
    public List<RuleDto> getAllDirtyDomainRules(String user_id) {
        return getByColumn("user_id", user_id, 
                "_dirty", String.valueOf(1), 
                "domain_rule", String.valueOf(1));
    }
    
    /**
     * Same as above, but domain_rule "0" selects the IP rules.
     */
    public List<RuleDto> getAllDirtyIpRules(String user_id) {
        return getByColumn("user_id", user_id, 
                "_dirty", String.valueOf(1), 
                "domain_rule", String.valueOf(0));
    }
    
    /**
     * Count all domain rules that belong to a user.
     */
    public long getAllDomainRulesCount(String user_id) {
        return getCountByColumn("user_id", user_id, 
                "domain_rule", String.valueOf(1));
    }
    
    /**
     * Find all ip rules that belong to a user.
     */
    public List<RuleDto> getAllIpRules(String user_id) {
        return getByColumn("user_id", user_id, 
                "domain_rule", String.valueOf(0));
    }
    
    /**
     * Count all ip rules that belong to a user.
     */
    public long getAllIpRulesCount(String user_id) {
        return getCountByColumn("user_id", user_id, 
                "domain_rule", String.valueOf(0));
    }
    
    /**
     * Count all not deleted domain rules that belong to a user.
     */
    public long getAllUndeletedDomainRulesCount(String user_id) {
        return getCountByColumn("user_id", user_id, 
                "_deleted", String.valueOf(0),
                "domain_rule", String.valueOf(1));
    }
    
    /**
     * Count all not deleted IP rules that belong to a user.
     */
    public long getAllUndeletedIpRulesCount(String user_id) {
        return getCountByColumn("user_id", user_id, 
                "_deleted", String.valueOf(0),
                "domain_rule", String.valueOf(0));
    }
    
    /**
     * Find all domain rules that belong to a user; an empty list if the lookup fails.
     */
    public List<RuleDto> getAllUserDomainRules(String user_id) {
        // Any exception from the DAO is logged, and the caller gets an empty list instead.
        RuleDao ruleDao = this.getDao();
        List<RuleEntity> ruleEntities;
        try {
            ruleEntities = ruleDao.getAllUserDomainRules(user_id);
        } catch (Exception e) {
            logger.e(e);
            ruleEntities = new ArrayList<RuleEntity>();
        }
        List<RuleDto> ruleDtos = new LinkedList<>();
        for (RuleEntity entity : ruleEntities) {
            ruleDtos.add(toDto(entity, dtoClazz));
        }
        return ruleDtos;
    }
    
    /**
     * Count all IP rules that belong to a user.
     */
    public long getAllUserIpCount(String user_id) {
        // Uses the static dao directly. It is the same object the constructor passed to setDao.
        return dao.getAllUserIpRulesCount(user_id);
    }
    
    /**
     * Find all IP rules that belong to a user.
     */
    public List<RuleDto> getAllUserIpRules(String user_id) {
        // There is no try/catch here, so DAO exceptions reach the caller.
        List<RuleEntity> ruleEntities = this.getDao().getAllUserIpRules(user_id);
        List<RuleDto> ruleDtos = new LinkedList<RuleDto>();
        for (RuleEntity entity : ruleEntities) {
            ruleDtos.add(toDto(entity, dtoClazz));
        }
        return ruleDtos;
    }
    
    /**
     * Find all rules that belong to a user; an empty list for a null user or a failed lookup.
     */
    public List<RuleDto> getAllUserRules(String user_id) {
        // A null user returns before any query is made.
        if (user_id == null) {
            return new ArrayList<>();
        }

        RuleDao ruleDao = this.getDao();

        List<RuleEntity> ruleEntities;
        try {
            ruleEntities = ruleDao.getAllUserRules(user_id);
        } catch (Exception e) {
            logger.e(e);
            ruleEntities = new ArrayList<RuleEntity>();
        }

        List<RuleDto> ruleDtos = new LinkedList<RuleDto>();
        for (RuleEntity entity : ruleEntities) {
            ruleDtos.add(toDto((BaseEntity) entity, (Class<? extends BaseDto>)dtoClazz) );
        }

        return ruleDtos;
    }

    /**
     * Update the rules of <i>list</i> whose names are in <i>newNames</i> and insert the other
     * names as new rules. Every affected rule is marked as not deleted and not dirty.
     *
     * @param list The existing rules
     * @param ruleType The type of rule
     * @param target The target of rule
     * @param dns_type The DNS resolving type
     * @param newNames The names of the rules to update or insert
     * @param user_id The owner of new rules
     * @param mtime The modified time to be used
     * @return display DTOs of the updated and inserted rules
     */
    public List<RuleDisplayDto> updateOrInsertRules(
                                        List<RuleDto> list,
                                        RuleType ruleType,
                                        TargetType target,
                                        DnsResolvType dns_type,
                                        List<String> newNames,
                                        String user_id,
                                        long mtime
                                        ) {
        List<RuleDisplayDto> ruleDisplayDtos = new LinkedList<>();
        // A null newNames returns an empty result without touching the database. A null list
        // throws when it is iterated below.
        if (newNames == null) {
            return ruleDisplayDtos;
        }
        Map<String, RuleDto> nameToDto = new HashMap<>();

        // If two existing rules share a name, the later one in the list wins, and only that one
        // can be updated.
        for (RuleDto staleDto : list) {
            nameToDto.put(staleDto.getName(), staleDto);
        }

        List<RuleDto> toUpdate = new LinkedList<>();
        List<RuleDto> toInsert = new LinkedList<>();

        // Names in the input that are not in newNames are left unchanged. A name repeated in
        // newNames is handled once per repetition. For example, ["a", "a"] with no existing "a"
        // inserts two rules.
        for (String newName : newNames) {
            if (nameToDto.containsKey(newName)) {
                // The matched DTO is changed in place, so the caller's list sees the new values.
                RuleDto existedDto = nameToDto.get(newName);
                existedDto.set_deleted(false);
                existedDto.set_dirty(false);
                existedDto.set_mtime(mtime);
                existedDto.setRule_type(ruleType);
                // domain_rule is derived from the rule type, so the domain and IP queries above
                // find the rule under the right flag.
                existedDto.setDomain_rule(ruleType.isDomainRule());
                existedDto.setTarget(target);
                existedDto.setDns_resolv(dns_type);
                toUpdate.add(existedDto);
            } else {
                RuleDto newDto = new RuleDto();
                newDto.setUser_id(user_id);
                newDto.setName(newName);
                newDto.set_deleted(false);
                newDto.set_dirty(false);
                newDto.set_mtime(mtime);
                newDto.setRule_type(ruleType);
                newDto.setDomain_rule(ruleType.isDomainRule());
                newDto.setTarget(target);
                newDto.setDns_resolv(dns_type);

                toInsert.add(newDto);
            }
        }

        // Updates run before inserts. The result lists the updated rules first, then the inserted
        // ones, each group in newNames order.
        if (toUpdate.size() > 0) {
            for (RuleDto dto : toUpdate) {
                update(dto);
                ruleDisplayDtos.add(RuleDisplayDto.create(dto));
            }
        }

        if (toInsert.size() > 0) {
            for (RuleDto dto : toInsert) {
                // The id returned by save is copied onto the DTO, so the display DTO carries the
                // new row id.
                long new_id = save(dto);
                dto.setId(new_id);
                ruleDisplayDtos.add(RuleDisplayDto.create(dto));
            }
        }

        return ruleDisplayDtos;
    }

    /**
     * Returns null in four cases: a null entity, a null class, a class that cannot be instantiated
     * by reflection (the error is logged), or a pair that is not RuleDto and RuleEntity.
     */
    @Override
    public RuleDto toDto(BaseEntity entity, Class<? extends BaseDto> clazz) {
        if (entity == null) {
            return null;
        }

        if (clazz == null) {
            return null;
        }

        BaseDto dto = null;
        RuleDto ruleDto = null;

        try {
            // newInstance needs an accessible no-argument constructor. Otherwise one of the
            // exceptions below is logged.
            dto = clazz.newInstance();

            if (dto instanceof RuleDto && entity instanceof RuleEntity) {
                ruleDto = (RuleDto) dto;
                ruleDto.update((RuleEntity) entity);
            }
        } catch (InstantiationException e) {
            logger.e(e);
        } catch (IllegalAccessException e) {
            logger.e(e);
        }

        // to support syncState for sub-class
        if (dto != null && entity instanceof BaseApiEntity && dto instanceof BaseApiDto) {
            BaseApiDto apiDto = ((BaseApiDto) dto);
            BaseApiEntity apiEntity = ((BaseApiEntity) entity);
            // syncState is stored on the entity as text. valueOf throws IllegalArgumentException
            // if the text is not a SyncState constant name.
            if (apiEntity.getSyncStateStr() != null) {
                apiDto.setSyncState(BaseApiDto.SyncState.valueOf(apiEntity.getSyncStateStr()));
            }
        }

        return ruleDto;
    }

    /**
     * Mirrors toDto. It returns null for null inputs, a failed instantiation, or a class that is
     * not a RuleEntity.
     */
    @Override
    public RuleEntity toEntity(RuleDto dto, Class<? extends BaseEntity> clazz) {
        if (dto == null) {
            return null;
        }

        if (clazz == null) {
            return null;
        }

        BaseEntity entity = null;
        RuleEntity ruleEntity = null;

        try {
            entity = clazz.newInstance();

            if (entity instanceof RuleEntity) {
                ruleEntity = ((RuleEntity) entity);
                ruleEntity.update(dto);
            }
        } catch (InstantiationException e) {
            logger.e(e);
        } catch (IllegalAccessException e) {
            logger.e(e);
        }

        // to support syncState for sub-class
        if (entity != null && entity instanceof BaseApiEntity) {
            BaseApiEntity apiEntity = ((BaseApiEntity) entity);
            // Stored as the enum's string so that toDto can restore it with SyncState.valueOf.
            if (dto.getSyncState() != null) {
                apiEntity.setSyncStateStr(dto.getSyncState().toString());
            }
        }

        return ruleEntity;
    }
}
