/*
 * Builds an AlertDialog around the settings layout and fills each control from SettingsStore. The
 * two picked settings stay in fields until 保存 writes all five values back; 取消 discards the picks,
 * because nothing is stored before the positive button. Tapping the worker or process line opens a
 * SettingPickerDialog. Its pick, null included, goes through showYuanGong or showGongXu, which set
 * both the field and its text. Each show() inflates a new view and rebinds the fields, so one
 * instance backs one open dialog at a time.
 */
package com.obretix.nice.liangyousoft.ui.settings;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import base.lib.android.core.app.BaseActivity;
import base.lib.android.core.app.callback.ResultCallback;

import com.obretix.nice.liangyousoft.dao.TalvoViaQueries;
import com.obretix.nice.liangyousoft.data.SettingsStore;
import com.obretix.nice.liangyousoft.data.entities.FixedGongXuSetting;
import com.obretix.nice.liangyousoft.data.entities.FixedYuanGongSetting;
import com.obretix.nice.liangyousoft.sheaf.R;

/**
 * The settings the record screens and the login read: fixed worker, fixed process, 只查自己 and
 * auto-save with its interval. Shown with the stored values; 保存 writes them all.
 */
public class SettingsDialog {

    private final BaseActivity activity;
    /**
     * The picked worker; null stands for 无 and is saved as null.
     */
    private FixedYuanGongSetting yuanGong;
    private FixedGongXuSetting gongXu;
    private TextView yuanGongView;
    private TextView gongXuView;

    public SettingsDialog(BaseActivity activity) {
        this.activity = activity;
    }

    public SettingsDialog show() {
        // The root is null because setView attaches the view to the AlertDialog's own layout.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_settings, null);
        yuanGongView = (TextView) view.findViewById(R.id.tv_fixed_yuan_gong);
        gongXuView = (TextView) view.findViewById(R.id.tv_fixed_gong_xu);
        final CheckBox onlyItselfCheck = (CheckBox) view.findViewById(R.id.chk_query_only_itself);
        final CheckBox autoSaveCheck = (CheckBox) view.findViewById(R.id.chk_auto_save);
        final EditText intervalEdit = (EditText) view.findViewById(R.id.edit_auto_save_interval);

        // These calls also set yuanGong and gongXu, so saving without opening a picker writes the
        // stored values back unchanged.
        showYuanGong(SettingsStore.getFixedYuanGongSetting(activity));
        showGongXu(SettingsStore.getFixedGongXuSetting(activity));
        onlyItselfCheck.setChecked(SettingsStore.isQueryProductionOnlyItself(activity));
        autoSaveCheck.setChecked(SettingsStore.isAutoSave(activity));
        // The stored int interval is shown as decimal text.
        intervalEdit.setText(String.valueOf(SettingsStore.getAutoSaveInterval(activity)));

        yuanGongView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SettingPickerDialog<FixedYuanGongSetting>(activity, "获取员工失败") {
                    @Override
                    protected void load(ResultCallback<List<FixedYuanGongSetting>> callback) {
                        // The picker runs this query and shows 获取员工失败 if it fails.
                        TalvoViaQueries.listYuanGongSettings(callback);
                    }

                    @Override
                    protected String label(FixedYuanGongSetting setting) {
                        return SettingsDialog.label(setting);
                    }

                    @Override
                    protected void onPicked(FixedYuanGongSetting setting) {
                        showYuanGong(setting);
                    }
                }.show();
            }
        });
        gongXuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SettingPickerDialog<FixedGongXuSetting>(activity, "获取工序失败") {
                    @Override
                    protected void load(ResultCallback<List<FixedGongXuSetting>> callback) {
                        // This query feeds the process picker; if it fails, the picker shows
                        // 获取工序失败.
                        TalvoViaQueries.listAllGongXuSettings(callback);
                    }

                    @Override
                    protected String label(FixedGongXuSetting setting) {
                        return SettingsDialog.label(setting);
                    }

                    @Override
                    protected void onPicked(FixedGongXuSetting setting) {
                        showGongXu(setting);
                    }
                }.show();
            }
        });

        new AlertDialog.Builder(activity)
                .setTitle("设置")
                .setView(view)
                .setNegativeButton("取消", null)
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        // Both settings are written on every save, with null when 无 was picked.
                        SettingsStore.saveFixedYuanGongSetting(activity, yuanGong);
                        SettingsStore.saveFixedGongXuSetting(activity, gongXu);
                        SettingsStore.setQueryProductionOnlyItself(activity, onlyItselfCheck.isChecked());
                        SettingsStore.setAutoSave(activity, autoSaveCheck.isChecked());
                        String interval = intervalEdit.getText().toString();
                        // An empty field keeps the stored interval; any other text goes to
                        // Integer.parseInt.
                        if (!TextUtils.isEmpty(interval)) {
                            SettingsStore.setAutoSaveInterval(activity, Integer.parseInt(interval));
                        }
                    }
                })
                .show();
        return this;
    }

    /**
     * Called with the stored value when the dialog opens and again with each pick, so the field
     * and its text always match.
     */
    private void showYuanGong(FixedYuanGongSetting setting) {
        yuanGong = setting;
        yuanGongView.setText(setting == null ? "无" : label(setting));
    }

    private void showGongXu(FixedGongXuSetting setting) {
        gongXu = setting;
        gongXuView.setText(setting == null ? "无" : label(setting));
    }

    private static String label(FixedYuanGongSetting setting) {
        // Joins the number and the name with one space; a null part prints as "null".
        return setting.yuanGongHao + " " + setting.yuanGongXingMing;
    }

    private static String label(FixedGongXuSetting setting) {
        return setting.gongXuHao + " " + setting.gongXuName;
    }
}
