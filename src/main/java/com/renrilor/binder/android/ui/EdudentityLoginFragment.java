/*
 * Runs the email-and-password login form. Text watchers keep two flags, one for a valid email
 * address and one for a non-empty password, and the login button is enabled only when both hold. A
 * click or the keyboard's go action flips the view flipper to its loading child and hands the
 * credentials to the injected LoginController. The outcome arrives as OnLogin or OnLoginError on
 * the bus, which is registered only between onResume and onPause. An error clears the password and
 * flips back; success hides the keyboard and stores the username in private preferences, which
 * prefill it next time.
 */
package com.renrilor.binder.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.app.BaseActivity;
import com.renrilor.binder.android.authentication.LoginController;
import com.renrilor.binder.android.event.OnLogin;
import com.renrilor.binder.android.event.OnLoginError;
import com.renrilor.binder.android.util.ThreadAwareBus;
import com.renrilor.binder.android.util.ViewUtils;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

public class EdudentityLoginFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Preferences file name. KEY_USERNAME keys the stored username in preferences and, in the
     * saved-state bundle, the username field's error text. KEY_PASSWORD keys only the password
     * field's error text.
     */
    private static final String LOGIN_PREFS= "com.renrilor.binder.android.ui.EdudentityLoginFragment";
    private static final String KEY_USERNAME = "EdudentityLoginFragment.UserName";
    private static final String KEY_PASSWORD = "EdudentityLoginFragment.Password";

    @Inject
    LoginController mControler;

    @Inject
    ThreadAwareBus mBus;

    @InjectView(R.id.viewflipper)
    ViewFlipper mViewFlipper;

    @InjectView(R.id.edit_username)
    EditText mEditUsername;
    @InjectView(R.id.edit_password)
    EditText mEditPassword;
    @InjectView(R.id.login_button_login)
    Button mButtonLogin;
    @InjectView(R.id.text_forgot_password)
    TextView mTextForgotPassword;

    /**
     * Set by the text watchers: mHasUsername when the username matches Patterns.EMAIL_ADDRESS, and
     * mHasPassword when the password is non-empty.
     */
    private boolean mHasUsername;
    private boolean mHasPassword;

    private Drawable mDrawableError;

    private SharedPreferences mPreferences;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferences = getActivity().getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
        mDrawableError = getResources().getDrawable(R.drawable.ic_error);
        // setError with an icon needs the drawable's bounds already set, so they are set once here
        // to its intrinsic size.
        mDrawableError.setBounds(0, 0, mDrawableError.getIntrinsicWidth(), mDrawableError.getIntrinsicHeight());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edudentity_login, container, false);
        // Views are bound here, before onViewCreated attaches their listeners.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEditUsername.setOnFocusChangeListener(this);
        mEditUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) { }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) { }

            @Override
            public void afterTextChanged(final Editable s) {
                // Remove error
                mEditUsername.setError(null);
                // Any edit clears the error first. Text with no @ fails the pattern, which clears
                // the flag and, through allowLogin, disables the button.
                mHasUsername = Patterns.EMAIL_ADDRESS.matcher(s.toString()).matches();
                allowLogin();
            }
        });
        mEditPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) { }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) { }

            @Override
            public void afterTextChanged(final Editable s) {
                mHasPassword = s.length() > 0;
                allowLogin();
            }
        });
        // Watch for enter
        mEditPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Returning true marks the go action handled even when login is skipped. The
                // password is checked from v's own text, which is the same field mHasPassword
                // tracks.
                if(actionId == EditorInfo.IME_ACTION_GO) {
                    if(mHasUsername && v.getText().length() > 0) {
                        doLogin();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Precondition text fields
        String username = mPreferences.getString(KEY_USERNAME, "");
        // The username watcher is already attached, so appending a stored address evaluates it and
        // sets mHasUsername.
        mEditUsername.append(username);
        if(username.length() > 0) {
            // Posting defers focus and the keyboard until the view has processed pending work. The
            // password field gets them when a username was stored, and the username field
            // otherwise.
            mEditPassword.post(new Runnable() {
                @Override
                public void run() {
                    // Injected views are null after onDestroyView()
                    if(mEditPassword != null) {
                        ViewUtils.showSoftInputWithFocus(mEditPassword);
                    }
                }
            });
        } else {
            mEditUsername.post(new Runnable() {
                @Override
                public void run() {
                    // Injected views are null after onDestroyView()
                    if(mEditUsername != null) {
                        ViewUtils.showSoftInputWithFocus(mEditUsername);
                    }
                }
            });
        }
        // The button should default to disabled
        mButtonLogin.setEnabled(false);
        mButtonLogin.setOnClickListener(this);

        mTextForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mEditUsername.setError(null);
                mEditPassword.setError(null);
                // The username text is sent as it stands, even when empty or not a valid address,
                // to whichever OnForgotPassword subscriber is on the bus.
                mBus.post(new OnForgotPassword(mEditUsername.getText().toString()));
            }
        });
        if(savedInstanceState != null) {
            // Set any errors from configuration change
            ViewUtils.setError(mEditUsername, savedInstanceState.getString(KEY_USERNAME, null), mDrawableError);
            ViewUtils.setError(mEditPassword, savedInstanceState.getString(KEY_PASSWORD, null), mDrawableError);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // Fills mControler and mBus from the activity's object graph. The host must be a
        // BaseActivity or the cast fails, and this runs before onResume registers on the bus.
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).getObjectGraph().inject(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the fragment is paused it is unregistered, so login results posted then do not
        // reach it.
        mBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mBus.unregister(this);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        ViewUtils.saveError(outState, KEY_USERNAME, mEditUsername);
        ViewUtils.saveError(outState, KEY_PASSWORD, mEditPassword);
    }

    private void allowLogin() {
        mButtonLogin.setEnabled(mHasUsername && mHasPassword);
    }

    @Override
    public void onClick(final View v) {
        switch(v.getId()) {
            case R.id.login_button_login:
                doLogin();
                break;
            default:
                // Do nothing
        }
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        // Only do this if an email is invalid
        if(!hasFocus && !mHasUsername) {
            // This listener is set only on the username field, so the cast holds. The error stays
            // until the username watcher clears it on the next edit.
            EditText editText = (EditText) v;
            editText.setError(getString(R.string.error_invalid_email), mDrawableError);
        }
    }

    private void doLogin() {
        String username = mEditUsername.getText().toString();
        String password = mEditPassword.getText().toString();
        // Show loading indicator
        mViewFlipper.showNext();
        // The two notify methods below handle the result; the error handler flips back with
        // showPrevious.
        mControler.login(username, password);
    }

    @Subscribe
    public void notify(final OnLoginError error) {
        // Reset any text in the password stream
        mEditPassword.setText("");
        // Request focus once the view has processed pending work
        mEditPassword.post(new Runnable() {
            @Override
            public void run() {
                // Injected views are null after onDestroyView()
                if(mEditPassword != null) {
                    mEditPassword.requestFocus();
                }
            }
        });
        // Returns from the loading child shown by doLogin to the form. Clearing the password above
        // also runs its watcher, which disables the button until a new password is typed.
        mViewFlipper.showPrevious();
    }

    @Subscribe
    public void notify(final OnLogin login) {
        // Hides the keyboard using the window token of the fragment's root view.
        InputMethodManager inputMethod = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethod.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        saveUsername();
    }

    private void saveUsername() {
        String username = mEditUsername.getText().toString();
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(KEY_USERNAME, username);
        // apply writes in the background; the stored name is appended to the field on the next
        // onViewCreated.
        editor.apply();
    }

    /**
     * Bus event posted by the forgot-password link, carrying the username field's text as email.
     */
    public static class OnForgotPassword {
        public final String email;

        public OnForgotPassword(final String email) {
            this.email = email;
        }
    }
}
