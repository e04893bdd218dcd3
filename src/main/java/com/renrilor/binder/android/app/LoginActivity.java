package com.renrilor.binder.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;
import com.renrilor.binder.android.R;
import com.renrilor.binder.android.authentication.OfflineModeManager;
import com.renrilor.binder.android.event.OnLogin;
import com.renrilor.binder.android.event.OnLoginError;
import com.renrilor.binder.android.ui.EdudentityLoginFragment;
import com.renrilor.binder.android.ui.EntryPagerFragment;
import com.renrilor.binder.android.ui.ForgotPasswordFragment;
import com.renrilor.binder.android.ui.SignUpFragment;
import com.renrilor.binder.android.util.BinderCroutons;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

/**
 * The launcher. It starts on the entry carousel, from which the user signs in, creates an account,
 * asks for a password reset or starts offline; once signed in (or offline) it goes on to the
 * collections and finishes. LogoutFragment comes back here after a sign-out.
 */
public class LoginActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener {

    @Inject EdudentityAuthenticationProvider mProvider;
    @Inject OfflineModeManager mOfflineModeManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Someone already signed in, or working offline, goes straight on.
        if (mProvider.isAuthenticated() || mOfflineModeManager.isOffline()) {
            showCollections();
            return;
        }

        setContentView(R.layout.activity_login);
        FragmentManager fm = getSupportFragmentManager();
        fm.addOnBackStackChangedListener(this);
        if (fm.findFragmentById(R.id.frame_content) == null) {
            fm.beginTransaction().add(R.id.frame_content, new EntryPagerFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_login, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Offered on the carousel and the sign-in form.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.frame_content);
        menu.findItem(R.id.action_sign_up).setVisible(
                current instanceof EntryPagerFragment || current instanceof EdudentityLoginFragment);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sign_up) {
            mBus.post(new EntryPagerFragment.OnCreateAccount());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackStackChanged() {
        supportInvalidateOptionsMenu();
    }

    @Subscribe
    public void onShowLogin(EntryPagerFragment.OnShowLogin event) {
        show(new EdudentityLoginFragment());
    }

    @Subscribe
    public void onCreateAccount(EntryPagerFragment.OnCreateAccount event) {
        show(new SignUpFragment());
    }

    @Subscribe
    public void onStartOffline(EntryPagerFragment.OnStartOffline event) {
        mOfflineModeManager.enableOffline();
        showCollections();
    }

    @Subscribe
    public void onForgotPassword(EdudentityLoginFragment.OnForgotPassword event) {
        show(ForgotPasswordFragment.newInstance(event.email));
    }

    @Subscribe
    public void onPasswordReset(ForgotPasswordFragment.OnPasswordReset event) {
        // Back to the sign-in form.
        getSupportFragmentManager().popBackStack();
        BinderCroutons.showCrouton(this, getString(R.string.login_password_reset_sent), BinderCroutons.Type.Confirm);
    }

    @Subscribe
    public void onLogin(OnLogin event) {
        showCollections();
    }

    @Subscribe
    public void onLoginError(OnLoginError event) {
        BinderCroutons.showCrouton(this, event.message, BinderCroutons.Type.Alert);
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_content, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void showCollections() {
        startActivity(new Intent(this, CollectionActivity.class));
        finish();
    }
}
