/*
 * Holds connection fields as public strings; getAddress joins host and port as host:port, and
 * toString appends database name, user name and password separated by slashes.
 */
package com.obretix.nice.liangyousoft.data.entities;

public class DatabaseConfig {

    public String host;
    public String port;
    public String databaseName;
    public String userName;
    public String password;

    public final String getAddress() {
        return host + ":" + port;
    }

    @Override
    public String toString() {
        return getAddress() + "/" + databaseName + "/" + userName + "/" + password;
    }
}
