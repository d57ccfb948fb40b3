/*
 * Subclasses get their toolbar set up when setContentView loads a layout that holds R.id.toolbar.
 * hasBackNavigation decides both whether the up arrow shows and whether tapping it finishes the
 * screen. Enter key events never reach the focused view: each one is consumed here, and only its
 * release calls onConfirmInput. One ProgressDialog is made on first use and reused after that, so
 * show and dismiss may be called any number of times.
 */
package base.lib.android.core.app;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.obretix.nice.liangyousoft.sheaf.R;

/**
 * Base of the app's screens: the layout's toolbar as action bar (with back navigation where the
 * screen asks for it), a loading dialog, and the scanner's enter key as onConfirmInput.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private ProgressDialog loadingDialog;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(hasBackNavigation());
        }
    }

    protected boolean hasBackNavigation() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without hasBackNavigation, the home item goes on to the superclass.
        if (item.getItemId() == android.R.id.home && hasBackNavigation()) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The hardware scanner ends each code with the enter key. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // Both the press and the release are consumed, so one scanned code fires
            // onConfirmInput once, on ACTION_UP.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onConfirmInput();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    protected void onConfirmInput() {
    }

    public boolean isAlive() {
        // False once finish() has been called or the activity has been destroyed.
        return !isFinishing() && !isDestroyed();
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("加载中…");
            // The dialog cannot be cancelled, so the back key does not close it. Callers must call
            // dismissLoadingDialog on both the success path and the failure path.
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public boolean isLoadingDialogShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }
}
