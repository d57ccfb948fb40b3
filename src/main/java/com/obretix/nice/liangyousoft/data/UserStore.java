/*
 * Persists the current User as JSON under one preference key and the last login name as plain text
 * under another. The two are independent, so saving a null user does not reset the last login
 * name.
 */
package com.obretix.nice.liangyousoft.data;

import android.content.Context;
import android.text.TextUtils;

import base.app.core.lib.common.util.JsonUtils;
import base.app.core.lib.common.util.PreferenceUtils;

import com.obretix.nice.liangyousoft.data.entities.User;

/**
 * User存储
 */
public class UserStore {

    public static User getUser(Context context) {
        User user = null;
        String userText = PreferenceUtils.readString(context, "KEY_USER");
        // Empty or missing text yields null without parsing, and a parse exception also yields
        // null.
        if(! TextUtils.isEmpty(userText)) {
            try {
                user = JsonUtils.fromJson(userText, User.class);
            } catch (Exception ignore) {}
        }

        return user;
    }

    public static void saveUser(Context context, User user) {
        String userText = "";
        try {
            // Passing null writes "", which makes the next getUser return null through its isEmpty
            // check.
            userText = (user != null ? JsonUtils.toJson(user, User.class) : "");
        } catch (Exception ignore) {}

        PreferenceUtils.putString(context, "KEY_USER", userText);
    }

    public static void setLastLoginName(Context context, String userName) {
        PreferenceUtils.putString(context, "last_login_name", userName);
    }

    public static String getLastLoginName(Context context) {
        return PreferenceUtils.getString(context, "last_login_name", "");
    }

}
