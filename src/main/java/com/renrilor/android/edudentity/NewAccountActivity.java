/*
 * Hosts NewAccountDialogFragment inside a frame and receives its listener callbacks. The loading,
 * ready and error callbacks do nothing, and onAccountCreated finishes the activity, returning to
 * whatever started it.
 */
package com.renrilor.android.edudentity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

@Deprecated
public class NewAccountActivity
        extends FragmentActivity
        implements NewAccountDialogFragment.NewAccountListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_account);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, so adding it again would create a duplicate.
        if (savedInstanceState == null) {

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.newAccountFragmentFrame, new NewAccountDialogFragment())
                    .commit();
        }
    }

    @Override
    public void onNewAccountLoading() {
    }

    @Override
    public void onNewAccountReady() {
    }

    @Override
    public void onNewAccountError(int messageId, String errorDetails) {
    }

    @Override
    public void onAccountCreated() {
        finish();
    }

}
