package com.renrilor.binder.android.ui;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.d2lvalence.idkeyauth.ID2LAppContext;
import com.renrilor.android.common.log.AppLog;
import com.renrilor.binder.android.R;
import com.renrilor.binder.android.importing.events.LmsLoginEvent;
import com.renrilor.binder.android.util.CrossFadeAnimator;
import com.renrilor.binder.android.util.ViewUtils;

import java.net.URI;

import javax.inject.Inject;

/**
 * Hosts the LMS sign-in page in a WebView. When the page redirects to the d2l-authresult scheme,
 * it posts an LmsLoginEvent instead of loading that URL.
 */
public class LmsLoginFragment extends BaseFragment
{
    //region Constants

    private static final String TAG = LmsLoginFragment.class.getName();

    /**
     * Prefixed with the class name so it does not collide with other argument keys.
     */
    private static final String ARG_LMS_HOST = TAG + ".ARG_LMS_HOST";

    /**
     * URLs starting with this prefix are intercepted in shouldOverrideUrlLoading and never loaded.
     */
    private static final String LOGIN_URL_SCHEME    = "d2l-authresult://";
    private static final int   CROSS_FADE_DURATION_MS = 200;

    //endregion

    //region Injected objects

    @Inject
    public ID2LAppContext _d2lAppContext;

    //endregion

    //region Views

    @InjectView(R.id.webViewLmsLogin)
    protected WebView _webView;

    @InjectView(R.id.webViewLoadingLayout)
    protected View    _loadingView;

    //endregion

    //region Other members

    private CrossFadeAnimator   mFaderHelper;
    private String              _lmsHost;
    private AlertDialog         _securityAlertDialog;
    private MenuItem            _menuItemRefresh;

    //endregion

    //region Constructors

    public static LmsLoginFragment createInstance(String lmsHost)
    {
        Bundle args = new Bundle();
        args.putString(ARG_LMS_HOST, lmsHost);

        LmsLoginFragment fragment = new LmsLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //endregion

    //region Lifecycle events

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The host comes only from the arguments set in createInstance. Arguments survive fragment
        // recreation, so the host does too.
        _lmsHost = getArguments().getString(ARG_LMS_HOST);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_lms_login, container, false);

        ButterKnife.inject(this, view);

        // Assumes the hosting activity is an AppCompatActivity with a support action bar;
        // otherwise the cast or setTitle fails.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.lms_login_action_bar_title);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO |
                                    ActionBar.DISPLAY_SHOW_HOME |
                                    ActionBar.DISPLAY_HOME_AS_UP |
                                    ActionBar.DISPLAY_SHOW_TITLE);


        // Indicate that we have menu items we want to display
        setHasOptionsMenu(true);
        // Forces onCreateOptionsMenu to run, which is where _menuItemRefresh gets assigned.
        getActivity().invalidateOptionsMenu();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_lms_login, menu);
        // Kept so showLoading can put a spinner in its place. It stays null until the menu exists.
        _menuItemRefresh = menu.findItem(R.id.menuItemRefreshWebView);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home :
                // navigate back
                getActivity().onBackPressed();
                return true;

            case R.id.menuItemRefreshWebView :
                // reload the URL
                loadLoginUrl();
                return true;

            default :
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)
     * onCreateView()} has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once they know their view hierarchy
     * has been completely created.
     *
     * @param view
     *     The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)
     *     onCreateView()}.
     * @param savedInstanceState
     *     If non-null, this fragment is being re-constructed from a previous saved state as given
     *     here.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        _webView.setWebViewClient(new AuthWebClient());
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.requestFocus(View.FOCUS_DOWN);
        _webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        _webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // Hides the keyboard on every focus change, whether focus is gained or lost.
        _webView.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus)
            {
                // We want to make sure the keyboard doesn't show up when the
                // auth page is loaded
                ViewUtils.hideSoftInput(_webView);
            }
        });

        // Must be set before any page loads, because the web client callbacks call showLoading,
        // which uses it.
        mFaderHelper = new CrossFadeAnimator(CROSS_FADE_DURATION_MS);
        mFaderHelper.setContentView(_webView);
        mFaderHelper.setLoadingView(_loadingView);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The sign-in page starts without cookies left over from an earlier session.
        clearCookies();
    }

    @SuppressWarnings("deprecation")
    private void clearCookies() {
        // On older platforms CookieSyncManager must exist before CookieManager is used, which is
        // why the deprecated calls remain.
        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    @Override
    public void onResume()
    {
        AppLog.i(TAG, "onResume()");
        super.onResume();

        // If we ever want to restore the UI web view state, this will have to change (for example)
        // webView.restoreState
        _webView.stopLoading();
        // Every resume restarts at the login URL and discards any page reached earlier.
        loadLoginUrl();
    }

    private void loadLoginUrl() {
        URI returnUrl = URI.create(LOGIN_URL_SCHEME + _lmsHost + "/");
        URI url = null;
        try {
            url = _d2lAppContext.createWebUrlForAuthentication(_lmsHost, 443, true, returnUrl);
        } catch (NullPointerException NPE) {
            // ignored; url stays null
        }
        AppLog.i(TAG, "loadLoginUrl: " + url);
        // Also runs for the refresh menu action, so each reload starts without cookies.
        clearCookies();
        _webView.loadUrl(url.toString());
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The dialog is dismissed on pause so it is not left showing. The field is reset so a
        // later pause does nothing.
        if (_securityAlertDialog != null)
        {
            _securityAlertDialog.dismiss();
            _securityAlertDialog = null;
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // State is saved into the outgoing bundle, but onResume never restores it and always
        // reloads the login URL.
        _webView.saveState(outState);
        _webView.stopLoading();
    }

    //endregion

    //region Helpers

    private void showLoading(boolean showLoading) {
        // May still be null if the menu has not been created yet.
        if (_menuItemRefresh != null) {
            if (showLoading) {
                _menuItemRefresh.setActionView(R.layout.view_action_bar_loading);
            } else {
                _menuItemRefresh.setActionView(null);
            }
        }

        mFaderHelper.crossfade(!showLoading);
    }

    class AuthWebClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showLoading(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            showLoading(false);
        }

        /**
         * A failed load also ends the loading state, so the spinner does not stay up.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e(TAG, "Url failing to load ( " + failingUrl + " ), reason (" + errorCode + "): " + description);
            showLoading(false);
        }


        /**
         Notify the host application that an SSL error occurred while loading a resource.
         The host application must call either handler.cancel() or handler.proceed().
         Note that the decision may be retained for use in response to future SSL errors.
         The default behavior is to cancel the load.

         @param view
         The WebView that is initiating the callback.
         @param handler
         An SslErrorHandler object that will handle the user's response.
         @param error
         The SSL error object.
         */
        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error)
        {
            // Any SSL error always cancels the load. The dialog only informs the user and offers
            // no way to proceed.
            handler.cancel();
            // Kept in a field so onPause can dismiss it.
            _securityAlertDialog = new AlertDialog
                    .Builder(getActivity(), R.style.Binder_AlertDialog)
                    .setTitle(R.string.lms_login_ssl_error_title)
                    .setMessage(R.string.lms_login_ssl_error_message)
                    .setNeutralButton(R.string.dismiss, null)
                    .create();
            _securityAlertDialog.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The redirect to the return scheme is consumed and posted with its full URL. Every
            // other URL loads in the WebView, because the method returns false.
            if(url.startsWith(LOGIN_URL_SCHEME))
            {
                mBus.post(new LmsLoginEvent(url));
                return true;
            }
            return false;
        }
    }

    //endregion
}
