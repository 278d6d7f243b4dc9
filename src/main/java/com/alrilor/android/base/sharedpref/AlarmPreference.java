/*
 * Keeps alarm and notification settings in a private SharedPreferences file named ALARM_PREFS
 * through one eagerly built instance, and turns on the base class's commit-on-UI-thread option in
 * the constructor. Each getter passes its own default to the base class's typed get, so the
 * default applies whenever its key was never written. The settings cover popup options, a block
 * time window, notification type flags, sound names, a push preview flag and a migration version
 * marker.
 */
package com.alrilor.android.base.sharedpref;

import android.content.Context;

public class AlarmPreference extends BaseSharedPrefModel {

    private static final String KEY_BLOCK_TIME_END = "blockTimeEnd";
    private static final String KEY_BLOCK_TIME_START = "blockTimeStart";
    private static final String KEY_IMMEDIATE_BLOCK_TIME_END = "immediateBlockTimeEnd";
    private static final String KEY_IS_MIGRATIONED = "migration";
    private static final String KEY_IS_USE_BLOCK_TIME = "isUseBlockTime";
    private static final String KEY_LAST_MIGRATION_VERSION = "lastMigrationVersion";
    private static final String KEY_NOTI_POPUP_OPTION_CHAT = "notiPopupOptionForChat";
    private static final String KEY_NOTI_POPUP_OPTION_POST = "notiPopupOptionForPost";
    private static final String KEY_NOTI_SOUND_CHAT = "notiSoundChat2";
    private static final String KEY_NOTI_SOUND_POST = "notiSoundPost2";
    private static final String KEY_NOTI_SOUND_REPLY = "notiSoundReply2";
    private static final String KEY_NOTI_TYPE_CHAT_ALWAYS = "notitypeChatAlways";
    private static final String KEY_NOTI_TYPE_POPUP = "notitypePopup";
    private static final String KEY_NOTI_TYPE_SOUND = "notitypeSound";
    private static final String KEY_NOTI_TYPE_VIBRATE = "notitypeVibrate";
    private static final String KEY_PUSH_PREVIEW_OFF = "pushPreviewOff";
    /**
     * Migration markers: a store that never recorded a version reads 1, setMigrationNewVersion
     * writes 0 and setLastMigrationVersion writes 222.
     */
    public static final int MIGRATION_CURRENT_VERSION = 222;
    public static final int MIGRATION_NEW_VERION = 0;
    public static final int MIGRATION_PREV_VERION = 1;
    public static final int MIGRATION_VERSION_221 = 221;
    /**
     * Popup option codes. Chat popups default to 0 (always), and post popups default to 3 (off).
     */
    public static final int OPTION_POPUP_ALWAYS = 0;
    public static final int OPTION_POPUP_OFF = 3;
    public static final int OPTION_POPUP_OTHERAPP = 2;
    public static final int OPTION_POPUP_SCREENOFF = 1;
    private static final String PREF_KEY = "ALARM_PREFS";
    /**
     * Built at class load, and the constructor is private, so get always returns this one object.
     */
    private static AlarmPreference instance = new AlarmPreference();

    private AlarmPreference() {
        setCommitOnUiThread(true);
    }

    public static void migration(Context context) {
    }

    public static AlarmPreference get() {
        return instance;
    }

    private void setLastMigrationVersion() {
        // Writes 222 under the key that getLastMigrationVersion reads.
        put(KEY_LAST_MIGRATION_VERSION, MIGRATION_CURRENT_VERSION);
    }

    @Override
    public int getPrefMode() {
        return Context.MODE_PRIVATE;
    }

    @Override
    public String getPrefName() {
        return PREF_KEY;
    }

    public int getChatPopupAlarmSetting() {
        return get(KEY_NOTI_POPUP_OPTION_CHAT, AlarmPreference.OPTION_POPUP_ALWAYS);
    }

    public void setChatPopupAlarmSetting(int option) {
        put(KEY_NOTI_POPUP_OPTION_CHAT, option);
    }

