package com.alrilor.android.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zenreren.android.AlriLorApplication;

import java.util.Locale;

public class CellphoneNumberUtility {

    /**
     * The upper-case ISO 3166 country code of the SIM, or of the mobile network when network is
     * true; the device locale's country when the phone gives none.
     */
    public static String whatIsMyIso3166Code(boolean network) {
        TelephonyManager telephony = (TelephonyManager) AlriLorApplication.getCurrentApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String iso = null;
        if (telephony != null) {
            iso = network ? telephony.getNetworkCountryIso() : telephony.getSimCountryIso();
        }
        if (StringUtility.isNullOrEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        return iso.toUpperCase(Locale.ENGLISH);
    }
}
