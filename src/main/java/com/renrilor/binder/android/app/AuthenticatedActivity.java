/*
 * Abstract activity layer that keeps one headless LogoutFragment attached and handles three debug
 * menu items. Those items wipe the injected document directory, toggle a global annotation deltas
 * flag, and copy the app database to external storage. Any other menu item falls through to
 * BaseActivity. Subclasses call requestLogout, which relies on onCreate having already attached
 * the fragment.
 */
package com.renrilor.binder.android.app;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.module.ForConfig;
import com.renrilor.binder.android.pdf.annotation.util.OnboardingSaveUtil;
import com.renrilor.binder.android.ui.DocumentViewerFragment;
import com.renrilor.binder.android.ui.headless.LogoutFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import javax.inject.Inject;

/**
 * A BaseActivity that responds to when logout is requested.
 */
public abstract class AuthenticatedActivity extends BaseActivity {

    private static final String TAG_FRAGMENT_LOGOUT = "com.renrilor.binder.android.app.AuthenticatedActivity.LogoutFragment";

    @Inject @ForConfig("DocumentDirectory") File mDirectory;
    private LogoutFragment mLogoutFragment;

    @Inject OnboardingSaveUtil mOnBoardingSaveUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();

        // The fragment is looked up by tag first, so that after the activity is recreated the
        // restored fragment is reused instead of a second one being added.
        mLogoutFragment = (LogoutFragment)fm.findFragmentByTag(AuthenticatedActivity.TAG_FRAGMENT_LOGOUT);
        if (mLogoutFragment == null) {
            mLogoutFragment = new LogoutFragment();
            fm.beginTransaction()
                .add(mLogoutFragment, TAG_FRAGMENT_LOGOUT)
                .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        // Returning false tells Android not to display the options menu, so a subclass that wants
        // one must override this and return true itself.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.debug_delete_files:
                //Deletes all the files in the document directory
                for(File f : mDirectory.listFiles())
                    f.delete();
                return true;
            case R.id.debug_enable_annotation_ui_deltas:
                //Toggle deltas in annotation
                item.setChecked(!item.isChecked());
                // The checked state is flipped first and then copied into a static field, so the
                // setting is shared by every DocumentViewerFragment in the process and is not
                // persisted.
                DocumentViewerFragment.GLOBAL_ENABLE_DELTAS_SETTING = item.isChecked();
                return true;
            case R.id.debug_export_db:
                File sd = Environment.getExternalStorageDirectory();
                File data = Environment.getDataDirectory();
                // With a package name of com.example this resolves under the data directory to
                // /data/data/com.example/databases/binder.db.
                String currentDBPath = "/data/" + this.getPackageName() + "/databases/binder.db";
                File currentDBFile = new File(data, currentDBPath);
                File destDBFile = new File(sd, "binder.sqlite");
                // Try-with-resources closes both channels whether the copy succeeds or throws; the
                // item returns true even after a failure, so it still counts as handled.
                try (FileChannel src = new FileInputStream(currentDBFile).getChannel();
                     FileChannel dest = new FileOutputStream(destDBFile).getChannel()) {
                    dest.transferFrom(src, 0, src.size());
                    Toast.makeText(this, "DB exported to /sdcard/binder.sqlite!", Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    Toast.makeText(this, "Error exporting DB!", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void requestLogout() {

        mLogoutFragment.logout();
    }
}
