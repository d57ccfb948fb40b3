/*
 * Wraps one shared Gson instance to read JSON into a class or a generic Type, and to write a value
 * out as JSON under a given Type.
 */
package base.app.core.lib.common.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJsonOfType(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object value, Type type) {
        return GSON.toJson(value, type);
    }
}
