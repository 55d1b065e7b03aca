/*
 * Thin wrapper around one shared Gson instance. Both fromJson overloads return null for null input
 * or for JSON that Gson rejects, so a null result doesn't tell the two cases apart.
 */
package com.lanrera.android.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * JSON with Gson; unreadable JSON gives null instead of an exception.
 */
public final class JsonUtil {
    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return json == null ? null : GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * For generic targets such as a TypeToken's type, where a Class object can't carry the type
     * arguments.
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            return json == null ? null : GSON.<T>fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
