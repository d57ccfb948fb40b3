/*
 * Connection fields are private with no setters here, so the class only exposes them; getAddress
 * and toString build host:port and address/database/user/password text.
 */
package com.obretix.nice.liangyousoft.data.entities;

public class RemoteDatabaseConfig {
    private String host;
    private String port;
    private String databaseName;
    private String userName;
    private String password;

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getAddress() {
        // A null host or port prints as "null" in the joined text.
        return host + ":" + port;
    }

    @Override
    public String toString() {
        return getAddress() + "/" + getDatabaseName() + "/" + getUserName() + "/" + getPassword();
    }

}
