/*
 * Shows a titled page in a `WebView`, either loaded from a URL or rendered from an HTML string.
 * `newInstance` stores the title, URL and HTML in the arguments bundle, and `onCreate` reads them
 * back into fields. `onResume` sets the activity title, and `onCreateView` loads the content.
 */
package com.renrilor.binder.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.renrilor.binder.android.BinderApplication;
import com.renrilor.binder.android.R;

/**
 * Binder Settings Web Fragment
 */
public class SettingsWebFragment extends BaseFragment {

    /**
     * Bundle keys for the three arguments, written by `newInstance` and read by `onCreate`.
     */
    private static final String KEY_HOME = "SettingTermsFragment.Home";
    private static final String KEY_URL  = "SettingTermsFragment.Url";
    private static final String KEY_HTML = "SettingTermsFragment.Html";

    private String mHomeString;
    private String mHTML;
    private String mURL;

    public static SettingsWebFragment newInstance(String home, String url, String html) {

        Bundle args = new Bundle();
        args.putString(KEY_HOME, home);
        args.putString(KEY_URL, url);
        args.putString(KEY_HTML, html);

        SettingsWebFragment fragment = new SettingsWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BinderApplication.get(getActivity()).getObjectGraph().inject(this);
        // Defaults for a fragment with no arguments: an empty title, empty HTML and no URL. These
        // defaults make `onCreateView` render an empty page.
        mHomeString = "";
        mHTML = "";
        mURL = null;

        Bundle args = getArguments();
        if (args != null) {
            // `getString` returns null for a key that is absent, so these reads can replace the
            // defaults with null.
            mHomeString = args.getString(KEY_HOME);
            mURL = args.getString(KEY_URL);
            mHTML = args.getString(KEY_HTML);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().setTitle(mHomeString);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_web, container, false);
        WebView webLegal = (WebView) view.findViewById(R.id.webViewEula);

        // A non-null URL takes precedence, and the HTML argument is then ignored.
        if (mURL != null) {
            webLegal.loadUrl(mURL);
        } else {

            // With a null base URL, relative links in the HTML have no base to resolve against.
            // The content is decoded as UTF-8 text/html.
            webLegal.loadDataWithBaseURL(null, mHTML, "text/html", "UTF-8", null);
        }
        return view;
    }
}
