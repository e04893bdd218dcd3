/*
 * Collects an email address and requests a password-reset link through the injected Edudentity
 * provider, reporting results on the bus. The reset button is enabled only while the field has
 * text; a click validates the address, flips the ViewFlipper forward and subscribes this fragment
 * as Observer on the main thread to a request run on the io scheduler. Success ends in onCompleted
 * posting OnPasswordReset; any failure flips back and posts OnLoginError with the error message.
 * mSubscription holds the running request and is unsubscribed when the view is destroyed.
 */
package com.renrilor.binder.android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;
import com.renrilor.android.authprovider.edudentity.response.SessionResponse;
import com.renrilor.android.authprovider.edudentity.task.Registration;
import com.renrilor.binder.android.R;
import com.renrilor.binder.android.app.BaseActivity;
import com.renrilor.binder.android.event.OnLoginError;
import com.renrilor.binder.android.util.NetworkConnectionException;
import com.renrilor.binder.android.util.NetworkUtils;
import com.renrilor.binder.android.util.ThreadAwareBus;
import com.renrilor.binder.android.util.ViewUtils;

import java.io.IOException;

import javax.inject.Inject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Fragment for entering in your email address to reset your password.
 */
public class ForgotPasswordFragment extends Fragment
        implements View.OnClickListener, Observer<SessionResponse> {

    private static final String TAG = "ForgotPasswordFragment";
    /**
     * Used both for the email argument and, in instance state, for the field's saved error text.
     */
    private static final String KEY_EMAIL = "ForgotPasswordFragment.Email";
    /**
     * A failed response with this sub-status gets the "no account with this email" message instead
     * of the server's message.
     */
    private static final String SUBTATUS_EMAIL_NOT_FOUND = "EmailNotFound";

    public static class OnPasswordReset {}

    /**
     * Set from the arguments in onCreate and overwritten with the field text on each reset click.
     */
    private String mEmail;

    @InjectView(R.id.viewflipper)
    ViewFlipper mViewFlipper;

    @InjectView(R.id.edit_email)
    EditText mEditEmail;

    @InjectView(R.id.button_reset_password)
    Button mButtonReset;

    @Inject
    ThreadAwareBus mBus;

    @Inject
    EdudentityAuthenticationProvider mProvider;

    /**
     * EditText.setError with a drawable needs the drawable's bounds already set, so onCreate sizes
     * it to its intrinsic dimensions.
     */
    private Drawable mDrawableError;

    private Subscription mSubscription;

    public static ForgotPasswordFragment newInstance(String email) {
        final Bundle args = new Bundle();
        args.putString(KEY_EMAIL, email);
        final ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            mEmail = args.getString(KEY_EMAIL);
        }
        mDrawableError = getResources().getDrawable(R.drawable.ic_error);
        mDrawableError.setBounds(
                0, 0, mDrawableError.getIntrinsicWidth(), mDrawableError.getIntrinsicHeight());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgot_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);

        mButtonReset.setOnClickListener(this);
        mButtonReset.setEnabled(false);

        mEditEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                    final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                    final int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-empty text enables the button and clears an earlier invalid-email error;
                // emptying the field disables it again.
                if (editable.toString().length() > 0) {
                    mButtonReset.setEnabled(true);
                    mEditEmail.setError(null);
                } else {
                    mButtonReset.setEnabled(false);
                }
            }
        });

        if (!TextUtils.isEmpty(mEmail)) {
            mEditEmail.setText(""); // append leaves the cursor at the end
            mEditEmail.append(mEmail);
        }

        // delay focus & soft keyboard
        mEditEmail.post(new Runnable() {
            @Override
            public void run() {
                ViewUtils.showSoftInputWithFocus(mEditEmail);
            }
        });

        // Restores the error text that onSaveInstanceState stored under KEY_EMAIL.
        if (savedInstanceState != null) {
            ViewUtils.setError(mEditEmail,
                    savedInstanceState.getString(KEY_EMAIL), mDrawableError);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // mBus and mProvider stay null until this runs; they are used only from clicks and the
        // request.
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).getObjectGraph().inject(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribing stops result callbacks from reaching the views that ButterKnife.reset is
        // about to null.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        ButterKnife.reset(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // keep the field's error across recreation
        ViewUtils.saveError(outState, KEY_EMAIL, mEditEmail);
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.button_reset_password) {
            mEmail = mEditEmail.getText().toString();

            // Example: "user@" fails the pattern, so the error shows and the button stays disabled
            // until the text changes.
            if (!Patterns.EMAIL_ADDRESS.matcher(mEmail).matches()) {
                mEditEmail.setError(getString(R.string.error_invalid_email), mDrawableError);
                mButtonReset.setEnabled(false);
                return;
            }

            if (!TextUtils.isEmpty(mEmail)) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before the flipper moves to its next child; onError calls
                // showPrevious to come back.
                imm.hideSoftInputFromWindow(mViewFlipper.getWindowToken(), 0);
                mViewFlipper.showNext();
                // Each subscribe sends a new request on the io scheduler; callbacks are delivered
                // on the main thread.
                mSubscription = getObservable(mEmail)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this);
            }
        } else {
            // Any other clicked view that uses this listener ends the flow without a request.
            mBus.post(new OnPasswordReset());
        }
    }

    @Override
    public void onCompleted() {
        // The subscription may already be finished when completion arrives, so only a live one is
        // unsubscribed before the field is cleared.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        mSubscription = null;
        mBus.post(new OnPasswordReset());
    }

    @Override
    public void onError(final Throwable e) {
        // Returns to the input view so the user can correct the address and retry.
        mViewFlipper.showPrevious();
        mBus.post(new OnLoginError(e.getMessage()));
    }

    @Override
    public void onNext(final SessionResponse sessionResponse) {
        // The response is only logged; moving on happens in onCompleted.
        Log.d(TAG, "Success? " + sessionResponse.success());
    }

    /**
     * The body runs once per subscription on an io thread, and it calls getActivity and getString
     * from there.
     */
    private Observable<SessionResponse> getObservable(final String email) {
        return Observable.create(
            new rx.Observable.OnSubscribe<SessionResponse>() {
                @Override
                public void call(Subscriber<? super SessionResponse> subscriber) {
                    // An unreachable provider host fails at once with the network error text and
                    // sends no request.
                    if (!NetworkUtils.isReachable(getActivity(), mProvider.getHost())) {
                        subscriber.onError(
                            new NetworkConnectionException(getString(R.string.error_network)));
                    } else {
                        try {
                            final Registration.ForgotPassword fp =
                                    new Registration.ForgotPassword(
                                            mProvider,
                                            email,
                                            Registration.ForgotPassword.FlowType.Link
                                    );

                            // Blocking call, which is why the whole body runs on the io scheduler.
                            final SessionResponse response = fp.execute();

                            // A successful response emits exactly one item and then completes.
                            if (response.success()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else if (response.getSubStatus().equals(SUBTATUS_EMAIL_NOT_FOUND)) {
                                subscriber.onError(
                                    new Exception(
                                        getString(R.string.error_no_account_with_email_exists)));
                            } else {
                                subscriber.onError(new Exception(response.getMessage()));
                            }
                        } catch (IOException e) {
                            // An IOException is logged in full, but the user sees only the generic
                            // unknown-error text.
                            Log.e(TAG, "Error requesting reset email", e);
                            subscriber.onError(new Exception(getString(R.string.error_unknown)));
                        }
                    }
                }
            }).subscribeOn(Schedulers.io());
    }
}
