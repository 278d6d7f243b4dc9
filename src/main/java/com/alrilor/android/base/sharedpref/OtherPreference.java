/*
 * Holds four unrelated boolean flags in a private preference file named splash, through one
 * eagerly created instance. Each getter returns false when its key was never written: photo upload
 * quality, a debug toast switch, and two sticker file migration markers.
 */
package com.alrilor.android.base.sharedpref;

import android.content.Context;

public class OtherPreference extends BaseSharedPrefModel {

    private static final String KEY_PHOTO_UPLOAD_QUALITY_SETTING = "photo_upload_quality_setting";
    private static final String KEY_SHOW_DEBUG_TOAST = "show_debug_toast";
    private static final String KEY_STICKER_FILE_MIGRATION = "sticker_file_migration";
    private static final String KEY_STICKER_FILE_MIGRATION_TEMP_FILE_DEL = "sticker_file_migration_temp_file_del";
    /**
     * Stored values live under this file name, so changing it would make every flag read as false
     * again.
     */
    private static final String PREF_KEY = "splash";

    private static OtherPreference instance = new OtherPreference();

    public static OtherPreference get() {
        return instance;
    }

    @Override
    public int getPrefMode() {
        return Context.MODE_PRIVATE;
    }

    @Override
    public String getPrefName() {
        return PREF_KEY;
    }

    public boolean isPhotoUploadQualitySetting() {
        return get(KEY_PHOTO_UPLOAD_QUALITY_SETTING, false);
    }

    public void sePhotoUploadQualitySetting(boolean isSetting) {
        put(KEY_PHOTO_UPLOAD_QUALITY_SETTING, isSetting);
    }

    public boolean isShowDebugToast() {
        return get(KEY_SHOW_DEBUG_TOAST, false);
    }

    public void setShowDebugToast(boolean isSetting) {
        put(KEY_SHOW_DEBUG_TOAST, isSetting);
    }

    public void setStickerFileMigration(boolean isSetting) {
        // The migration flag and its temp-file-delete flag are stored independently; nothing in
        // this class sets one from the other.
        put(KEY_STICKER_FILE_MIGRATION, isSetting);
    }

    public boolean isStickerFileMigration() {
        return get(KEY_STICKER_FILE_MIGRATION, false);
    }

    public void setStickerFileMigrationTempFileDelete(boolean isSetting) {
        put(KEY_STICKER_FILE_MIGRATION_TEMP_FILE_DEL, isSetting);
    }

    public boolean isStickerFileMigrationTempFileDelete() {
        return get(KEY_STICKER_FILE_MIGRATION_TEMP_FILE_DEL, false);
    }
}