    public int getPostPopupAlarmSetting() {
        return get(KEY_NOTI_POPUP_OPTION_POST, AlarmPreference.OPTION_POPUP_OFF);
    }

    public void setPostPopupAlarmSetting(int option) {
        put(KEY_NOTI_POPUP_OPTION_POST, option);
    }

    public long getImmediateBlockTimeEnd() {
        // Stored as a long, and reads 0 when nothing has been stored.
        return get(KEY_IMMEDIATE_BLOCK_TIME_END, 0L);
    }

    // Only a null value is handled: it resets the stored end time
    public void setImmediateBlockTimeEnd(String end) {
        if (end == null) {
            put(KEY_IMMEDIATE_BLOCK_TIME_END, 0L);
        }
    }

    public int getBlockTimeStart() {
        // Start and end read -1 when unset, a value that lets callers tell "never set" apart from
        // a stored time.
        return get(KEY_BLOCK_TIME_START, -1);
    }

    public void setBlockTimeStart(int start) {
        put(KEY_BLOCK_TIME_START, start);
    }

    public int getBlockTimeEnd() {
        return get(KEY_BLOCK_TIME_END, -1);
    }

    public void setBlockTimeEnd(int end) {
        put(KEY_BLOCK_TIME_END, end);
    }

    public boolean isUseBlockTime() {
        return get(KEY_IS_USE_BLOCK_TIME, false);
    }

    public void setUseBlockTime(boolean isUse) {
        put(KEY_IS_USE_BLOCK_TIME, isUse);
    }

    public boolean isNotiTypePopup() {
        return get(KEY_NOTI_TYPE_POPUP, false);
    }

    public void setNotiTypePopup(boolean isPopup) {
        put(KEY_NOTI_TYPE_POPUP, isPopup);
    }

    public boolean isNotiTypeVibrate() {
        // Vibrate and sound default to true, while popup defaults to false.
        return get(KEY_NOTI_TYPE_VIBRATE, true);
    }

    public void setNotiTypeVibrate(boolean isVibrate) {
        put(KEY_NOTI_TYPE_VIBRATE, isVibrate);
    }

    public boolean isNotiTypeSound() {
        return get(KEY_NOTI_TYPE_SOUND, true);
    }

    public void setNotiTypeSound(boolean isSound) {
        put(KEY_NOTI_TYPE_SOUND, isSound);
    }

    public void setNotiSoundChat(String chatSound) {
        // Sound names are written under separate chat, post and reply keys, and this class exposes
        // no getters for them.
        put(KEY_NOTI_SOUND_CHAT, chatSound);
    }

    public void setNotiSoundPost(String postSound) {
        put(KEY_NOTI_SOUND_POST, postSound);
    }

    public void setNotiSoundReply(String replySound) {
        put(KEY_NOTI_SOUND_REPLY, replySound);
    }

    public int getLastMigrationVersion() {
        return get(KEY_LAST_MIGRATION_VERSION, MIGRATION_PREV_VERION);  //  default 1 (prev version)
    }

    public void setMigrationNewVersion() {
        // Writes two keys, the migration flag false and the version 0, and the 0 is distinct from
        // the unset default of 1.
        put(KEY_IS_MIGRATIONED, false);
        put(KEY_LAST_MIGRATION_VERSION, MIGRATION_NEW_VERION);  // 0 (new version)
    }

    public boolean isPushPreviewOff() {
        return get(KEY_PUSH_PREVIEW_OFF, false);
    }

    public void setPushPreviewOff(boolean isPushPreviewOff) {
        put(KEY_PUSH_PREVIEW_OFF, isPushPreviewOff);
    }

    public boolean isChatAlwaysVisible() {
        // Defaults to true when the key is absent.
        return get(KEY_NOTI_TYPE_CHAT_ALWAYS, true);
    }

    public void setChatAlwaysVisible(boolean isVisible) {
        put(KEY_NOTI_TYPE_CHAT_ALWAYS, isVisible);
    }

}
