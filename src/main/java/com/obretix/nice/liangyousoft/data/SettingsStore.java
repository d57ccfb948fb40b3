/*
 * Reads and writes app settings through PreferenceUtils, each under its own fixed key with a
 * default for the first read. Flags and the interval are stored as plain values, while the fixed
 * setting objects and the multi-select list go through JsonUtils as JSON text. Each getter and
 * setter pair works on the same key, so renaming a key leaves values saved under the old key
 * unread.
 */
package com.obretix.nice.liangyousoft.data;

import android.content.Context;
import android.text.TextUtils;

import base.app.core.lib.common.util.JsonUtils;
import base.app.core.lib.common.util.PreferenceUtils;

import com.google.gson.reflect.TypeToken;
import com.obretix.nice.liangyousoft.data.entities.FixedGongXuSetting;
import com.obretix.nice.liangyousoft.data.entities.FixedYuanGongSetting;
import com.obretix.nice.liangyousoft.data.entities.MultiGongXu;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置存储
 */
public class SettingsStore {

    public static boolean isAutoSave(Context context) {
        // Defaults to true when nothing has been stored yet.
        return PreferenceUtils.getBoolean(context, "key_auto_save", true);
    }

    public static void setAutoSave(Context context, boolean autoSave) {
        PreferenceUtils.putBoolean(context, "key_auto_save", autoSave);
    }

    public static int getAutoSaveInterval(Context context) {
        // Returns 5 until a value is saved, and saved values have passed through the clamp in
        // setAutoSaveInterval.
        return PreferenceUtils.getInt(context, "auto_save_internal", 5);
    }

    public static void setAutoSaveInterval(Context context, int autoSaveInterval) {
        // Clamps to at least 1, so 0 or -3 are stored as 1 while 10 stays 10.
        PreferenceUtils.putInt(context, "auto_save_internal", Math.max(autoSaveInterval, 1));
    }

    public static boolean isSaveInOrder(Context context) {
        return PreferenceUtils.getBoolean(context, "KEY_SAVE_IN_ORDER", false);
    }

    public static void setSaveInOrder(Context context, boolean inOrder) {
        PreferenceUtils.putBoolean(context, "KEY_SAVE_IN_ORDER", inOrder);
    }

    public static FixedGongXuSetting getFixedGongXuSetting(Context context) {
        FixedGongXuSetting setting = null;
        String settingText = PreferenceUtils.getString(context, "KEY_FIXED_GONG_XU", "" );
        // An empty or absent entry returns null without parsing, and a malformed entry also
        // returns null because the exception is dropped.
        if(! TextUtils.isEmpty(settingText)) {
            try {
                setting = JsonUtils.fromJson(settingText, FixedGongXuSetting.class);
            } catch (Exception ignore) {}
        }
        return setting;
    }

    public static void saveFixedGongXuSetting(Context context, FixedGongXuSetting setting) {
        // No try block here, so an exception from toJson reaches the caller, unlike the loading
        // side.
        PreferenceUtils.putString(context, "KEY_FIXED_GONG_XU", JsonUtils.toJson(setting, FixedGongXuSetting.class));
    }

    public static FixedYuanGongSetting getFixedYuanGongSetting(Context context) {
        FixedYuanGongSetting setting = null;
        String settingText = PreferenceUtils.getString(context, "KEY_FIXED_YUAN_GONG", "" );
        if(!TextUtils.isEmpty(settingText)) {
            try {
                setting = JsonUtils.fromJson(settingText, FixedYuanGongSetting.class);
            } catch (Exception ignore) {}
        }
        return setting;
    }

    public static void saveFixedYuanGongSetting(Context context, FixedYuanGongSetting setting) {
        PreferenceUtils.putString(context, "KEY_FIXED_YUAN_GONG", JsonUtils.toJson(setting, FixedYuanGongSetting.class));
    }

    public static void setQueryProductionOnlyItself(Context context, boolean queryByItself) {
        PreferenceUtils.putBoolean(context, "KEY_QUERY_PRODUCTION_ONLY_ITSELF", queryByItself);
    }

    public static boolean isQueryProductionOnlyItself(Context context) {
        // Defaults to true, while isSaveInOrder defaults to false.
        return PreferenceUtils.getBoolean(context, "KEY_QUERY_PRODUCTION_ONLY_ITSELF", true);
    }

    public static void saveMultiGongXuList(Context context, List<MultiGongXu> multiGongXuList) {
        try {
            // The runtime class of the list is passed as the type, and a null list throws inside
            // the try, so the error is printed and nothing is written.
            PreferenceUtils.putString(context, "Xuan_KUAN_GONG_XU_KEY", JsonUtils.toJson(multiGongXuList, multiGongXuList.getClass()));
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    public static List<MultiGongXu> getMultiGongXuList(Context context) {
        // The result is never null: it stays empty when no entry exists or parsing fails, and it
        // is a new ArrayList callers may change.
        List<MultiGongXu> xuLie = new ArrayList<>();

        String shipei = PreferenceUtils.readString(context, "Xuan_KUAN_GONG_XU_KEY");

        if ((shipei != null) && (shipei.length() > 0)) {
            try {
                List<MultiGongXu> gongXuList = JsonUtils.fromJsonOfType(shipei,
                    new TypeToken<List<MultiGongXu>>(){}.getType());
                // A null parse result makes addAll throw, which the catch turns into an empty
                // list.
                xuLie.addAll(gongXuList);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
        return xuLie;
    }
}
