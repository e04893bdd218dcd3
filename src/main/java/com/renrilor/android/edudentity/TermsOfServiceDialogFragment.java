/*
 * Shows a dialog that loads the current terms of service and lets the user accept or reject them.
 * On first creation, onCreateView posts a background load, and TermsOfServiceTask fills the
 * WebView and date label when it finishes. After recreation, the terms come back from the saved
 * Bundle as Gson JSON and no network call is made. Accept runs AcceptTermsOfServiceTask, which
 * dismisses the dialog only on success. Reject sends a local broadcast and dismisses. The loaded
 * terms are kept in _termsOfService, which is what onSaveInstanceState writes out.
 */
package com.renrilor.android.edudentity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrilor.android.common.log.AppLog;
import com.renrilor.android.common.tasks.ManagedFragmentTaskWithSpinner;
import com.google.gson.Gson;
import com.slezica.tools.async.ManagedAsyncTask;

import java.text.SimpleDateFormat;

@Deprecated
public class TermsOfServiceDialogFragment
        extends DialogFragment {

    private static final String TAG = TermsOfServiceDialogFragment.class.getName();

    /**
     * Derived from the class name and sent only through LocalBroadcastManager, so receivers must
     * register locally for this exact string.
     */
    public static final String TERMS_OF_SERVICE_REJECTED_ACTION = TAG + ".TERMS_OF_SERVICE_REJECTED_ACTION";
    private static final String TERMS_OF_SERVICE_KEY = "TermsOfService";

    private TermsOfService _termsOfService;
    private TermsOfServiceTask _termsOfServiceTask;

    public TermsOfServiceDialogFragment() {
        // Back presses and outside taps cannot close the dialog, so it closes only through the
        // reject path or a successful accept.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        getDialog().setTitle(R.string.edudentity_terms_of_service_dialog_title);

        final View v = inflater.inflate(R.layout.fragment_terms_of_service, container, false);
        v.findViewById(R.id.buttonRejectTermsOfService).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The broadcast goes out before dismiss(), while getActivity() is still
                        // available to supply the application context.
                        LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                                .sendBroadcast(new Intent(TERMS_OF_SERVICE_REJECTED_ACTION));
                        dismiss();
                    }
                }
        );

        v.findViewById(R.id.buttonAcceptTermsOfService).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        acceptTermsOfService();
                    }
                }
        );

        // On restore, the loading layout is hidden right away and the saved JSON is used in place
        // of a fresh load.
        if (savedInstanceState != null && savedInstanceState.containsKey(TERMS_OF_SERVICE_KEY)) {
            v.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
            String tos = savedInstanceState.getString(TERMS_OF_SERVICE_KEY);
            if (tos != null) {
                Gson gson = new Gson();
                TermsOfService termsOfService = gson.fromJson(tos, TermsOfService.class);
                if (termsOfService != null) {
                    setTermsOfService(termsOfService, v);
                }
            }
        }
        else {
           // Posting to the current thread's queue lets onCreateView return first, so getView() is
           // set when the task's result later calls setTermsOfService. The activity check skips
           // the load if the fragment has detached in the meantime.
           new Handler().post(new Runnable() {
               @Override
               public void run() {
                   TermsOfServiceDialogFragment df = TermsOfServiceDialogFragment.this;
                   if (df.getActivity() != null) {
                       loadTermsOfService();
                   }
               }
           });
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved until a load succeeds, so recreating the dialog before that starts a
        // new load.
        if (_termsOfService != null) {
            Gson gson = new Gson();
            String tos = gson.toJson(_termsOfService, TermsOfService.class);
            outState.putString(TERMS_OF_SERVICE_KEY, tos);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.d(TAG, "onDestroy");
        // Only the load task is tracked and cancelled here; the accept task is not stored on the
        // fragment.
        if (_termsOfServiceTask != null) {
            _termsOfServiceTask.cancel(true);
            AppLog.d(TAG, "Cancelled _termsOfServiceTask");
        }
    }

    private void loadTermsOfService() {
        _termsOfServiceTask = new TermsOfServiceTask(this);
        _termsOfServiceTask.execute();
    }

    /**
     * Called both from the restore path and from a successful load, so it must not depend on the
     * loading layout's state.
     */
    private void setTermsOfService(TermsOfService termsOfService, View view) {
        _termsOfService = termsOfService;

        WebView webView = (WebView) view.findViewById(R.id.webViewTermsOfService);
        // The body is rendered as HTML with no base URL.
        webView.loadDataWithBaseURL(null, _termsOfService.getBody(), "text/html",
                                    "UTF-8", null);
        webView.setEnabled(true);

        // The label is left unchanged when the date is missing or fails to parse, because
        // getDatePublished then returns null. Each call reparses the string.
        if (termsOfService.getDatePublished() != null) {
            ((TextView)view.findViewById(R.id.textViewDatePublished)).setText(
                    "Published: "
                            + SimpleDateFormat.getDateInstance().format(termsOfService.getDatePublished()));
        }

        // The buttons are enabled only once terms are actually on screen.
        view.findViewById(R.id.buttonAcceptTermsOfService).setEnabled(true);
        view.findViewById(R.id.buttonRejectTermsOfService).setEnabled(true);        
    }


    private void acceptTermsOfService() {
        AcceptTermsOfServiceTask acceptTermsOfServiceTask = new AcceptTermsOfServiceTask(this);
        acceptTermsOfServiceTask.execute();
    }


    private static class TermsOfServiceTask
            extends ManagedAsyncTask<Void, Void, ResponseEnvelope<TermsOfService>> {

        private static final String TAG = TermsOfServiceTask.class.getName();

        private String _exceptionMessage;
        /**
         * The task keeps the tag rather than the fragment itself, so a recreated fragment with the
         * same tag is still found.
         */
        private String _fragmentTag;

        public TermsOfServiceTask(TermsOfServiceDialogFragment fragment) {
            super(fragment.getActivity());
            _fragmentTag = fragment.getTag();
        }

        /**
         * Looks the fragment up again through the activity's fragment manager on every call, and
         * returns null once no fragment has that tag.
         */
        private TermsOfServiceDialogFragment fragment() {
            return (TermsOfServiceDialogFragment) getActivity().getSupportFragmentManager()
                    .findFragmentByTag(_fragmentTag);
        }

        @Override
        protected ResponseEnvelope<TermsOfService> doInBackground(Void... params) {
            try {
                // Any exception turns into a null result, with its localized message kept for the
                // alert below.
                return EdudentityManager.getAppContext().getUserContext().getTermsOfService();
            }
            catch (Exception e) {
                _exceptionMessage = e.getLocalizedMessage();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ResponseEnvelope<TermsOfService> response) {
            AppLog.d(TAG, "onPostExecute");

            if (fragment() == null) {
                AppLog.d(TAG, "onPostExecute - activity is gone; never mind");
                return;
            }

            // There are three outcomes. Success fills the view, a failed envelope shows the
            // server's Message, and a null result shows the caught exception's message.
            if (response != null) {
                if (response.success()) {
                    fragment().setTermsOfService(response.Data, fragment().getView());
                }
                else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.edudentity_failed_to_load_terms_of_service_title)
                            .setMessage(response.Message)
                            .create()
                            .show();
                }
            }
            else {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.edudentity_failed_to_load_terms_of_service_title)
                        .setMessage(_exceptionMessage)
                        .create()
                        .show();
            }

            // Reached in all three outcomes, so the loading layout is hidden even when an error
            // alert is shown.
            fragment().getView().findViewById(R.id.loadingLayout).setVisibility(View.GONE);
        }

        @Override
        protected void onCancelled() {
            AppLog.d(TAG, "onCancelled");
        }

    }


    private static class AcceptTermsOfServiceTask
            extends ManagedFragmentTaskWithSpinner<Void, Void, ResponseEnvelope<Void>> {

        private String _exceptionMessage;

        public AcceptTermsOfServiceTask(TermsOfServiceDialogFragment fragment) {
            super(fragment,
                  fragment.getActivity().getString(R.string.edudentity_accepting_terms_of_service_message),
                  false);
        }

        @Override
        protected ResponseEnvelope<Void> doInBackground(Void... params) {
            try {
                // As in the load task, an exception produces a null result plus a stored message.
                return EdudentityManager.getAppContext().getUserContext().acceptTermsOfService();
            }
            catch (Exception e) {
                _exceptionMessage = e.getLocalizedMessage();
                return null;
            }
        }

        @Override
        protected void myPostExecute(ResponseEnvelope<Void> result) {
            // No toast, dismiss or alert is shown when fragment() returns null.
            if (fragment() == null) {
                return;
            }

            if (result != null) {
                // Only success dismisses the dialog. A failure shows an alert and leaves the
                // dialog open, so the user can press accept again or reject.
                if (result.success()) {
                    Toast.makeText(getActivity(), R.string.edudentity_accepted_terms_of_service_message, Toast.LENGTH_LONG).show();
                    ((TermsOfServiceDialogFragment)fragment()).dismiss();
                }
                else {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.edudentity_failed_to_accept_terms_of_service_title)
                        .setMessage(result.Message)
                        .create();
                    alertDialog.show();
                }
            }
            else {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.edudentity_failed_to_accept_terms_of_service_title)
                        .setMessage(_exceptionMessage)
                        .create()
                        .show();
            }

        }

    }
}
