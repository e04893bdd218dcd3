package com.renrilor.binder.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrilor.binder.android.R;

/**
 * Shown instead of the import dialog when files are shared into Binder while nobody is signed in
 * and the app is not in offline mode. It offers to open the app to sign in.
 */
public class ImportLoggedOutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_message);

        ((TextView) findViewById(R.id.import_message_title)).setText(R.string.import_logged_out_title);
        ((TextView) findViewById(R.id.import_message_text)).setText(R.string.import_logged_out_message);

        Button signIn = (Button) findViewById(R.id.import_message_action);
        signIn.setText(R.string.import_logged_out_sign_in);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launcher is the sign-in screen.
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (intent != null)
                    startActivity(intent);
                finish();
            }
        });
        findViewById(R.id.import_message_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
