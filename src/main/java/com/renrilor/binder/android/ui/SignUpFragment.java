/*
 * Runs the new-user sign-up form. Per-field text watchers and focus handlers keep five validity
 * flags and the fields' error icons current, and validateForm enables the sign-up button only when
 * every flag is true and the terms box is checked. Pressing the button rechecks that the two
 * passwords match, moves the ViewFlipper to its next child, and starts a registration request on
 * the IO scheduler; the result comes back on the main thread to this fragment as an Observer. A
 * successful session goes to the login controller, while any failure flips back to the form and
 * posts an OnLoginError on the bus. Field error texts are saved in onSaveInstanceState and
 * restored in onViewCreated, and the injected services are supplied in onActivityCreated by the
 * hosting BaseActivity's object graph.
 */
package com.renrilor.binder.android.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;
import com.renrilor.android.authprovider.edudentity.response.SessionResponse;
import com.renrilor.android.authprovider.edudentity.task.Registration;
import com.renrilor.binder.android.R;
import com.renrilor.binder.android.app.BaseActivity;
import com.renrilor.binder.android.authentication.LoginController;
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
 * Presents a user interface to allow new users to sign up.
 * <p>
 * This view contains client side validation, but users of this class should also have server side
 * validation.
 * </p>
 * <p>
 * This Fragment must be hosted by a {@link BaseActivity}, whose object graph injects its
 * dependencies.
 * </p>
 */
public class SignUpFragment extends Fragment implements Observer<SessionResponse>, View.OnFocusChangeListener {

    private static final String TAG = "SignUpFragment";

    /**
     * Limits checked by the text watchers: the trimmed length of each name and the raw length of
     * the email. For example, a first name with 151 characters after trimming is flagged as too
     * long.
     */
    public static final int CHAR_LIMIT_150 = 150;
    public static final int CHAR_LIMIT_300 = 300;

    /**
     * Bundle keys under which each field's current error text is saved and later restored.
     */
    private static final String KEY_FIRST_NAME_ERROR = "SignUpFragment.FirstNameError";
    private static final String KEY_LAST_NAME_ERROR = "SignUpFragment.LastNameError";
    private static final String KEY_EMAIL_ERROR = "SignUpFragment.EmailError";
    private static final String KEY_PASSWORD_ERROR = "SignUpFragment.PasswordError";
    private static final String KEY_CONFIRM_PASSWORD_ERROR = "SignUpFragment.ConfirmPasswordError";

    /**
     * A password or confirmation shorter than this keeps its validity flag false: 7 characters
     * fails and 8 passes.
     */
    private static final int MIN_PASSWORD_SIZE = 8;

    /**
     * Filled in onActivityCreated, which runs after onViewCreated. In this class they are read
     * only from the click, request and bus callbacks.
     */
    @Inject ThreadAwareBus mBus;
    @Inject LoginController mControler;
    @Inject EdudentityAuthenticationProvider mAuthProvider;

    /**
     * Error icon passed with every setError call; onCreate sets its bounds once.
     */
    private Drawable mDrawableError;

    /**
     * Bound by ButterKnife in onViewCreated and nulled in onDestroyView; validateForm checks the
     * button and checkbox for null before using them.
     */
    @InjectView(R.id.viewflipper) ViewFlipper mViewFlipper;
    @InjectView(R.id.edit_first_name) EditText mEditFirstName;
    @InjectView(R.id.edit_last_name) EditText mEditLastName;
    @InjectView(R.id.edit_email) EditText mEditEmail;
    @InjectView(R.id.edit_password) EditText mEditPassword;
    @InjectView(R.id.edit_password_confirmation) EditText mEditPasswordConfirm;
    @InjectView(R.id.check_tos) CheckBox mCheckTos;
    @InjectView(R.id.text_tos) TextView mTextTos;
    @InjectView(R.id.button_login) Button mButtonSignUp;

    /**
     * Per-field validity flags set by the text watchers. All five must be true, and the terms box
     * checked, for the sign-up button to be enabled. They start false and are not written to the
     * bundle.
     */
    private boolean mHasEmail = false;
    private boolean mHasFirst = false;
    private boolean mHasLast = false;
    private boolean mHasPassword = false;
    private boolean mConfirmPassword = false;

