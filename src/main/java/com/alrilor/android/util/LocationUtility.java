package com.alrilor.android.util;

import android.content.Context;

import com.alrilor.android.model.Country;

/**
 * Flag and full name of a country code; unknown codes give the ALL entry.
 */
public class LocationUtility {

    public static int getIconRes(String country) {
        return Country.getCountry(country).getFlagRes();
    }

    public static String getFullNameText(Context context, String country) {
        return context.getString(Country.getCountry(country).getFullNameRes());
    }
}
