/*
 * Keeps the fields of a registration form in a private preference file named register, through a
 * single shared instance, so the entered values outlive the screen. It stores name, country code,
 * cellphone, birthday with a lunar flag, month and day, a flag for needing a user id, an existence
 * marker and a saved timestamp. String fields are read without a default, while numeric and
 * boolean fields carry their own.
 */
package com.alrilor.android.base.sharedpref;

import android.content.Context;

public class RegisterPreference extends BaseSharedPrefModel {

    private static final String KEY_NEED_SET_LINEUSERID = "need_set_lineuserid";
    private static final String KEY_TEMP_BIRTHDAY = "temp_birthday";
    private static final String KEY_TEMP_BIRTHDAY_DAY = "temp_birthday_day";
    private static final String KEY_TEMP_BIRTHDAY_MONTH = "temp_birthday_month";
    private static final String KEY_TEMP_CELLPHONE = "temp_cellphone";
    private static final String KEY_TEMP_COUNTRY_CODE = "temp_country_code";
    private static final String KEY_TEMP_INFO_EXIST = "temp_info_exist";
    private static final String KEY_TEMP_IS_LUNAR = "temp_is_lunar";
    private static final String KEY_TEMP_SAVED_TIME = "temp_saved_time";
    private static final String KEY_TEMP_USER_NAME = "temp_user_name";
    private static final String PREF_KEY = "register";
    /**
     * Created at class load. The null check in get only builds a new instance if this field holds
     * null.
     */
    private static RegisterPreference instance = new RegisterPreference();

    public static RegisterPreference get() {
        if (instance == null) {
            instance = new RegisterPreference();
        }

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

    public String getTempUserName() {
        // Uses the single-argument get, so the result for an absent key comes from the base class.
        return get(KEY_TEMP_USER_NAME);
    }

    public void setTempUserName(String userId) {
        // Stores whatever value is passed under the temp user name key, regardless of the
        // parameter's name.
        put(KEY_TEMP_USER_NAME, userId);
    }

    public String getTempCountryCode() {
        return get(KEY_TEMP_COUNTRY_CODE);
    }

    public void setTempCountryCode(String countryCode) {
        put(KEY_TEMP_COUNTRY_CODE, countryCode);
    }

    public String getTempCellphone() {
        return get(KEY_TEMP_CELLPHONE);
    }

    public void setTempCellphone(String id) {
        put(KEY_TEMP_CELLPHONE, id);
    }

    public boolean isLunar() {
        return get(KEY_TEMP_IS_LUNAR, false);
    }

    public void setLunar(boolean isLunar) {
        put(KEY_TEMP_IS_LUNAR, isLunar);
    }

    public String getTempBirthday() {
        return get(KEY_TEMP_BIRTHDAY);
    }

    public void setTempBirthday(String birthday) {
        put(KEY_TEMP_BIRTHDAY, birthday);
    }

    public int getTempBirthdayMonth() {
        // Month and day both default to 1, so an unset birthday reads as month 1, day 1.
        return get(KEY_TEMP_BIRTHDAY_MONTH, 1);
    }

    public void setTempBirthdayMonth(int birthdayMonth) {
        put(KEY_TEMP_BIRTHDAY_MONTH, birthdayMonth);
    }

    public int getTempBirthdayDay() {
        return get(KEY_TEMP_BIRTHDAY_DAY, 1);
    }

    public void setTempBirthdayDay(int birthdayDay) {
        put(KEY_TEMP_BIRTHDAY_DAY, birthdayDay);
    }

    public boolean getNeedSetLineUserId() {
        return get(KEY_NEED_SET_LINEUSERID, false);
    }

    public void setNeedSetLineUserId(boolean needSetLineUserId) {
        put(KEY_NEED_SET_LINEUSERID, needSetLineUserId);
    }

    public void setTempInfoExist(boolean isExist) {
        // This marker is written only by this setter and is not updated when the other fields
        // change, so callers must set it themselves.
        put(KEY_TEMP_INFO_EXIST, isExist);
    }

    public boolean isTempInfoExist() {
        return get(KEY_TEMP_INFO_EXIST, false);
    }

    public long getTempSavedTime() {
        // Reads 0 when no time was saved; this class does not fix the unit.
        return get(KEY_TEMP_SAVED_TIME, 0L);
    }

    public void setTempSavedTime(long savedTime) {
        put(KEY_TEMP_SAVED_TIME, savedTime);
    }
}
