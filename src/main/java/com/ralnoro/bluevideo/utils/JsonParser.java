package com.ralnoro.bluevideo.utils;

import com.google.gson.Gson;

/**
 * JSON to objects and back with Gson: JSON keys are the field names. A malformed text throws
 * Gson's JsonSyntaxException (a RuntimeException); a null or empty text gives null.
 */
public class JsonParser {

    private static final Gson GSON = new Gson();

    public static <T> T parseJsonStrToBean(String json, Class<T> cls) {
        if (json == null) {
            return null;
        }
        return GSON.fromJson(json, cls);
    }

    public static String parseBeanToJson(Object bean) {
        return GSON.toJson(bean);
    }
}
