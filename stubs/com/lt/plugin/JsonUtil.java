// Stand-in for the host app's plug-in SDK (no registry serves it): only what CallLog calls.
package com.lt.plugin;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/** JSON binding, handed on to Gson. */
public final class JsonUtil {

    private static final Gson GSON = new Gson();

    /** Returns null when the text can't bind to the type. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
