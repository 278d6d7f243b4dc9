package com.alrilor.android.persistence.base;

import com.alrilor.android.model.base.BaseApiDto;
import com.alrilor.android.model.base.BaseDto;

/**
 * Stored row of an object that the API also knows: it keeps the online id beside the local key,
 * and the sync state as the SyncState constant's name.
 */
public abstract class BaseApiEntity extends BaseEntity {
    private String onlineId;
    private String syncStateStr;

    /**
     * Local ids are the numeric primary keys; any other non-null text is an online id.
     */
    public static boolean isOnlineId(String id) {
        return id != null && !id.matches("-?\\d+");
    }

    public String getOnlineId() {
        return onlineId;
    }

    public void setOnlineId(String onlineId) {
        this.onlineId = onlineId;
    }

    public String getSyncStateStr() {
        return syncStateStr;
    }

    public void setSyncStateStr(String syncStateStr) {
        this.syncStateStr = syncStateStr;
    }

    /**
     * Takes the local id and, for API objects, the online id of the dto.
     */
    public void update(BaseDto dto) {
        setId(dto.getId());
        if (dto instanceof BaseApiDto) {
            this.onlineId = ((BaseApiDto) dto).getOnlineId();
        }
    }
}
