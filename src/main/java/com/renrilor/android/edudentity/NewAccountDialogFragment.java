/*
 * Hosts a WebView that loads an account-creation web page and reports its progress to the
 * attaching activity. createInstance stores an optional URL in the arguments, and onCreate copies
 * it into configUrl. onCreateView configures the WebView and loads that URL; when it is empty, it
 * builds one from the app context's scheme and host plus a path whose target is a custom-scheme
 * success URL. The inner NewAccountClient watches navigations: a link in that custom scheme
 * signals that the account was created. It also forwards page start, finish and error events to
 * the listener that onAttach sets before onCreateView runs.
 */
package com.renrilor.android.edudentity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrilor.android.common.log.AppLog;

import java.net.URI;

@Deprecated
public class NewAccountDialogFragment extends Fragment {

	public static NewAccountDialogFragment createInstance(String configUrl) {
		Bundle args = new Bundle();
		args.putString(CONFIG_URL, configUrl);

		NewAccountDialogFragment fragment = new NewAccountDialogFragment();
		fragment.setArguments(args);

		return fragment;
	}

	public static final String CONFIG_URL = "CONFIG_URL";

	private static final String SUCCESS_SCHEME = "newaccountcreated";
	private static final String SUCCESS_URL = String.format("%s://success", SUCCESS_SCHEME);
	private static final String CREATE_ACCOUNT_PATH = String.format("/web/account/create?target=%s", SUCCESS_URL);
	private static final String TAG = "NewAccountDialogFragment";

	private interface IViewID {
		static final int WEBVIEW_ID = R.id.webView;
		static final int LOADING_LAYOUT = R.id.loadingLayout;
	}

	public interface NewAccountListener {
		void onNewAccountLoading();
		void onNewAccountReady();
		void onAccountCreated();
		void onNewAccountError(int errorCode, String description);
	}
	private NewAccountListener accountListener;
	private WebView webView;
	/**
	 * Starts as an empty string so that the equals check in onCreateView has a value when no
	 * arguments were set.
	 */
	private String configUrl = "";

	public NewAccountDialogFragment() {

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
        if (args != null){
            configUrl = args.getString(CONFIG_URL);
        }
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try
		{
			// The hosting activity becomes the only listener for every WebView callback. A
			// non-implementing activity fails here with a readable message instead of failing
			// later.
			accountListener = (NewAccountListener) activity;
		} catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement NewAccountListener");
		}
	}

	@Override
    @SuppressLint("SetJavaScriptEnabled")
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_new_account, container, false);
		webView = (WebView) v.findViewById(IViewID.WEBVIEW_ID);
		webView.setWebViewClient(new NewAccountClient(this));

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webSettings.setPluginState(WebSettings.PluginState.ON);
		// Allow media playback without having to touch the screen to start playback
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			disableMediaPlaybackRequiresUserGesture(webView);
		}

		// Only a fresh creation loads a URL. After recreation, the page and back/forward history
		// written by saveState in onSaveInstanceState are restored from the same bundle.
		if (savedInstanceState == null) {

			AppContext appContext = EdudentityManager.getAppContext();
			String url;
			// An empty config URL means the URL is built from the app context, using https when
			// getEncrypted() is true and http otherwise.
			if (configUrl.equals("")){
				StringBuilder scheme = new StringBuilder();
				scheme.append(( appContext.getEncrypted() ) ? "https" : "http");

				url = scheme + "://" + appContext.getHost() + CREATE_ACCOUNT_PATH;

			} else {
				url = configUrl;
			}
			webView.loadUrl(url);
		} else {
			webView.restoreState(savedInstanceState);
		}

		return v;
	}

    @TargetApi(17)
    private static void disableMediaPlaybackRequiresUserGesture(WebView webView){
        WebSettings webSettings = webView.getSettings();
        webSettings.setMediaPlaybackRequiresUserGesture(false);
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		WebView webView = (WebView) getView().findViewById(IViewID.WEBVIEW_ID);
		// Writes the WebView's state into outState so that restoreState in onCreateView can
		// rebuild it.
		webView.saveState(outState);
	}

	public void reloadWebView() {

		WebView webView = (WebView) getView().findViewById(IViewID.WEBVIEW_ID);
		webView.reload();
	}

	/**
	 * Returns whether the back action was consumed, so a caller can fall back to default back
	 * handling on false. That happens before the view exists or when the WebView has no history.
	 */
	public boolean goBack() {
		if (webView == null || !webView.canGoBack())
		{
			return false;
		}
		webView.goBack();
		return true;
	}

	private static class NewAccountClient extends WebViewClient {

		private NewAccountDialogFragment _fragment;
		public NewAccountClient(NewAccountDialogFragment fragment) {
			_fragment = fragment;
		}

		@Override
		public boolean shouldOverrideUrlLoading (WebView view, String url) {
			AppLog.d(TAG, "shouldOverrideUrlLoading(url = \"" + url + "\")");
			try
			{
				if (url.contains(".mp3"))
				{
					// MediaPlayer.create returns null when it cannot prepare the source. Otherwise
					// the player releases itself when playback completes.
					MediaPlayer player = MediaPlayer.create(view.getContext(), Uri.parse(url));
					if (player != null) {
						player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.release();
							}
						});
						player.start();
					}
					return false;
				}
				else if (SUCCESS_SCHEME.equals(URI.create(url).getScheme()))
				{
					_fragment.accountListener.onAccountCreated();
					return true;
				}
			} catch (IllegalArgumentException e) {
				AppLog.w(TAG, "Bad URL when creating Edudentity acc't: " + e.getMessage());
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			_fragment.accountListener.onNewAccountLoading();
			showLoading(true);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			_fragment.accountListener.onNewAccountReady();
			showLoading(false);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			_fragment.accountListener.onNewAccountError(errorCode, description);
		}

		/**
		 * Both lookups are null-checked because page callbacks can arrive when the fragment has no
		 * view or the layout lacks the loading view.
		 */
		private void showLoading(boolean show) {
			View fragmentView = _fragment.getView();
			if (fragmentView != null) {
				View loadingView = fragmentView.findViewById(IViewID.LOADING_LAYOUT);
				if (loadingView != null) {
					loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			}
		}
	}
}
