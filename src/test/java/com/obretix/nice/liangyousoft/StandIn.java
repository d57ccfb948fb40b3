package com.obretix.nice.liangyousoft;

import android.os.Looper;

import com.obretix.nice.liangyousoft.data.entities.DatabaseConfig;

import java.io.IOException;
import java.util.concurrent.Callable;

import sqlserver.SqlServerStandIn;

import static org.robolectric.Shadows.shadowOf;

/** Test support: the SQL Server stand-in on a free port, with the app's DatabaseConfig pointed at it. */
public final class StandIn {

    public static final String USER = "sa";
    public static final String PASSWORD = "standin";

    private StandIn() {
    }

    public static SqlServerStandIn start() throws IOException {
        SqlServerStandIn server = SqlServerStandIn.start(0, USER, PASSWORD);
        CustomApplication.getInstance().setDatabaseConfig(config(server.getPort(), PASSWORD));
        return server;
    }

    public static DatabaseConfig config(int port, String password) {
        DatabaseConfig config = new DatabaseConfig();
        config.host = "127.0.0.1";
        config.port = String.valueOf(port);
        config.databaseName = "garment";
        config.userName = USER;
        config.password = password;
        return config;
    }

    /** Runs the main looper until the condition holds (background work answers on it), at most 15 s. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the main looper");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