    /**
     * The running registration request, kept so onDestroyView can cancel it and onCompleted can
     * release it.
     */
    private Subscription mSubscription;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // setError with a Drawable draws the icon at its bounds, so the intrinsic size has to be
        // set here or the icon has zero size.
        mDrawableError = getResources().getDrawable( R.drawable.ic_error );
        mDrawableError.setBounds( 0, 0, mDrawableError.getIntrinsicWidth(),
                mDrawableError.getIntrinsicHeight() );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState ) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate( R.layout.fragment_signup, container, false );
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );
        // Views must be bound before anything else here, because every listener below uses the
        // bound fields.
        ButterKnife.inject( this, view );

        // Starts disabled because every validity flag starts false; validateForm re-enables it
        // later.
        mButtonSignUp.setEnabled( false );

        mEditFirstName.setOnFocusChangeListener( this );
        mEditFirstName.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {
            }

            @Override
            public void afterTextChanged( Editable s ) {
                // This is the trimmed length. For example, "  Ann " gives 3, which sets the flag
                // and clears any error, while 151 trimmed characters set the too-long error and
                // force the flag back to false.
                int hasText = s.toString().trim().length();
                mHasFirst = hasText > 0;

                if ( mHasFirst ) {
                    mEditFirstName.setError( null );
                }

                // If user datas exceeds 150 chars, show error
                if ( hasText > CHAR_LIMIT_150 ) {
                    mEditFirstName.setError( getString( R.string.error_field_too_long_150 ),
                            mDrawableError );
                    mHasFirst = false;
                }

                validateForm();
            }
        } );

        mEditLastName.setOnFocusChangeListener( this );
        mEditLastName.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {
            }

            @Override
            public void afterTextChanged( Editable s ) {
                // Same rules as the first-name watcher: not blank, and at most 150 characters
                // after trimming.
                int hasText = s.toString().trim().length();
                mHasLast = hasText > 0;
                if ( mHasLast ) {
                    mEditLastName.setError( null );
                }

                // If user datas exceeds 150 chars, show error
                if ( hasText > CHAR_LIMIT_150 ) {
                    mEditLastName.setError( getString( R.string.error_field_too_long_150 ),
                            mDrawableError );
                    mHasLast = false;
                }
                validateForm();
            }
        } );

        mEditEmail.setOnFocusChangeListener( this );
        mEditEmail.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {
            }

            @Override
            public void afterTextChanged( Editable s ) {
                // The text must match Android's email address pattern, and a match longer than 300
                // characters is rejected with the invalid-email error. Text that does not match
                // keeps whatever error it already had; onFocusChange sets the format error.
                mHasEmail = ( Patterns.EMAIL_ADDRESS.matcher( s.toString() ) ).matches();
                if ( mHasEmail ) {
                    if ( mEditEmail.getText().toString().length() > CHAR_LIMIT_300 ) {
                        mHasEmail = false;
                        mEditEmail.setError( getString( R.string.error_invalid_email ),
                                mDrawableError );
                    } else {
                        mEditEmail.setError( null );
                    }
                }
                validateForm();
            }
        } );

        mEditPassword.setOnFocusChangeListener( this );
        mEditPassword.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {
            }

            @Override
            public void afterTextChanged( Editable s ) {
                // Uses the untrimmed length, so spaces count. Once the password is long enough,
                // its error is cleared and the confirmation field's match error is refreshed.
                mHasPassword = s.toString().length() >= MIN_PASSWORD_SIZE;
                if ( mHasPassword ) {
                    mEditPassword.setError( null );
                    checkPasswordsMatch();
                }
                validateForm();
            }
        } );

        mEditPasswordConfirm.setOnFocusChangeListener( this );
        mEditPasswordConfirm.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {
            }

            @Override
            public void afterTextChanged( Editable s ) {
                // Only the length of the confirmation is checked here. Whether it equals the
                // password is checked on focus changes, by the password watcher, and again in
                // signup.
                mConfirmPassword = s.toString().length() >= MIN_PASSWORD_SIZE;
                if ( mConfirmPassword ) {
                    mEditPasswordConfirm.setError( null );
                }
                validateForm();
            }
        } );

        // The terms box is part of the enable condition, so ticking or unticking it re-runs
        // validateForm.
        mCheckTos.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                validateForm();
            }
        } );

        // Parses the terms string as HTML, and LinkMovementMethod makes its links tappable.
        mTextTos.setText( Html.fromHtml( getString( R.string.check_terms_of_service ) ) );
        mTextTos.setMovementMethod( LinkMovementMethod.getInstance() );

        mButtonSignUp.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                signup();
            }
        } );

        // On recreation only the saved error texts are put back. On first creation the keyboard is
        // shown for the first-name field; post runs that later on the UI thread, once the view is
        // attached.
        if ( savedInstanceState != null ) {
            ViewUtils.setError( mEditFirstName,
                    savedInstanceState.getString( KEY_FIRST_NAME_ERROR, null ), mDrawableError );
            ViewUtils.setError( mEditLastName,
                    savedInstanceState.getString( KEY_LAST_NAME_ERROR, null ), mDrawableError );
            ViewUtils.setError( mEditEmail, savedInstanceState.getString( KEY_EMAIL_ERROR, null ),
                    mDrawableError );
            ViewUtils.setError( mEditPassword,
                    savedInstanceState.getString( KEY_PASSWORD_ERROR, null ), mDrawableError );
            ViewUtils.setError( mEditPasswordConfirm,
                    savedInstanceState.getString( KEY_CONFIRM_PASSWORD_ERROR, null ), mDrawableError );
        } else {
            mEditFirstName.post( new Runnable() {
                @Override
                public void run() {
                    ViewUtils.showSoftInputWithFocus( mEditFirstName );
                }
            } );
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the request keeps its result from reaching this fragment after its views are
        // gone.
        if ( mSubscription != null ) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        // Focus listeners are removed before ButterKnife.reset nulls the fields, because each
        // listener refers back to this fragment.
        mEditFirstName.setOnFocusChangeListener( null );
        mEditLastName.setOnFocusChangeListener( null );
        mEditEmail.setOnFocusChangeListener( null );
        mEditPassword.setOnFocusChangeListener( null );
        mEditPasswordConfirm.setOnFocusChangeListener( null );
        ButterKnife.reset( this );
    }

    /**
     * Injection happens here, after the view already exists. The host must be a BaseActivity, or
     * the cast throws ClassCastException.
     */
    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
        ( (BaseActivity) getActivity() ).getObjectGraph().inject( this );
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
        // Stores each field's current error text under its key so onViewCreated can restore it.
        ViewUtils.saveError( outState, KEY_FIRST_NAME_ERROR, mEditFirstName );
        ViewUtils.saveError( outState, KEY_LAST_NAME_ERROR, mEditLastName );
        ViewUtils.saveError( outState, KEY_EMAIL_ERROR, mEditEmail );
        ViewUtils.saveError( outState, KEY_PASSWORD_ERROR, mEditPassword );
        ViewUtils.saveError( outState, KEY_CONFIRM_PASSWORD_ERROR, mEditPasswordConfirm );
    }

    /**
     * Combines the five flags with the terms box state; if the views are not bound, the button
     * update is skipped.
     */
    private void validateForm() {
        boolean formValid = mHasFirst
                && mHasLast
                && mHasEmail
                && mHasPassword
                && mConfirmPassword
                ;
        if ( this.mButtonSignUp != null && this.mCheckTos != null ) {
            this.mButtonSignUp.setEnabled( formValid && this.mCheckTos.isChecked() );
        }
    }

    private void signup() {
        // The match is checked again at click time because the confirmation watcher only checks
        // length. On a mismatch the error is shown and no request is sent.
        if ( checkPasswordsMatch() ) {
            // Shows the flipper's next child while the request runs; onError and a failed onNext
            // flip back to the form.
            mViewFlipper.showNext();
            // The work subscribes on the IO scheduler inside createObservable, and results are
            // observed on the main thread, so the callbacks can update views.
            mSubscription = createObservable()
                    .observeOn( AndroidSchedulers.mainThread() )
                    .subscribe( this );
        }
    }

    /**
     * Field values and the error string are read here on the main thread and captured, so the
     * IO-thread body reads no views. Names are trimmed, but email and password are sent exactly as
     * typed. The body first checks that the auth host is reachable and emits a
     * NetworkConnectionException with the network error text if it is not. Otherwise it runs the
     * blocking registration call, emits its one response and completes, or emits the IOException
     * if the call fails.
     */
    @SuppressWarnings( "ConstantConditions" )
    private Observable<SessionResponse> createObservable() {
        final String firstname = mEditFirstName.getText().toString().trim();
        final String lastname = mEditLastName.getText().toString().trim();
        final String email = mEditEmail.getText().toString();
        final String password = mEditPassword.getText().toString();
        final FragmentActivity activity = getActivity();
        final String networkError = getString( R.string.error_network );

        return Observable
                .create( new Observable.OnSubscribe<SessionResponse>() {
                    @Override
                    public void call( Subscriber<? super SessionResponse> subscriber ) {
                        if ( !NetworkUtils.isReachable( activity, mAuthProvider.getHost() ) ) {
                            subscriber.onError(
                                    new NetworkConnectionException( networkError ) );
                        } else {
                            try {
                                subscriber.onNext(
                                        new Registration.SignUp( email, firstname, lastname, password, mAuthProvider )
                                                .execute() );
                                subscriber.onCompleted();
                            } catch ( IOException e ) {
                                subscriber.onError( e );
                            }
                        }
                    }
                } )
                .subscribeOn( Schedulers.io() );
    }

    @Override
    public void onCompleted() {
        // Releases the subscription once the single response has been delivered, skipping
        // unsubscribe if it is already unsubscribed.
        if ( !mSubscription.isUnsubscribed() ) {
            mSubscription.unsubscribe();
        }
        mSubscription = null;
    }

    @Override
    public void onError( Throwable e ) {
        // An IOException is replaced by the generic network message; any other error passes its
        // own message to the bus.
        String msg = e.getMessage();
        if ( e instanceof IOException ) {
            msg = getString( R.string.error_network );
        }
        // The bus subscriber for OnLoginError is responsible for showing the message.
        mBus.post( new OnLoginError( msg ) );
        //Go back to the last view
        mViewFlipper.showPrevious();
    }

    @Override
    public void onNext( SessionResponse result ) {
        Log.d( TAG, "Sign up success: " + result.success() );
        if ( result.success() ) {
            // A successful response hands the session to the login controller, and the flipper is
            // not moved back.
            mControler.login( result.getSession() );
        } else {
            //Go back to the last view
            mViewFlipper.showPrevious();
            // Only the EmailAlreadyRegistered sub-status gets its own message; every other failure
            // reports an unknown error.
            if ( result.getSubStatus().equals( "EmailAlreadyRegistered" ) ) {
                mBus.post( new OnLoginError( getString( R.string.error_email_already_registered ) ) );
            } else {
                mBus.post( new OnLoginError( getString( R.string.error_unknown ) ) );
            }
        }
    }

    @Override
    public void onFocusChange( View v, boolean hasFocus ) {
        // Focus changes show errors the watchers do not. Required-field errors appear only when a
        // blank field loses focus, the email format error appears whenever the email is non-empty
        // and does not match, and the password fields check length and match once they contain
        // text. validateForm runs after every case.
        switch ( v.getId() ) {
            case R.id.edit_email:
                checkRequiredField( mEditEmail, hasFocus );
                if ( !this.mHasEmail && this.mEditEmail.getText().length() > 0 ) {
                    mEditEmail.setError( getString( R.string.error_invalid_email ), mDrawableError );
                }
                break;
            case R.id.edit_first_name:
                checkRequiredField( mEditFirstName, hasFocus );
                break;
            case R.id.edit_last_name:
                checkRequiredField( mEditLastName, hasFocus );
                break;
            case R.id.edit_password:
                // A non-empty password is checked against the minimum length whatever the focus
                // state, so a 5-character password shows the length error both on entering and on
                // leaving the field.
                if ( this.mEditPassword.getText().length() > 0 ) {
                    checkFieldLength( mEditPassword );
                    checkPasswordsMatch();
                } else {
                    checkRequiredField( mEditPassword, hasFocus );
                }
                break;
            case R.id.edit_password_confirmation:
                if ( this.mEditPasswordConfirm.getText().length() > 0 ) {
                    checkPasswordsMatch();
                } else {
                    checkRequiredField( mEditPasswordConfirm, hasFocus );
                }
                break;
        }
        validateForm();
    }

    /**
     * Sets the required-field error only when the field is blank after trimming and has just lost
     * focus, so moving into an empty field does not flag it.
     */
    private void checkRequiredField( EditText editText, boolean hasFocus ) {
        if ( editText != null && TextUtils.isEmpty( editText.getText().toString().trim() ) &&
                !hasFocus ) {
            editText.setError( getString( R.string.error_required_field ), mDrawableError );
        }
    }

    /**
     * Used only for the password: the error appears when the raw length is below
     * MIN_PASSWORD_SIZE, for example at 7 characters.
     */
    private void checkFieldLength( EditText editText ) {
        if ( editText != null && editText.getText().length() < MIN_PASSWORD_SIZE ) {
            editText.setError( getString( R.string.error_password_length ), mDrawableError );
        }
    }

    /**
     * Compares the two password fields exactly, spaces included, and always updates the
     * confirmation field's error. The result is returned so signup can stop on a mismatch.
     */
    private boolean checkPasswordsMatch() {
        boolean match = this.mEditPassword.getText().toString().equals( mEditPasswordConfirm.getText().toString() );
        if ( !match ) {
            this.mEditPasswordConfirm.setError(
                    getString( R.string.error_password_match ),
                    this.mDrawableError
            );
        } else {
            this.mEditPasswordConfirm.setError( null );
        }
        return match;
    }
}
