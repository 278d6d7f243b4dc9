/*
 * Converts cloud server rows to DTOs and back. The concrete DTO subclass is chosen from the row's
 * server type, and two extra pieces of state travel through text columns: the sync state as its
 * enum name, and the type-specific settings as one setting string. toDto and toEntity mirror each
 * other, so a field handled in one usually needs handling in the other. Instances come only from
 * getInstance.
 */
package com.alrilor.android.persistence;

import com.alrilor.android.model.CloudServerDto;
import com.alrilor.android.model.MkProtoServerDto;
import com.alrilor.android.model.base.BaseApiDto;
import com.alrilor.android.model.base.BaseDto;
import com.alrilor.android.persistence.base.BaseApiDataSource;
import com.alrilor.android.persistence.base.BaseEntity;
import com.alrilor.android.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class CloudServerDataSource extends BaseApiDataSource<CloudServerDao, CloudServerDto, CloudServerEntity> {

    private static Logger logger = Logger.getLogger(CloudServerDataSource.class);

    /**
     * Maps a server-type string to a DTO subclass; any type not listed here falls back to the
     * class passed into toDto.
     */
    private static Map<String, Class<? extends CloudServerDto>> serverTypes = new HashMap<>();
    static {
        serverTypes.put("mkproto", MkProtoServerDto.class);
    }

    private static CloudServerDao dao = new CloudServerDao();

    // Begin of Service operation
    @SuppressWarnings("unchecked")
    private static Class<? extends BaseApiDto> dtoClazz = CloudServerDto.class;
    private static Class<? extends BaseEntity> entityClazz = CloudServerEntity.class;
    private static CloudServerDataSource _cloudServerDataSource = new CloudServerDataSource();
    private CloudServerDataSource() {
        setDao(dao);
        setEntityClazz(entityClazz);
        setDtoClazz(dtoClazz);
    }

    public static CloudServerDataSource getInstance() {
        return _cloudServerDataSource;
    }

    @Override
    public CloudServerDto toDto(final BaseEntity entity, Class<? extends BaseDto> dtoClazz) {
        final boolean isCloudServerEntity = entity instanceof CloudServerEntity;
        if (isCloudServerEntity) {
            final String serverType = ((CloudServerEntity) entity).getServerType();

            Class<? extends CloudServerDto> cls = null;
            // Example: a row with server type "mkproto" becomes a MkProtoServerDto, while any
            // other type, or a null type, keeps the caller's dtoClazz.
            cls = serverTypes.get(serverType);
            if (cls != null) {
                dtoClazz = cls;
            }
        }
        final CloudServerDto dto = BaseDto.create(entity, dtoClazz);

        if (isCloudServerEntity && dto instanceof CloudServerDto) {
            final CloudServerEntity cloudServerEntity = (CloudServerEntity) entity;
            if (cloudServerEntity.getSyncStateStr() != null) {
                // Enum valueOf throws IllegalArgumentException for a stored name that matches no
                // SyncState constant, so the stored text must match toEntity's output.
                dto.setSyncState(BaseApiDto.SyncState.valueOf(cloudServerEntity.getSyncStateStr()));
            }
            String settingString = cloudServerEntity.getSettingString();
            if (settingString != null) {
                dto.fromSettingString(settingString);
            }
            return dto;
        }
        return super.toDto(entity, dtoClazz);
    }

    @Override
    public CloudServerEntity toEntity(final CloudServerDto dto, Class<? extends BaseEntity> entityClazz) {
        final CloudServerEntity entity = dto.toEntity(entityClazz);
        if (entity instanceof CloudServerEntity) {
            if (dto.getSyncState() != null) {
                entity.setSyncStateStr(dto.getSyncState().toString());
            }
            if (dto.getServer_type() != null) {
                // The setting string is written only when the DTO has a server type; toDto reads
                // it back through fromSettingString whenever the column is non-null.
                entity.setSettingString(dto.genSettingString());
            }
            return entity;
        }
        return super.toEntity(dto, entityClazz);
    }

    // End of Service operation
}
