/*
 * Holds userName, password and userNo, and toString prints all three with their names as labels.
 */
package com.obretix.nice.liangyousoft.data.entities;

public class User {

    public User() {
    }

    public String userName;
    public String password;
    public String userNo;

    @Override
    public String toString() {
        return "userName " + userName + " password " + password + " userNo " + userNo;
    }
}
