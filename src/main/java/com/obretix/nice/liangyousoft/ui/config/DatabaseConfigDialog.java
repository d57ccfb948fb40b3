/*
 * Lets the user edit the server host, port, database name, account and password in a dialog
 * prefilled from CustomApplication's current DatabaseConfig. The positive button, or the keyboard
 * Done action on the password field, calls submit. submit copies the five fields into a new
 * DatabaseConfig and tests it through TalvoViaQueries.testConnection off the main thread. Only a
 * true result persists the config with DatabaseConfigStore and installs it on CustomApplication. A
 * completed test closes the dialog whatever its result, while a thrown error leaves it open for
 * another try.
 */
package com.obretix.nice.liangyousoft.ui.config;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import base.lib.android.core.app.BaseActivity;
import base.lib.android.core.app.callback.ResultCallback;
import base.lib.android.core.app.util.Toaster;

import com.obretix.nice.liangyousoft.CustomApplication;
import com.obretix.nice.liangyousoft.dao.TalvoViaQueries;
import com.obretix.nice.liangyousoft.data.DatabaseConfigStore;
import com.obretix.nice.liangyousoft.data.entities.DatabaseConfig;
import com.obretix.nice.liangyousoft.sheaf.R;

public class DatabaseConfigDialog {

    private BaseActivity activity;
    private LayoutInflater inflater;
    private EditText serverEdit;
    private EditText portEdit;
    private EditText dbNameEdit;
    private EditText accountEdit;
    private EditText passwordEdit;
    /**
     * Assigned by show(); submit dismisses it. show() must therefore run before any submit.
     */
    private AlertDialog dialog;

    public DatabaseConfigDialog(BaseActivity activity) {
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Each call builds a fresh dialog and rebinds all five EditText fields. It returns this so
     * callers can chain.
     */
    public DatabaseConfigDialog show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                activity);
        builder.setTitle("配置服务器");
        builder.setCancelable(false);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                di.dismiss();
            }
        });
        // The listener is left null here and attached in onShow instead. A builder listener would
        // make AlertDialog dismiss on every click, whereas the button's own listener keeps the
        // dialog open while the test runs.
        builder.setPositiveButton("测试并保存", null);

        View view = inflater.inflate(R.layout.dialog_item_config_database, null);
        serverEdit = (EditText) view.findViewById(R.id.edit_server);
        portEdit = (EditText) view.findViewById(R.id.edit_port);
        dbNameEdit = (EditText) view.findViewById(R.id.edit_dbName);
        accountEdit = (EditText) view.findViewById(R.id.edit_account);
        passwordEdit = (EditText) view.findViewById(R.id.edit_password);

        // Done on the password keyboard triggers the same submit as the button. Returning true
        // consumes the action.
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                    return true;
                }
                return false;
            }
        });

        // Fill the fields.
        CustomApplication customApplication = CustomApplication.getInstance();
        fillFields(customApplication.getDatabaseConfig(), true);

        builder.setView(view);
        dialog = builder.create();
        // AlertDialog creates its buttons only when shown, so getButton would return null before
        // this listener runs.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                AlertDialog dialog = (AlertDialog) dialogInterface;
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        submit();
                    }
                });
            }
        });
        dialog.show();

        return this;
    }

    /**
     * Dereferences the EditText fields set in show(), so it only works after show(). With
     * fromDatabase false, port and password keep their current text and only switch to visible
     * input.
     */
    public void fillFields(DatabaseConfig config, boolean fromDatabase) {
        serverEdit.setText(config.host);
        dbNameEdit.setText(config.databaseName);
        accountEdit.setText(config.userName);

        if (fromDatabase) {
            portEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            portEdit.setText(config.port);
            passwordEdit.setText(config.password);
        } else {
            portEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    private void submit() {
        // The loading dialog is shown before the async test. The two callbacks below are the only
        // places that take it down.
        activity.showLoadingDialog();
        final DatabaseConfig config = new DatabaseConfig();
        config.host = serverEdit.getText().toString();
        config.port = portEdit.getText().toString();
        config.databaseName = dbNameEdit.getText().toString();
        config.userName = accountEdit.getText().toString();
        config.password = passwordEdit.getText().toString();
        TalvoViaQueries.testConnection(config, new ResultCallback<Boolean>() {
            @Override
            public void onNext(Boolean result) {
                // If the dialog's views were detached while the test ran, this returns without any
                // UI work, including dismissing the loading dialog.
                if (!ViewCompat.isAttachedToWindow(serverEdit)) {
                    return;
                }
                activity.dismissLoadingDialog();
                // The dialog is dismissed before the result is checked, so an invalid config also
                // closes it and the user must reopen it to retry.
                dialog.dismiss();

                if (result) {
                    // The config is persisted before it is installed on CustomApplication, so the
                    // stored copy and the live copy end up matching.
                    DatabaseConfigStore.saveDatabaseConfig(activity, config);
                    CustomApplication.getInstance().setDatabaseConfig(config);
                    Toaster.show(activity, "配置服务器成功, 立即生效", Toast.LENGTH_LONG);
                } else {
                    Toaster.show(activity, "当前配置无效", Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onError(Throwable error) {
                // The dialog itself is not dismissed on error, so the entered values stay editable
                // for another attempt.
                if (activity.isLoadingDialogShowing()) {
                    activity.dismissLoadingDialog();
                }
                Toaster.show(activity, "配置服务器失败", Toast.LENGTH_LONG);
            }
        });
    }
}
