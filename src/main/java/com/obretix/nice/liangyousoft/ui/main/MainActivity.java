/*
 * Sets up the launcher's buttons, fills in the last login name, and redraws the logged-in state
 * each time the screen resumes. Login reads the fixed worker setting and passes its yuanGongHao,
 * or an empty string, to UserLoginTask along with the typed account and password. On success it
 * stores the user and the account name, then redraws. The two record buttons are enabled only
 * while CustomApplication reports a current user.
 */
package com.obretix.nice.liangyousoft.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obretix.nice.liangyousoft.CustomApplication;
import com.obretix.nice.liangyousoft.data.SettingsStore;
import com.obretix.nice.liangyousoft.data.UserStore;
import com.obretix.nice.liangyousoft.data.entities.FixedYuanGongSetting;
import com.obretix.nice.liangyousoft.data.entities.User;
import com.obretix.nice.liangyousoft.sheaf.R;
import com.obretix.nice.liangyousoft.ui.config.DatabaseConfigDialog;
import com.obretix.nice.liangyousoft.ui.settings.SettingsDialog;
import com.obretix.nice.liangyousoft.ui.xuan_kuan_gong_xu_ji_jian.XuanKuanGongXuJiJianActivity;
import com.obretix.nice.liangyousoft.ui.zheng_chuang_xuan_gong_xu.ZhengChuangXuanKuanGongXuJiJianActivity;
import com.talvovia.android.obretix.auth.UserLoginTask;

import base.lib.android.core.app.BaseActivity;
import base.lib.android.core.app.callback.ResultCallback;

/**
 * The launcher: server configuration, settings, login, and the two record screens, which open only
 * for a logged-in user.
 */
public class MainActivity extends BaseActivity {

    private EditText accountEdit;
    private EditText passwordEdit;
    private TextView stateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        accountEdit = (EditText) findViewById(R.id.edit_account_name);
        passwordEdit = (EditText) findViewById(R.id.edit_login_password);
        stateView = (TextView) findViewById(R.id.tv_login_state);
        // Fills in the account saved by the last successful login; the password is never filled
        // in.
        accountEdit.setText(UserStore.getLastLoginName(this));

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.btn_server_config).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatabaseConfigDialog(MainActivity.this).show();
            }
        });
        findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SettingsDialog(MainActivity.this).show();
            }
        });
        findViewById(R.id.btn_xuan_kuan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XuanKuanGongXuJiJianActivity.Companion.start(MainActivity.this);
            }
        });
        findViewById(R.id.btn_zheng_chuang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhengChuangXuanKuanGongXuJiJianActivity.start(MainActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done in onResume rather than onCreate, so the login state is redrawn each time the
        // screen comes back to the front.
        showUser();
    }

    private void showUser() {
        User user = CustomApplication.getInstance().getCurrentUser();
        // The record buttons stay disabled without a user, so their click listeners cannot fire
        // until someone logs in.
        findViewById(R.id.btn_xuan_kuan).setEnabled(user != null);
        findViewById(R.id.btn_zheng_chuang).setEnabled(user != null);
        stateView.setText(user != null ? "已登录: " + user.userName : "未登录");
    }

    private void login() {
        // Read before the task starts and held final, so onSuccess saves the name as it was when
        // the button was tapped, even if the field changes meanwhile.
        final String account = accountEdit.getText().toString();
        FixedYuanGongSetting fixed = SettingsStore.getFixedYuanGongSetting(this);
        // With no fixed worker setting, or one whose yuanGongHao is null, the task gets an empty
        // string.
        String fixedYuanGongHao = fixed != null && fixed.yuanGongHao != null ? fixed.yuanGongHao : "";
        // The loading dialog cannot be cancelled, so each outcome below must dismiss it.
        showLoadingDialog();
        new UserLoginTask(account, passwordEdit.getText().toString(), fixedYuanGongHao, new ResultCallback<User>() {
            @Override
            public void onSuccess(User user) {
                // The user is saved before showUser runs, so getCurrentUser, which reads
                // UserStore, finds the new user.
                UserStore.saveUser(MainActivity.this, user);
                UserStore.setLastLoginName(MainActivity.this, account);
                dismissLoadingDialog();
                showUser();
            }

            @Override
            public void onError(Throwable e) {
                dismissLoadingDialog();
                // The exception's message replaces the state text; a null message leaves the view
                // empty.
                stateView.setText(e.getMessage());
            }
        }).start();
    }
}
