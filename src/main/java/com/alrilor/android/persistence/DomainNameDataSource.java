/*
 * Keeps a user's domain-name rows in step with lists arriving from elsewhere. Each reconciling
 * method first loads the stored rows for the given names, keeps one row per name and deletes any
 * further duplicates, then updates rows that exist and inserts the rest. Deletes run before
 * updates, and updates before inserts. A row is identified by its name together with its user_id,
 * except where a null uid makes updateOrInsertDomainNames ignore the owner.
 */
package com.alrilor.android.persistence;

import com.alrilor.android.model.CloudServerDto;
import com.alrilor.android.model.DomainNameDto;
import com.alrilor.android.model.base.BaseApiDto;
import com.alrilor.android.persistence.base.BaseApiDataSource;
import com.alrilor.android.persistence.base.BaseEntity;
import com.alrilor.android.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DomainNameDataSource extends
        BaseApiDataSource<DomainNameDao, DomainNameDto, DomainNameEntity> {

    private static Logger logger = Logger
            .getLogger(DomainNameDataSource.class);

    private static Map<String, Class<? extends CloudServerDto>> serverTypes = new HashMap<>();


    private static DomainNameDao dao = new DomainNameDao();

    // Begin of Service operation
    @SuppressWarnings("unchecked")
    private static Class<? extends BaseApiDto> dtoClazz = DomainNameDto.class;
    private static Class<? extends BaseEntity> entityClazz = DomainNameEntity.class;
    private static DomainNameDataSource _domainNameDataSource = new DomainNameDataSource();

    private DomainNameDataSource() {
        setDao(dao);
        setEntityClazz(entityClazz);
        setDtoClazz(dtoClazz);
    }

    public static DomainNameDataSource getInstance() {
        return _domainNameDataSource;
    }

    /**
     * Rows owned by uid whose _dirty column is true.
     */
    public List<DomainNameDto> getAllDirtyDomains(String uid) {
        return getByColumn("user_id", uid, "_dirty", true);
    }


    /**
     * Matches on user_id plus name through a query by example. Example: with three stored rows for
     * the same user and name, the first takes dto's fields and is saved, and the other two are
     * deleted. With no match, dto itself is stamped with uid and saved, so the caller's object is
     * changed.
     */
    public void updateOrInsertDomainName(String uid, String domainName, DomainNameDto dto) {
        DomainNameDto queryDto = new DomainNameDto();
        queryDto.setUser_id(uid);
        queryDto.setName(domainName);
        List<DomainNameDto> domainNameDtos = this.getByExample(queryDto);

        if (domainNameDtos != null && domainNameDtos.size() > 0) {
            domainNameDtos.get(0).update(dto);
            saveOrUpdate(domainNameDtos.get(0));
            if (domainNameDtos.size() > 1) {
                for (int i = 1; i < domainNameDtos.size(); i++) {
                    delete(domainNameDtos.get(i));
                }
            }
        } else {
            dto.setUser_id(uid);
            save(dto);
        }
    }


    public void updateOrInsertDomainNames(List<DomainNameDto> dtoList, String uid) {
        if (dtoList == null || dtoList.size() == 0) {
            return;
        }

        // If dtoList holds the same name twice, the map keeps the last DTO while nameList carries
        // the name twice into the query.
        List<String> nameList = new ArrayList<>();
        Map<String, DomainNameDto> domainNameDtoMap = new HashMap<>();
        for (DomainNameDto domainNameDto : dtoList) {
            String domainName = domainNameDto.getName();
            domainNameDtoMap.put(domainName, domainNameDto);
            nameList.add(domainName);
        }

        // find all records exist in database with domains as the paramter
        List<DomainNameDto> localDomainNames = this.getByColumnStrings("name", nameList);
        logger.i("updateOrInsertDomainNames:" + localDomainNames.size());

        List<DomainNameDto> needDeleteDtos = new ArrayList<>();
        List<DomainNameDto> needUpdateDtos = new ArrayList<>();
        List<DomainNameDto> needInsertDtos = new ArrayList<>();

        Map<String, DomainNameDto> existingDomainNameDtoMap = new HashMap<>();
        // separate those needed records into 3 category:
        // 1. exist but redundancy
        // 2. exist and can updated
        // 3. not exist in database
        for (DomainNameDto existingDomainNameDto : localDomainNames) {
            // With a null uid every returned row counts regardless of owner, so a row belonging to
            // any user can be kept, updated or deleted here.
            if (uid != null) {
                if (uid.equals(existingDomainNameDto.getUser_id())) { // the special fields: user_id, and name
                    String existingName = existingDomainNameDto.getName();
                    if (!existingDomainNameDtoMap.containsKey(existingName)) {
                        existingDomainNameDtoMap.put(existingName, existingDomainNameDto);
                    } else {
                        needDeleteDtos.add(existingDomainNameDto);
                    }
                }
            } else {
                String existingName = existingDomainNameDto.getName();
                if (!existingDomainNameDtoMap.containsKey(existingName)) {
                    existingDomainNameDtoMap.put(existingName, existingDomainNameDto);
                } else {
                    needDeleteDtos.add(existingDomainNameDto);
                }
            }
        }
        // Example: input names a and b, stored rows a and a for this uid: the second a was queued
        // for delete above, the first a is updated from the input, and b is inserted with user_id
        // set to uid.
        for (String targetDomainName : domainNameDtoMap.keySet()) {
            DomainNameDto targetDomainNameDto = domainNameDtoMap.get(targetDomainName);
            if (existingDomainNameDtoMap.containsKey(targetDomainName)) {
                DomainNameDto existingDomainNameDto = existingDomainNameDtoMap.get(targetDomainName);
                existingDomainNameDto.update(targetDomainNameDto);
                needUpdateDtos.add(existingDomainNameDto);
            } else {
                targetDomainNameDto.setUser_id(uid);
                needInsertDtos.add(targetDomainNameDto);
            }
        }

        if (needDeleteDtos.size() > 0) {
            for (DomainNameDto needDeleteDto : needDeleteDtos) {
                delete(needDeleteDto);
            }
        }
        if (needUpdateDtos.size() > 0) {
            for (DomainNameDto needUpdateDto : needUpdateDtos) {
                update(needUpdateDto);
            }
        }
        if (needInsertDtos.size() > 0) {
            for (DomainNameDto needInsertDto : needInsertDtos) {
                save(needInsertDto);
            }
        }
    }

    /**
     * Unlike updateOrInsertDomainNames, existing rows are left untouched here, so their _mtime is
     * not refreshed; only missing names are inserted, each stamped with uid and the given _mtime.
     */
    public void updateOrInsertDomainSuffixNames(List<String> dtoList, String uid, long _mtime) {
        if (dtoList == null || dtoList.size() == 0) {
            return;
        }

        // find all records exist in database with suffixes as the paramter
        List<DomainNameDto> localDomainNames = this.getByColumnStrings("name", dtoList);

        List<DomainNameDto> needDeleteDtos = new ArrayList<>();
        List<String> needInsertNames = new ArrayList<>();

        Map<String, DomainNameDto> dummyMap = new HashMap<>();
        for (DomainNameDto existingDomainNameDto : localDomainNames) {
            // A null uid matches no row, so every name is inserted with a null owner and no
            // duplicate is removed.
            if (uid != null && uid.equals(existingDomainNameDto.getUser_id())) { // the special fields: user_id, and name
                String existingName = existingDomainNameDto.getName();
                if (!dummyMap.containsKey(existingName)) {
                    dummyMap.put(existingName, existingDomainNameDto);
                } else {
                    needDeleteDtos.add(existingDomainNameDto);
                }
            }
        }
        // dummyMap is not updated as names are queued, so a name listed twice in dtoList is
        // inserted twice.
        for (String targetDomainName : dtoList) {
            if (!dummyMap.containsKey(targetDomainName)) {
                needInsertNames.add(targetDomainName);
            }
        }

        if (needDeleteDtos.size() > 0) {
            for (DomainNameDto needDeleteDto : needDeleteDtos) {
                delete(needDeleteDto);
            }
        }

        if (needInsertNames.size() > 0) {
            for (String needInsertName : needInsertNames) {
                DomainNameDto domainNameDto = new DomainNameDto();
                domainNameDto.setUser_id(uid);
                domainNameDto.set_mtime(_mtime);
                domainNameDto.setName(needInsertName);
                save(domainNameDto);
            }
        }
    }

    // End of Service operation
}
