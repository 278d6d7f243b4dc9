package com.alrilor.android.util;

import com.google.gson.Gson;

/**
 * Another name for the Gson of GsonUtility, so what one writes the other reads.
 */
public class GsonHelper {

    public static final Gson gson = GsonUtility.getDateGson();
}
