/*
 * Persists one DatabaseConfig as JSON under a single preference key, and loadDatabaseConfig parses
 * what saveDatabaseConfig last wrote there.
 */
package com.obretix.nice.liangyousoft.data;

import android.content.Context;

import base.app.core.lib.common.util.JsonUtils;
import base.app.core.lib.common.util.PreferenceUtils;

import com.obretix.nice.liangyousoft.data.entities.DatabaseConfig;

public class DatabaseConfigStore {

    public static DatabaseConfig loadDatabaseConfig(Context context) {
        String s = PreferenceUtils.readString(context, "KEY_DATA_BASE_CONFIG");
        DatabaseConfig databaseConfig = null;
        // Any parse exception is swallowed, so a missing or malformed entry reaches callers as
        // null.
        try {
            databaseConfig = JsonUtils.fromJson(s, DatabaseConfig.class);
        } catch (Exception ignore) {}
        return databaseConfig;
    }

    public static void saveDatabaseConfig(Context context, DatabaseConfig databaseConfig) {
        String config = "";
        try {
            // A null config, or a toJson call that throws, leaves config as "" and that empty
            // string overwrites the stored entry.
            config = (databaseConfig != null ? JsonUtils.toJson(databaseConfig, DatabaseConfig.class) : "");
        } catch (Exception ignore) {}

        PreferenceUtils.putString(context, "KEY_DATA_BASE_CONFIG", config);
    }
}
