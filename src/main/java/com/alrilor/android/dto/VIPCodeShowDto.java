package com.alrilor.android.dto;

import androidx.annotation.StringRes;

import com.zenreren.android.R;

/**
 * What the server tells about one VIP code: its id, status, description and how long it runs
 * once redeemed (milliseconds).
 */
public class VIPCodeShowDto {
    private String id;
    private String status;
    private String description;
    private long expire_duration;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public long getExpire_duration() {
        return expire_duration;
    }

    /**
     * The status strings on the wire are the constant names; each has the text shown for it.
     */
    public enum VIPCodeShowStatus {
        INVALID_NON_EXIST(R.string.vipcode_status_invalid_non_exist),
        INVALID_CODE(R.string.vipcode_status_invalid_code),
        INVALID_USER(R.string.vipcode_status_invalid_user),
        INVALID_SESSION(R.string.vipcode_status_invalid_session),
        INVALID_SAME_USER(R.string.vipcode_status_invalid_same_user),
        INVALID_SINGLE_CATE(R.string.vipcode_status_invalid_single_cate),
        INVALID_PASS(R.string.vipcode_status_invalid_pass),
        CREATED(R.string.vipcode_status_created),
        USED(R.string.vipcode_status_used),
        EXPIRED(R.string.vipcode_status_expired),
        LOCKED(R.string.vipcode_status_locked);

        private final int errorMessage;

        VIPCodeShowStatus(@StringRes int errorMessage) {
            this.errorMessage = errorMessage;
        }

        public String getStatus() {
            return name();
        }

        @StringRes
        public int getErrorMessage() {
            return errorMessage;
        }
    }
}
