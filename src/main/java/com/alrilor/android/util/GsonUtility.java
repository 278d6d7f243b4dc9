/*
 * Builds a single Gson at class load and hands the same instance to every caller, with one adapter
 * pair for java.util.Date.
 */
package com.alrilor.android.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.util.Date;

/**
 * The app's one Gson: dates travel as epoch milliseconds both ways.
 */
public class GsonUtility {

    /**
     * A date stored as a JSON string such as "abc" makes getAsLong throw NumberFormatException, so
     * only numeric dates read back.
     */
    private static final Gson DATE_GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (src, type, context) -> new JsonPrimitive(src.getTime()))
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, context) -> new Date(json.getAsLong()))
            .create();

    public static Gson getDateGson() {
        return DATE_GSON;
    }
}
